/*
 * Reads the own number from the field, which is prefilled from the DCMS preferences, saves it and
 * logs into RTM while a LoadingActivity is shown. Success closes the loading screen and opens
 * WindowActivity, and failure writes the error onto the loading screen. call() builds the channel
 * from the saved number and the peer's number and starts CallActivity as caller. A main-thread
 * Handler maps connection-state codes to a label and to the application's online flag, and the
 * static instance lets other code reach that Handler.
 */
package com.telnonor.gridding.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonor.gridding.Constants;
import com.telnonor.gridding.R;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

/**
 * Launcher: signs the user into RTM under the own number and places calls to a peer's number.
 */
public class MainActivity extends BaseActivity {

    public static MainActivity instance;
    private EditText etUserNo;
    private EditText etPeerNo;
    private TextView tvState;

    /**
     * Each message carries an RTM connection state in what: 2 connecting, 3 connected,
     * 4 reconnecting, 5 aborted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // what is 1-based: state 3 reads item 2 of connection_states, and a what of 0 or above
            // the array's length throws.
            tvState.setText(getResources().getStringArray(R.array.connection_states)[msg.what - 1]);
            // Only state 3 counts as online; every other code clears the flag.
            application().setOnline(msg.what == 3);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        etUserNo = findViewById(R.id.et_user_no);
        etPeerNo = findViewById(R.id.et_peer_no);
        tvState = findViewById(R.id.tv_state);
        etUserNo.setText(preferences().getString("userNo", ""));
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
        findViewById(R.id.btn_call).setOnClickListener(v -> call());
        // Assigned last, so anything reaching the Handler through instance finds tvState already
        // bound.
        instance = this;
    }

    public Handler getHandler() {
        return handler;
    }

    private SharedPreferences preferences() {
        return getSharedPreferences("DCMS", Context.MODE_PRIVATE);
    }

    /**
     * @brief 以本机号码登录 RTM，登录期间显示加载页，成功后启动悬浮窗页面。
     */
    private void login() {
        String userNo = etUserNo.getText().toString().trim();
        if (TextUtils.isEmpty(userNo)) {
            Toast.makeText(this, R.string.empty_number, Toast.LENGTH_SHORT).show();
            return;
        }
        // Saved before login, so call() can build the channel even if the login later fails.
        preferences().edit().putString("userNo", userNo).apply();
        startActivity(new Intent(this, LoadingActivity.class));
        application().rtmClient().login(null, userNo, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                runOnUiThread(() -> {
                    // The null check covers a loading screen that was already closed or never
                    // created when the callback ran.
                    if (LoadingActivity.instance != null) {
                        LoadingActivity.instance.finish();
                    }
                    startActivity(new Intent(MainActivity.this, WindowActivity.class));
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                runOnUiThread(() -> {
                    if (LoadingActivity.instance != null) {
                        LoadingActivity.instance.setTextValue(getString(R.string.login_failed, errorInfo.getErrorDescription()));
                    }
                });
            }
        });
    }

    /**
     * @brief 呼叫对方号码，频道名为本机号码 + 对方号码。
     */
    private void call() {
        String peer = etPeerNo.getText().toString().trim();
        if (TextUtils.isEmpty(peer)) {
            Toast.makeText(this, R.string.empty_number, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, CallActivity.class);
        intent.putExtra(Constants.KEY_CALLING_ROLE, Constants.ROLE_CALLER);
        intent.putExtra(Constants.KEY_CALLING_PEER, peer);
        // Uses the saved own number, not the field: own number 1001 calling 2002 gives channel
        // 10012002, and with nothing saved the channel is just the peer's number.
        intent.putExtra(Constants.KEY_CALLING_CHANNEL, preferences().getString("userNo", "") + peer);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
