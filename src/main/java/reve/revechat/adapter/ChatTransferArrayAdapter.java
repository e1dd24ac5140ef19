package reve.revechat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.RosterItemResponse;

/**
 * Spinner adapter of the agents a chat can be transferred to; each row shows the agent's name.
 * The row layout's root is the TextView.
 */
public class ChatTransferArrayAdapter extends ArrayAdapter<RosterItemResponse> {

    public ChatTransferArrayAdapter(Context context, int resource, ArrayList<RosterItemResponse> agents) {
        super(context, resource, agents);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The cast requires the row layout's root to be a TextView. The text set by the superclass
        // is replaced by the agent's name.
        return setName((TextView) super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return setName((TextView) super.getDropDownView(position, convertView, parent), position);
    }

    private TextView setName(TextView textView, int position) {
        // Every list entry must be non-null, or getName throws.
        textView.setText(getItem(position).getName());
        return textView;
    }
}
