/*
 * Receives RTC and RTM callbacks and forwards most of them to the most recently registered
 * IEventListener only; earlier listeners get nothing while a later one stays registered. The
 * Context from the latest registerEventListener call is what starts activities and creates wake
 * locks and notifications, so a registration must happen before connection-state or
 * remote-invitation callbacks arrive. An incoming invitation while neither application call flag
 * is set marks the app as in a call, records the caller and opens the call screen through
 * WindowActivity. If a flag is already set, a notification is posted instead. A later cancellation
 * from the recorded caller closes CallActivity.
 */
package com.telnonor.gridding.handler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.util.Log;

import com.telnonor.gridding.ProjectApplication;
import com.telnonor.gridding.R;
import com.telnonor.gridding.activity.CallActivity;
import com.telnonor.gridding.activity.MainActivity;
import com.telnonor.gridding.activity.PromptBoxActivity;
import com.telnonor.gridding.activity.WindowActivity;
import com.telnonor.gridding.util.IEventListener;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EngineEventHandler extends IRtcEngineEventHandler implements RtmClientListener, RtmCallEventListener {
    private static final String TAG = "EngineEventHandler";

    /**
     * Behaves like a stack: every dispatch reads only the last element.
     */
    private List<IEventListener> mListeners = new ArrayList<>();

    /**
     * Overwritten by each registration, so the newest caller's context is used.
     */
    private Context context;

    /**
     * A listener already in the list is not added again and keeps its position, so re-registering
     * it does not make it the receiver.
     */
    public void registerEventListener(Context context, IEventListener listener) {
        this.context = context;
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Removing the last listener makes the one before it the receiver of later events.
     */
    public void removeEventListener(IEventListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        Log.d(TAG, "onJoinChannelSuccess-" + channel + "-" + uid + "-" + elapsed);
        // The size check prevents get(-1) when no listener is registered; the event is then only
        // logged.
        final int size = mListeners.size();
        if (size > 0)
            mListeners.get(size - 1).onJoinChannelSuccess(channel, uid, elapsed);
    }


    @Override
    public void onUserJoined(int uid, int elapsed) {
        Log.d(TAG, "onUserJoined-" + uid + "-" + elapsed);
        final int size = mListeners.size();
        if (size > 0)
            mListeners.get(size - 1).onUserJoined(uid, elapsed);
    }

    @Override
    public void onUserOffline(final int uid, final int reason) {
        Log.d(TAG, "onUserOffline-" + uid + "-" + reason);
        final int size = mListeners.size();
        if (size > 0)
            mListeners.get(size - 1).onUserOffline(uid, reason);
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        Log.d(TAG, "onConnectionStateChanged-" + state + "-" + reason);
        // Numeric state codes are handled here; only state 5 takes an action beyond logging.
        switch (state) {
            case 1:
                Log.d(TAG, "CONNECTION_STATE_DISCONNECTED-用户未连接");
                break;
            case 2:
                Log.d(TAG, "CONNECTION_STATE_CONNECTING-用户正在连接");
                break;
            case 3:
                Log.d(TAG, "CONNECTION_STATE_CONNECTED-用户已连接");
                break;
            case 4:
                Log.d(TAG, "CONNECTION_STATE_RECONNECTING-用户正在重连");
                break;
            case 5:
                Log.d(TAG, "CONNECTION_STATE_ABORTED-用户被踢出");
                Intent intent = new Intent(context, PromptBoxActivity.class);
                // NEW_TASK is needed because the stored context may not be an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
        }
        // MainActivity receives the state code as the message's what value for every state except
        // 1.
        if (MainActivity.instance != null && state != 1)
            MainActivity.instance.getHandler().sendEmptyMessage(state);

        // Reason codes are only logged; listeners still get the raw values below.
        switch (reason) {
            case 1:
                Log.d(TAG, "CONNECTION_CHANGE_REASON_LOGIN-SDK 正在登录 Agora RTM 系统");
                break;
            case 2:
                Log.d(TAG, "CONNECTION_CHANGE_REASON_LOGIN_SUCCESS-SDK 登录 Agora RTM 系统成功");
                break;
            case 3:
                Log.d(TAG, "CONNECTION_CHANGE_REASON_LOGIN_FAILURE-SDK 登录 Agora RTM 系统失败");
                break;
            case 4:
                Log.d(TAG, "CONNECTION_CHANGE_REASON_LOGIN_TIMEOUT-SDK 无法登录 Agora RTM 系统超过 12 秒，停止登录。可能原因：用户正处于 CONNECTION_STATE_ABORTED 状态或 CONNECTION_STATE_RECONNECTING 状态");
                break;
            case 5:
                Log.d(TAG, "CONNECTION_CHANGE_REASON_INTERRUPTED-SDK 与 Agora RTM 系统的连接被中断");
                break;
            case 6:
                Log.d(TAG, "CONNECTION_CHANGE_REASON_LOGOUT-用户已调用 logout() 方法登出 Agora RTM 系统");
                break;
            case 7:
                Log.d(TAG, "CONNECTION_CHANGE_REASON_BANNED_BY_SERVER-SDK 被服务器禁止登录 Agora RTM 系统");
                break;
            case 8:
                Log.d(TAG, "CONNECTION_CHANGE_REASON_REMOTE_LOGIN-另一个用户正以相同的用户 ID 登陆 Agora RTM 系统");
                break;
        }

        final int size = mListeners.size();
        if (size > 0)
            mListeners.get(size - 1).onConnectionStateChanged(state, reason);
    }

    /**
     * Token expiry is not acted on or forwarded.
     */
    @Override
    public void onTokenExpired() {

    }

    @Override
    public void onMessageReceived(RtmMessage rtmMessage, String peerId) {
        // Peer messages are logged only, not forwarded.
        Log.d(TAG, "onMessageReceived-" + rtmMessage + "-" + peerId);
    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

        Log.d(TAG, "onPeersOnlineStatusChanged-" + map);
        final int size = mListeners.size();
        if (size > 0)
            mListeners.get(size - 1).onPeersOnlineStatusChanged(map);
    }

    @Override
    public void onLocalInvitationReceivedByPeer(LocalInvitation invitation) {
        Log.d(TAG, "onLocalInvitationReceivedByPeer-" + invitation);
        final int size = mListeners.size();
        // Forwarded under the listener's onLocalInvitationReceived name.
        if (size > 0)
            mListeners.get(size - 1).onLocalInvitationReceived(invitation);
    }

    @Override
    public void onLocalInvitationAccepted(LocalInvitation invitation, String response) {
        Log.d(TAG, "onLocalInvitationAccepted-" + invitation + "-" + response);
        final int size = mListeners.size();
        if (size > 0)
            mListeners.get(size - 1).onLocalInvitationAccepted(invitation, response);
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation invitation, String response) {
        Log.d(TAG, "onLocalInvitationRefused-" + invitation + "-" + response);
        final int size = mListeners.size();
        if (size > 0)
            mListeners.get(size - 1).onLocalInvitationRefused(invitation, response);
    }

    @Override
    public void onLocalInvitationCanceled(LocalInvitation invitation) {
        Log.d(TAG, "onLocalInvitationCanceled-" + invitation);
        final int size = mListeners.size();
        if (size > 0)
            mListeners.get(size - 1).onLocalInvitationCanceled(invitation);
    }

    @Override
    public void onLocalInvitationFailure(LocalInvitation invitation, int errorCode) {
        Log.d(TAG, "onLocalInvitationFailure-" + invitation + "-" + errorCode);
        final int size = mListeners.size();
        if (size > 0)
            mListeners.get(size - 1).onLocalInvitationFailure(invitation, errorCode);
    }

    @Override
    public void onRemoteInvitationReceived(RemoteInvitation invitation) {
        Log.d(TAG, "onRemoteInvitationReceived-" + invitation);

        // With the screen off, a notification is posted and both a screen wake lock and a CPU wake
        // lock are taken for 10000 ms each; the timed acquire releases them automatically.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isScreenOn()) {
            sendNotification(invitation.getCallerId(), invitation.getCallerId() + "邀您视频通话");
            PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
            wl.acquire(10000);
            PowerManager.WakeLock wl_cpu = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            wl_cpu.acquire(10000);
        }
        // Either application flag counts as busy, and the invitation then produces only a
        // notification.
        if (((ProjectApplication) context.getApplicationContext()).isVideoCall() || ((ProjectApplication) context.getApplicationContext()).isVideo()) {
            sendNotification(invitation.getCallerId(), invitation.getCallerId() + "邀您视频通话未接通");
        } else {
            // Recorded so onRemoteInvitationCanceled can ignore cancellations from other callers.
            callerId = invitation.getCallerId();
            ((ProjectApplication) context.getApplicationContext()).setVideoCall(true);
            final int size = mListeners.size();
            if (size > 0)
                mListeners.get(size - 1).onRemoteInvitationReceived(invitation);

            // Requires WindowActivity.instance to be set; it is dereferenced without a check.
            WindowActivity.instance.startActivity(invitation);
        }
    }

    /**
     * 发送本地通知
     * 传入通知标题和通知内容
     */
    private void sendNotification(String ticker, String content) {
        //获取状态通知栏管理
        NotificationManager notifyManger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification.Builder(Context, String) and NotificationChannel both require API 26; the
        // channel passed here is replaced by setChannelId below with the one actually created.
        Notification.Builder build = new Notification.Builder(context, "1");
        // setSmallIcon is called twice, so the later push_small icon is the one used.
        build.setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentTitle(ticker) //标题
                .setTicker("提示消息来啦！")
                .setWhen(System.currentTimeMillis())
                .setContentText(content) //标题下面的一行文字
                .setSmallIcon(R.mipmap.push_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.push));//左侧图标
        //修改build的channelId
        build.setChannelId("channel_id");
        // Creating a channel whose ID already exists does not change its importance or other
        // behavior settings, only its name and description.
        String channelId = "channel_id";
        String channelName = "本地消息";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        //创建channel
        NotificationChannel channel = new NotificationChannel(
                channelId,
                channelName,
                importance
        );
        //绕过勿扰
        channel.setBypassDnd(true);
        channel.canBypassDnd();
        //锁屏不显示通知
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.shouldShowLights();
        //开启呼吸灯提示
        channel.enableLights(true);
        channel.canShowBadge();
        channel.enableVibration(true);//手机震动提示
        channel.getAudioAttributes();

        channel.getGroup();
        notifyManger.createNotificationChannel(channel);
        // The cast applies before the division, so the millisecond count is narrowed to int and
        // then divided by 1000.
        int id = (int) System.currentTimeMillis() / 1000;//通知序号

        notifyManger.notify(id, build.build());//       启用通知的
    }

    /**
     * Set only when an incoming invitation is passed on to the call screen; null until then.
     */
    private String callerId;
    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation invitation) {
        Log.d(TAG, "onRemoteInvitationAccepted-" + invitation);
        final int size = mListeners.size();
        if (size > 0)
            mListeners.get(size - 1).onRemoteInvitationAccepted(invitation);
    }

    @Override
    public void onRemoteInvitationRefused(RemoteInvitation invitation) {
        Log.d(TAG, "onRemoteInvitationRefused-" + invitation);
        final int size = mListeners.size();
        if (size > 0)
            mListeners.get(size - 1).onRemoteInvitationRefused(invitation);
    }

    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation invitation) {
        Log.d(TAG, "onRemoteInvitationCanceled-" + invitation);
        // Only a cancellation from the recorded caller is forwarded; others, including any before
        // a call was recorded, are logged and dropped.
        if (callerId != null && callerId.equals(invitation.getCallerId())) {
            final int size = mListeners.size();
            if (size > 0)
                mListeners.get(size - 1).onRemoteInvitationCanceled(invitation);

            // Closes the call screen through its static instance when one is set.
            if (CallActivity.instance != null)
                CallActivity.instance.finish();
        }
    }

    @Override
    public void onRemoteInvitationFailure(RemoteInvitation invitation, int errorCode) {
        Log.d(TAG, "onRemoteInvitationFailure-" + invitation + "-" + errorCode);
        final int size = mListeners.size();
        if (size > 0)
            mListeners.get(size - 1).onRemoteInvitationFailure(invitation, errorCode);
    }
}
