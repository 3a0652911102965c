package com.sellerex.id.ui

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.sellerex.id.view.PinEntryView
import start.Host

// The player's hand for the account-screen tests, on Host.find (the shown view of that id that lies on screen).

/** Taps, then waits, drawing the window (a pager scrolls to its new page when drawn). */
fun Host.press(name: String, wait: Long = 300) { find(name).performClick(); run(listOf("wait $wait")) }

fun Host.enter(name: String, text: String) {
    when (val v = find(name)) { is PinEntryView -> v.pin = text; else -> (v as EditText).setText(text) }
    settle()
}

fun Host.link(name: String) {
    val t = find(name) as TextView
    (t.text as Spanned).getSpans(0, t.text.length, ClickableSpan::class.java).first().onClick(t)
    run(listOf("wait 300"))
}

val Host.screen get() = (topActivity() as MainActivity).backStackEntries.last()

fun Host.text(name: String) = (find(name) as TextView).text.toString()
