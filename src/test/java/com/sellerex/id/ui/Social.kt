package com.sellerex.id.ui

import org.junit.Assert.assertTrue
import start.Host

/** The player of the social-screen tests: a Host whose lines must run, and the start's hand. */
class Social {
    val host = Host { check("cannot run" !in it) { it } }
    val server = host.server

    fun tap(key: String, wait: Long = 1000) = run("tap \"$key\"", "wait $wait")

    /** Script lines as Unity and the stand-in's other players act; drawing after each lets pagers scroll. */
    fun run(vararg lines: String) = host.run(lines.toList())

    fun shows(vararg texts: String) = texts.forEach { t -> assertTrue("$t in ${host.texts()}", host.texts().any { it.contains(t) }) }

    /** The SDK's own login flow: intro, e-mail, the PIN the stand-in mailed, connect the game (the Host answers the bind), done. */
    fun logIn(email: String = "me@x.com") {
        server.addPlayer(email, "Me")
        run("bridge openWindow login \"\"", "wait 500")
        host.logIn(email)
        tap("okButton", 1500)
        tap("okButton")
    }
}
