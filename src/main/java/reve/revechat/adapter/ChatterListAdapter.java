/*
 * Binds the dashboard's ongoing chats to rows with a country flag, an unseen-message badge and a
 * monitored tag. Each bind checks MonitoringService's ongoing-chat collection for the visitor id,
 * and that result decides both the tag and which screen a tap opens: WhisperActivity with the
 * serving agent's name from the roster, or ChatActivity with the visitor's id and name.
 * setChatList keeps the caller's list itself, so the rows follow whatever that list holds at the
 * next refresh.
 */
package reve.revechat.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import reve.revechat.R;
import reve.revechat.activity.ChatActivity;
import reve.revechat.activity.WhisperActivity;
import reve.revechat.common.Flag;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.RosterItemResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.MonitoringService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.MonitoringServiceImpl;

/**
 * One row per ongoing chat on the dashboard. The list also holds the chats this agent monitors:
 * a tap opens those in WhisperActivity, and the agent's own chats in ChatActivity.
 */
public class ChatterListAdapter extends RecyclerView.Adapter<ChatterListAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<VisitorResponse> mChatList = new ArrayList<>();
    private MonitoringService monitoringService = MonitoringServiceImpl.INSTANCE;
    private ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;

    public ChatterListAdapter(Context context) {
        mContext = context;
    }

    /**
     * No notify call is made, so the caller must refresh the view.
     */
    public void setChatList(ArrayList<VisitorResponse> chatList) {
        // The caller's list is kept by reference, not copied, so later changes to it show up at
        // the next refresh.
        mChatList = chatList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chatter_list, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutChatter;
        ImageView imgChatterCountry;
        TextView textChatterName;
        TextView textChatterMonitor;
        TextView textChatterUnseen;

        ViewHolder(View itemView) {
            super(itemView);
            layoutChatter = itemView.findViewById(R.id.layout_chatter);
            imgChatterCountry = itemView.findViewById(R.id.img_chatter_country);
            textChatterName = itemView.findViewById(R.id.text_chatter_name);
            textChatterMonitor = itemView.findViewById(R.id.text_chatter_monitor);
            textChatterUnseen = itemView.findViewById(R.id.text_chatter_unseen);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final VisitorResponse visitorResponse = mChatList.get(position);
        // Evaluated at bind time and captured for the click, so a row bound before monitoring
        // changed still opens the screen it was bound for until it is rebound.
        final boolean monitored = monitoringService.getMonitoringOngoingChat().contains(visitorResponse.getUid());

        holder.textChatterName.setText(visitorResponse.getUname());
        // Visibility is set on every bind because recycled rows keep the state of the row they
        // showed before.
        holder.textChatterMonitor.setVisibility(monitored ? View.VISIBLE : View.GONE);
        holder.textChatterMonitor.setText(R.string.chatter_list_monitored_txt);

        if (visitorResponse.getUnseenMsgCount() > 0) {
            holder.textChatterUnseen.setText(String.valueOf(visitorResponse.getUnseenMsgCount()));
            holder.textChatterUnseen.setVisibility(View.VISIBLE);
        } else {
            holder.textChatterUnseen.setVisibility(View.GONE);
        }

        try {
            // A result of -1 means there is no flag for that country, and the placeholder is
            // shown.
            if (Flag.getFlagByCountryName(visitorResponse.getCountry()) == -1) {
                holder.imgChatterCountry.setImageResource(R.drawable.flag_dummy);
            } else {
                holder.imgChatterCountry.setImageResource(Flag.getFlagByCountryName(visitorResponse.getCountry()));
            }
        } catch (Exception e) {
            // Any exception during the lookup or image set also falls back to the placeholder and
            // is only logged at debug level.
            holder.imgChatterCountry.setImageResource(R.drawable.flag_dummy);
            Log.d("TAG", "Error: " + e);
        }

        holder.layoutChatter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The messages are about to be read, so the badge goes.
                visitorResponse.setUnseenMsgCount(0);
                // The model count is zeroed as well, so the badge stays hidden when this row is
                // rebound.
                holder.textChatterUnseen.setVisibility(View.GONE);
                if (monitored) {
                    // A visitor whose operator is missing from the roster sends an empty agent
                    // name, which WhisperActivity then tries to fill from the roster.
                    RosterItemResponse agent = activeUsersInfo.getAgentList().get(visitorResponse.getOperator());
                    mContext.startActivity(new Intent(mContext, WhisperActivity.class)
                            .putExtra("VISITOR_ID", visitorResponse.getUid())
                            .putExtra("VISITOR_NAME", visitorResponse.getUname())
                            .putExtra("AGENT_NAME", agent == null ? "" : agent.getName()));
                } else {
                    // Here the extra keys come from string resources rather than the literals used
                    // for WhisperActivity.
                    mContext.startActivity(new Intent(mContext, ChatActivity.class)
                            .putExtra(mContext.getString(R.string.key_uid_chat_activity), visitorResponse.getUid())
                            .putExtra(mContext.getString(R.string.key_name_chat_activity), visitorResponse.getUname()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mChatList.size();
    }
}
