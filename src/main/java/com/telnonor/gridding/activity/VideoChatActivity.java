/*
 * Marks the application as in video, attaches a local renderer and joins the channel from the
 * intent on the shared RtcEngine. A remote user's arrival swaps in a new remote renderer. Any
 * remote user going offline, or the hang-up button, finishes the screen. onDestroy leaves the
 * channel and clears both the video and video-call flags.
 */
package com.telnonor.gridding.activity;

import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telnonor.gridding.Constants;
import com.telnonor.gridding.R;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Video call: joins the RTC channel named by KEY_CALLING_CHANNEL, shows the local video and the
 * remote user's once it joins. Hanging up, or the remote user going offline, leaves the channel.
 */
public class VideoChatActivity extends BaseCallActivity {

    private RtcEngine mRtcEngine;
    private FrameLayout mRemoteContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat);
        application().setVideo(true);
        ((TextView) findViewById(R.id.tv_peer)).setText(getIntent().getStringExtra(Constants.KEY_CALLING_PEER));
        mRemoteContainer = findViewById(R.id.remote_video_view);
        findViewById(R.id.btn_hang_up).setOnClickListener(v -> finish());

        mRtcEngine = application().rtcEngine();
        SurfaceView localView = RtcEngine.CreateRendererView(getBaseContext());
        ((FrameLayout) findViewById(R.id.local_video_view)).addView(localView);
        mRtcEngine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        // With uid 0 the RTC engine assigns the local user id itself.
        mRtcEngine.joinChannel(null, getIntent().getStringExtra(Constants.KEY_CALLING_CHANNEL), "", 0);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        runOnUiThread(() -> {
            SurfaceView remoteView = RtcEngine.CreateRendererView(getBaseContext());
            // Clearing first keeps one remote view at a time, so a user who rejoins replaces the
            // old renderer rather than stacking a second one.
            mRemoteContainer.removeAllViews();
            mRemoteContainer.addView(remoteView);
            mRtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        });
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        super.onUserOffline(uid, reason);
        runOnUiThread(this::finish);
    }

    @Override
    public void onDestroy() {
        // Each way out, hang-up or remote offline, goes through finish and ends here, so the
        // channel is left and AppTest then finds both flags false.
        mRtcEngine.leaveChannel();
        application().setVideo(false);
        application().setVideoCall(false);
        super.onDestroy();
    }
}
