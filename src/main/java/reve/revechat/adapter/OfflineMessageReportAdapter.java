/*
 * Lists offline messages, showing for each the unescaped visitor name and subject, the received
 * time, a read state in color, and a channel icon. setOfflineMessageList stores the list and
 * refreshes the rows, and until it is called the adapter reports zero items. Tapping a row opens
 * OfflineMessageDetailsActivity with the whole entity passed as the "OFFLINE_MESSAGE" extra.
 */
package reve.revechat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

import reve.revechat.R;
import reve.revechat.activity.OfflineMessageDetailsActivity;
import reve.revechat.common.Utils;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.report.OfflineMessageEntity;

public class OfflineMessageReportAdapter extends RecyclerView.Adapter<OfflineMessageReportAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Null until setOfflineMessageList runs. getItemCount treats null as empty, so no bind happens
     * before a list is set.
     */
    private ArrayList<OfflineMessageEntity> mMessageHistoryArrayList;

    public OfflineMessageReportAdapter(Context context) {
        mContext = context;
        // The inflater is made once from the constructor context and reused for every row.
        mLayoutInflater = LayoutInflater.from(mContext);
    }


    /**
     * Replaces the list reference without copying it. A null argument shows no rows.
     */
    public void setOfflineMessageList(ArrayList<OfflineMessageEntity> messageHistoryArrayList) {
        this.mMessageHistoryArrayList = messageHistoryArrayList;
        notifyDataSetChanged();
    }

    @Override
    public OfflineMessageReportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_offline_message_report_new, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Static, so holders keep no reference to the adapter, only their row views.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textVisitorName;
        TextView textMessageSubject;
        TextView textMessageDate;
        TextView textMessageStatus;
        LinearLayout layoutOfflineMessage;
        ImageView imgVisitorType;

        ViewHolder(View itemView) {
            super(itemView);
            textVisitorName = itemView.findViewById(R.id.text_visitor_name);
            textMessageSubject = itemView.findViewById(R.id.text_message_subject);
            textMessageDate = itemView.findViewById(R.id.text_message_date);
            textMessageStatus = itemView.findViewById(R.id.text_message_status);
            layoutOfflineMessage = itemView.findViewById(R.id.layout_offline_message);
            imgVisitorType = itemView.findViewById(R.id.img_visitor_type);
        }
    }

    @Override
    public void onBindViewHolder(OfflineMessageReportAdapter.ViewHolder holder, int position) {
        final OfflineMessageEntity messageHistory = mMessageHistoryArrayList.get(position);
        // Names and subjects arrive HTML-escaped, so they are unescaped for display. For example,
        // "&amp;" is shown as "&".
        holder.textVisitorName.setText(StringEscapeUtils.unescapeHtml4(messageHistory.getVisitorName()));
        // The received time is passed to Utils.getCurrentDateTime to build the date text shown.
        holder.textMessageDate.setText(Utils.getCurrentDateTime(messageHistory.getReceivedTime()));
        holder.textMessageSubject.setText(StringEscapeUtils.unescapeHtml4(messageHistory.getSubject()));
        // Only 1 counts as unread and shows in red. Any other value, 0 included, shows the replied
        // label in green.
        if (messageHistory.getUnread() == 1) {
            holder.textMessageStatus.setText(R.string.offline_report_adapter_unread);
            holder.textMessageStatus.setTextColor(Color.RED);
        } else {
            holder.textMessageStatus.setText(R.string.offline_report_adapter_replied);
            holder.textMessageStatus.setTextColor(Color.parseColor("#00e676"));
        }

        // A type other than FACEBOOK or VIBER shows the web icon, as a new row does. A null type
        // throws.
        if (messageHistory.getVisitorType().equalsIgnoreCase("WEB")){
            holder.imgVisitorType.setImageResource(R.mipmap.report_web);

        } else if (messageHistory.getVisitorType().equalsIgnoreCase("FACEBOOK")) {
            holder.imgVisitorType.setImageResource(R.mipmap.report_facebook);

        } else if (messageHistory.getVisitorType().equalsIgnoreCase("VIBER")) {
            holder.imgVisitorType.setImageResource(R.mipmap.report_viber);
        } else {
            holder.imgVisitorType.setImageResource(R.mipmap.report_web);
        }

        // The listener captures this row's entity, so a recycled holder gets a fresh listener on
        // each bind. FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context.
        holder.layoutOfflineMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", messageHistory.toString());
                mContext.startActivity(new Intent(mContext, OfflineMessageDetailsActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("OFFLINE_MESSAGE", messageHistory));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, which keeps onBindViewHolder from being called on it.
        return mMessageHistoryArrayList == null ? 0 : mMessageHistoryArrayList.size();
    }
}
