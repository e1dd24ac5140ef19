/*
 * Feeds an ExpandableListView with visitors sorted into labelled groups. Each group header shows
 * its label, a child count and an expand arrow, and each child row shows a visitor's name, site
 * and country flag. setVisitorList must run before the list asks for counts, because the map and
 * the label list start out null. Each child row has two click handlers that branch on the group
 * position and the visitor's status: one toggles an inline options panel or opens a chat, the
 * other sends a proactive request, shows a transfer dialog or opens ChatActivity. Both handlers
 * read shared singletons (the web socket in CommonVariable, the agent's status, running chats and
 * pending requests) and write CommonVariable.receiveRequest before starting ChatActivity.
 */
package reve.revechat.adapter;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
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

public class VisitorAdapterNew extends BaseExpandableListAdapter{
    private Context mContext;
    /**
     * Maps each group label to that group's visitors. It is looked up by the label at the same
     * index in mVisitorOptions, so every label must be a key here, or getChildrenCount and
     * getChild dereference a null list.
     */
    private HashMap<String,List<VisitorResponse>> mVisitorList;
    /**
     * Group labels in display order. getGroupCount takes its size from the map instead, so both
     * must hold the same number of entries or the positions go out of step.
     */
    private List<String> mVisitorOptions;
    /**
     * Rebuilt on every transfer tap that passes the debounce, so no settings from an earlier
     * dialog carry over.
     */
    private AlertDialog.Builder dialog;
    /**
     * Static, so the last transfer dialog shown is shared by every instance of this adapter, not
     * kept per adapter.
     */
    private static AlertDialog alert;
    /**
     * elapsedRealtime of the last transfer tap that was let through, used to drop repeat taps
     * within one second.
     */
    private long mLastClickTime = 0;
    /**
     * Loaded once in the constructor and reused each time an options panel is revealed.
     */
    Animation anim;

    /**
     * Process-wide singletons. The click handlers use them to send requests, read running chats
     * and push visitor list updates.
     */
    private ChatService chatService= ChatServicImpl.INSTANCE;
    private ChatInfo chatInfo;
    private CallbackService callbackService =  CallbackServiceImpl.INSTANCE;
    private ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;
    private AgentProfileInfo agentProfileInfo = AgentProfileInfo.INSTANCE;


    /**
     * Needs a Context that can start activities and inflate layouts, because every row and dialog
     * built here uses it.
     */
    public VisitorAdapterNew(Context mContext){
        chatInfo = ChatInfo.INSTANCE;
        this.mContext = mContext;
        anim = AnimationUtils.loadAnimation(mContext, R.anim.visible_top_bottom);
    }


    /**
     * Keeps the given references as they are, without copying. Changes the caller later makes to
     * the map or the list show up the next time the list asks for groups or children.
     */
    public void setVisitorList(HashMap<String,List<VisitorResponse>> visitorList,List<String> visitorOptions){
        this.mVisitorList = visitorList;
        this.mVisitorOptions = visitorOptions;
    }

