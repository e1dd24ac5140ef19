/*
 * Lets an agent hand over a chatting visitor, whose uid arrives in the TRANSFER_UID extra, to
 * another agent. The spinner lists every agent in the shared agent map except the signed-in one.
 * The selected roster id is stored in the global CommonVariable.chatTransferRosterId, and the
 * transfer button reads it from there. Pressing the button checks the socket, the selection, that
 * the agent is still in the map, and that this agent is the visitor's operator in the chatting
 * state. Only then does it build and send a transfer message. onAgentUpdate and
 * onChatTransferForward are called from elsewhere and post their UI work to the main thread.
 */
package reve.revechat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import reve.revechat.R;
import reve.revechat.adapter.ChatTransferArrayAdapter;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.ChatRequestNotfoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.factory.MessageFactory;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.SupportRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.RosterItemResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.MessageSenderService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.MessageSenderServiceImpl;

public class ChatTransferActivity extends BaseActivity{

    MaterialSpinner materialSpinner;

    private ChatTransferArrayAdapter chatTransferArrayAdapter;
    ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;
    AgentProfileInfo agentProfileInfo = AgentProfileInfo.INSTANCE;
    MessageFactory messageFactory = MessageFactory.INSTANCE;
    MessageSenderService messageSenderService = MessageSenderServiceImpl.INSTANCE;
    /**
     * Snapshot of the other agents, rebuilt from the live map whenever it is needed.
     */
    ArrayList<RosterItemResponse> rosterItemResponseArrayList;

    String visitorUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_transfer);
        initializeSnackBar();
        Toolbar mToolBar = findViewById(R.id.app_bar);
        setSupportActionBar(mToolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.chat_transfer);
        }

        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Uid of the visitor to transfer, passed in by the activity that opened this screen.
        visitorUid = getIntent().getStringExtra("TRANSFER_UID");
        Log.d("TAG","transfer_uid value: "+visitorUid);


        materialSpinner = findViewById(R.id.spinner);

        materialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The list is rebuilt from the live agent map on each selection to see whether any
                // agent is left; the index i refers to the adapter's list, so the agent comes from it.
                rosterItemResponseArrayList = agentMapToArrayList();
                Log.d("TAG", "roster list size: " + rosterItemResponseArrayList.size());
                // An empty roster clears the selection, so pressing the button then shows the
                // agent-unavailable toast.
                if (rosterItemResponseArrayList.size() > 0) {
                    CommonVariable.chatTransferRosterId = chatTransferArrayAdapter.getItem(i).getRosterId();
                    Log.d("TAG", "Selected Agent: " + CommonVariable.chatTransferRosterId);
                } else {
                    CommonVariable.chatTransferRosterId = "";
                    Log.d("TAG", "No available agent");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Clearing the id makes the button report that no agent is available.
                CommonVariable.chatTransferRosterId = "";
                Log.d("TAG", "No available agent");
            }
        });

        ImageView imageView = findViewById(R.id.img_transfer);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in this order, and each failure shows its own toast: socket,
                // selection, agent still in the map, then operator and status.
                if (CommonVariable.webSocket != null) {
                    if (!CommonVariable.chatTransferRosterId.equalsIgnoreCase("")) {
                        // The agent may have left after being picked, so the live map is checked
                        // again at press time.
                        if (activeUsersInfo.getAgentList().containsKey(CommonVariable.chatTransferRosterId)) {
                            VisitorResponse visitorResponse = activeUsersInfo.getVisitorList().get(visitorUid);
                            // Only the visitor's current operator may transfer, and only while the
                            // status is chatting. Both are compared ignoring case.
                            if( visitorResponse != null && visitorResponse.getOperator().equalsIgnoreCase(agentProfileInfo.getAccountId())
                                    && visitorResponse.getStatus().equalsIgnoreCase("chatting")) {
                                Log.d("TAG", "Transferring chat to: " + CommonVariable.chatTransferRosterId);
                                try {
                                    // If ChatRequestNotfoundException is thrown, the exception is
                                    // only printed and no toast is shown.
                                    SupportRequest supportRequest = messageFactory.createSendTransferSupportMessage(CommonVariable.chatTransferRosterId,visitorUid);
                                    messageSenderService.send(supportRequest);
                                } catch (ChatRequestNotfoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(ChatTransferActivity.this, R.string.common_chat_transfer_restriction, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The roster id itself is put in front of the offline message.
                            Toast.makeText(ChatTransferActivity.this, CommonVariable.chatTransferRosterId + getString(R.string.chat_transfer_offline), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ChatTransferActivity.this, R.string.common_agent_unavailable, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ChatTransferActivity.this, R.string.common_no_internet_toast, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onResume() {

        // Clears any selection left over from an earlier visit. The spinner listener sets it again
        // when an item is selected.
        CommonVariable.chatTransferRosterId = "";
        rosterItemResponseArrayList = agentMapToArrayList();
        // The adapter wraps this list, and the spinner's position index points into it.
        chatTransferArrayAdapter = new ChatTransferArrayAdapter (this, R.layout.spinner_dropdown_item, rosterItemResponseArrayList);
        chatTransferArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        materialSpinner.setAdapter(chatTransferArrayAdapter);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Copies the map's values, skipping the agent whose roster id matches the signed-in account
     * id, ignoring case. The order follows the map's iteration order.
     */
    private ArrayList<RosterItemResponse> agentMapToArrayList() {
        ArrayList<RosterItemResponse> arrayList = new ArrayList<>();
        Map<String, RosterItemResponse> rosterItemResponseMap = activeUsersInfo.getAgentList();
        for (Map.Entry<String, RosterItemResponse> entry : rosterItemResponseMap.entrySet()) {
            RosterItemResponse agent = entry.getValue();
            if(!agent.getRosterId().equalsIgnoreCase(agentProfileInfo.getAccountId())) {
                arrayList.add(agent);
            }
        }
        return arrayList;
    }

    /**
     * from is a roster id, looked up in the agent map to get the name shown in the toast.
     */
    public void onChatTransferForward(final String from) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ChatTransferActivity.this, getString(R.string.chat_transfer_activity_transfer_to_txt) + activeUsersInfo.getAgentList().get(from).getName() + " successfully", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Builds a new adapter from the current agent map and sets it on the spinner, so the spinner
     * shows the fresh list.
     */
    public void onAgentUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rosterItemResponseArrayList = agentMapToArrayList();
                chatTransferArrayAdapter = new ChatTransferArrayAdapter (ChatTransferActivity.this, R.layout.spinner_dropdown_item, rosterItemResponseArrayList);
                chatTransferArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                materialSpinner.setAdapter(chatTransferArrayAdapter);
            }
        });
    }

    /**
     * Runs on the main thread. A connected event hides the snackbar. A disconnected event shows
     * it, and resets the text only when Utils reports a connection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionEvent event) {
        if(event.isConnected()) {
            snackbar.dismiss();
        } else {
            if (Utils.haveNetworkConnection()) {
                snackbar.setText(R.string.common_no_internet_toast);
            }
            snackbar.show();
        }
    }

    Snackbar snackbar;
    private void initializeSnackBar() {
        // Created with empty text, which is then set from the resource. It stays up until onEvent
        // dismisses it.
        snackbar = Snackbar.make(findViewById(R.id.activity_chat_transfer), "", Snackbar.LENGTH_INDEFINITE);
        snackbar.setText(R.string.common_no_internet_toast);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
    }
}
