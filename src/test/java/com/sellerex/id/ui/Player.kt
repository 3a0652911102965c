package com.sellerex.id.ui

import android.widget.TextView
import start.Host

// The player's hand for the account-screen tests: the start's lines, on Host.find (the shown view of that id that lies on screen).

/** Taps, then waits, drawing the window (a pager scrolls to its new page when drawn). */
fun Host.press(name: String, wait: Long = 300) = run(listOf("tap $name", "wait $wait"))

fun Host.enter(name: String, text: String) = run(listOf("type $name \"$text\""))

val Host.screen get() = (topActivity() as MainActivity).backStackEntries.last()

fun Host.text(name: String) = (find(name) as TextView).text.toString()
