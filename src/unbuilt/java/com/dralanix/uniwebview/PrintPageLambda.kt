/*
 * Prints the container's current page. It looks up the print system service through the holder's
 * activity, builds a print adapter for the holder's URL, and hands it to PrintManager with default
 * attributes. A missing service or a null URL logs a message and prints nothing.
 */
package com.dralanix.uniwebview

import android.print.PrintAttributes
import android.print.PrintManager
import logging.Logger

internal object PrintPageLambda : Function1<WebViewContainer, Unit> {
    override fun invoke(p1: WebViewContainer) {
        val holder = p1.configHolder
        // The as? cast gives null when the service is missing or is of another type.
        val manager = holder.activity.getSystemService("print") as? PrintManager
        val log = Logger.instance
        if (null == manager) {
            log.log(4, "Didn't find a valid print service in current activity. Abort printing...")
        } else {
            val currentUrl = holder.url
            if (null == currentUrl) {
                log.log(4, "The URL of page is null. Abort printing...")
            } else {
                val printAdapter = holder.createPrintDocumentAdapter(currentUrl)
                manager.print("UniWebView Printing", printAdapter, PrintAttributes.Builder().build())
            }
        }
    }
}
