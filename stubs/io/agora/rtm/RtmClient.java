// Stand-in for the RTM 1.x signalling SDK (io.agora.rtm), which is not served here: only the members that the app calls.
package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Signalling client. The clients that log in are kept in one registry of this process by user id,
 * so a second client, logged in under another id, is the peer that invitations reach. As with the
 * SDK, every callback arrives later: here on the main thread.
 */
public class RtmClient {
    private static final Map<String, RtmClient> ONLINE = new HashMap<>();

    private final RtmClientListener listener;
    final RtmCallManager callManager = new RtmCallManager(this);
    String userId;
    private String logFile;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    /**
     * Context and app id are ignored, whereas the SDK checks the app id and throws when it is
     * invalid.
     */
    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        return new RtmClient(listener);
    }

    /**
     * Only this stub's own event lines go to the file, not the SDK's log output.
     */
    public int setLogFile(String file) {
        logFile = file;
        return 0;
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    /**
     * Reports CONNECTING (reason LOGIN) and then CONNECTED (reason LOGIN_SUCCESS). A client that
     * held the same user id is taken over: it gets ABORTED with reason REMOTE_LOGIN.
     */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(userId)) {
            post(() -> callback.onFailure(new ErrorInfo("invalid user id")));
            return;
        }
        log("login " + userId);
        post(() -> listener.onConnectionStateChanged(2, 1));
        RtmClient previous = ONLINE.put(userId, this);
        if (previous != null && previous != this) {
            previous.userId = null;
            previous.log("logged in elsewhere " + userId);
            post(() -> previous.listener.onConnectionStateChanged(5, 8));
        }
        this.userId = userId;
        post(() -> {
            listener.onConnectionStateChanged(3, 2);
            callback.onSuccess(null);
        });
    }

    /**
     * Reports DISCONNECTED with reason LOGOUT.
     */
    public void logout(ResultCallback<Void> callback) {
        log("logout " + userId);
        if (userId != null) {
            ONLINE.remove(userId, this);
        }
        userId = null;
        post(() -> {
            listener.onConnectionStateChanged(1, 6);
            callback.onSuccess(null);
        });
    }

    static RtmClient online(String userId) {
        return ONLINE.get(userId);
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    void log(String line) {
        if (logFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(line + "\n");
        } catch (IOException ignored) {
        }
    }
}
