/*
 * Holds a download's URL, its changeable file name, and an event flag.
 */
package com.dralanix.uniwebview

internal data class DownloadTask(val url: String, var fileName: String, val shouldSendEvent: Boolean)
