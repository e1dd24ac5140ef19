/*
 * Lists URL messages, each row showing a formatted date from the message timestamp and the message
 * body as the link text. setData replaces the whole contents and redraws, and binding reads rows
 * from that adapter-owned list.
 */
package reve.revechat.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import reve.revechat.R;
import reve.revechat.common.Utils;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.UrlMessageDTO;

public class UrlMessageAdapter extends RecyclerView.Adapter<UrlMessageAdapter.MyViewHolder> {

    /**
     * Owned by the adapter and starts empty, so the list shows no rows until setData is called.
     */
    List<UrlMessageDTO> mResponses = new ArrayList<>();

    public void setData(List<UrlMessageDTO> urlMessageDTOS) {
        // Clearing then copying means the adapter keeps its own list, so later changes to the
        // caller's list don't reach the rows; a null argument would make addAll throw.
        mResponses.clear();
        mResponses.addAll(urlMessageDTOS);
        notifyDataSetChanged();
    }


    @Override
    public UrlMessageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_url_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UrlMessageAdapter.MyViewHolder holder, int position) {
        holder.date.setText(Utils.getDate(mResponses.get(position).getTimeStamp()));
        holder.link.setText(mResponses.get(position).getMessageBody());

    }

    @Override
    public int getItemCount() {
        Log.e("test", "" + mResponses.size());
        return mResponses.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView link;

        public MyViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.time);
            link = view.findViewById(R.id.link);

        }
    }
}