    @Override
    public int getGroupCount() {
        // Counts map entries, not labels, which is why the two collections must have matching
        // sizes.
        return mVisitorList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Resolves position to label, then label to list. For example, with labels ["A","B"],
        // position 1 returns the size of the list stored under "B".
        return mVisitorList.get(mVisitorOptions.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mVisitorOptions.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mVisitorList.get(mVisitorOptions.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so child ids repeat across groups. hasStableIds returning false
        // tells the list not to treat them as stable.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses a recycled header view when one is given and inflates a new one only otherwise.
        // Every widget is then reset below for the current position.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_visitor_fragment_option, parent, false);
        }
        String option = (String) getGroup(groupPosition);
        String listCount = String.valueOf(getChildrenCount(groupPosition));
        TextView optionText = convertView.findViewById(R.id.text_visitor_option);
        TextView countText = convertView.findViewById(R.id.text_visitor_count);
        ImageView arrowIcon = convertView.findViewById(R.id.img_arrow_expand);

        optionText.setText(option);
        // Group 1 gets a badge-style count with a drawable background. It is hidden when the group
        // is empty, so no "0" badge appears.
        if(groupPosition == 1) {
            if(getChildrenCount(1) > 0) {
                // Picks the background setter by API level: ContextCompat from 22 on,
                // Resources.getDrawable from 16, and setBackgroundDrawable below 16, where
                // setBackground does not exist.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1) {
                    countText.setBackground(ContextCompat.getDrawable(mContext, R.drawable.count));
                }
                else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                    // version 16 and above
                    countText.setBackground(mContext.getResources().getDrawable( R.drawable.count));
                }
                else{
                    // version below 16
                    countText.setBackgroundDrawable(mContext.getResources().getDrawable( R.drawable.count));
                }
                countText.setVisibility(View.VISIBLE);
                countText.setText(listCount);
                countText.setTextSize(12f);
            }
            else{
                countText.setVisibility(View.GONE);
            }
        }
        else{
            // All other groups show the count as plain text in parentheses. For example, three
            // children give "(3)" on the tab colour. Empty groups hide the count.
            countText.setTextColor(mContext.getResources().getColor(R.color.primary_text));
            if(getChildrenCount(groupPosition) > 0) {
                countText.setVisibility(View.VISIBLE);
                countText.setText("(" + listCount + ")");
                countText.setBackgroundColor(mContext.getResources().getColor(R.color.visitorParentTab));
            }else{
                countText.setVisibility(View.GONE);
            }


        }
        // The arrow follows the expanded state the list passes in, so it flips on each redraw
        // after the user toggles the group.
        if (isExpanded){
            arrowIcon.setImageResource(R.mipmap.arrow_up_selected);

        }else{
            arrowIcon.setImageResource(R.mipmap.arrow_down_selected);

        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        // Reuses a recycled row when one is given. New click listeners are attached on every call,
        // replacing the ones that captured a previous visitor.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_visitor, viewGroup, false);
        }


        // Captured as final so both click handlers act on the visitor this row showed when it was
        // bound.
        final VisitorResponse visitorResponse = (VisitorResponse) getChild(groupPosition, childPosition);

        final TextView nameText = convertView.findViewById(R.id.text_visitor_name);
        TextView webSiteText = convertView.findViewById(R.id.text_visitor_website);
        ImageView flagIcon = convertView.findViewById(R.id.img_visitor_country);
        LinearLayout layoutVisitor = convertView.findViewById(R.id.layout_visitor);
        final LinearLayout layoutVisitorOption = convertView.findViewById(R.id.layout_visitor_option);
        LinearLayout layoutVisitorEnterChat = convertView.findViewById(R.id.layout_visitor_enter_chat);

        nameText.setText(visitorResponse.getUname());
        webSiteText.setText(visitorResponse.getUrl());

        try {
            // A result of -1 means no flag matches the country name. The placeholder flag is used
            // then, and the same placeholder covers any exception thrown by the lookup.
            if (Flag.getFlagByCountryName(visitorResponse.getCountry()) == -1) {
                flagIcon.setImageResource(R.drawable.flag_dummy);
                Log.d("TAG", "Country Error: " + visitorResponse.getCountry());
            } else {
                flagIcon.setImageResource(Flag.getFlagByCountryName(visitorResponse.getCountry()));
            }

        }
        catch( Exception e){
            flagIcon.setImageResource(R.drawable.flag_dummy);
            Log.d("TAG","Error: "+e);
        }

