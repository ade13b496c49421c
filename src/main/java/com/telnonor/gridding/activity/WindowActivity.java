/*
 * Shows a draggable logo image as an overlay window while this activity lives, and turns an
 * incoming call invitation into a launch of CallActivity. onCreate publishes the activity through
 * a static field, then builds the overlay using a layout-params object obtained from the
 * application. A touch listener moves the overlay by pointer deltas during a drag, and on release
 * snaps it to the nearer side edge and caps how far down it can sit. onDestroy removes the overlay
 * again.
 */
package com.telnonor.gridding.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.telnonor.gridding.Constants;
import com.telnonor.gridding.ProjectApplication;
import com.telnonor.gridding.R;
import com.telnonor.gridding.util.Util;

import io.agora.rtm.RemoteInvitation;

public class WindowActivity extends BaseCallActivity {
    private static final String TAG = WindowActivity.class.getSimpleName();
    private AppCompatImageView floatView;// 创建浮动View
    private WindowManager wm;// 获取WindowManager
    /**
     * Assigned in onCreate so EngineEventHandler can reach startActivity(RemoteInvitation);
     * onDestroy does not reset it.
     */
    public static WindowActivity instance = null;
    /**
     * The same object is used for the initial addView and is mutated by the drag listener, with
     * each change applied through updateViewLayout.
     */
    private WindowManager.LayoutParams wmParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        createFloatView();
    }

    /**
     * 创建悬浮窗体
     */
    private void createFloatView() {
        // Built on the application context, like the WindowManager below.
        floatView = new AppCompatImageView(getApplicationContext());
        floatView.setImageResource(R.mipmap.ic_logo);

        // The application context is used so the overlay is not tied to this activity's window
        // token.
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        /**
         * 获取WindowManager.LayoutParams 对象
         */
        wmParams = ((ProjectApplication) getApplication()).getMywmParams();
        // From API 26 app overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT, and both need the overlay-window permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // An alpha-capable format keeps the image's transparent pixels see-through over other
        // apps.
        wmParams.format = PixelFormat.RGBA_8888;
      /*  LayoutParams.FLAG_NOT_FOCUSABLE    不可聚焦
        LayoutParams.FLAG_NOT_TOUCH_MODAL 窗口外的触摸事件交给后面的窗口处理*/
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With START|TOP gravity, x and y are offsets from the top-left corner, so drag deltas can
        // be added to them directly.
        wmParams.gravity = Gravity.START | Gravity.TOP;
        wmParams.x = 0;
        // Starts flush with the left edge and halfway down, e.g. y = 1000 on a 2000-pixel-tall
        // display.
        wmParams.y = Util.getDisplayMetrics(this).heightPixels / 2;
        // Width and height get the same value, so the overlay is square.
        wmParams.width = Util.px2dip(this, 350);
        wmParams.height = Util.px2dip(this, 350);
        wm.addView(floatView, wmParams);
        floatView.setOnTouchListener(new View.OnTouchListener() {
            // Hold the last raw pointer position between events so each move adds only the step
            // since the previous event.
            int x;
            int y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw coordinates are screen-relative, so they are not shifted by the view
                        // moving under the finger.
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int newX = (int) event.getRawX();
                        int newY = (int) event.getRawY();
                        // E.g. last x = 100, now 130: dx = 30 and the overlay moves 30 pixels
                        // right; storing 130 keeps the next delta incremental.
                        int dx = newX - x;
                        int dy = newY - y;
                        x = newX;
                        y = newY;
                        wmParams.x = wmParams.x + dx;
                        wmParams.y = wmParams.y + dy;
                        wm.updateViewLayout(v, wmParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Snaps to the nearer edge by comparing x with half the screen minus half
                        // the view: width 1080 and view 200 give 440, so x = 500 goes to 880
                        // (right edge) and x = 300 goes to 0.
                        if (wmParams.x > (Util.getDisplayMetrics(WindowActivity.this).widthPixels / 2 - floatView.getWidth() / 2)) {
                            wmParams.x = Util.getDisplayMetrics(WindowActivity.this).widthPixels - floatView.getWidth();
                            Log.d(TAG, "wmParams.y=" + wmParams.y + "-" + (Util.getDisplayMetrics(WindowActivity.this).heightPixels - Util.px2dip(WindowActivity.this, 500)));
                            // Any y below the limit heightPixels minus px2dip(1000) is pulled back
                            // up to that limit.
                            if (wmParams.y > (Util.getDisplayMetrics(WindowActivity.this).heightPixels - Util.px2dip(WindowActivity.this, 1000))) {
                                wmParams.y = Util.getDisplayMetrics(WindowActivity.this).heightPixels - Util.px2dip(WindowActivity.this, 1000);
                            }
                            wm.updateViewLayout(v, wmParams);
                        } else {
                            wmParams.x = 0;
                            Log.d(TAG, "wmParams.y=" + wmParams.y + "-" + (Util.getDisplayMetrics(WindowActivity.this).heightPixels - Util.px2dip(WindowActivity.this, 500)));
                            if (wmParams.y > (Util.getDisplayMetrics(WindowActivity.this).heightPixels - Util.px2dip(WindowActivity.this, 1000))) {
                                wmParams.y = Util.getDisplayMetrics(WindowActivity.this).heightPixels - Util.px2dip(WindowActivity.this, 1000);
                            }
                            wm.updateViewLayout(v, wmParams);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });
    }

    /**
     * Stores the invitation globally, then opens CallActivity as the callee, taking the channel
     * from the invitation content and the peer from the caller ID.
     */
    public void startActivity(RemoteInvitation invitation) {
        ((ProjectApplication) getApplicationContext()).global().setRemoteInvitation(invitation);

        // Started from this activity's context, so no new-task flag is added.
        Intent intent = new Intent(this, CallActivity.class);
        intent.putExtra(Constants.KEY_CALLING_CHANNEL, invitation.getContent());
        intent.putExtra(Constants.KEY_CALLING_PEER, invitation.getCallerId());

        intent.putExtra(Constants.KEY_CALLING_ROLE, Constants.ROLE_CALLEE);

        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // The overlay was added through the application's WindowManager, so it outlives this
        // window unless it is removed here.
        wm.removeView(floatView);
        super.onDestroy();
    }
}
