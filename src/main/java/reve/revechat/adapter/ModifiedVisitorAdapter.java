/*
 * Shows visitors in a RecyclerView, one row each with name, page URL and country flag, plus a
 * collapsible option panel and an enter-chat button. What a tap does depends on the tab type
 * passed to setVisitorList, which must be called before rows are bound. Taps also depend on
 * app-wide state: the agent status, the shared web socket, and the running chats and chat
 * requests. A row's expanded state is kept on its VisitorResponse through setOpen, so it survives
 * holder recycling. Entering a chat writes CommonVariable.receiveRequest and starts ChatActivity,
 * and for transfers a confirm dialog comes first.
 */
package reve.revechat.adapter;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import reve.revechat.R;
import reve.revechat.activity.ChatActivity;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Flag;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.ChatRequestNotfoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.CallbackService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.CallbackServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;

public class ModifiedVisitorAdapter extends RecyclerView.Adapter<ModifiedVisitorAdapter.ViewHolder> {

    private Context mContext;
    /**
     * These services and info holders are single shared INSTANCE objects. So changes made here,
     * such as removing a running chat, are seen by the rest of the app.
     */
    private ChatService chatService = ChatServicImpl.INSTANCE;
    private ChatInfo chatInfo = ChatInfo.INSTANCE;
    private List<VisitorResponse> mVisitorList = new ArrayList<>();
    /**
     * Chooses the branch in both click handlers. The row tap handles 2 and 0 separately and treats
     * any other value like 0. The enter-chat button acts only for 2, 0 and 1.
     */
    private int tabType;
    /**
     * SystemClock.elapsedRealtime of the last accepted transfer tap. Starting at zero lets the
     * first tap through, because elapsed time since boot is already past one second.
     */
    private long mLastClickTime = 0;
    private CallbackService callbackService = CallbackServiceImpl.INSTANCE;
    private ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;
    private AgentProfileInfo agentProfileInfo = AgentProfileInfo.INSTANCE;
    private AlertDialog.Builder dialog;
    /**
     * Static, so one reference is shared by every adapter instance and always points at the
     * transfer dialog created last.
     */
    private static AlertDialog alert;

