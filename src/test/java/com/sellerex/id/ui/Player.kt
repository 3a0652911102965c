package com.sellerex.id.ui

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.sellerex.id.view.PinEntryView
import start.Host

// The player's hand for the account-screen tests: pagers keep their neighbour pages in the view tree, so these
// reach only the view of that id that lies on the screen's width (it may be scrolled below).

fun Host.seen(name: String): View? {
    val root = topWindow()!!
    val id = root.resources.getIdentifier(name, "id", root.context.packageName)
    val at = IntArray(2)
    fun walk(v: View): View? = if (v.id == id && v.isShown && v.getLocationInWindow(at).let { at[0] in 0 until root.width }) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
    return walk(root)
}

/** Taps, then waits, drawing the window (a pager scrolls to its new page when drawn). */
fun Host.press(name: String, wait: Long = 300) { seen(name)!!.performClick(); run(listOf("wait $wait")) }

fun Host.enter(name: String, text: String) {
    when (val v = seen(name)) { is PinEntryView -> v.pin = text; else -> (v as EditText).setText(text) }
    settle()
}

fun Host.link(name: String) {
    val t = seen(name) as TextView
    (t.text as Spanned).getSpans(0, t.text.length, ClickableSpan::class.java).first().onClick(t)
    run(listOf("wait 300"))
}

val Host.screen get() = (topActivity() as MainActivity).backStackEntries.last()

fun Host.text(name: String) = (seen(name) as TextView).text.toString()
