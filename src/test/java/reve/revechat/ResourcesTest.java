package reve.revechat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import reve.revechat.activity.AgentsActivity;
import reve.revechat.activity.CallReceiveActivity;
import reve.revechat.activity.ChatHistoryActivity;
import reve.revechat.activity.ChatMonitorActivity;
import reve.revechat.activity.ChatTransferActivity;
import reve.revechat.activity.EditProfileActivity;
import reve.revechat.activity.GoogleMapActivity;
import reve.revechat.activity.HelpGuideActivity;
import reve.revechat.activity.HistoryDetailsActivity;
import reve.revechat.activity.LoginActivity;
import reve.revechat.activity.VideoCallActivity;
import reve.revechat.activity.VoiceCallActivity;
import reve.revechat.activity.WebViewActivity;
import reve.revechat.adapter.ChatAdapter;
import reve.revechat.adapter.ModifiedVisitorAdapter;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.WebRTCHandler;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatMessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;
import reve.revechat.support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        WebRTCHandler call = WebRTCHandler.INSTANCE;
        call.setCaller("");
        call.setCallType("");
        call.setCallOriginator(-1);
        TestSupport.reset();
    }

    @Test
    public void screensThatNeedNoServerOpenWithTheirViews() {
        // the ids each screen looks up (its own casts check the classes)
        Map<Class<? extends Activity>, int[]> screens = new LinkedHashMap<>();
        screens.put(LoginActivity.class, new int[]{R.id.activity_login_new, R.id.edittext_email, R.id.edittext_password,
                R.id.layout_forgot_password, R.id.img_email, R.id.img_password, R.id.progress_login, R.id.button_login});
        screens.put(AgentsActivity.class, new int[]{R.id.activity_agents, R.id.app_bar, R.id.text_online_agent, R.id.listview_agents});
        screens.put(ChatMonitorActivity.class, new int[]{R.id.activity_chat_monitor, R.id.app_bar, R.id.listview_monitor});
        screens.put(ChatHistoryActivity.class, new int[]{R.id.activity_chat_history, R.id.app_bar, R.id.listview_chat_history});
        screens.put(ChatTransferActivity.class, new int[]{R.id.activity_chat_transfer, R.id.app_bar, R.id.spinner, R.id.img_transfer});
        screens.put(EditProfileActivity.class, new int[]{R.id.activity_edit_profile, R.id.app_bar, R.id.edittext_agent_email,
                R.id.edittext_agent_name, R.id.edittext_agent_phone, R.id.edittext_agent_role, R.id.img_profile_picture});
        screens.put(HelpGuideActivity.class, new int[]{R.id.activity_help_guide, R.id.app_bar, R.id.layout_knowledge, R.id.layout_schedule});
        screens.put(HistoryDetailsActivity.class, new int[]{R.id.activity_history_details, R.id.app_bar,
                R.id.frame_load_history_conversation, R.id.listView_history_details});
        screens.put(WebViewActivity.class, new int[]{R.id.activity_web_view, R.id.webView, R.id.progress_webview, R.id.frame_webView});
        screens.put(CallReceiveActivity.class, new int[]{R.id.img_call_accept, R.id.img_call_end, R.id.text_caller_name, R.id.text_call_type});
        screens.put(VoiceCallActivity.class, new int[]{R.id.img_end_call, R.id.img_speaker, R.id.img_mic, R.id.text_caller_name,
                R.id.text_call_status, R.id.text_call_duration});
        screens.put(VideoCallActivity.class, new int[]{R.id.img_end_call, R.id.img_speaker, R.id.img_mic, R.id.img_switch,
                R.id.text_caller_name, R.id.text_call_status, R.id.text_call_duration, R.id.glview_call, R.id.pipView_call});

        // what some screens read from the app's state: a known visitor, an incoming call
        ActiveUsersInfo.INSTANCE.getVisitorList().put("v1", visitor("v1", "Vera"));
        WebRTCHandler call = WebRTCHandler.INSTANCE;
        call.setCaller("v1");
        call.setCallType("video");
        call.setCallOriginator(1);

        for (Map.Entry<Class<? extends Activity>, int[]> screen : screens.entrySet()) {
            Intent intent = new Intent().putExtra("VISITOR", "v1").putExtra("VISITORID", "v1")
                    .putExtra("CALLER_NAME", "Vera").putExtra("WEBVIEW_URL", "about:blank");
            Activity activity = Robolectric.buildActivity(screen.getKey(), intent).setup().get();
            for (int id : screen.getValue()) {
                assertNotNull(screen.getKey().getSimpleName() + " lacks " + activity.getResources().getResourceEntryName(id),
                        activity.findViewById(id));
            }
        }

        // the map screen holds the map fragment under R.id.map
        GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class).setup().get();
        assertNotNull(map.getSupportFragmentManager().findFragmentById(R.id.map));
    }

    @Test
    public void visitorAndChatRowsBindASampleItem() {
        FrameLayout parent = new FrameLayout(Robolectric.buildActivity(HelpGuideActivity.class).setup().get());

        // a visitor row: name and site shown, the option panel closed
        ModifiedVisitorAdapter visitors = new ModifiedVisitorAdapter(parent.getContext());
        visitors.setVisitorList(new ArrayList<>(Collections.singletonList(visitor("v1", "Vera"))), 2);
        View row = bind(visitors, parent);
        assertEquals("Vera", ((TextView) row.findViewById(R.id.text_visitor_name)).getText().toString());
        assertEquals("https://shop.example/", ((TextView) row.findViewById(R.id.text_visitor_website)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.layout_visitor_option).getVisibility());
        assertNotNull(((ImageView) row.findViewById(R.id.img_visitor_country)).getDrawable());

        // a visitor's message in the chat: only the visitor bubble shows, not the typing indicator
        ChatMessageDTO message = new ChatMessageDTO();
        message.setMessagetype(ChatMessageType.CHAT);
        message.setDir("from");
        message.setBody("Hello there");
        message.setTimestamp(1_700_000_000_000L);
        ChatAdapter chat = new ChatAdapter(parent.getContext());
        chat.setChatItem(new ArrayList<>(Collections.singletonList(message)));
        row = bind(chat, parent);
        assertEquals("Hello there", ((TextView) row.findViewById(R.id.text_chat_msg)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.text_chat_time)).getText().length() > 0);
        int[] hidden = {R.id.layout_typing, R.id.layout_agent_chat, R.id.layout_chat_start, R.id.layout_call_end, R.id.layout_url,
                R.id.layout_visitor_file, R.id.layout_agent_file, R.id.layout_agent_voice_msg, R.id.layout_agent_whisper};
        for (int id : hidden) {
            assertEquals(row.getResources().getResourceEntryName(id), View.GONE, row.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_visitor_chat).getVisibility());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static View bind(RecyclerView.Adapter adapter, FrameLayout parent) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    private static VisitorResponse visitor(String uid, String name) {
        VisitorResponse v = new VisitorResponse();
        v.setUid(uid);
        v.setUname(name);
        v.setUrl("https://shop.example/");
        v.setStatus("idle");
        return v;
    }
}
