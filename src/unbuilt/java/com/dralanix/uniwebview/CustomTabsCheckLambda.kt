/*
 * Reports whether any installed service handles the Custom Tabs service action, by querying the
 * package manager of the current Unity activity.
 */
package com.dralanix.uniwebview

import android.content.Context
import android.content.Intent
import com.unity3d.player.UnityPlayer
import logging.Logger

internal class CustomTabsCheckLambda : () -> Boolean {

    override fun invoke(): Boolean {
        val activity: Context = UnityPlayer.currentActivity
        Logger.instance.log(2, "Checking CustomTabsService resolve info.")
        val serviceIntent = Intent("android.support.customtabs.action.CustomTabsService")
        val resolveInfo = activity.packageManager.queryIntentServices(serviceIntent, 0)
        Logger.instance.log(2, "Resolved information: $resolveInfo")
        // queryIntentServices returns a list, so this is true only when that list is non-empty.
        return resolveInfo.firstOrNull() != null
    }

    companion object {
        /**
         * This shared stateless instance is exposed to Java callers through a static getter.
         */
        @JvmStatic
        val instance = CustomTabsCheckLambda()
    }
}
