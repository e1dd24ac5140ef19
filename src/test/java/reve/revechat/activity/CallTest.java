/*
 * Drives complete call flows under Robolectric between the app, signed in as alice, and a scripted
 * visitor (carol) or a second agent (bob) on a local chat server. setUp signs alice in and has her
 * accept carol's chat. It then waits for the server's acceptance, because a visitor's call made
 * before that is dropped. Each test sends type-256 signalling stanzas, waits for the app's replies
 * through awaitHeader, and follows the screens the app starts through openOver and next.
 * WebRTCHandler.INSTANCE is state shared with the app. The tests treat getCallOriginator() == -1
 * as a call torn down, and tearDown resets the handler.
 */
package reve.revechat.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import chatserver.ChatServer;
import reve.revechat.R;
import reve.revechat.common.CommonVariable;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.WebRTCHandler;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;
import reve.revechat.services.MediaProjectionService;
import reve.revechat.services.SocketService;
import reve.revechat.support.ProtocolClient;
import reve.revechat.support.TestServer;
import reve.revechat.support.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static reve.revechat.activity.AgentChatTest.ALICE;
import static reve.revechat.activity.AgentChatTest.loginApp;

/** Calls between alice in the app and a visitor client, over the local server and the WebRTC stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * A minimal SDP offer with one opus audio line; the tests check that the app's answer contains
     * "m=audio". AUDIO_VIDEO adds a VP8 video line, which a screen share's answer must echo as
     * "m=video".
     */
    static final String AUDIO = "v=0\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 opus/48000/2\r\n";
    static final String AUDIO_VIDEO = AUDIO + "m=video 9 UDP/TLS/RTP/SAVPF 100\r\na=rtpmap:100 VP8/90000\r\n";

    /**
     * The same singleton the app uses, so the assertions see the app's own track and call state.
     */
    private final WebRTCHandler call = WebRTCHandler.INSTANCE;
    private ChatServer server;
    private ProtocolClient carol;
    private ActivityController<ChatActivity> chat;
    private ServiceController<SocketService> socketService;

    @Before
    public void setUp() {
        TestSupport.reset();
        server = TestServer.startAndPointApp();
        carol = ProtocolClient.visitor(server, "Carol");
        socketService = loginApp(ALICE, "alice123");
        // Alice takes carol's chat request in the chat screen, which stays in front.
        carol.requestChat();
        // The chat screen is built only once carol's request sits in ChatInfo under her id, the
        // UID the screen is given.
        assertTrue(TestSupport.idleUntil(() -> ChatInfo.INSTANCE.getChatRequest().containsKey(carol.id), ProtocolClient.WAIT));
        CommonVariable.receiveRequest = "1";
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app(), ChatActivity.class).putExtra("UID", carol.id)).setup();
        chat.get().findViewById(R.id.btn_accept_chat).performClick();
        assertTrue(TestSupport.idleUntil(() -> chat.get().findViewById(R.id.layout_chat_input).isShown(), ProtocolClient.WAIT));
        // The input shows on the app's own accept; the server drops a visitor's call until it has the chat too.
        carol.awaitIq("chatSession", "accepted", ProtocolClient.WAIT);
    }

    @After
    public void tearDown() {
        // Resetting the shared call state first keeps a call left open by a failed test from
        // leaking into the next test's setUp.
        call.reset();
        socketService.destroy();
        TestSupport.reset();
        carol.close();
        server.stop();
    }

    @Test
    public void incomingVoiceCallAcceptedCountedTogglesAndEndedByVisitor() {
        // The conversation id is kept because the visitor's later "bye" must name it.
        String cid = invite("voice", AUDIO);
        ActivityController<CallReceiveActivity> ring = ringing("Incoming voice call");
        ring.get().findViewById(R.id.img_call_accept).performClick();
        // Takes the started VoiceCallActivity intent off the application's queue and pauses the
        // ring screen under it.
        ActivityController<VoiceCallActivity> voice = openOver(ring, VoiceCallActivity.class);

        // The answer goes to the visitor; ICE connects and the duration counts.
        JsonObject ok = awaitHeader("200 ok");
        assertEquals("voice", ok.getAsJsonObject("stanza").get("callType").getAsString());
        assertTrue(ok.getAsJsonObject("stanza").getAsJsonObject("content").get("sdp").getAsString().contains("m=audio"));
        awaitHeader("candidate");
        TextView status = voice.get().findViewById(R.id.text_call_status);
        TextView duration = voice.get().findViewById(R.id.text_call_duration);
        // Durations are zero-padded "HH:MM:SS", so string order matches time order:
        // "00:00:02".compareTo("00:00:01") > 0. The check therefore waits for at least one counted
        // second.
        assertTrue(until(() -> "Connected".equals(status.getText().toString()) && duration.isShown()
                && duration.getText().toString().compareTo("00:00:01") >= 0));

        // Mute and speaker: the track, the audio route and their icons follow; the icons change on the
        // main thread, so not before its looper runs.
        voice.get().findViewById(R.id.img_mic).performClick();
        // Waits for the mute work on the serial background executor without running the main
        // looper. The track is already disabled while the icon still shows its old state.
        backgroundDone();
        assertFalse(call.localAudioTrack.enabled());
        // Checked before any looper run, the icon must still be the unmuted one. The until below
        // idles the looper, which lets the change through.
        assertEquals(R.mipmap.mute_off, icon(voice.get(), R.id.img_mic));
        assertTrue(until(() -> icon(voice.get(), R.id.img_mic) == R.mipmap.mute_on));
        voice.get().findViewById(R.id.img_speaker).performClick();
        backgroundDone();
        assertEquals(R.mipmap.loudspeaker_off, icon(voice.get(), R.id.img_speaker));
        assertTrue(until(() -> icon(voice.get(), R.id.img_speaker) == R.mipmap.loudspeaker_on));
        assertTrue(((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        // The visitor hangs up: the screen closes and the chat gets the call's end with its duration.
        carol.send(signal("bye", cid));
        // The screen finishing alone is not enough; the shared handler must also report the call
        // torn down.
        assertTrue(until(() -> voice.get().isFinishing() && call.getCallOriginator() == -1));
        List<ChatMessageDTO> lines = ChatServicImpl.INSTANCE.getChatEntity(carol.id).getMessages();
        // The call-end note is expected as the newest message of carol's chat.
        ChatMessageDTO end = lines.get(lines.size() - 1);
        assertEquals("VoiceCallEnded", end.getStartMessage());
        assertTrue(end.getCallDuration().compareTo("00:00:01") >= 0);
    }

    @Test
    public void incomingVideoCallDeclined() {
        String cid = invite("video", AUDIO_VIDEO);
        ActivityController<CallReceiveActivity> ring = ringing("Incoming video call");
        ring.get().findViewById(R.id.img_call_end).performClick();

        // Declining sends "cancel" for the same conversation with type "reject", not a "bye".
        JsonObject cancel = awaitHeader("cancel").getAsJsonObject("stanza");
        assertEquals(cid, cancel.get("conversationId").getAsString());
        assertEquals("reject", cancel.get("type").getAsString());
        assertTrue(ring.get().isFinishing());
        assertEquals(-1, call.getCallOriginator());
    }

    @Test
    public void incomingVideoCallScreenRestartedKeepsOneReceiver() {
        String cid = invite("video", AUDIO_VIDEO);
        ActivityController<CallReceiveActivity> ring = ringing("Incoming video call");
        ring.get().findViewById(R.id.img_call_accept).performClick();
        ActivityController<VideoCallActivity> video = openOver(ring, VideoCallActivity.class);
        assertEquals("video", awaitHeader("200 ok").getAsJsonObject("stanza").get("callType").getAsString());

        // Screen off and on during the call: one receiver of a renewed offer stays registered.
        Intent renewed = new Intent("finish_activity");
        // A stop and restart runs the receiver registration again. Exactly one receiver for
        // "finish_activity" must remain afterwards, and none after destroy.
        video.pause().stop();
        video.restart().resume();
        assertEquals(1, shadowOf(app()).getReceiversForIntent(renewed).size());

        // The visitor hangs up; the closed screen leaves no receiver behind.
        carol.send(signal("bye", cid));
        assertTrue(until(() -> video.get().isFinishing() && call.getCallOriginator() == -1));
        video.pause().stop().destroy();
        assertEquals(0, shadowOf(app()).getReceiversForIntent(renewed).size());
    }

    @Test
    public void outgoingCallFromChatAnsweredBusy() {
        Menu menu = ((Toolbar) chat.get().findViewById(R.id.app_bar)).getMenu();
        // The call menu item can appear after setup, so the test waits until it exists and is
        // visible before clicking it.
        assertTrue(until(() -> menu.findItem(R.id.action_voice_call) != null && menu.findItem(R.id.action_voice_call).isVisible()));
        shadowOf(chat.get()).clickMenuItem(R.id.action_voice_call);
        ActivityController<VoiceCallActivity> voice = openOver(chat, VoiceCallActivity.class);

        // The offer reaches the visitor with the server's conversation id; so does the held candidate.
        JsonObject invite = awaitHeader("invite").getAsJsonObject("stanza");
        assertEquals("voice", invite.get("callType").getAsString());
        assertTrue(invite.getAsJsonObject("content").get("sdp").getAsString().contains("m=audio"));
        String cid = invite.get("conversationId").getAsString();
        // The candidate must carry the same server-given conversation id as the invite it follows.
        assertEquals(cid, awaitHeader("candidate").getAsJsonObject("stanza").get("conversationId").getAsString());

        TextView status = voice.get().findViewById(R.id.text_call_status);
        carol.send(signal("180 ringing", cid));
        assertTrue(until(() -> "Ringing".equals(status.getText().toString())));

        // Busy: the busy tone plays and the call is torn down.
        carol.send(signal("486 busy", cid));
        // A "486 busy" reply must both end the call and set the status to "Disconnected".
        assertTrue(until(() -> call.getCallOriginator() == -1 && "Disconnected".equals(status.getText().toString())));
        // Only the most recently played tone is checked, since ringing may have played other tones
        // before it.
        ShadowToneGenerator.Tone last = ShadowToneGenerator.getPlayedTones().get(ShadowToneGenerator.getPlayedTones().size() - 1);
        assertEquals(ToneGenerator.TONE_SUP_BUSY, last.type());
    }

    @Test
    public void incomingScreenShareAcceptedThenEndedByAgent() {
        invite("screen", AUDIO_VIDEO);
        ActivityController<CallReceiveActivity> ring = ringing("Incoming screen share");
        ActivityController<ScreenShareActivity> screen = sharing(ring);
        // ScreenShareActivity.vc is static: it is set to a screencast capturer during the share,
        // and it is null again once the share ends.
        assertTrue(ScreenShareActivity.vc.isScreencast());

        JsonObject ok = awaitHeader("200 ok").getAsJsonObject("stanza");
        assertEquals("screen", ok.get("callType").getAsString());
        assertTrue(ok.getAsJsonObject("content").get("sdp").getAsString().contains("m=video"));
        TextView status = screen.get().findViewById(R.id.text_call_status);
        assertTrue(until(() -> "Connected".equals(status.getText().toString())));

        // The agent ends it: bye to the visitor, capture and service stopped.
        screen.get().findViewById(R.id.img_end_call).performClick();
        awaitHeader("bye");
        assertTrue(until(() -> screen.get().isFinishing() && call.getCallOriginator() == -1));
        assertNull(ScreenShareActivity.vc);
        // Drains the stopped-service queue until MediaProjectionService appears; it fails if the
        // service is never stopped.
        next(() -> shadowOf(app()).getNextStoppedService(), MediaProjectionService.class);
    }

    @Test
    public void incomingCallFromAnotherAgentRingsWithHisName() {
        ProtocolClient bob = bobCalls("voice", AUDIO);
        try {
            // The caller is an agent: his name comes from the agent list and the receive screen opens.
            ActivityController<CallReceiveActivity> ring = openOver(chat, CallReceiveActivity.class);
            assertEquals("Bob Jones", ((TextView) ring.get().findViewById(R.id.text_caller_name)).getText().toString());
            assertEquals("Incoming voice call", ((TextView) ring.get().findViewById(R.id.text_call_type)).getText().toString());
            assertEquals(2, call.getCallOriginator());
        } finally {
            bob.close();
        }
    }

    @Test
    public void screenShareFromAnotherAgentIsNotedInHisChat() {
        ProtocolClient bob = bobCalls("screen", AUDIO_VIDEO);
        try {
            // Bob's own "100 trying" gives the conversation id that his later "bye" has to name.
            String cid = bob.await(r -> r.has("stanza") && "100 trying".equals(r.getAsJsonObject("stanza").get("header").getAsString()),
                    ProtocolClient.WAIT).getAsJsonObject("stanza").get("conversationId").getAsString();
            ActivityController<CallReceiveActivity> ring = openOver(chat, CallReceiveActivity.class);
            ActivityController<ScreenShareActivity> screen = sharing(ring);
            TextView status = screen.get().findViewById(R.id.text_call_status);
            assertTrue(until(() -> "Connected".equals(status.getText().toString())));
            bob.send(signal("bye", cid));
            assertTrue(until(() -> screen.get().isFinishing() && call.getCallOriginator() == -1));

            // His chat with alice notes the share's start, then its end with the duration.
            List<ChatMessageDTO> lines = ChatServicImpl.INSTANCE.getAgentChatEntity(bob.id).getMessages();
            // The expected text is built from the recorded duration, since the share's length is
            // not known in advance.
            String ended = app().getString(R.string.common_call_ended) + " " + lines.get(lines.size() - 1).getCallDuration();
            Intent open = new Intent(app(), AgentChatActivity.class).putExtra("AGENT_ID", bob.id);
            // The screen is paused before the agent chat is built, as openOver does for every
            // screen change.
            screen.pause();
            ActivityController<AgentChatActivity> agentChat = Robolectric.buildActivity(AgentChatActivity.class, open).setup();
            assertTrue(AgentChatTest.waitShown(agentChat.get().findViewById(R.id.listview_agent_chat), "Screen Sharing Started", ended));
        } finally {
            bob.close();
        }
    }

    // ------------------------------------------------------------------ helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits until the app's background tasks queued so far have run, without running the main looper. */
    private static void backgroundDone() {
        // Because SERIAL_EXECUTOR runs tasks one after another, this latch counts down only after
        // every task queued before it has run.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            // Fails instead of hanging if the background queue does not drain within
            // ProtocolClient.WAIT milliseconds.
            assertTrue(done.await(ProtocolClient.WAIT, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean until(BooleanSupplier cond) {
        return TestSupport.idleUntil(cond, ProtocolClient.WAIT);
    }

    /** The visitor calls alice; returns the conversation id the server gave (from its "100 trying"). */
    private String invite(String callType, String sdp) {
        carol.send(offer(callType, sdp));
        // The server answers an invite first with "100 trying", then relays the app's "180
        // ringing". Both must name the same conversation id.
        String cid = awaitHeader("100 trying").getAsJsonObject("stanza").get("conversationId").getAsString();
        assertEquals(cid, awaitHeader("180 ringing").getAsJsonObject("stanza").get("conversationId").getAsString());
        return cid;
    }

    /** Bob, another agent, signs in and calls alice. */
    private ProtocolClient bobCalls(String callType, String sdp) {
        ProtocolClient bob = ProtocolClient.agent(server, AgentChatTest.BOB, "bob123");
        // Bob must already be in the app's agent list when his call arrives, because the receive
        // screen takes his name from that list.
        assertTrue(until(() -> ActiveUsersInfo.INSTANCE.getAgentList().containsKey(bob.id)));
        JsonObject m = offer(callType, sdp);
        // Unlike carol's offer, bob's offer names alice as the recipient at the top level of the
        // message.
        m.addProperty("to", ALICE);
        bob.send(m);
        return bob;
    }

    /** A call's invite, its offer carrying sdp. */
    private static JsonObject offer(String callType, String sdp) {
        JsonObject content = new JsonObject();
        content.addProperty("type", "offer");
        content.addProperty("sdp", sdp);
        // The invite goes out with conversationId "none"; the id used afterwards is the one the
        // server returns in "100 trying".
        JsonObject m = signal("invite", "none");
        m.getAsJsonObject("stanza").addProperty("callType", callType);
        m.getAsJsonObject("stanza").addProperty("type", "sdp");
        m.getAsJsonObject("stanza").add("content", content);
        return m;
    }

    /**
     * Accepts the ringing screen share: the capture permission is asked and granted, and the projection service
     * starts the capturer. (The queue peeked also holds the call screens' own starts, so it waits for the capture
     * request itself.)
     */
    private static ActivityController<ScreenShareActivity> sharing(ActivityController<CallReceiveActivity> ring) {
        ring.get().findViewById(R.id.img_call_accept).performClick();
        ActivityController<ScreenShareActivity> screen = openOver(ring, ScreenShareActivity.class);
        ShadowActivity shadow = shadowOf(screen.get());
        Intent capture = ((MediaProjectionManager) app().getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        // Polls the screen's queue of for-result starts until its head is the capture request.
        // filterEquals compares action, data, type, class and categories, but not extras.
        assertTrue(until(() -> shadow.peekNextStartedActivityForResult() != null
                && capture.filterEquals(shadow.peekNextStartedActivityForResult().intent)));
        // Consumes the capture request and answers it with RESULT_OK, as a user granting the
        // capture would.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        Intent service = next(() -> shadowOf(app()).getNextStartedService(), MediaProjectionService.class);
        // Robolectric only records startService, so the projection service is built and started
        // here by hand.
        Robolectric.buildService(MediaProjectionService.class, service).create().startCommand(0, 1);
        return screen;
    }

    private static JsonObject signal(String header, String cid) {
        JsonObject stanza = new JsonObject();
        stanza.addProperty("header", header);
        stanza.addProperty("conversationId", cid);
        // Type 256 is the call signalling message; its stanza carries header and conversationId
        // under the keys that ConversationStanza maps.
        JsonObject m = ProtocolClient.msg(256);
        m.add("stanza", stanza);
        return m;
    }

    private JsonObject awaitHeader(String header) {
        // Matches only messages that have a stanza with a header, so carol's other traffic never
        // satisfies the wait.
        return carol.await(m -> m.has("stanza") && m.getAsJsonObject("stanza").has("header")
                && header.equals(m.getAsJsonObject("stanza").get("header").getAsString()), ProtocolClient.WAIT);
    }

    /** The incoming-call screen that the SDK opened over the chat, showing the caller and the kind of call. */
    private ActivityController<CallReceiveActivity> ringing(String kind) {
        ActivityController<CallReceiveActivity> ring = openOver(chat, CallReceiveActivity.class);
        assertEquals("Carol", ((TextView) ring.get().findViewById(R.id.text_caller_name)).getText().toString());
        assertEquals(kind, ((TextView) ring.get().findViewById(R.id.text_call_type)).getText().toString());
        return ring;
    }

    /** Builds the activity of type that was started, over under. */
    private static <T extends Activity> ActivityController<T> openOver(ActivityController<? extends Activity> under, Class<T> type) {
        // Other intents in the queue ahead of the wanted type are dropped on the way.
        Intent started = next(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), type);
        // The screen underneath is paused before the new one is built, as a real switch between
        // activities would do.
        under.pause();
        return Robolectric.buildActivity(type, started).setup();
    }

    /** Waits for the first intent of the queue that names type, dropping others. */
    private static Intent next(Supplier<Intent> queue, Class<?> type) {
        Intent[] found = new Intent[1];
        // The simple class name becomes the assertion message, so a timeout names the screen or
        // service that never started.
        assertTrue(type.getSimpleName(), until(() -> {
            // Every intent polled is consumed, including those for other types. A later next for a
            // type dropped here will not find it, so the order of these calls matters.
            for (Intent i = queue.get(); i != null; i = queue.get()) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    private static int icon(Activity a, int id) {
        // getCreatedFromResId gives the resource the drawable was made from, or -1 for a bitmap,
        // so it can be compared with R.mipmap ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
