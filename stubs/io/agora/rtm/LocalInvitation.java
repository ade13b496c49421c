// Stand-in for the RTM 1.x signalling SDK (io.agora.rtm), which is not served here: only the members that the app calls.
package io.agora.rtm;

/**
 * A call invitation that this client sends; its content travels to the callee.
 */
public class LocalInvitation {
    final RtmCallManager caller;
    private final String calleeId;
    private String content;
    /** The callee's side of this invitation, once it has been delivered. */
    RemoteInvitation remote;

    LocalInvitation(RtmCallManager caller, String calleeId) {
        this.caller = caller;
        this.calleeId = calleeId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
