/*
 * Pairs an account with an IdApp, joined and split as app:account text.
 */
package com.sellerex.id.model

data class IdAppAccount(
    val account: String,
    val app: IdApp
) {
    val appAndAppAccount get() = app.app + ":" + account

    companion object {
        /**
         * Splits at the first colon only; text without a colon throws on destructuring.
         */
        fun parse(appAndAppAccount: String) = appAndAppAccount.split(":", limit = 2).let { (app, appAccount) ->
            IdAppAccount(
                account = appAccount,
                app = IdApp.parse(app)
            )
        }
    }
}
