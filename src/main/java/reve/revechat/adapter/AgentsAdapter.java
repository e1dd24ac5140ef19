/*
 * Shows a roster of agents as a RecyclerView list, each row giving the name, an engaged/limit
 * count, a picture and a background tinted by whether the agent is chatting. setAgentsItem takes a
 * map of roster entries and copies its values into the list that backs every position, so it has
 * to run before the list is measured and again whenever the map changes. Pictures come through the
 * shared Volley image loader, and each holder keeps its pending request so a rebind can drop it.
 * Tapping a row may open AgentChatActivity for that agent, after making sure the shared chat
 * service has an entry for that roster id.
 */
package reve.revechat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Map;

import reve.revechat.R;
import reve.revechat.activity.AgentChatActivity;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.VolleySingleton;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatEntity;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.RosterItemResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;

public class AgentsAdapter extends RecyclerView.Adapter<AgentsAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Snapshot of the map's values in the map's iteration order; positions index into it, and it
     * stays null until setAgentsItem runs.
     */
    private ArrayList<RosterItemResponse> mAgentArrayList;
    /**
     * The map last passed in, read only to build the list.
     */
    private Map<String, RosterItemResponse> mAgentList;
    /**
     * Shared singletons read by the row click listener.
     */
    private ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;
    private ChatService chatService = ChatServicImpl.INSTANCE;
    private AgentProfileInfo agentProfileInfo = AgentProfileInfo.INSTANCE;

    public AgentsAdapter(Context mContext) {

        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setAgentsItem(Map<String, RosterItemResponse> agentList) {

        mAgentList = agentList;
        // A map has no positions, so copying to a list gives the stable indexes onBindViewHolder
        // needs; edits made to the map afterwards are not shown until this is called again.
        mAgentArrayList = new ArrayList<RosterItemResponse>(mAgentList.values());
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mLayoutInflater.inflate(R.layout.item_agents, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final RosterItemResponse rosterItemResponse = mAgentArrayList.get(position);
        holder.textAgentName.setText(rosterItemResponse.getName());
        // Shows the engaged count over the limit, for example engaged 2 and limit 5 give "(2/5)".
        holder.textAgentAvailableChat.setText("(" + rosterItemResponse.getEngaged() + "/" + rosterItemResponse.getLimit() + ")");
        // Only the name colour depends on the count: above zero uses primary_text, zero or less
        // uses secondary_text.
        if (rosterItemResponse.getEngaged() > 0) {
            holder.textAgentName.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text));
            holder.textAgentAvailableChat.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text));
        } else {
            holder.textAgentName.setTextColor(ContextCompat.getColor(mContext, R.color.secondary_text));
            holder.textAgentAvailableChat.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text));
        }

        // The picture file name is appended to the shared base URL; the result is used only in the
        // branch where the name is not null.
        String agentProPicUrl = CommonVariable.agentProfilePicUrl + rosterItemResponse.getProfilePicture();
        // A download still pending for the agent this holder showed before is dropped, so it
        // cannot put that agent's picture on this row.
        if (holder.imageContainer != null) {
            holder.imageContainer.cancelRequest();
        }
        // With no picture name the placeholder is set and no request is started, so imageContainer
        // still holds the request just cancelled.
        if (rosterItemResponse.getProfilePicture() == null) {
            holder.imgAgentPicture.setImageResource(R.mipmap.dummy_agent);
        } else {
            // The returned container is kept on the holder so the next bind of this holder can
            // cancel it.
            holder.imageContainer = VolleySingleton.getInstance().getImageLoader().get(agentProPicUrl, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                    // Volley may call this first with isImmediate true and a null bitmap when the
                    // image is not cached, which clears the view until the download arrives and
                    // calls it again.
                    holder.imgAgentPicture.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                    holder.imgAgentPicture.setImageResource(R.mipmap.dummy_agent);
                }
            });
        }

        // Rows with no engaged chat get a light background, the others the layout's green.
        if (rosterItemResponse.getEngaged() == 0) {
            holder.layoutIsChatting.setBackgroundColor(Color.parseColor("#F9F9FB"));
        } else {
            holder.layoutIsChatting.setBackgroundColor(Color.parseColor("#E8F5E9"));
        }

        // A new listener is set on each bind, replacing the one for the agent this holder showed
        // before, and it captures this row's entry.
        holder.layoutItemAgents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tap does nothing unless the socket is open, the row is not the signed-in
                // agent (ids compared ignoring case), and the roster id is a key of the active
                // agent list.
                if (CommonVariable.webSocket != null && CommonVariable.webSocket.isOpen() &&
                        !rosterItemResponse.getRosterId().equalsIgnoreCase(agentProfileInfo.getAccountId()) &&
                        activeUsersInfo.getAgentList().containsKey(rosterItemResponse.getRosterId())) {
                    ChatEntity chatEntity;
                    // An empty ChatEntity is registered under the roster id when none exists, so
                    // the chat service has an entry for this agent before the chat screen opens.
                    if (chatService.getChatEntity(rosterItemResponse.getRosterId()) == null) {
                        chatEntity = new ChatEntity();
                        chatService.putChatEntity(rosterItemResponse.getRosterId(), chatEntity);
                    }

                    // The roster id and name travel as the AGENT_ID and AGENT_NAME extras.
                    mContext.startActivity(new Intent(mContext, AgentChatActivity.class).
                            putExtra("AGENT_ID", rosterItemResponse.getRosterId()).
                            putExtra("AGENT_NAME", rosterItemResponse.getName()));

                }
            }
        });
    }

    @Override
    public int getItemCount() {

        // Throws if setAgentsItem has not yet been called, since the list starts null.
        return mAgentArrayList.size();
    }

    /**
     * Caches the row's views once per inflated layout; imageContainer is set per bind and is null
     * until the first picture request.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textAgentName, textAgentAvailableChat;
        CircleImageView imgAgentPicture;
        LinearLayout layoutIsChatting, layoutItemAgents;
        ImageLoader.ImageContainer imageContainer;

        ViewHolder(View itemView) {
            super(itemView);

            textAgentName = itemView.findViewById(R.id.text_agent_name);
            textAgentAvailableChat = itemView.findViewById(R.id.text_agent_availablechat);
            imgAgentPicture = itemView.findViewById(R.id.img_agent_picture);
            layoutIsChatting = itemView.findViewById(R.id.layout_is_chatting);
            layoutItemAgents = itemView.findViewById(R.id.layout_item_agents);
        }
    }
}
