// Stand-in for the RTM 1.x signalling SDK (io.agora.rtm), which is not served here: only the members that the app calls.
package io.agora.rtm;

import java.util.function.Consumer;

/**
 * Call invitations between the logged-in clients of this process. Each step reaches the matching
 * callbacks of both the caller and the callee.
 */
public class RtmCallManager {
    /** Error code of an invitation to a user who isn't logged in. */
    private static final int PEER_OFFLINE = 1;

    private final RtmClient client;
    private RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(this, calleeId);
    }

    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        if (client.userId == null) {
            RtmClient.post(() -> callback.onFailure(new ErrorInfo("not logged in")));
            return;
        }
        client.log("invite " + invitation.getCalleeId());
        RtmClient peer = RtmClient.online(invitation.getCalleeId());
        RtmClient.post(() -> callback.onSuccess(null));
        if (peer == null) {
            tell(l -> l.onLocalInvitationFailure(invitation, PEER_OFFLINE));
            return;
        }
        invitation.remote = new RemoteInvitation(invitation, peer.callManager, client.userId);
        tell(l -> l.onLocalInvitationReceivedByPeer(invitation));
        peer.callManager.tell(l -> l.onRemoteInvitationReceived(invitation.remote));
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        client.log("accept " + invitation.getCallerId());
        RtmClient.post(() -> callback.onSuccess(null));
        tell(l -> l.onRemoteInvitationAccepted(invitation));
        // The caller always gets an empty response here, whereas the SDK passes on the response
        // the callee set.
        invitation.local.caller.tell(l -> l.onLocalInvitationAccepted(invitation.local, ""));
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        client.log("refuse " + invitation.getCallerId());
        RtmClient.post(() -> callback.onSuccess(null));
        tell(l -> l.onRemoteInvitationRefused(invitation));
        invitation.local.caller.tell(l -> l.onLocalInvitationRefused(invitation.local, ""));
    }

    public void cancelLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        client.log("cancel " + invitation.getCalleeId());
        RtmClient.post(() -> callback.onSuccess(null));
        tell(l -> l.onLocalInvitationCanceled(invitation));
        if (invitation.remote != null) {
            invitation.remote.callee.tell(l -> l.onRemoteInvitationCanceled(invitation.remote));
        }
    }

    private void tell(Consumer<RtmCallEventListener> event) {
        RtmClient.post(() -> {
            if (listener != null) {
                event.accept(listener);
            }
        });
    }
}
