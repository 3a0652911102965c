// Stand-in for Unity's com.unity3d.player.UnityPlayer (Unity's classes.jar, provided by the game at run time).
// Only what the code uses: the current player activity and the message call into the game's C# objects.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Unity delivers message to method on the named GameObject; here it is printed. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
