/*
 * Runs one of two launch paths for the entry stored under key, chosen by kind. Kind 0 takes a
 * ValueRegistry config and, once it has a client, opens its URL through a session-bound browser
 * intent; without a client it only flags the launch as pending. Any other kind files an
 * AuthenticationRegistry config in HandlerStore under a fresh UUID and starts
 * UniWebViewAuthenticationActivity with that id.
 */
package com.dralanix.uniwebview

import android.content.Intent
import android.net.Uri
import browser.ColorSchemeBuilder
import com.google.android.gms.internal.ads.ih
import shared.IntentBuilder
import java.util.UUID

internal class AuthenticationLaunchAction(private val key: String, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> ValueRegistry.instance.entries[key]?.let { config ->
                val client = config.client
                if (client == null) {
                    // Without a client, only this flag is set and no intent is built.
                    config.pendingLaunch = true
                } else {
                    if (config.session == null) {
                        // The session is created once and reused on later launches of the same
                        // config.
                        config.session = client.newSession(ih(config, 1))
                    }
                    val builder = IntentBuilder(config.session)
                    // Force the toolbar color to be fully opaque
                    config.toolbarColor?.let { color ->
                        (builder.colorParams as ColorSchemeBuilder).toolbarColor = color.toInt() or 0xff000000.toInt()
                    }
                    builder.build().launchUrl(config.context, Uri.parse(config.url))
                }
            }
            else -> AuthenticationRegistry.instance.entries[key]?.let { config ->
                val uuid = UUID.randomUUID().toString()
                HandlerStore.handlers[uuid] = config
                // The same UUID goes on the config, in HandlerStore and in the intent extra, tying
                // the started activity to this entry.
                config.handlerId = uuid

                val context = config.context
                val intent = Intent(context, UniWebViewAuthenticationActivity::class.java)
                intent.putExtra("com.uniwebview.UniWebViewProxyActivity.handlerId", uuid)
                context.startActivity(intent)
            }
        }
    }
}
