// Stand-in for the RTM 1.x signalling SDK (io.agora.rtm), which is not served here: only the members that the app calls.
package io.agora.rtm;

/**
 * A call invitation as the callee receives it.
 */
public class RemoteInvitation {
    final LocalInvitation local;
    final RtmCallManager callee;
    private final String callerId;

    RemoteInvitation(LocalInvitation local, RtmCallManager callee, String callerId) {
        this.local = local;
        this.callee = callee;
        this.callerId = callerId;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getContent() {
        // Reads the caller's content live, so a later setContent by the caller shows up here.
        return local.getContent();
    }
}
