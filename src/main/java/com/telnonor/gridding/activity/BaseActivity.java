/*
 * Gives every screen a common base: onCreate registers the screen with ProjectApplication as an
 * event listener and onDestroy removes it, so registration follows the screen's lifetime. The
 * accessors reach the application's RTM call manager and Global state through the same cast. Every
 * IEventListener callback has an empty body, so a subclass overrides only the events it acts on
 * and the rest are dropped silently.
 */
package com.telnonor.gridding.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telnonor.gridding.ProjectApplication;
import com.telnonor.gridding.util.Global;
import com.telnonor.gridding.util.IEventListener;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallManager;

import java.util.Map;

/**
 * Base for every screen that hears RTC and RTM events. Each screen registers itself while it
 * exists, so the newest one gets the events; the callbacks here ignore them.
 */
public class BaseActivity extends AppCompatActivity implements IEventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so the screen listens from creation on; when a newer
        // screen is destroyed and removed, this one receives events again, which AppTest's routing
        // test checks.
        application().registerEventListener(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so no event is routed to a screen that is being torn
        // down.
        application().removeEventListener(this);
        super.onDestroy();
    }

    protected ProjectApplication application() {
        // The cast holds only while the manifest names ProjectApplication as the application
        // class; otherwise it throws ClassCastException.
        return (ProjectApplication) getApplication();
    }

    /**
     * @brief 获取 RTM 呼叫管理器。
     */
    public RtmCallManager rtmCallManager() {
        return application().rtmCallManager();
    }

    /**
     * @brief 获取全局设置。
     */
    public Global global() {
        return application().global();
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
    }

    @Override
    public void onUserOffline(int uid, int reason) {
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> map) {
    }

    @Override
    public void onLocalInvitationReceived(LocalInvitation localInvitation) {
    }

    @Override
    public void onLocalInvitationAccepted(LocalInvitation localInvitation, String response) {
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
    }

    @Override
    public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
    }

    @Override
    public void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
    }

    @Override
    public void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {
    }

    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
    }

    @Override
    public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
    }

    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
    }

    @Override
    public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode) {
    }
}
