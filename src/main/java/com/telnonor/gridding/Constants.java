/*
 * Holds shared string keys and the integer role codes, caller 0 and callee 1. The calling channel
 * and calling peer keys name the Intent extras that carry a call to the video screen.
 */
package com.telnonor.gridding;

public class Constants {
    public static final String url = "https://gridding.example";
    public static final String CS_KEY_UID = "cs-key-uid";
    public static final String CS_KEY_CHANNEL = "cs-key-channel";
    public static final String CS_KEY_SUBSCRIBER = "cs-key-subscriber";
    public static final String CS_KEY_ROLE = "cs-key-role";
    public static final int ROLE_CALLER = 0;
    public static final int ROLE_CALLEE = 1;

    public static final String KEY_CALLING_ROLE = "key-calling-role";
    public static final String KEY_CALLING_CHANNEL = "key-calling-channel";
    public static final String KEY_CALLING_PEER = "key-calling-peer";
}
