/*
 * Base for activities that place or answer calls through the RTM call manager taken from the
 * application in onCreate. inviteCall sends an invitation whose content is the channel name and
 * stores it in Global, so cancelLocalInvitation can find it later. answerCall and
 * refuseRemoteInvitation reply to incoming invitations. The activity itself is the result callback
 * for these requests, and its success and failure handlers are empty. When either side learns a
 * call was accepted, gotoVideoActivity opens VideoChatActivity with the channel and peer; the
 * channel listener and RTC callbacks are empty or only log.
 */
package com.telnonor.gridding.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.telnonor.gridding.Constants;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmMessage;

import java.util.List;

public abstract class BaseCallActivity extends BaseActivity implements RtmChannelListener, ResultCallback<Void> {
    /**
     * Set in onCreate; answerCall, cancelLocalInvitation and refuseRemoteInvitation do nothing
     * while it is null.
     */
    protected RtmCallManager mRtmCallManager;
    private final static String TAG = BaseCallActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRtmCallManager = rtmCallManager();
    }

    /**
     * 呼叫已配置的对等体。
     *
     * @param peer    被叫对等点的 ID。
     * @param channel 呼叫频道名称
     */
    protected void inviteCall(String peer, String channel) {
        // 创建邀请
        LocalInvitation localInvitation = this.mRtmCallManager.createLocalInvitation(peer);
        // The channel name travels as the invitation content; the accepting side reads it back
        // with getContent.
        localInvitation.setContent(channel);
        //发送呼叫邀请
        mRtmCallManager.sendLocalInvitation(localInvitation, this);
        // Stored after sending so it can be cancelled later; each new invite replaces the one
        // stored before.
        global().setLocalInvitation(localInvitation);
    }

    /**
     * @brief 接受来自呼叫方呼叫配置的通话。
     */
    protected void answerCall(RemoteInvitation rtmCallInvitation) {
        if (mRtmCallManager != null) {
            // A null invitation is ignored instead of being passed to the manager.
            if (rtmCallInvitation != null) {
                // Accept invitation
                mRtmCallManager.acceptRemoteInvitation(rtmCallInvitation, this);
            }
        }
    }

    /**
     * @brief 取消发送的通话邀请。
     */
    protected void cancelLocalInvitation() {
        if (mRtmCallManager != null) {
            // Cancels only the invitation that inviteCall stored last; nothing is sent if none was
            // ever stored.
            if (global().getLocalInvitation() != null) {
                // Cancel invitation
                mRtmCallManager.cancelLocalInvitation(global().getLocalInvitation(), this);
            }
        }
    }

    /**
     * @brief 拒绝来自呼叫者的呼叫。
     */
    protected void refuseRemoteInvitation(RemoteInvitation remoteInvitation) {
        if (mRtmCallManager != null) {
            mRtmCallManager.refuseRemoteInvitation(remoteInvitation, this);
        }
    }

    /**
     * Shared result callback for the send, accept, cancel and refuse requests; their results are
     * ignored.
     */
    @Override
    public void onSuccess(Void aVoid) {

    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {

    }

    /**
     * @brief 呼叫方收到发送呼叫邀请的呼叫回调。
     */
    @Override
    public void onLocalInvitationReceived(LocalInvitation localInvitation) {
        super.onLocalInvitationReceived(localInvitation);
        Log.d(TAG, "onLocalInvitationReceived by peer:" + localInvitation.getCalleeId());
    }

    /**
     * @brief 如果被叫方接受呼叫邀请，则呼叫方收到的呼叫回调。
     */
    @Override
    public void onLocalInvitationAccepted(LocalInvitation localInvitation, String response) {
        Log.d(TAG, "onLocalInvitationAccepted by peer:" + localInvitation.getCalleeId());   //呼叫方
        // Caller side: the channel is the content set in inviteCall, and the peer is the callee
        // id.
        gotoVideoActivity(localInvitation.getContent(), localInvitation.getCalleeId());  //跳转到视频通话页面
    }

    /**
     * @brief 如果被叫方拒绝呼叫邀请，呼叫方就会收到呼叫回调。
     */
    @Override
    public void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
        super.onLocalInvitationRefused(localInvitation, response);
        Log.d(TAG, "onLocalInvitationRefused by peer:" + localInvitation.getCalleeId());
    }

    /**
     * @brief 呼叫方取消呼叫邀请后收到的呼叫回调。
     */
    @Override
    public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
        super.onLocalInvitationCanceled(localInvitation);
        Log.d(TAG, "onLocalInvitationCanceled by peer:" + localInvitation.getCalleeId());
    }

    /**
     * @brief 呼叫方收到发送呼叫邀请失败的呼叫回调。
     */
    @Override
    public void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
        super.onLocalInvitationFailure(localInvitation, errorCode);
        Log.e(TAG, "onLocalInvitationFailure:" + errorCode);
    }

    /**
     * @brief 被叫方收到远程呼叫接受的呼叫回调。
     */
    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
        Log.d(TAG, "onRemoteInvitationAccepted from caller:" + remoteInvitation.getCallerId());  //被叫方
        // Callee side: finishes the recorded CallActivity instance, if there is one, before moving
        // to the video screen.
        if (CallActivity.instance!=null){
            CallActivity.instance.finish();
        }
        // The peer here is the caller id, and the channel is whatever content the caller attached.
        gotoVideoActivity(remoteInvitation.getContent(), remoteInvitation.getCallerId());  //跳转到视频通话页面
    }

    /**
     * @brief 被叫方拒绝远程呼叫后收到的呼叫回调。
     */
    @Override
    public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
        super.onRemoteInvitationRefused(remoteInvitation);
        Log.d(TAG, "onRemoteInvitationRefused from caller:" + remoteInvitation.getCallerId());
    }

    /**
     * @brief 如果呼叫者取消呼叫，被叫方会收到呼叫回调。
     */
    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
        super.onRemoteInvitationCanceled(remoteInvitation);
        Log.d(TAG, "onRemoteInvitationCanceled from caller:" + remoteInvitation.getCallerId());
    }

    /**
     * @brief 被叫方收到远程呼叫接受失败后的呼叫回调。
     */
    @Override
    public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode) {
        super.onRemoteInvitationFailure(remoteInvitation, errorCode);
        Log.w(TAG, "onRemoteInvitationFailure:" + errorCode);
    }

    /**
     * Builds the VideoChatActivity intent. An empty or null channel is replaced by the peer id
     * followed by the userNo stored in the DCMS preferences; for example, peer 1001 and userNo
     * 2002 give channel 10012002. If no userNo is stored, the channel is just the peer id.
     */
    public void gotoVideoActivity(String channelID, String peer) {
        Intent intent = new Intent(this, VideoChatActivity.class);
        if (TextUtils.isEmpty(channelID)) {
            SharedPreferences sharedPreferences = getSharedPreferences("DCMS", Context.MODE_PRIVATE);
            String userNo = sharedPreferences.getString("userNo", "");   //拿到userNo参数
            channelID = peer + userNo;
            intent.putExtra(Constants.KEY_CALLING_CHANNEL, channelID);  // channelID的格式：用户A(userNo)+用户B(userNo)
        } else {
            intent.putExtra(Constants.KEY_CALLING_CHANNEL, channelID);
        }
        // The peer is added in both branches, so the video screen always gets both extras.
        intent.putExtra(Constants.KEY_CALLING_PEER, peer);
        startActivity(intent);
    }

    @Override
    public void onMemberJoined(RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onMemberLeft(RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> list) {

    }

    @Override
    public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onMemberCountUpdated(int i) {

    }

    /**
     * The RTC callbacks below only log the channel and uid values.
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        Log.d(TAG, "onJoinChannelSuccess:" + channel + "--" + uid);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        Log.d(TAG, "onUserJoined:" + uid);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        Log.d(TAG, "onUserOffline:" + uid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
