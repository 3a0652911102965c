// Stand-in for com.google.firebase.MessagingUnityPlayerActivity (Firebase Unity SDK's messaging AAR, in no registry):
// Unity's player activity that passes notification intents on to Firebase messaging. Here a plain UnityPlayerActivity.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
