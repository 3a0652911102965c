/*
 * Forwards the four stored values to container.configure, passing true first for kinds 0 and 1 and
 * false for every higher kind. Kinds 0 and 2 return configure's result, while kind 1 and kinds
 * above 2 return Unit.
 */
package com.dralanix.uniwebview

internal class RequestAction(
    private val value1: Boolean,
    private val value2: Int,
    private val value3: Float,
    private val value4: String?,
    private val kind: Int
) : (WebViewContainer) -> Any? {
    override fun invoke(container: WebViewContainer): Any? {
        return when (kind) {
            0 -> container.configure(true, value1, value2, value3, value4)
            1 -> {
                container.configure(true, value1, value2, value3, value4)
                Unit
            }
            2 -> container.configure(false, value1, value2, value3, value4)
            else -> {
                container.configure(false, value1, value2, value3, value4)
                Unit
            }
        }
    }
}
