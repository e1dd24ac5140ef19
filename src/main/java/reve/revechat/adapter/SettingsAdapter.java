/*
 * Builds a settings drawer list whose first row is a header for the signed-in agent and whose
 * remaining rows are menu options. The header reads the shared AgentProfileInfo singleton for
 * name, account id, picture and availability. Its toggle sends availability messages through
 * MessageSenderService when the shared WebSocket exists. Option rows come from the list given to
 * the constructor, shifted by one position because the header takes position 0. getItemViewType
 * picks the header or item type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder branches on the holder class.
 */
package reve.revechat.adapter;

import android.app.NotificationManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import it.beppi.tristatetogglebutton_library.TriStateToggleButton;

import java.util.Collections;
import java.util.List;

import reve.revechat.R;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.VolleySingleton;
import reve.revechat.listitem.SettingsOptionItem;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.factory.MessageFactory;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.SupportRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.MessageSenderService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.MessageSenderServiceImpl;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids are returned by getItemViewType and compared in onCreateViewHolder, so the two
     * must stay distinct.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private MessageSenderService messageSenderService = MessageSenderServiceImpl.INSTANCE;
    ChatService chatService = ChatServicImpl.INSTANCE;
    AgentProfileInfo agentProfileInfo = AgentProfileInfo.INSTANCE;

    private Context context;
    /**
     * Starts as an empty list, but the constructor replaces it with the caller's list, which is
     * kept by reference, not copied.
     */
    private List<SettingsOptionItem> data = Collections.emptyList();
    private LayoutInflater inflater;

    public SettingsAdapter(Context context, List<SettingsOptionItem> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View v = inflater.inflate(R.layout.drawer_header, parent, false);
            return new HeaderHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_navigation_drawer, parent, false);
            return new ItemHolder(v);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            final HeaderHolder headerHolder = (HeaderHolder) holder;

            // Status 0 maps to off and 1 to on; any other value leaves the toggle in whatever
            // state the recycled view already had.
            if (AgentProfileInfo.INSTANCE.getStatus() == 0) {
                headerHolder.toggleButtonAvailability.setToggleStatus(false);
            } else if (AgentProfileInfo.INSTANCE.getStatus() == 1) {
                headerHolder.toggleButtonAvailability.setToggleStatus(true);
            }
            // Account id and name are only written when present, so a missing value leaves the
            // text the view already shows in place.
            if (AgentProfileInfo.INSTANCE.getAccountId() != null) {
                String email = AgentProfileInfo.INSTANCE.getAccountId();
                headerHolder.textEmail.setText(email);
            }

            if (AgentProfileInfo.INSTANCE.getName() != null) {
                String name = AgentProfileInfo.INSTANCE.getName();
                headerHolder.textName.setText(name);
            }

            if (AgentProfileInfo.INSTANCE.getProfilePicture() != null) {
                // The full image URL is the base in CommonVariable.agentProfilePicUrl followed
                // directly by the stored picture value, with no separator added.
                String profileImageUrl = CommonVariable.agentProfilePicUrl + AgentProfileInfo.INSTANCE.getProfilePicture();

                VolleySingleton.getInstance().getImageLoader().get(profileImageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley's ImageLoader calls onResponse at once with isImmediate true,
                        // carrying a cached bitmap or null, then again when the download
                        // completes, so the picture can stay blank until the second call.
                        headerHolder.imgProfilePicture.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed load ends on the same bundled placeholder image used when no
                        // picture value is stored.
                        headerHolder.imgProfilePicture.setImageResource(R.mipmap.dummy_agent);
                    }
                });
            } else {
                headerHolder.imgProfilePicture.setImageResource(R.mipmap.dummy_agent);

            }


            // The listener is attached on every header bind, after the initial status has been set
            // from the profile.
            headerHolder.toggleButtonAvailability.setOnToggleChanged(new TriStateToggleButton.OnToggleChanged() {
                @Override
                public void onToggle(TriStateToggleButton.ToggleStatus toggleStatus, boolean booleanToggleStatus, int toggleIntValue) {
                    switch (toggleStatus) {
                        case off:
                            //send unavailable status through WebSocket
                            SupportRequest agentAvailability = MessageFactory.INSTANCE.createAvailabilityMessage(0);
                            // Everything in the off branch, including the local cleanup, runs only
                            // while a WebSocket exists; with none, no message is sent and the chat
                            // lists are left as they were.
                            if (CommonVariable.webSocket != null) {
                                messageSenderService.send(agentAvailability);
                                // Only when chat requests are pending is the receiveRequest flag
                                // reset to "0" and the notification with id 0 cancelled; this
                                // check must come before the clear below, which empties the list
                                // it tests.
                                if (ChatInfo.INSTANCE.getChatRequest().size() > 0) {
                                    CommonVariable.receiveRequest = "0";
                                    NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    nManager.cancel(0);
                                }
                                // Going unavailable drops every pending, ongoing and running chat
                                // from the shared ChatInfo state.
                                ChatInfo.INSTANCE.getChatRequest().clear();
                                ChatInfo.INSTANCE.getChatOngoing().clear();
                                ChatInfo.INSTANCE.getRunningChats().clear();
                            }
                            break;
                        case on:
                            //send available status through WebSocket
                            SupportRequest agentAvailable = MessageFactory.INSTANCE.createAvailabilityMessage(1);
                            // Going available only sends the status message; no local chat state
                            // is changed.
                            if (CommonVariable.webSocket != null) {
                                messageSenderService.send(agentAvailable);
                            }
                            break;
                    }
                }
            });

        } else {
            // binding the item view
            ItemHolder itemHolder = (ItemHolder) holder;
            // Items are offset by the header: with three options the count is 4, and position 2
            // binds data.get(1).
            SettingsOptionItem item = data.get(position - 1);
            itemHolder.settingsName.setText(item.getSettings_name());
            itemHolder.settingsIcon.setImageResource(item.getIconId());
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the header row, so an empty option list still shows the header.
        return data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        ImageView imgProfilePicture;
        TextView textName, textEmail;
        TriStateToggleButton toggleButtonAvailability;

        HeaderHolder(View headerView) {
            super(headerView);
            imgProfilePicture = headerView.findViewById(R.id.img_profile_picture);
            textName = headerView.findViewById(R.id.text_name);
            textEmail = headerView.findViewById(R.id.text_email);
            toggleButtonAvailability = headerView.findViewById(R.id.toggle_button_availability);
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {

        ImageView settingsIcon;
        TextView settingsName;

        ItemHolder(View itemView) {
            super(itemView);

            settingsIcon = itemView.findViewById(R.id.settings_icon);
            settingsName = itemView.findViewById(R.id.settings_name);
        }
    }
}
