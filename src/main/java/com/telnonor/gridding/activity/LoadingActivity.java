/*
 * Shows a loading screen whose image spins at a constant speed from an animation resource. The
 * activity publishes itself in a static field so other code can reach it, for example to change
 * the text with setTextValue.
 */
package com.telnonor.gridding.activity;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telnonor.gridding.R;

public class LoadingActivity extends AppCompatActivity {

    public static LoadingActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        //动画资源文件
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.img_animation);
        //设置匀速旋转
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the rotation speed even, instead of the default ease in and
        // ease out.
        rotateAnimation.setInterpolator(lin);
        //获取imgview
        ImageView img = findViewById(R.id.loading_img);
        img.startAnimation(rotateAnimation);

        // Set only after the layout exists, so tv_text can be found through this reference.
        instance = LoadingActivity.this;
    }

    /**
     * Looks up tv_text on every call; call it on the UI thread after onCreate has set the layout.
     */
    public void setTextValue(String text) {
        TextView textView = findViewById(R.id.tv_text);
        textView.setText(text);
    }
}
