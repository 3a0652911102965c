package com.sellerex.id.ui

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.sellerex.id.view.PinEntryView
import org.junit.Assert.assertTrue
import start.Host

/** The player of the social-screen tests: a Host, and a hand that reaches only what lies on screen (pagers keep their neighbour pages). */
class Social {
    val host = Host {}
    val server = host.server

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    fun seen(key: String): View {
        val root = host.topWindow()!!
        val id = root.resources.getIdentifier(key, "id", root.context.packageName)
        return views(root).first { v -> v.isShown && v.getGlobalVisibleRect(Rect()) && (id != 0 && v.id == id || v is TextView && v.text.toString() == key) }
    }

    fun tap(key: String, wait: Long = 1000) {
        var v: View? = seen(key)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        // A view without a click listener (tab buttons) is touched where it lies on screen.
        v?.performClick() ?: Rect().also { seen(key).getGlobalVisibleRect(it) }.let { r ->
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                host.topWindow()!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, r.exactCenterX(), r.exactCenterY(), 0))
            }
        }
        run("wait $wait")
    }

    /** Script lines as Unity and the stand-in's other players act; drawing after each lets pagers scroll. */
    fun run(vararg lines: String) = host.run(lines.toList())

    fun shows(vararg texts: String) = texts.forEach { t -> assertTrue("$t in ${host.texts()}", host.texts().any { it.contains(t) }) }

    /** The SDK's own login flow: intro, e-mail, the PIN the stand-in mailed, connect the game (the Host answers the bind), done. */
    fun logIn(email: String = "me@x.com") {
        server.addPlayer(email, "Me")
        run("bridge openWindow login \"\"", "wait 500")
        tap("okButton")
        (seen("emailEditText") as EditText).setText(email)
        tap("okButton", 1500)
        (seen("pinEditText") as PinEntryView).pin = server.lastPin(email)!!
        tap("okButton", 1500)
        tap("okButton", 1500)
        tap("okButton")
    }
}
