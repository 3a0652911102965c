/*
 * Describes running processes of the app's uid as ProcessEntry objects and finds the entry for the
 * calling process, building one by hand when the system list lacks it. The same class also offers
 * level-gated logging under the "FirebaseCrashlytics" tag, and a SessionFiles implementation whose
 * every getter returns null. The two companion instances behave the same way.
 */
package app.crashlytics

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.util.Log
import model.ExitInfo
import model.ProcessEntry
import model.ProcessEntryBuilder
import model.ProcessEntryValue
import java.io.File

class ProcessInfoCollector : SessionFiles {

    /**
     * Levels 4 and above always pass, so logWarning at 5 always writes. Debug (3) and verbose (2)
     * only write when the tag is enabled at that level.
     */
    fun isLoggable(level: Int): Boolean {
        return 4 <= level || Log.isLoggable("FirebaseCrashlytics", level)
    }

    fun logDebug(message: String?) {
        if (isLoggable(3)) {
            Log.d("FirebaseCrashlytics", message, null)
        }
    }

    /**
     * Matches by pid against the same-uid list. The `!!` throws when that list is null, which
     * happens when any process in it reported no name.
     */
    fun getCurrentProcess(context: Context): ProcessEntry {
        val pid = Process.myPid()
        val sameUid = getSameUidProcesses(context)!!
        val myProcess = sameUid.firstOrNull { (it as ProcessEntryValue).pid == pid }
        if (myProcess != null) {
            return myProcess
        }
        // Name fallback: API above 33 asks Process, API 28 to 33 asks Application (null becomes
        // ""), and anything older gets "".
        val processName = when {
            Build.VERSION.SDK_INT > 33 -> Process.myProcessName()
            Build.VERSION.SDK_INT >= 28 -> Application.getProcessName() ?: ""
            else -> ""
        }
        val builder = ProcessEntryBuilder()
        builder.processName = processName
        builder.pid = pid
        // Each builder field is paired with a bit in setFlags: 1 for pid, 2 for importance, 4 for
        // isDefaultProcess. The fallback sets all three, with importance 0 and not the default
        // process.
        val flags = (builder.setFlags.toInt() or 1).toByte()
        builder.importance = 0
        builder.isDefaultProcess = false
        builder.setFlags = (flags.toInt() or 2 or 4).toByte()
        return builder.build()
    }

    fun logVerbose(message: String?) {
        if (isLoggable(2)) {
            Log.v("FirebaseCrashlytics", message, null)
        }
    }

    fun logWarning(message: String?, throwable: Exception?) {
        if (isLoggable(5)) {
            Log.w("FirebaseCrashlytics", message, throwable)
        }
    }

    /**
     * Each SessionFiles getter returns null; no session files are supplied.
     */
    override fun getAppFile(): File? {
        return null
    }

    override fun getApplicationExitInto(): ExitInfo? {
        return null
    }

    override fun getDeviceFile(): File? {
        return null
    }

    override fun getMetadataFile(): File? {
        return null
    }

    override fun getMinidumpFile(): File? {
        return null
    }

    override fun getOsFile(): File? {
        return null
    }

    override fun getSessionFile(): File? {
        return null
    }

    companion object {
        @JvmField
        val LOGGER = ProcessInfoCollector()

        @JvmField
        val EMPTY_FILES = ProcessInfoCollector()

        @JvmStatic
        fun getSameUidProcesses(context: Context): ArrayList<ProcessEntry>? {
            val uid = context.applicationInfo.uid
            val defaultProcessName = context.applicationInfo.processName

            // A missing ActivityManager or process list yields an empty result, not null.
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val processes: List<ActivityManager.RunningAppProcessInfo?> = am?.runningAppProcesses ?: emptyList()

            val processList = ArrayList<ActivityManager.RunningAppProcessInfo>()
            for (p in processes.filterNotNull()) {
                if (p.uid == uid) processList.add(p)
            }

            val result = ArrayList<ProcessEntry>(processList.size)
            for (p in processList) {
                val name = p.processName
                // One nameless process makes the whole call return null after b_2.p is called.
                if (name == null) {
                    com.facebook.login.widget.b_2.p("Null processName")
                    return null
                }
                val builder = ProcessEntryBuilder()
                builder.processName = name
                builder.pid = p.pid
                val flags = (builder.setFlags.toInt() or 1).toByte()
                builder.importance = p.importance
                builder.setFlags = (flags.toInt() or 2).toByte()
                // A process counts as default only when its name equals the application's own
                // processName.
                builder.isDefaultProcess = name == defaultProcessName
                builder.setFlags = (builder.setFlags.toInt() or 4).toByte()
                result.add(builder.build())
            }
            return result
        }
    }
}
