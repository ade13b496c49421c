/*
 * Shows the activity_prompt_box layout and finishes when its OK button is tapped; as a
 * BaseActivity it is registered for events while open.
 */
package com.telnonor.gridding.activity;

import android.os.Bundle;

import com.telnonor.gridding.R;

/**
 * 提示账号已在其他设备登录，点击确定关闭。
 */
public class PromptBoxActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prompt_box);
        findViewById(R.id.btn_ok).setOnClickListener(v -> finish());
    }
}
