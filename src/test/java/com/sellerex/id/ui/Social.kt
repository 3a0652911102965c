package com.sellerex.id.ui

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertTrue
import start.Host
import java.lang.reflect.Proxy

/** The player of the social-screen tests: a Host, and a hand that taps what Host.find reaches on screen. */
class Social {
    val host = Host {}
    val server = host.server

    fun tap(key: String, wait: Long = 1000) {
        var v: View? = host.find(key)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        // A view without a click listener (tab buttons) is touched where it lies on screen.
        v?.performClick() ?: Rect().also { host.find(key).getGlobalVisibleRect(it) }.let { r ->
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                host.topWindow()!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, r.exactCenterX(), r.exactCenterY(), 0))
            }
        }
        run("wait $wait")
    }

    /** Script lines as Unity and the stand-in's other players act; drawing after each lets pagers scroll. */
    fun run(vararg lines: String) = host.run(lines.toList())

    fun shows(vararg texts: String) = texts.forEach { t -> assertTrue("$t in ${host.texts()}", host.texts().any { it.contains(t) }) }

    /** The game answers the named listener methods with these values; the Host's listener answers the rest. */
    fun game(vararg answers: Pair<String, Any?>) {
        val field = host.bridgeClass.getDeclaredField("listener").apply { isAccessible = true }
        val game = field.get(host.bridge)
        field.set(host.bridge, Proxy.newProxyInstance(field.type.classLoader, arrayOf(field.type)) { _, m, a ->
            answers.toMap().let { if (m.name in it) it[m.name] else m.invoke(game, *a.orEmpty()) }
        })
    }

    /** The SDK's own login flow: intro, e-mail, the PIN the stand-in mailed, connect the game (the Host answers the bind), done. */
    fun logIn(email: String = "me@x.com") {
        server.addPlayer(email, "Me")
        run("bridge openWindow login \"\"", "wait 500")
        host.logIn(email)
        tap("okButton", 1500)
        tap("okButton")
    }
}
