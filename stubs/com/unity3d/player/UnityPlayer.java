package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's UnityPlayer (an engine, not served): it logs each message under the tag
 * "Unity" instead of handing it to a running Unity scene.
 */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
