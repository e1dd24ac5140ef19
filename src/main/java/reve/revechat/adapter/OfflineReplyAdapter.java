/*
 * Shows a list of offline reply messages, one row per reply, with the replier's first name, the
 * reply text and a formatted reply time. The owner hands in the list through setOfflineReplyList,
 * which redraws every row. The row count and each bound row are then read straight from that list,
 * so it must be set before the RecyclerView asks for items.
 */
package reve.revechat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

import reve.revechat.R;
import reve.revechat.common.Utils;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.report.ReplyMessage;

public class OfflineReplyAdapter extends RecyclerView.Adapter<OfflineReplyAdapter.ViewHolder> {

    private ArrayList<ReplyMessage> replyMessageArrayList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;


    public OfflineReplyAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits by the caller show up only
     * after another notify call.
     */
    public void setOfflineReplyList(ArrayList<ReplyMessage> replyMessages) {
        this.replyMessageArrayList = replyMessages;
        notifyDataSetChanged();
        Log.d("TAG", "replyMessageArrayList size: " + replyMessageArrayList.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_offline_reply_message_new, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ReplyMessage replyMessage = replyMessageArrayList.get(position);
        // unescapeHtml4 turns HTML entities back into characters, so a name sent as "Ann &amp; Co"
        // shows as "Ann & Co".
        viewHolder.textAgentName.setText(StringEscapeUtils.unescapeHtml4(replyMessage.getFirstName()));
        viewHolder.textRepliedMessage.setText(StringEscapeUtils.unescapeHtml4(replyMessage.getReplyMessage()));
        viewHolder.textRepliedTime.setText(Utils.getCurrentDateTime(replyMessage.getMessageReplyTime()));
    }

    @Override
    public int getItemCount() {
        return replyMessageArrayList.size();
    }

    /**
     * Holds the three text views, looked up once at inflation, so binding a recycled row does no
     * view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textAgentName;
        TextView textRepliedMessage;
        TextView textRepliedTime;

        ViewHolder(View view) {
            super(view);
            textAgentName = view.findViewById(R.id.text_agent_name);
            textRepliedMessage = view.findViewById(R.id.text_replied_message);
            textRepliedTime = view.findViewById(R.id.text_replied_time);
        }
    }
}
