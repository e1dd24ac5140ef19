/*
 * Binds the visitors whose chats this agent monitors to rows showing the visitor name, the serving
 * agent and the unseen count. setChatMonitorList copies the caller's list into a fresh one without
 * nulls, and each bind resolves the agent name from the shared roster in ActiveUsersInfo at that
 * moment. A row tap starts WhisperActivity with the visitor id and the names as bound, so the
 * activity opens with the agent name the row displayed.
 */
package reve.revechat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import reve.revechat.R;
import reve.revechat.activity.WhisperActivity;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.RosterItemResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;

/**
 * One row per monitored ongoing chat: the visitor, the agent serving it and the unseen message
 * count. A tap opens the chat in WhisperActivity.
 */
public class ChatMonitorAdapter extends RecyclerView.Adapter<ChatMonitorAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<VisitorResponse> mChatMonitorList = new ArrayList<>();
    private ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;

    public ChatMonitorAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * The caller's list holds a null for a monitored visitor missing from the visitor map; those
     * entries get no row.
     */
    public void setChatMonitorList(ArrayList<VisitorResponse> chatMonitorList) {
        // A new list is built, so later changes to the caller's list do not reach the adapter, and
        // the caller must refresh the view. For example, [a, null, b] gives two rows, a and b.
        mChatMonitorList = new ArrayList<>();
        for (VisitorResponse visitorResponse : chatMonitorList) {
            if (visitorResponse != null) {
                mChatMonitorList.add(visitorResponse);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_chat_monitor, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final VisitorResponse visitorResponse = mChatMonitorList.get(position);
        // Resolved once per bind and captured for the click, so the intent carries the name shown
        // even if the roster changes before the tap.
        final String agentName = getAgentName(visitorResponse.getOperator());

        holder.textVisitorName.setText(visitorResponse.getUname());
        holder.textAgentName.setText(agentName);
        // Both branches set the visibility because recycled rows keep the previous row's state; a
        // count of zero or less hides the badge.
        if (visitorResponse.getUnseenMsgCount() > 0) {
            holder.textUnseenCount.setVisibility(View.VISIBLE);
            holder.textUnseenCount.setText(String.valueOf(visitorResponse.getUnseenMsgCount()));
        } else {
            holder.textUnseenCount.setVisibility(View.GONE);
        }

        holder.layoutItemChatMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra keys match the ones WhisperActivity reads in onCreate.
                mContext.startActivity(new Intent(mContext, WhisperActivity.class)
                        .putExtra("VISITOR_ID", visitorResponse.getUid())
                        .putExtra("VISITOR_NAME", visitorResponse.getUname())
                        .putExtra("AGENT_NAME", agentName));
            }
        });
    }

    // The serving agent's name from the roster, or its id while the roster does not hold it.
    private String getAgentName(String operator) {
        // For example, an operator "x" missing from the roster is shown as "x", and a null
        // operator yields null, which leaves the TextView empty.
        RosterItemResponse agent = operator == null ? null : activeUsersInfo.getAgentList().get(operator);
        return agent != null ? agent.getName() : operator;
    }

    @Override
    public int getItemCount() {
        return mChatMonitorList.size();
    }

    /**
     * Holds the row's views, looked up once for each inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layoutItemChatMonitor;
        TextView textVisitorName, textAgentName, textUnseenCount;

        ViewHolder(View itemView) {
            super(itemView);
            layoutItemChatMonitor = itemView.findViewById(R.id.layout_item_chat_monitor);
            textVisitorName = itemView.findViewById(R.id.text_monitor_visitor_name);
            textAgentName = itemView.findViewById(R.id.text_monitor_agent_name);
            textUnseenCount = itemView.findViewById(R.id.text_monitor_unseen_count);
        }
    }
}