        // Tapping the row toggles the options panel or opens a chat. It requires agent status 1
        // and an open socket first, and shows a restriction or no-connection toast otherwise.
        layoutVisitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (AgentProfileInfo.INSTANCE.getStatus() == 1 && CommonVariable.webSocket != null) {
                        if (CommonVariable.webSocket.isOpen()) {
                            // Group 0 branches on the visitor's status, but only while the panel
                            // is hidden. A second tap on an open panel just hides it.
                            if(groupPosition == 0) {
                                if(layoutVisitorOption.getVisibility() == View.GONE) {
                                    Log.e("TAG","visitor status: "+visitorResponse.getStatus());
                                    // Idle or feedback visitors with no pending chat request under
                                    // their uid get the options panel, slid in with the shared
                                    // animation.
                                    if ((visitorResponse.getStatus().equalsIgnoreCase("idle") || visitorResponse.getStatus().equalsIgnoreCase("feedback")) && !chatInfo.getChatRequest().containsKey(visitorResponse.getUid())) {
                                        layoutVisitorOption.setVisibility(View.VISIBLE);
                                        layoutVisitorOption.startAnimation(anim);
                                    }
                                    else if(visitorResponse.getStatus().equalsIgnoreCase("trigger_fired")){
                                        Toast.makeText(mContext, R.string.visitor_adapter_visitor_engaged_txt, Toast.LENGTH_LONG).show();
                                    }else if (visitorResponse.getStatus().equalsIgnoreCase("initiate")) {
                                        // An initiated chat opens only when this agent's account
                                        // id is the operator. It also needs a running chat of type
                                        // 0; another type asks the agent to accept first. With no
                                        // running chat for the uid, nothing happens.
                                        if (visitorResponse.getOperator().equalsIgnoreCase(agentProfileInfo.getAccountId())){
                                            if(chatInfo.getRunningChats().containsKey(visitorResponse.getUid())){
                                                if(chatInfo.getRunningChats().get(visitorResponse.getUid()).getChatType() == 0) {
                                                    mContext.startActivity(new Intent(mContext, ChatActivity.class)
                                                            .putExtra(mContext.getString(R.string.key_uid_chat_activity), visitorResponse.getUid())
                                                            .putExtra(mContext.getString(R.string.key_name_chat_activity), visitorResponse.getUname())
                                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                                }else{
                                                    Toast.makeText(mContext, R.string.common_chat_req_accept_first, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                        else {
                                            Toast.makeText(mContext, R.string.visitor_adapter_visitor_engaged_txt, Toast.LENGTH_LONG).show();
                                        }
                                    } else
                                        if(visitorResponse.getOperator().equalsIgnoreCase(agentProfileInfo.getAccountId())){
                                                // Any status other than idle, feedback,
                                                // trigger_fired and initiate ends here. The chat
                                                // opens only for the operating agent, using the
                                                // resource-string extra keys, and other agents get
                                                // the engaged toast.
                                                mContext.startActivity(new Intent(mContext, ChatActivity.class).putExtra(mContext.getString(R.string.key_uid_chat_activity), visitorResponse.getUid())
                                                        .putExtra(mContext.getString(R.string.key_name_chat_activity),visitorResponse.getUname())
                                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                        }else{
                                                Toast.makeText(mContext, R.string.visitor_adapter_visitor_engaged_txt, Toast.LENGTH_LONG).show();
                                        }
                                }else{
                                    layoutVisitorOption.setVisibility(View.GONE);
                                }
                            }
                            else if(groupPosition == 1){
                                // Groups 1 and up only toggle the options panel here. Chats for
                                // those groups are opened through the enter-chat area.
                                if (CommonVariable.webSocket!= null && CommonVariable.webSocket.isOpen()) {
                                    if(layoutVisitorOption.getVisibility() == View.GONE) {
                                        layoutVisitorOption.setVisibility(View.VISIBLE);
                                        layoutVisitorOption.startAnimation(anim);
                                    }else {
                                        layoutVisitorOption.setVisibility(View.GONE);
                                    }
                                }
                            }else{
                                if (CommonVariable.webSocket!= null && CommonVariable.webSocket.isOpen()) {
                                    if(layoutVisitorOption.getVisibility() == View.GONE){
                                        layoutVisitorOption.setVisibility(View.VISIBLE);
                                        layoutVisitorOption.startAnimation(anim);
                                    }else {
                                        layoutVisitorOption.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        else {
                            Toast.makeText(mContext, R.string.common_no_internet_toast, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        Toast.makeText(mContext, R.string.visitor_adapter_chat_req_restriction_txt, Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception e){
                    // Exceptions thrown anywhere in the handler are logged and the tap is dropped.
                    // A visitor with a null status, which would throw in equalsIgnoreCase, is one
                    // example.
                    Log.d("TAG","layoutVisitor.setOnClickListener: "+e);
                }
            }
        });

        // The enter-chat area acts on the visitor directly. Nothing happens at all when the socket
        // is null, because this outer check has no else branch.
        layoutVisitorEnterChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonVariable.webSocket != null) {
                    if (groupPosition == 0) {
                            if (CommonVariable.webSocket != null) {
                                if (CommonVariable.webSocket.isOpen()) {
                                        // Group 0 refuses visitors already in the initiate state.
                                        // The branches below handle idle/feedback and
                                        // trigger_fired; any other status leaves the tap silent.
                                        if (visitorResponse.getStatus().equalsIgnoreCase("initiate")) {
                                            Toast.makeText(mContext, R.string.visitor_adapter_visitor_already_engaged, Toast.LENGTH_SHORT).show();
                                        } else {
                                            if (visitorResponse.getStatus().equalsIgnoreCase("idle") || visitorResponse.getStatus().equalsIgnoreCase("feedback")) {
                                                // Marks the request kind as "4" before sending the
                                                // proactive request and opening ChatActivity. These
                                                // intents use the literal extra keys "UID" and
                                                // "NAME", not the resource-string keys of the row
                                                // handler.
                                                CommonVariable.receiveRequest = "4";
                                                chatService.sendProactiveChatRequest(visitorResponse.getUid());
                                                Intent chatIntent = new Intent(mContext, ChatActivity.class);
                                                chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                chatIntent.putExtra("UID", visitorResponse.getUid());
                                                chatIntent.putExtra("NAME", visitorResponse.getUname());
                                                mContext.startActivity(chatIntent);
                                            }else if(visitorResponse.getStatus().equalsIgnoreCase("trigger_fired")){
                                                Toast.makeText(mContext, R.string.visitor_adapter_chat_req_restriction_txt, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                }
                            }else{
                                Toast.makeText(mContext, R.string.common_no_internet_toast, Toast.LENGTH_SHORT).show();
                            }
                    }

                    else if (groupPosition == 1) {
                            if (CommonVariable.webSocket != null) {
                                if (CommonVariable.webSocket.isOpen()) {
                                    // In group 1, a visitor in transfer gets an accept/reject
                                    // dialog. Every other status opens the chat straight away.
                                    if (visitorResponse.getStatus().equalsIgnoreCase("transfer")) {

                                        // ignore repeated taps within one second
                                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                            return;
                                        }
                                        mLastClickTime = SystemClock.elapsedRealtime();

                                        try {
                                            dialog = new AlertDialog.Builder(mContext);
                                            dialog.setCancelable(false);
                                            dialog.setTitle(R.string.transfer_chat);
                                            // The sending agent's name is looked up by the
                                            // visitor's operator id. If no agent matches, the
                                            // resulting exception is caught below and no dialog
                                            // appears.
                                            dialog.setMessage(activeUsersInfo.getAgentList().get(visitorResponse.getOperator()).getName() + mContext.getString(R.string.visitor_adapter_chat_transfer_dlg_txt) + " " + visitorResponse.getUname());
                                            dialog.setPositiveButton(R.string.visitor_adapter_accept_txt, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                    // The status is read again from the live visitor
                                                    // list when Accept is pressed, because the transfer
                                                    // may have ended, or the visitor left, while the
                                                    // dialog was open.
                                                    VisitorResponse current = activeUsersInfo.getVisitorList().get(visitorResponse.getUid());
                                                    if (current != null && current.getStatus().equalsIgnoreCase("transfer")) {
                                                        // Accepting a transfer marks the request kind as "2"
                                                        // before opening the chat.
                                                        CommonVariable.receiveRequest = "2";
                                                        Intent chatIntent = new Intent(mContext, ChatActivity.class);
                                                        chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                        chatIntent.putExtra("UID", visitorResponse.getUid());
                                                        chatIntent.putExtra("NAME", visitorResponse.getUname());
                                                        mContext.startActivity(chatIntent);
                                                    } else {
                                                        Toast.makeText(mContext, R.string.common_visitor_unavailable, Toast.LENGTH_LONG).show();
                                                    }
                                                    // Notification id 0 is cancelled whether or not the
                                                    // chat could be opened.
                                                    NotificationManager mNotificationManager =
                                                            (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                                /** Cancel the push notification  */
                                                    mNotificationManager.cancel(0);
                                                }
                                            }).setNegativeButton(R.string.visitor_adapter_reject_txt, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    try {
                                                        // The running chat is removed first, so it is gone
                                                        // even if removeChatRequest throws
                                                        // ChatRequestNotfoundException. In that case the
                                                        // visitor list update below is skipped.
                                                        chatInfo.getRunningChats().remove(visitorResponse.getUid());
                                                        chatService.rejectTransferChatRequest(visitorResponse.getUid());
                                                        chatService.removeChatRequest(visitorResponse.getUid());
                                                        // Pushes the current visitor list through the
                                                        // callback service after the reject, so listeners
                                                        // see the change.
                                                        callbackService.onVlistUpdate(activeUsersInfo.getVisitorList());
                                                    } catch (ChatRequestNotfoundException e) {
                                                        e.printStackTrace();
                                                    }
                                                    NotificationManager mNotificationManager =
                                                            (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                                /** Cancel the push notification  */
                                                    mNotificationManager.cancel(0);
                                                }
                                            });

                                            // Stored in the static field before showing, replacing
                                            // any earlier dialog reference.
                                            alert = dialog.create();
                                            alert.show();
                                            Log.d("TAG", "alert: " + alert.isShowing());
                                        } catch (Exception e) {
                                            Log.d("TAG", "Error: " + e);
                                        }
                                    } else {
                                        // A non-transfer visitor in group 1 opens the chat right
                                        // away with request kind "1", and notification id 0 is
                                        // cleared as well.
                                        CommonVariable.receiveRequest = "1";
                                        Intent chatIntent = new Intent(mContext, ChatActivity.class);
                                        chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        chatIntent.putExtra("UID", visitorResponse.getUid());
                                        chatIntent.putExtra("NAME", visitorResponse.getUname());
                                        mContext.startActivity(chatIntent);
                                        NotificationManager mNotificationManager =
                                                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    /** Cancel the push notification  */
                                        mNotificationManager.cancel(0);
                                    }
                                }
                            }
                            else{
                                Toast.makeText(mContext, R.string.common_no_internet_toast, Toast.LENGTH_SHORT).show();
                            }
                    }
                    else if (groupPosition == 2) {
                        if (CommonVariable.webSocket != null) {
                            // Group 2 needs both an open socket and agent status 1. If either
                            // fails, the tap does nothing, with no toast.
                            if (CommonVariable.webSocket.isOpen() && AgentProfileInfo.INSTANCE.getStatus() == 1) {
                                CommonVariable.receiveRequest = "1";
                                Intent chatIntent = new Intent(mContext, ChatActivity.class);
                                chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                chatIntent.putExtra("UID", visitorResponse.getUid());
                                chatIntent.putExtra("NAME", visitorResponse.getUname());
                                mContext.startActivity(chatIntent);
                            }
                        }else{
                            // Reached only when the socket is null. A closed socket in group 2
                            // shows no message.
                            Toast.makeText(mContext, R.string.common_no_internet_toast, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });


        return convertView;
    }


    /**
     * Rows are not selectable through the list itself. All child interaction goes through the two
     * listeners attached in getChildView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Reports every item as enabled, so the list draws no disabled state for any row.
        return true;
    }
}