    public ModifiedVisitorAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list by reference, not a copy, and records the tab type that later click
     * handlers read.
     */
    public void setVisitorList(List<VisitorResponse> visitorList, final int type) {
        mVisitorList.clear();
        mVisitorList = visitorList;
        tabType = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visitor, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView textVisitorName;
        TextView textVisitorWebsite;
        ImageView imgVisitorCountry;
        LinearLayout layoutVisitor;
        LinearLayout layoutVisitorOption;
        LinearLayout layoutVisitorEnterChat;

        ViewHolder(View itemView) {
            super(itemView);
            textVisitorName = itemView.findViewById(R.id.text_visitor_name);
            textVisitorWebsite = itemView.findViewById(R.id.text_visitor_website);
            imgVisitorCountry = itemView.findViewById(R.id.img_visitor_country);
            layoutVisitor = itemView.findViewById(R.id.layout_visitor);
            layoutVisitorOption = itemView.findViewById(R.id.layout_visitor_option);
            layoutVisitorEnterChat = itemView.findViewById(R.id.layout_visitor_enter_chat);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // position indexes mVisitorList directly, so the list must not shrink between the count
        // RecyclerView last read and this bind.
        final VisitorResponse visitorResponse = mVisitorList.get(position);
        holder.textVisitorName.setText(visitorResponse.getUname());
        holder.textVisitorWebsite.setText(visitorResponse.getUrl());

        // Both branches set visibility on purpose. A recycled holder may still show the panel from
        // another visitor, so the state is restored from the model every time.
        if (visitorResponse.isOpen()){
            holder.layoutVisitorOption.setVisibility(View.VISIBLE);
        } else{
            holder.layoutVisitorOption.setVisibility(View.GONE);
        }

        try {
            // The flag lookup returns -1 for a country it does not know, and the placeholder flag
            // is shown then. Any exception from the lookup also falls back to the placeholder
            // rather than ending the bind.
            if (Flag.getFlagByCountryName(visitorResponse.getCountry()) == -1){
                holder.imgVisitorCountry.setImageResource(R.drawable.flag_dummy);
                Log.d("TAG", "Country Error: " + visitorResponse.getCountry());

            } else {
                holder.imgVisitorCountry.setImageResource(Flag.getFlagByCountryName(visitorResponse.getCountry()));
            }
        } catch (Exception e) {
            holder.imgVisitorCountry.setImageResource(R.drawable.flag_dummy);
            Log.d("TAG", "Error: " + e);
        }

        // A row tap needs agent status 1 and a non-null socket, or else the restriction toast
        // shows. A socket that is present but closed shows the no-internet toast instead.
        holder.layoutVisitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (AgentProfileInfo.INSTANCE.getStatus() == 1 && CommonVariable.webSocket != null) {
                        if (CommonVariable.webSocket.isOpen()) {
                            // Tab 2 acts on the visitor status only while the row is collapsed. A
                            // tap on an expanded row always collapses it.
                            if (tabType == 2) {
                                if (!visitorResponse.isOpen() && holder.layoutVisitorOption.getVisibility() == View.GONE) {
                                    Log.e("TAG", "visitor status: " + visitorResponse.getStatus());
                                    // Matching ignores case, so "Idle" or "FEEDBACK" also count.
                                    // The panel opens only if no chat request is pending for this
                                    // uid.
                                    if ((visitorResponse.getStatus().equalsIgnoreCase("idle") ||
                                            visitorResponse.getStatus().equalsIgnoreCase("feedback")) &&
                                            !chatInfo.getChatRequest().containsKey(visitorResponse.getUid())) {
                                        holder.layoutVisitorOption.setVisibility(View.VISIBLE);
                                        visitorResponse.setOpen(true);

                                    } else if (visitorResponse.getStatus().equalsIgnoreCase("trigger_fired")) {
                                        Toast.makeText(mContext, R.string.visitor_adapter_visitor_engaged_txt, Toast.LENGTH_LONG).show();

                                    } else if (visitorResponse.getStatus().equalsIgnoreCase("initiate")) {
                                        if (visitorResponse.getOperator().equalsIgnoreCase(agentProfileInfo.getAccountId())) {
                                            if (chatInfo.getRunningChats().containsKey(visitorResponse.getUid())){
                                                if (chatInfo.getRunningChats().get(visitorResponse.getUid()).getChatType() == 0) {
                                                    mContext.startActivity(new Intent(mContext, ChatActivity.class)
                                                            .putExtra(mContext.getString(R.string.key_uid_chat_activity), visitorResponse.getUid())
                                                            .putExtra(mContext.getString(R.string.key_name_chat_activity), visitorResponse.getUname())
                                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                                } else {
                                                    Toast.makeText(mContext, R.string.common_chat_req_accept_first, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        } else {
                                            Toast.makeText(mContext, R.string.visitor_adapter_visitor_engaged_txt, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        // For any other status, such as an ongoing chat, this
                                        // agent's own visitor opens straight into the chat. A
                                        // visitor with another operator gets the engaged toast.
                                        if (visitorResponse.getOperator().equalsIgnoreCase(agentProfileInfo.getAccountId())) {
                                            mContext.startActivity(new Intent(mContext, ChatActivity.class)
                                                    .putExtra(mContext.getString(R.string.key_uid_chat_activity), visitorResponse.getUid())
                                                    .putExtra(mContext.getString(R.string.key_name_chat_activity), visitorResponse.getUname())
                                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                        } else {
                                            Toast.makeText(mContext, R.string.visitor_adapter_visitor_engaged_txt, Toast.LENGTH_LONG).show();
                                        }
                                    }

                                } else {
                                    // The model flag is cleared along with the view, so a later
                                    // rebind keeps the row collapsed.
                                    holder.layoutVisitorOption.setVisibility(View.GONE);
                                    visitorResponse.setOpen(false);
                                }

                            } else if (tabType == 0) {
                                // Tabs other than 2 only toggle the panel, with no status check.
                                // The socket is checked again before the toggle.
                                if (CommonVariable.webSocket != null && CommonVariable.webSocket.isOpen()) {
                                    if (!visitorResponse.isOpen() && holder.layoutVisitorOption.getVisibility() == View.GONE) {
                                        holder.layoutVisitorOption.setVisibility(View.VISIBLE);
                                        visitorResponse.setOpen(true);

                                    } else {
                                        holder.layoutVisitorOption.setVisibility(View.GONE);
                                        visitorResponse.setOpen(false);
                                    }
                                }

                            } else {
                                if (CommonVariable.webSocket != null && CommonVariable.webSocket.isOpen()) {
                                    if (!visitorResponse.isOpen() && holder.layoutVisitorOption.getVisibility() == View.GONE) {
                                        holder.layoutVisitorOption.setVisibility(View.VISIBLE);
                                        visitorResponse.setOpen(true);

                                    } else {
                                        holder.layoutVisitorOption.setVisibility(View.GONE);
                                        visitorResponse.setOpen(false);
                                    }
                                }
                            }

                        } else {
                            Toast.makeText(mContext, R.string.common_no_internet_toast, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(mContext, R.string.visitor_adapter_chat_req_restriction_txt, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.d("TAG", "layoutVisitor.setOnClickListener: " + e);
                }
            }
        });

        // Enter-chat does nothing at all when the socket is null. After that, tab 2 starts
        // proactive chats, tab 0 accepts incoming or transferred chats, and tab 1 reopens chats.
        holder.layoutVisitorEnterChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonVariable.webSocket != null) {
                    if (tabType == 2) {
                        if (CommonVariable.webSocket != null) {
                            if (CommonVariable.webSocket.isOpen()) {
                                // On tab 2 with an open socket, "initiate" shows the
                                // already-engaged toast, "idle" or "feedback" starts a proactive
                                // chat, and "trigger_fired" shows the restriction toast. Any other
                                // status, or a closed socket, does nothing.
                                if (visitorResponse.getStatus().equalsIgnoreCase("initiate")){
                                    Toast.makeText(mContext, R.string.visitor_adapter_visitor_already_engaged, Toast.LENGTH_SHORT).show();

                                } else if (visitorResponse.getStatus().equalsIgnoreCase("idle") ||
                                        visitorResponse.getStatus().equalsIgnoreCase("feedback")) {
                                    // The shared request marker is written and the proactive
                                    // request sent before the chat screen starts.
                                    CommonVariable.receiveRequest = "4";
                                    chatService.sendProactiveChatRequest(visitorResponse.getUid());
                                    Intent intent = new Intent(mContext, ChatActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // These extras use the literal keys "UID" and "NAME", unlike
                                    // the row tap, which takes its keys from string resources.
                                    intent.putExtra("UID", visitorResponse.getUid());
                                    intent.putExtra("NAME", visitorResponse.getUname());
                                    mContext.startActivity(intent);
                                } else if (visitorResponse.getStatus().equalsIgnoreCase("trigger_fired")) {
                                    Toast.makeText(mContext, R.string.visitor_adapter_chat_req_restriction_txt, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(mContext, R.string.common_no_internet_toast, Toast.LENGTH_SHORT).show();
                        }

                    } else if (tabType == 0) {
                        if (CommonVariable.webSocket != null) {
                            if (CommonVariable.webSocket.isOpen()) {
                                // On tab 0, a "transfer" visitor first needs the confirm dialog.
                                // Every other status opens the chat at once with marker "1".
                                if (visitorResponse.getStatus().equalsIgnoreCase("transfer")) {
                                    // ignore repeated taps within one second
                                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                        return;
                                    }
                                    // The time is recorded only after the check passes, so taps
                                    // are measured from the last accepted one. Example: taps at
                                    // 5000 ms and 5600 ms give 600, below 1000, so the second is
                                    // dropped. A tap at 6100 ms gives 1100 and is accepted.
                                    mLastClickTime = SystemClock.elapsedRealtime();
                                    try {
                                        dialog = new AlertDialog.Builder(mContext);
                                        // Not cancelable, so the dialog closes only through accept
                                        // or reject, and each of them cancels the notification.
                                        dialog.setCancelable(false);
                                        dialog.setTitle(R.string.transfer_chat);
                                        // The message names the transferring agent, found by
                                        // looking up the visitor's operator id in the shared agent
                                        // list. If building the message throws, the catch below
                                        // logs it and no dialog appears.
                                        dialog.setMessage(activeUsersInfo.getAgentList().get(visitorResponse.getOperator()).getName()
                                                + mContext.getString(R.string.visitor_adapter_chat_transfer_dlg_txt) + " "
                                                + visitorResponse.getUname());

                                        dialog.setPositiveButton(R.string.visitor_adapter_accept_txt, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The status is read again from the shared visitor
                                                // list, because the transfer may have ended while
                                                // the dialog was open. A visitor who has left the
                                                // list is unavailable too.
                                                VisitorResponse current = activeUsersInfo.getVisitorList().get(visitorResponse.getUid());
                                                if (current != null && current.getStatus().equalsIgnoreCase("transfer")) {
                                                    // Marker "2" is set only on this accept path for a
                                                    // transfer that is still live.
                                                    CommonVariable.receiveRequest = "2";
                                                    Intent intent = new Intent(mContext, ChatActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.putExtra("UID", visitorResponse.getUid());
                                                    intent.putExtra("NAME", visitorResponse.getUname());
                                                    mContext.startActivity(intent);
                                                } else {
                                                    Toast.makeText(mContext, R.string.common_visitor_unavailable, Toast.LENGTH_LONG).show();
                                                }
                                                // Notification id 0 is cancelled whether or not the
                                                // transfer could still be accepted.
                                                NotificationManager nMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                                nMgr.cancel(0);
                                            }
                                        }).setNegativeButton(R.string.visitor_adapter_reject_txt, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                try {
                                                    // Reject first drops the running chat from shared
                                                    // state, then tells the service to reject the
                                                    // transfer and remove the request. The visitor list
                                                    // is pushed to the callback service last, so
                                                    // listeners see the updated state.
                                                    chatInfo.getRunningChats().remove(visitorResponse.getUid());
                                                    chatService.rejectTransferChatRequest(visitorResponse.getUid());
                                                    chatService.removeChatRequest(visitorResponse.getUid());
                                                    callbackService.onVlistUpdate(activeUsersInfo.getVisitorList());

                                                } catch (ChatRequestNotfoundException e) {
                                                    e.printStackTrace();
                                                }
                                                NotificationManager nMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                                nMgr.cancel(0);
                                            }
                                        });

                                        alert = dialog.create();
                                        alert.show();

                                        Log.d("TAG", "alert: " + alert.isShowing());

                                    } catch (Exception e) {
                                        Log.d("TAG", "Error: " + e);
                                    }

                                } else {
                                    // Non-transfer visitors on tab 0 open directly with marker
                                    // "1". Notification id 0 is then cleared, as on the transfer
                                    // paths.
                                    CommonVariable.receiveRequest = "1";
                                    Intent intent = new Intent(mContext, ChatActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("UID", visitorResponse.getUid());
                                    intent.putExtra("NAME", visitorResponse.getUname());
                                    mContext.startActivity(intent);
                                    NotificationManager nMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                    nMgr.cancel(0);
                                }
                            }

                        } else {
                            Toast.makeText(mContext, R.string.common_no_internet_toast, Toast.LENGTH_SHORT).show();
                        }
                    } else if (tabType == 1) {
                        if (CommonVariable.webSocket != null) {
                            // Tab 1 opens the chat only when the socket is open and agent status
                            // is 1. Otherwise the tap is silently ignored.
                            if (CommonVariable.webSocket.isOpen() &&
                                    AgentProfileInfo.INSTANCE.getStatus() == 1) {
                                CommonVariable.receiveRequest = "1";
                                Intent intent = new Intent(mContext, ChatActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("UID", visitorResponse.getUid());
                                intent.putExtra("NAME", visitorResponse.getUname());
                                mContext.startActivity(intent);
                            }

                        } else {
                            Toast.makeText(mContext, R.string.common_no_internet_toast, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // This is read from the list currently held, so it follows whatever list setVisitorList
        // last stored.
        return mVisitorList.size();
    }
}
