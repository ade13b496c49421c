/*
 * Runs the app under Robolectric from end to end. Each test drives real screens by clicking views
 * and opens the next started activity from the intents the code fires, while RTM peer clients
 * created in the same process sign in, call, accept, refuse or cancel. Every peer shares one
 * dynamic proxy that records the last arguments of each callback by name, and the tests then
 * inspect those. The main looper is idled by hand after each step, so posted callbacks and
 * runOnUiThread work run before the assertions. After every test the engines are destroyed and
 * each peer logs out.
 */
package com.telnonor.gridding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnonor.gridding.activity.CallActivity;
import com.telnonor.gridding.activity.LoadingActivity;
import com.telnonor.gridding.activity.MainActivity;
import com.telnonor.gridding.activity.PromptBoxActivity;
import com.telnonor.gridding.activity.VideoChatActivity;
import com.telnonor.gridding.activity.WindowActivity;
import com.telnonor.gridding.handler.EngineEventHandler;
import com.telnonor.gridding.util.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;

/**
 * What the app does, run from its start: the Application that Robolectric makes from the
 * manifest, screens built from the intents that the code starts, and a second RtmClient of the
 * stand-in as the peer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The Application that Robolectric built from the manifest, so the tests see the same
     * ProjectApplication that the screens cast to.
     */
    private final ProjectApplication app = (ProjectApplication) RuntimeEnvironment.getApplication();
    /** The last arguments of each callback that the peers got, by callback name. */
    private final Map<String, Object[]> peerEvents = new HashMap<>();
    /**
     * One proxy implements all three interfaces, so it serves as each peer's client listener, call
     * listener and result callback; returning null fits these void methods.
     */
    private final Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{RtmClientListener.class, RtmCallEventListener.class, ResultCallback.class},
            (proxy, method, args) -> {
                // put overwrites, so only the latest call of each callback is kept, and a test
                // that needs an earlier one must read it before the next event.
                peerEvents.put(method.getName(), args);
                return null;
            });
    /**
     * Every peer client created by peer(), kept so logOutEveryone can log each one out.
     */
    private final List<RtmClient> peers = new ArrayList<>();

    @After
    public void logOutEveryone() {
        // Destroying the engines also logs the app's own client out, as destroyEngineLogsOut
        // checks.
        app.destroyEngine();
        for (RtmClient peer : peers) {
            peer.logout(callback());
        }
    }

    // Start
    @Test
    public void startMakesTheEnginesAndRtmWritesItsLogFile() throws Exception {
        assertNotNull(app.rtcEngine());
        assertNotNull(app.rtmCallManager());
        // Signing in must leave the text login 1001 in the file at FileUtil's path.
        signIn("1001");
        assertTrue(new String(Files.readAllBytes(Paths.get(FileUtil.rtmLogFile(app)))).contains("login 1001"));
    }

    // Foreground/background
    @Test
    public void backgroundWhileNoActivityIsStarted() {
        // Before any activity starts, the app counts as background; setup takes MainActivity to
        // resumed, and stop returns the app to background.
        assertTrue(app.isBackground());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(app.isBackground());
        main.pause().stop();
        assertTrue(app.isBackground());
    }

    // Event routing
    @Test
    public void eventsReachOnlyTheNewestScreen() throws Exception {
        // A handler with no registered screen gets an event first; the test fails if that throws.
        new EngineEventHandler().onUserOffline(1, 0);
        VideoChatActivity first = videoChat().get();
        ActivityController<VideoChatActivity> second = videoChat();
        // Only second, the newest registered screen, finishes; once it is destroyed and
        // unregistered, the same event reaches first.
        handler().onUserOffline(7, 0);
        assertTrue(second.get().isFinishing());
        assertFalse(first.isFinishing());
        second.pause().stop().destroy();
        handler().onUserOffline(7, 0);
        assertTrue(first.isFinishing());
    }

    // Sign-in and connection state
    @Test
    public void signInSavesTheNumberClosesLoadingAndGoesOnline() {
        MainActivity main = signIn("1001");
        assertTrue(LoadingActivity.instance.isFinishing());
        // signIn already took the LoadingActivity intent, so the next started activity is the
        // overlay.
        assertEquals(WindowActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("1001", app.getSharedPreferences("DCMS", Context.MODE_PRIVATE).getString("userNo", null));
        assertTrue(app.isOnline());
        // State 3, connected, shows its label and sets the online flag.
        assertEquals("已连接", ((TextView) main.findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    public void emptyNumbersAreRefused() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both clicks find empty fields: login shows the empty-number toast and call shows a
        // second toast and starts nothing.
        main.findViewById(R.id.btn_login).performClick();
        assertEquals("号码不能为空", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.btn_call).performClick();
        assertNull(next());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    // Signed in elsewhere
    @Test
    public void aSecondSignInUnderTheSameNumberOpensThePrompt() {
        MainActivity main = signIn("1001");
        // Takes the WindowActivity intent so that next() below returns the prompt.
        next();
        // A second client signing in as 1001 pushes the app's own session off; that must start the
        // prompt in a new task, clear the online flag and show the signed-elsewhere label.
        peer("1001");
        Intent prompt = next();
        assertTrue((prompt.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(app.isOnline());
        assertEquals("已在其他设备登录", ((TextView) main.findViewById(R.id.tv_state)).getText().toString());
        PromptBoxActivity box = open(prompt, PromptBoxActivity.class).get();
        box.findViewById(R.id.btn_ok).performClick();
        assertTrue(box.isFinishing());
    }

    // Place a call
    @Test
    public void placedCallReachesThePeerAndCancelCloses() {
        CallActivity call = placeCall("2002");
        // The peer receives the invitation from caller 1001, and its content is channel 10012002,
        // the own number followed by the peer's number.
        RemoteInvitation received = receivedByPeer();
        assertEquals("1001", received.getCallerId());
        assertEquals("10012002", received.getContent());
        call.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertTrue(call.isFinishing());
        assertNotNull(peerEvents.get("onRemoteInvitationCanceled"));
    }

    @Test
    public void refusalOrFailureClosesTheCallerScreen() {
        CallActivity call = placeCall("2002");
        // The peer refuses the received invitation; after idling, the caller's refused callback
        // has closed the screen.
        peers.get(0).getRtmCallManager().refuseRemoteInvitation(receivedByPeer(), callback());
        idle();
        assertTrue(call.isFinishing());
        // No client is signed in as 3003, so the invitation fails and the failure callback closes
        // this caller screen too.
        CallActivity offline = open(callIntent("3003"), CallActivity.class).get();
        idle();
        assertTrue(offline.isFinishing());
    }

    // Receive a call
    @Test
    public void incomingCallOpensTheCallScreenAsCallee() {
        incomingCall();
        Intent call = next();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(Constants.ROLE_CALLEE, call.getIntExtra(Constants.KEY_CALLING_ROLE, -1));
        assertEquals("2002", call.getStringExtra(Constants.KEY_CALLING_PEER));
        // For an incoming call the channel is the caller's number followed by the own number: 2002
        // then 1001 gives 20021001.
        assertEquals("20021001", call.getStringExtra(Constants.KEY_CALLING_CHANNEL));
        assertEquals("2002", app.global().getRemoteInvitation().getCallerId());
        assertTrue(app.isVideoCall());
        // With the screen on, no notification is posted.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void screenOffPostsANotificationAndWakesTheScreen() {
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Reporting the screen as off makes an incoming call post a notification and hold a wake
        // lock.
        shadowOf(powerManager).setIsInteractive(false);
        incomingCall();
        assertEquals("2002邀您视频通话", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void whileBusyAnotherCallerOnlyNotifiesAndItsCancelIsIgnored() {
        incomingCall();
        CallActivity call = open(next(), CallActivity.class).get();
        RtmClient other = peer("3003");
        LocalInvitation invitation = invite(other, "30031001");
        // While a callee screen is already open, a second invitation opens nothing and only posts
        // a missed-call notification, and its later cancel leaves the open call screen alone.
        assertNull(next());
        assertEquals("3003邀您视频通话未接通", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        other.getRtmCallManager().cancelLocalInvitation(invitation, callback());
        idle();
        assertFalse(call.isFinishing());
    }

    // Answer
    @Test
    public void answerOpensTheVideoScreenWithTheCaller() {
        incomingCall();
        CallActivity call = open(next(), CallActivity.class).get();
        // Answering closes the ringing screen, tells the caller the call was accepted and opens
        // video on the caller's channel with the caller as peer.
        call.findViewById(R.id.btn_answer).performClick();
        idle();
        assertTrue(call.isFinishing());
        assertNotNull(peerEvents.get("onLocalInvitationAccepted"));
        assertVideoChat(next(), "20021001", "2002");
    }

    // Refuse
    @Test
    public void refuseClosesAndLeavesTheAppFree() {
        incomingCall();
        ActivityController<CallActivity> call = open(next(), CallActivity.class);
        call.get().findViewById(R.id.btn_refuse).performClick();
        idle();
        assertTrue(call.get().isFinishing());
        assertNotNull(peerEvents.get("onLocalInvitationRefused"));
        // The lifecycle has to run down to destroy, because CallActivity clears the video-call
        // flag in onDestroy.
        call.pause().stop().destroy();
        assertFalse(app.isVideoCall());
    }

    // Caller cancels
    @Test
    public void theCallersCancelClosesTheCallScreen() {
        LocalInvitation invitation = incomingCall();
        CallActivity call = open(next(), CallActivity.class).get();
        // Cancelling the invitation sent by incomingCall reaches the app as a remote cancel and
        // closes the callee screen.
        peers.get(0).getRtmCallManager().cancelLocalInvitation(invitation, callback());
        idle();
        assertTrue(call.isFinishing());
    }

    // Caller side accepted
    @Test
    public void acceptedCallOpensTheVideoScreenWithTheCallee() {
        CallActivity call = placeCall("2002");
        peers.get(0).getRtmCallManager().acceptRemoteInvitation(receivedByPeer(), callback());
        idle();
        assertTrue(call.isFinishing());
        assertVideoChat(next(), "10012002", "2002");
        // On the caller side the accepted video screen uses the caller's own channel 10012002; a
        // direct gotoVideoActivity with an empty channel gives 20021001, the peer's number
        // followed by the own number.
        call.gotoVideoActivity("", "2002");
        assertVideoChat(next(), "20021001", "2002");
    }

    // Video chat
    @Test
    public void videoChatShowsBothVideosAndHangUpLeaves() throws Exception {
        ActivityController<VideoChatActivity> controller = videoChat();
        VideoChatActivity chat = controller.get();
        assertTrue(app.isVideo());
        assertEquals(1, ((FrameLayout) chat.findViewById(R.id.local_video_view)).getChildCount());
        // A remote user joining through the handler adds exactly one renderer to the remote
        // container.
        handler().onUserJoined(7, 0);
        assertEquals(1, ((FrameLayout) chat.findViewById(R.id.remote_video_view)).getChildCount());
        chat.findViewById(R.id.btn_hang_up).performClick();
        assertTrue(chat.isFinishing());
        // The flags are checked only after destroy, because VideoChatActivity clears them in
        // onDestroy.
        controller.pause().stop().destroy();
        assertFalse(app.isVideo() || app.isVideoCall());
    }

    // Loading screen
    @Test
    public void loadingTurnsTheImageAndShowsItsText() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The loading image must carry a rotate animation once set up, and setTextValue writes
        // into tv_text.
        assertTrue(loading.findViewById(R.id.loading_img).getAnimation() instanceof RotateAnimation);
        loading.setTextValue("登录失败");
        assertEquals("登录失败", ((TextView) loading.findViewById(R.id.tv_text)).getText().toString());
    }

    // Floating overlay
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void overlayStartsAtTheLeftAndSnapsToTheNearerSide() {
        // At w360dp-h640dp and xxhdpi, density 3, the screen is 1080 by 1920 px, which the snap
        // positions below depend on.
        ActivityController<WindowActivity> overlay = Robolectric.buildActivity(WindowActivity.class).setup();
        idle();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(windowManager);
        View logo = null;
        // The logo is the ImageView among the overlay windows; if there are several, the last one
        // found is kept.
        for (View view : windows.getViews()) {
            if (view instanceof ImageView) logo = view;
        }
        WindowManager.LayoutParams params = app.getMywmParams();
        assertEquals(0, params.x);
        assertEquals(960, params.y);
        // A drag that ends at x 900, past half of 1080, snaps the logo to the right edge, 1080
        // minus its width; the second drag ends at x 100 and snaps the logo back to 0.
        drag(logo, 10, 960, 900, 1800);
        assertEquals(1080 - logo.getWidth(), params.x);
        assertEquals(1920 - 333, params.y);
        drag(logo, 900, 500, 100, 500);
        assertEquals(0, params.x);
        // Destroying the overlay screen must remove the logo from the window manager.
        overlay.destroy();
        assertFalse(windows.getViews().contains(logo));
    }

    // Teardown
    @Test
    public void destroyEngineLogsOut() {
        signIn("1001");
        // After destroyEngine the app's own client is offline, so a new peer's invitation to 1001
        // fails.
        app.destroyEngine();
        invite(peer("2002"), "x");
        assertNotNull(peerEvents.get("onLocalInvitationFailure"));
    }

    /**
     * Types the number, clicks login, opens the LoadingActivity it started and idles so the login
     * result runs; the caller still has the next intent, WindowActivity, to take.
     */
    private MainActivity signIn(String number) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.et_user_no)).setText(number);
        main.findViewById(R.id.btn_login).performClick();
        open(next(), LoadingActivity.class);
        idle();
        return main;
    }

    /**
     * Signs in as 1001 and drops the overlay intent, signs the peer in first so it is online, then
     * dials it and opens the caller screen from the started intent.
     */
    private CallActivity placeCall(String number) {
        MainActivity main = signIn("1001");
        next();
        peer(number);
        ((EditText) main.findViewById(R.id.et_peer_no)).setText(number);
        main.findViewById(R.id.btn_call).performClick();
        Intent intent = next();
        assertEquals(Constants.ROLE_CALLER, intent.getIntExtra(Constants.KEY_CALLING_ROLE, -1));
        CallActivity call = open(intent, CallActivity.class).get();
        idle();
        return call;
    }

    /**
     * Carries no role extra, so CallActivity falls back to the caller role.
     */
    private Intent callIntent(String number) {
        return new Intent(app, CallActivity.class).putExtra(Constants.KEY_CALLING_PEER, number)
                .putExtra(Constants.KEY_CALLING_CHANNEL, "1001" + number);
    }

    /** Signs in as 1001 with the overlay open; peer 2002 calls it. */
    private LocalInvitation incomingCall() {
        signIn("1001");
        // Opening the overlay takes its intent, so the incoming call's intent is the next one.
        open(next(), WindowActivity.class);
        return invite(peer("2002"), "20021001");
    }

    private LocalInvitation invite(RtmClient caller, String channel) {
        // Every invitation targets 1001, the number the app signs in with, and its content carries
        // the channel name.
        LocalInvitation invitation = caller.getRtmCallManager().createLocalInvitation("1001");
        invitation.setContent(channel);
        caller.getRtmCallManager().sendLocalInvitation(invitation, callback());
        // Idling lets the send and the app's reaction to it finish before the test checks intents
        // or notifications.
        idle();
        return invitation;
    }

    private RtmClient peer(String number) {
        // Each call creates a separate client with the app id peer, and every one of them reports
        // to the shared recorder.
        RtmClient peer = RtmClient.createInstance(app, "peer", (RtmClientListener) recorder);
        peer.getRtmCallManager().setEventListener((RtmCallEventListener) recorder);
        peer.login(null, number, callback());
        peers.add(peer);
        idle();
        return peer;
    }

    private RemoteInvitation receivedByPeer() {
        // Throws NullPointerException if no peer has received an invitation yet.
        return (RemoteInvitation) peerEvents.get("onRemoteInvitationReceived")[0];
    }

    @SuppressWarnings("unchecked")
    private ResultCallback<Void> callback() {
        return (ResultCallback<Void>) recorder;
    }

    private ActivityController<VideoChatActivity> videoChat() {
        // The channel 10012002 is fixed and no peer extra is set, so the screen shows no peer
        // name.
        return Robolectric.buildActivity(VideoChatActivity.class, new Intent(app, VideoChatActivity.class)
                .putExtra(Constants.KEY_CALLING_CHANNEL, "10012002")).setup();
    }

    private static void assertVideoChat(Intent intent, String channel, String peer) {
        assertEquals(VideoChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(channel, intent.getStringExtra(Constants.KEY_CALLING_CHANNEL));
        assertEquals(peer, intent.getStringExtra(Constants.KEY_CALLING_PEER));
    }

    private <T extends Activity> ActivityController<T> open(Intent intent, Class<T> cls) {
        // Checks that the intent targets the expected screen before building it, so wrong routing
        // fails here.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private EngineEventHandler handler() throws Exception {
        // Reads the application's private mEventHandler by reflection to inject RTC events without
        // a real channel.
        Field field = ProjectApplication.class.getDeclaredField("mEventHandler");
        field.setAccessible(true);
        return (EngineEventHandler) field.get(app);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Down, one move and up share one event time, so the view's touch handling sees a single jump
     * from start to end.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private Intent next() {
        // Removes and returns the next started intent in start order, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle() {
        // Runs every task posted to the main looper, including runOnUiThread work from RTM
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
