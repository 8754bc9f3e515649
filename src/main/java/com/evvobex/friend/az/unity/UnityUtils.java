package com.evvobex.friend.az.unity;

import com.unity3d.player.UnityPlayer;

public class UnityUtils {

    /**
     * Calls method on Unity's gameObject with message as its one argument.
     */
    public static void postMessage(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
