// Stand-in for the RTC 3.x video SDK (io.agora.rtc): its native code and media servers cannot run here, so it only answers the calls that the app makes.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

/**
 * One engine per process: create replaces the last one and destroy drops it. Joining a channel
 * answers onJoinChannelSuccess; no media flows.
 */
public class RtcEngine {
    private static RtcEngine sInstance;

    private final IRtcEngineEventHandler handler;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        sInstance = new RtcEngine(handler);
        return sInstance;
    }

    public static synchronized void destroy() {
        sInstance = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        // Calls back synchronously, before this returns, and echoes the uid as given, even 0; the
        // SDK reports later on its own thread and assigns a uid when 0 is passed.
        handler.onJoinChannelSuccess(channelName, optionalUid, 0);
        return 0;
    }

    public int leaveChannel() {
        return 0;
    }
}
