/*
 * Looks up a SendMessageLauncher by key and sets its enabled flag; a key with no launcher is
 * ignored.
 */
package com.dralanix.uniwebview

internal class SetPageFlagLambda(
    private val key: String,
    private val value: Boolean
) : Function0<Unit> {
    override fun invoke() {
        val launcher = LauncherRegistry.instance.launchers.get(key) as SendMessageLauncher?
        launcher?.enabled = value
    }
}
