/*
 * Declares the callbacks for RTC channel events, RTM connection and peer-status changes, and the
 * life of call invitations, split into local ones this client sent and remote ones it received.
 * BaseActivity gives each an empty body, so a screen overrides only the callbacks it needs. A new
 * callback added here must also be added to BaseActivity, or BaseActivity stops compiling.
 */
package com.telnonor.gridding.util;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;

import java.util.Map;

/**
 * RTC 与 RTM 事件的接收方。EngineEventHandler 只把每个事件交给最近注册的监听者。
 */
public interface IEventListener {

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onConnectionStateChanged(int state, int reason);

    void onPeersOnlineStatusChanged(Map<String, Integer> map);

    void onLocalInvitationReceived(LocalInvitation localInvitation);

    void onLocalInvitationAccepted(LocalInvitation localInvitation, String response);

    void onLocalInvitationRefused(LocalInvitation localInvitation, String response);

    void onLocalInvitationCanceled(LocalInvitation localInvitation);

    void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode);

    void onRemoteInvitationReceived(RemoteInvitation remoteInvitation);

    void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation);

    void onRemoteInvitationRefused(RemoteInvitation remoteInvitation);

    void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation);

    void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode);
}
