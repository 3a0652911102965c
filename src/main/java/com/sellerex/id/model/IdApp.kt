package com.sellerex.id.model

/**
 * A game in one environment. [app] is its id on the wire, "<game>-<environment>", and [parse]
 * reads it back.
 */
data class IdApp(val application: String, val environment: String) {
    val game: String
        get() = application

    val app: String
        get() = "$application-$environment"

    companion object {
        fun parse(app: String) = IdApp(app.substringBeforeLast('-'), app.substringAfterLast('-', ""))
    }
}
