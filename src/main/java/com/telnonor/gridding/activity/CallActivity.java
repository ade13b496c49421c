/*
 * Sets up the ringing screen by the role read from the intent: a callee gets answer and refuse
 * buttons bound to Global's remote invitation, and a caller gets only cancel and sends its
 * invitation at once. For the caller, the accepted, refused and failed callbacks each close the
 * screen. onDestroy clears the static instance and the application's video-call flag.
 */
package com.telnonor.gridding.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnonor.gridding.Constants;
import com.telnonor.gridding.R;

import io.agora.rtm.LocalInvitation;

/**
 * Ringing screen. The callee answers or refuses the invitation stored in Global; the caller sends
 * the invitation on create and can cancel it. The static instance lets the event handler close
 * the screen when the caller cancels.
 */
public class CallActivity extends BaseCallActivity {

    public static CallActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        instance = this;
        // A missing role extra means caller: an intent carrying only peer 3003 and channel
        // 10013003 sends an invitation, and AppTest sees it fail and close when 3003 is offline.
        int role = getIntent().getIntExtra(Constants.KEY_CALLING_ROLE, Constants.ROLE_CALLER);
        String peer = getIntent().getStringExtra(Constants.KEY_CALLING_PEER);
        String channel = getIntent().getStringExtra(Constants.KEY_CALLING_CHANNEL);
        ((TextView) findViewById(R.id.tv_peer)).setText(peer);
        View answer = findViewById(R.id.btn_answer);
        View refuse = findViewById(R.id.btn_refuse);
        View cancel = findViewById(R.id.btn_cancel);
        if (role == Constants.ROLE_CALLEE) {
            cancel.setVisibility(View.GONE);
            answer.setOnClickListener(v -> answerCall(global().getRemoteInvitation()));
            refuse.setOnClickListener(v -> {
                refuseRemoteInvitation(global().getRemoteInvitation());
                finish();
            });
        } else {
            answer.setVisibility(View.GONE);
            refuse.setVisibility(View.GONE);
            cancel.setOnClickListener(v -> {
                cancelLocalInvitation();
                finish();
            });
            inviteCall(peer, channel);
        }
    }

    @Override
    public void onLocalInvitationAccepted(LocalInvitation localInvitation, String response) {
        super.onLocalInvitationAccepted(localInvitation, response);
        // BaseCallActivity's handling runs first through super, then runOnUiThread puts finish on
        // the main thread, whichever thread delivers the RTM event.
        runOnUiThread(this::finish);
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
        super.onLocalInvitationRefused(localInvitation, response);
        runOnUiThread(this::finish);
    }

    @Override
    public void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
        super.onLocalInvitationFailure(localInvitation, errorCode);
        runOnUiThread(this::finish);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        // Runs for every role and exit path, so after a refused call AppTest finds isVideoCall
        // false.
        application().setVideoCall(false);
    }
}
