/*
 * Application object that starts the push SDK and tracks whether any activity is started. It
 * creates the RTC engine, RTM client and RTM call manager in onCreate, and all three report to one
 * EngineEventHandler. Activities reach these engines and the Global settings through accessors,
 * and they register IEventListener instances on that same handler. Call-related flags and the
 * client id are also kept here. destroyEngine destroys the RTC engine and then asks the RTM client
 * to log out.
 */
package com.telnonor.gridding;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.telnonor.gridding.handler.EngineEventHandler;
import com.telnonor.gridding.util.FileUtil;
import com.telnonor.gridding.util.Global;
import com.telnonor.gridding.util.IEventListener;
import com.igexin.sdk.PushManager;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmClient;

public class ProjectApplication extends Application {

    private static final String TAG = ProjectApplication.class.getSimpleName();
    /**
     * Number of activities that are started and not yet stopped; isBackground reads it.
     */
    private int count = 0;
    private Global mGlobal;
    private RtcEngine mRtcEngine;
    private RtmClient mRtmClient;
    private EngineEventHandler mEventHandler;
    private RtmCallManager rtmCallManager;
    private boolean isVideoCall = false;
    private boolean isVideo = false;
    private String clientId;
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    private boolean online;


    public void onCreate() {
        super.onCreate();

        // 初始化个推
        PushManager.getInstance().initialize(this);
        //判断app是否在后台
        ProjectApplication.this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                count++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Decrements only while positive, so the count never goes below zero.
                if (count > 0) {
                    count--;
                }
            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }
            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Global is created before initEngine, so global() is already set even if engine creation
        // fails.
        mGlobal = new Global();
        // 初始化 RTM, RTC 等引擎
        initEngine();
    }


    private void initEngine() {
        String appID = getString(R.string.private_app_id);
        // An empty app id ends onCreate with an exception, unlike SDK failures in the try block
        // below, which are only printed.
        if (TextUtils.isEmpty(appID)) {
            throw new RuntimeException("NEED TO use your App ID, get your own ID at https://dashboard.agora.io/");
        }
        mEventHandler = new EngineEventHandler();
        // Steps run in order and an exception at any step is only printed, so every later field
        // stays null; rtcEngine(), rtmClient() and rtmCallManager() can then return null.
        try {
            RtcEngine rtcEngine = RtcEngine.create(getApplicationContext(), appID, mEventHandler);
            mRtcEngine = rtcEngine;
            rtcEngine.enableDualStreamMode(true);
            rtcEngine.enableVideo();
            mRtmClient = RtmClient.createInstance(getApplicationContext(), appID, mEventHandler);
            // 启动RTM SDK log 文件设置
            mRtmClient.setLogFile(FileUtil.rtmLogFile(getApplicationContext()));
            // The call manager comes from the RTM client, so it exists only if the client was
            // created above.
            rtmCallManager = mRtmClient.getRtmCallManager();   //创建 RtmCallManager 对象
            // Call-invitation events go to the same handler that already gets RTC and RTM client
            // events.
            rtmCallManager.setEventListener(mEventHandler);  //为其添加事件回调
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when no activity is started; for example, one activity starting (count 1) and then
     * stopping (count 0) makes this true.
     */
    public boolean isBackground() {
        return count <= 0;
    }

    public RtcEngine rtcEngine() {
        return mRtcEngine;
    }

    public RtmClient rtmClient() {
        return mRtmClient;
    }

    /**
     * @brief 应用程序步骤中被多个 Activity 使用 mEventListener 的事件处理程序。
     */
    public void registerEventListener(IEventListener listener) {
        // The handler gets the application context along with the listener, not an activity
        // context.
        mEventHandler.registerEventListener(getApplicationContext(), listener);
    }

    public void removeEventListener(IEventListener listener) {
        mEventHandler.removeEventListener(listener);
    }

    /**
     * @brief 获取 RTM 呼叫管理器。
     */
    public RtmCallManager rtmCallManager() {
        return rtmCallManager;
    }

    /**
     * @brief 获取全局设置。
     */
    public Global global() {
        return mGlobal;
    }

    public boolean isVideoCall() {
        return isVideoCall;
    }

    public void setVideoCall(boolean videoCall) {
        isVideoCall = videoCall;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Returns the same mutable params object on every call, so any change one caller makes is seen
     * by all.
     */
    public WindowManager.LayoutParams getMywmParams() {
        return wmParams;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * @brief 销毁 RTC 引擎并登出 RTM 客户端。
     */
    public void destroyEngine() {
        // The RTC engine is destroyed before logout is requested; the logout result arrives later
        // and is only logged.
        RtcEngine.destroy();
        mRtmClient.logout(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "rtm client logout success");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e(TAG, "rtm client logout failed:" + errorInfo.getErrorDescription());
            }
        });
    }
}
