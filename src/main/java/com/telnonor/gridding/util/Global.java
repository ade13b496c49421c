/*
 * Holds one outgoing and one incoming invitation in plain fields; each set replaces the previous
 * value, and CallActivity's answer and refuse buttons read the incoming one.
 */
package com.telnonor.gridding.util;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;

/**
 * 全局通话状态：发出的呼叫邀请与收到的呼叫邀请。
 */
public class Global {
    private LocalInvitation mLocalInvitation;
    private RemoteInvitation mRemoteInvitation;

    public LocalInvitation getLocalInvitation() {
        return mLocalInvitation;
    }

    public void setLocalInvitation(LocalInvitation invitation) {
        mLocalInvitation = invitation;
    }

    public RemoteInvitation getRemoteInvitation() {
        return mRemoteInvitation;
    }

    public void setRemoteInvitation(RemoteInvitation invitation) {
        mRemoteInvitation = invitation;
    }
}
