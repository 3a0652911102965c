package start

import android.app.Activity
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import com.elmeren.standin.SupportBackendStandIn
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowServiceManager
import stubs.server.StandInServer
import stubs.signin.GoogleAccountProvider
import stubs.signin.GoogleAccountService
import java.io.File
import java.lang.reflect.Executable
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.security.MessageDigest
import java.time.Duration

/**
 * Plays the Unity game's part, and no more: starts the game's activity as UnityPlayer.currentActivity, gets the
 * bridge, listens to it (printing every callback), supplies the configuration, answers a bind the way a game does,
 * and runs script lines that call the bridge, the SDK object and side packages by name, as Unity's C# does.
 * As there is no screen, the script also plays the player: tap, type, back, wait; `server` lines make the stand-in
 * servers act as other players.
 */
class Host(private val print: (String) -> Unit = ::println) {
    val heard = mutableListOf<String>()
    private val config = linkedMapOf<String, String>()
    private val answers = mutableMapOf<String, List<String>>()
    private val named = mutableMapOf<String, Any?>()
    /** An activity started for a result, with what started it and the request; and a request another app would answer. */
    private val callers = mutableMapOf<Activity, Pair<Activity, Intent>>()
    private var asked: Pair<Activity, Intent>? = null
    private var allowed: Any? = null
    /** The lines the bridge wrote to the device log (`<tag>: <message>`), as printed, and how many device log lines were read. */
    private val logged = mutableListOf<String>()
    private var logRead = 0
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private var step = 0

    /** The game's servers: a stand-in on this machine, which the one host setting points the SDK at. */
    val server = servers.also {
        // A push reaches the game, which hands its token to the SDK on the main thread.
        it.pushed = { token -> android.os.Handler(Looper.getMainLooper()).post {
            print("  push handleNotification(${token.take(20)}...)")
            invoke(sdk.javaClass, sdk, "handleNotification", listOf(token))
        } }
    }
    /** The support SDK's backend: a stand-in, whose address (`support domain`) a script gives the SDK's domain settings. */
    val support = supportServer
    val game: Activity = launch(Class.forName(GAME_ACTIVITY).asSubclass(Activity::class.java), null)
    val bridgeClass: Class<*> by lazy { findBridge() }
    val bridge: Any by lazy { startBridge() }
    val sdk: Any by lazy { Class.forName("com.sellerex.id." + bridgeClass.simpleName).getField("INSTANCE").get(null) }

    init {
        Class.forName("com.unity3d.player.UnityPlayer").getField("currentActivity").set(null, game)
        // The phone has a camera.
        shadowOf(game.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        // The device: online over Wi-Fi, memory to spare, no credential provider.
        val connectivity = game.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        shadowOf(game.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = 2L shl 30; threshold = 256L shl 20 })
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
    }

    /** Runs each line; a line that cannot run is reported with its reason and the run goes on. */
    fun run(lines: List<String>) {
        for (line in lines.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            print("> $line")
            try {
                result(runLine(line))
            } catch (e: Throwable) {
                val cause = if (e is java.lang.reflect.InvocationTargetException) e.targetException else e
                print("  cannot run: $cause")
            }
            settle()
            show()
        }
    }

    /** Runs one line; `<name> = <line>` keeps the line's value, which `$<name>` stands for in later lines. */
    private fun runLine(line: String): Any? {
        Regex("(\\w+) = (.+)").matchEntire(line)?.let { m -> return runLine(m.groupValues[2]).also { named[m.groupValues[1]] = it } }
        val words = split(line).map { w -> if (w.startsWith("$") && w.drop(1) in named) named[w.drop(1)] else w.replace(Regex("\\$(\\w+)")) { named[it.groupValues[1]]?.toString() ?: it.value } }
        val args = words.drop(1)
        return when (words[0]) {
            "config" -> config.set(args[0] as String, args.drop(1).joinToString(" "))
            "answer" -> answers.set(args[0] as String, args.drop(1).map { it.toString() })
            "bridge" -> invoke(bridgeClass, bridge, args[0] as String, args.drop(1))
            "sdk" -> invoke(sdk.javaClass, sdk, args[0] as String, args.drop(1))
            "server" -> invoke(server.javaClass, server, args[0] as String, args.drop(1))
            "remote" -> server.confOverrides.put(args[0] as String, org.json.JSONTokener(args[1].toString()).nextValue()).let { null }
            "support" -> invoke(support.javaClass, support, args[0] as String, args.drop(1))
            "new" -> pick(Class.forName(args[0] as String).constructors.toList(), args.drop(1))?.let { (c, values) -> c.newInstance(*values) }
                ?: throw NoSuchMethodException("${args[0]} constructor with ${args.size - 1} arguments")
            "call" -> if (args[0] is String) invoke(Class.forName(args[0] as String), null, args[1] as String, args.drop(2))
                else invoke(args[0]!!.javaClass, args[0], args[1] as String, args.drop(2))
            "open" -> open(args[0] as String, args.drop(1).map { it.toString() })
            "notification" -> notification()
            "tap" -> tap(args.joinToString(" "))
            "type" -> editText(find(args[0] as String)).setText(args.drop(1).joinToString(" "))
            "pin" -> editText(find(args[0] as String)).setText(server.lastPin(args[1] as String) ?: throw NoSuchElementException("no PIN sent to ${args[1]}"))
            // Another app and the camera: a gallery hands back the picture asked for, the camera a code it read.
            "pick" -> (asked ?: throw IllegalStateException("no picture asked for")).let { (a, i) -> asked = null
                shadowOf(a).receiveResult(i, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(args[0] as String)))) }
            "scan" -> shown().filterIsInstance<BarcodeView>().first().let { v -> (BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }
                .get(v) as BarcodeCallback).barcodeResult(BarcodeResult(Result(args[0] as String, null, null, BarcodeFormat.QR_CODE), null)) }
            // The device's back key goes to the top window, so an open dialog closes first; with none, to the top activity.
            "back" -> topWindow()?.takeIf { it !== topActivity()?.window?.decorView }
                ?.let { w -> listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { w.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) } }
                ?: topActivity()?.onBackPressed()
            "wait" -> pass(args[0].toString().toLong())
            // The newest printed log line the pattern matches: its first group, else the match.
            "log" -> Regex(args.joinToString(" ")).let { p -> logged.asReversed().firstNotNullOfOrNull { p.find(it) } }?.let { it.groups[1]?.value ?: it.value }
                ?: throw NoSuchElementException("no log line matches ${args.joinToString(" ")}")
            "othergame" -> otherGame(args[0] as String)
            "google" -> google(args[0] as String, args[1] as String)
            else -> throw IllegalArgumentException("unknown command ${words[0]}")
        }
    }

    private fun result(value: Any?) {
        if (value != Unit && value != null) print("  = ${describe(value)}")
    }

    private fun findBridge(): Class<*> {
        val dir = File(javaClass.classLoader!!.getResource("com/sellerex/id/unity")!!.toURI())
        return dir.list()!!.filter { it.endsWith(".class") && !it.contains('$') }
            .map { Class.forName("com.sellerex.id.unity." + it.removeSuffix(".class")) }
            .first { c -> c.methods.any { it.name == "getInstance" && it.parameterCount == 0 } }
    }

    private fun startBridge(): Any {
        val bridge = bridgeClass.getMethod("getInstance").invoke(null)!!
        val listenerType = bridgeClass.methods.first { it.name == "setListener" }.parameterTypes[0]
        val listener = proxy(listenerType, "listener") { m, a -> hear(bridge, m, a) }
        bridgeClass.getMethod("setListener", listenerType).invoke(bridge, listener)
        return bridge
    }

    /** An object of interface [t] as C# makes one (AndroidJavaProxy): each call is printed as `<name> <call>`, kept in [heard] and answered by [answer]. */
    private fun proxy(t: Class<*>, name: String, answer: (Method, Array<Any?>) -> Any?): Any = Proxy.newProxyInstance(t.classLoader, arrayOf(t)) { proxy, m, a ->
        when (m.name) {
            "toString" -> name
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === a?.get(0)
            // The log lines written before the call print first, so both print in the order they came.
            else -> "${m.name}(${a.orEmpty().joinToString(", ") { describe(it) }})".let { readLog(); heard += it; print("  $name $it"); answer(m, a ?: emptyArray()) }
        }
    }

    private fun hear(bridge: Any, m: Method, a: Array<Any?>): Any? {
        return when {
            m.name == "getConfig" -> configuration(m.returnType)
            m.name in answers -> answers[m.name]!!.let { if (m.returnType.isArray) array(m.returnType, it) else convert(it[0], m.returnType) }
            m.name == "bindAccount" -> {
                // A game binds the account on its server, then tells the SDK with the tokens it was given.
                server.bind(a[0].toString(), setting("_gameAccountToken") ?: "")
                invoke(bridgeClass, bridge, "accountBound", a.map { it.toString() })
                null
            }
            m.returnType == Boolean::class.javaPrimitiveType -> false
            m.returnType == Int::class.javaPrimitiveType -> 0
            m.returnType.isArray -> array(m.returnType, emptyList())
            else -> null
        }
    }

    private fun setting(name: String) = config[name] ?: DEFAULTS[name]

    /** The game's configuration: each value from a `config <name> <value>` line, else a plain default. */
    private fun configuration(type: Class<*>): Any {
        val ctor = type.constructors.maxByOrNull { it.parameterCount }!!
        // A data class names its constructor's parameters, in order, in its toString.
        val blank = ctor.newInstance(*ctor.parameterTypes.map { convert(if (it == String::class.java) "" else "0", it) }.toTypedArray())
        val names = Regex("(\\w+)=").findAll(blank.toString()).map { it.groupValues[1] }.toList()
        return ctor.newInstance(*ctor.parameterTypes.mapIndexed { i, t ->
            convert(setting(names[i]) ?: if (t == String::class.java) "" else if (t.isPrimitive) "0" else "null", t)
        }.toTypedArray())
    }

    private fun invoke(type: Class<*>, target: Any?, name: String, args: List<Any?>): Any? {
        val (m, values) = pick(type.methods.filter { it.name == name }, args) ?: throw NoSuchMethodException("$name with ${args.size} arguments")
        return m.invoke(target, *values)
    }

    /** Of [all], the one taking as many parameters as [args], else one more with a Context first; with the arguments converted. */
    private fun <T : Executable> pick(all: List<T>, args: List<Any?>): Pair<T, Array<Any?>>? {
        val m = all.firstOrNull { it.parameterCount == args.size }
            ?: all.firstOrNull { it.parameterCount == args.size + 1 && isContext(it.parameterTypes[0]) } ?: return null
        val values = if (m.parameterCount > args.size) listOf<Any?>(topActivity() ?: game) + convertAll(args, m.parameterTypes.drop(1))
        else convertAll(args, m.parameterTypes.toList())
        return m to values.toTypedArray()
    }

    private fun isContext(t: Class<*>) = Context::class.java.isAssignableFrom(t)

    private fun convertAll(args: List<Any?>, types: List<Class<*>>) = args.mapIndexed { i, s -> convert(s, types[i]) }

    /** A word converted to the parameter's type; an object named earlier is passed as it is; a word for an interface is a callback object. */
    private fun convert(v: Any?, t: Class<*>): Any? = when {
        v !is String -> if (t == String::class.java) v?.toString() else v
        isContext(t) -> topActivity() ?: game
        v == "null" && !t.isPrimitive -> null
        t == Int::class.javaPrimitiveType || t == Int::class.javaObjectType -> v.toInt()
        t == Long::class.javaPrimitiveType || t == Long::class.javaObjectType -> v.toLong()
        t == Boolean::class.javaPrimitiveType || t == Boolean::class.javaObjectType -> v == "true"
        t == Float::class.javaPrimitiveType || t == Float::class.javaObjectType -> v.toFloat()
        t == Double::class.javaPrimitiveType || t == Double::class.javaObjectType -> v.toDouble()
        t.isAssignableFrom(String::class.java) -> v
        t.isInterface -> proxy(t, t.simpleName) { _, _ -> null }
        // An object of the game's own, such as an in-game friend: its constructor's first parameters in order, the rest left empty.
        else -> t.constructors.filter { it.parameterCount >= split(v).size }.minByOrNull { it.parameterCount }!!.let { c ->
            c.newInstance(*c.parameterTypes.mapIndexed { i, p -> convert(split(v).getOrElse(i) { if (p.isPrimitive) "0" else "null" }, p) }.toTypedArray())
        }
    }

    /** The values converted to the elements of an array of type [t]. */
    private fun array(t: Class<*>, values: List<Any?>): Any =
        java.lang.reflect.Array.newInstance(t.componentType, values.size).also { a -> values.forEachIndexed { i, v -> java.lang.reflect.Array.set(a, i, convert(v, t.componentType)) } }

    private fun describe(v: Any?): String = when {
        v is Array<*> -> v.joinToString(", ", "[", "]") { describe(it) }
        v is ByteArray -> "${v.size} bytes"
        // An object holding bytes, such as an avatar image: its fields, the bytes by their size.
        v != null && !v.javaClass.name.startsWith("java.") && fields(v).any { it.type == ByteArray::class.java } ->
            fields(v).joinToString(", ", v.javaClass.simpleName + "(", ")") { f -> "${f.name}=${describe(f.apply { isAccessible = true }.get(v))}" }
        else -> v.toString()
    }

    private fun fields(v: Any) = v.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }

    /** Runs what is due on the main thread and starts the activities that were asked for. */
    fun settle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return@repeat
            val caller = topActivity()?.takeIf { shadowOf(it).peekNextStartedActivityForResult()?.intent?.filterEquals(intent) == true }
            caller?.let { shadowOf(it).nextStartedActivityForResult }
            // With a Google account on the phone, its Google account service answers a Google sign-in request.
            caller?.let { c -> GoogleAccountService.answer(c, intent)?.let { return@repeat shadowOf(c).receiveResult(intent, Activity.RESULT_OK, it) } }
            // A link, share sheet or picture request names no activity of the app: another app would take it.
            val name = intent.component?.className ?: return@repeat print("  opens ${intent.dataString ?: intent.action}").also { caller?.let { asked = it to intent } }
            val cls = Class.forName(name).asSubclass(Activity::class.java)
            // The game's activity is singleTask: the running one gets the intent.
            if (name == GAME_ACTIVITY) controllers.first { it.get() === game }.newIntent(intent)
            else launch(cls, intent).also { if (caller != null) callers[it] = caller to intent }
        }
        // A finished activity hands its result back to the one that started it for a result.
        controllers.filter { it.get().isFinishing }.forEach { c ->
            c.pause().stop().destroy()
            controllers.remove(c)
            callers.remove(c.get())?.let { (a, i) -> shadowOf(a).receiveResult(i, shadowOf(c.get()).resultCode, shadowOf(c.get()).resultIntent) }
        }
        answerPermissions()
        shadowOf(Looper.getMainLooper()).idle()
        readLog()
    }

    /** Prints the lines the bridge wrote to the device log (its tags: "App" and its class name) since the last read. */
    @Synchronized private fun readLog() {
        val logs = ShadowLog.getLogs()
        logs.drop(logRead).filter { it.tag == "App" || it.tag == bridgeClass.simpleName }.forEach { "${it.tag}: ${it.msg}".let { l -> logged += l; print("  log $l") } }
        logRead = logs.size
    }

    /** The player allows what the top activity asks permission for. */
    private fun answerPermissions() {
        val a = topActivity() ?: return
        val request = shadowOf(a).lastRequestedPermission?.takeIf { it !== allowed } ?: return
        allowed = request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        print("  allows ${request.requestedPermissions.joinToString()}")
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
    }

    private fun <T : Activity> launch(cls: Class<T>, intent: android.content.Intent?): T {
        val c = Robolectric.buildActivity(cls, intent).setup()
        controllers += c
        return c.get()
    }

    /** Starts activity [name] with [extras] (`<key>=<value>`), as the game or a tapped notification does. */
    private fun open(name: String, extras: List<String>) =
        (topActivity() ?: game).startActivity(Intent(game, Class.forName(name)).apply { extras.forEach { putExtra(it.substringBefore('='), it.substringAfter('=')) } })

    /**
     * Another game of the same maker is on the phone, signed in with [email]: installed and signed, on the list of games to share with
     * as an earlier (signed) asset manifest left it, and answering the SDK's shared-data request with the account and a token the
     * stand-in signed in there.
     */
    private fun otherGame(email: String) {
        val app = RuntimeEnvironment.getApplication()
        val signature = Signature(byteArrayOf(1, 2, 3))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.sellerex.othergame"
            signingInfo = Shadow.newInstanceOf(SigningInfo::class.java).also { shadowOf(it).setSignatures(arrayOf(signature)) }
        })
        app.getSharedPreferences("SharedDataWhitelist", Context.MODE_PRIVATE).edit().putString("Whitelist", JSONObject().put("com.sellerex.othergame",
            MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()).joinToString(":") { "%02X".format(it) }).toString()).commit()
        val account = JSONObject().put("scid", JSONObject(server.profile(email)).getString("scid")).put("email", email).put("rememberMe", true)
            .put("scidToken", server.signInElsewhere(email, "othergame"))
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                intent.getParcelableExtra("sender", PendingIntent::class.java)!!
                    .send(context, 0, Intent().putExtra("result", JSONArray().put(account).toString()))
            }
        }, IntentFilter("com.sellerex.id.GetSharedData").apply { priority = 1000 }, Context.RECEIVER_EXPORTED)
    }

    /**
     * A Google account is on the phone, with [id] and [email]: the phone's Google account service (a stand-in) holds it, and the app's
     * package information names its credential provider, as a provider library's manifest entry does.
     */
    private fun google(id: String, email: String) {
        val app = RuntimeEnvironment.getApplication()
        GoogleAccountService.addAccount(app, id, email)
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = app.packageName
            name = GoogleAccountProvider::class.java.name
            metaData = Bundle().apply { putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", name) }
        })
    }

    /** The player taps the newest notification the device shows; its title and text are the line's value. */
    private fun notification(): String {
        val n = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications.last()
        n.contentIntent.send()
        return "${n.extras.getCharSequence(Notification.EXTRA_TITLE)} | ${n.extras.getCharSequence(Notification.EXTRA_TEXT)}"
    }

    fun pass(ms: Long) {
        var left = ms
        while (left > 0) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            settle()
            left -= 50
        }
        // A pager moves to its page as the window draws.
        topWindow()?.takeIf { it.width > 0 }?.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
    }

    fun topActivity(): Activity? = controllers.lastOrNull { !it.get().isFinishing }?.get()

    fun topWindow(): View? = WindowManagerGlobal.getInstance().windowViews.lastOrNull { it.isShown }

    /** The texts a player would see in the top window. */
    fun texts(root: View? = topWindow()): List<String> = shown(root).filterIsInstance<TextView>()
        .map { v -> v.text?.toString().orEmpty().ifEmpty { if (v is EditText) "[${v.hint ?: ""}]" else "" } }.filter { it.isNotEmpty() }

    /** The shown views of the window, in drawing order. */
    private fun shown(root: View? = topWindow()): List<View> {
        val out = mutableListOf<View>()
        fun walk(v: View) {
            if (!v.isShown) return
            out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        root?.let(::walk)
        return out
    }

    private fun show() {
        val root = topWindow() ?: return print("  (no window)")
        print("  shows: " + texts(root).joinToString(" | "))
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/start/${++step}.png").apply { parentFile!!.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            print("  saved ${file.path}")
        }
    }

    /** The shown view with that id name or text; of several, one that lies on screen, else on the screen's width (a pager keeps its neighbours). */
    fun find(key: String): View {
        val root = topWindow() ?: throw IllegalStateException("no window")
        val id = root.resources.getIdentifier(key, "id", root.context.packageName)
        val found = shown(root).filter { v -> (id != 0 && v.id == id) || (v is TextView && v.text.toString().equals(key, ignoreCase = true)) }
        val at = IntArray(2)
        return found.firstOrNull { it.getGlobalVisibleRect(android.graphics.Rect()) }
            ?: found.firstOrNull { it.getLocationInWindow(at); at[0] in 0 until root.width } ?: found.firstOrNull()
            ?: throw NoSuchElementException("no view shown with id or text \"$key\"")
    }

    /** The player logs in through the SDK's login flow from its intro page: e-mail, the PIN the stand-in mailed (or [pin]), confirm. */
    fun logIn(email: String, pin: ((String) -> String)? = null) {
        run(listOf("tap okButton", "wait 1000", "type emailEditText $email", "tap okButton", "wait 1000"))
        run(listOf(pin?.let { "type pinEditText ${it(email)}" } ?: "pin pinEditText $email", "tap okButton", "wait 1500"))
    }

    private fun editText(v: View): EditText = v as? EditText
        ?: (0 until (v as ViewGroup).childCount).firstNotNullOf { runCatching { editText(v.getChildAt(it)) }.getOrNull() }

    /** Touches the view as a finger does, down and up at its middle; the words of a link inside a text click that link. */
    private fun tap(key: String) {
        for (t in shown().filterIsInstance<TextView>()) {
            val text = t.text as? Spanned ?: continue
            text.getSpans(0, text.length, ClickableSpan::class.java)
                .firstOrNull { text.substring(text.getSpanStart(it), text.getSpanEnd(it)).trim().equals(key, ignoreCase = true) }?.let { return it.onClick(t) }
        }
        val v = find(key)
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        fun touch(action: Int, to: View) = IntArray(2).also { to.getLocationInWindow(it) }
            .let { to.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] - it[0] + v.width / 2f, at[1] - it[1] + v.height / 2f, 0)) }
        // As Android passes a touch on: to the view, else to the first view around it that takes it.
        generateSequence(v) { it.parent as? View }.firstOrNull { touch(MotionEvent.ACTION_DOWN, it) }?.let { touch(MotionEvent.ACTION_UP, it) }
    }

    companion object {
        /** One per process: the SDK reads the host setting once, when it is first set up. */
        val servers: StandInServer by lazy {
            StandInServer().start().also {
                it.installTrust(supportServer.certificate)
                System.setProperty("com.sellerex.id.host", it.baseUrl)
            }
        }
        val supportServer: SupportBackendStandIn by lazy { SupportBackendStandIn() }
        const val GAME_ACTIVITY = "com.brilaria.notifications.NotificationUnityActivity"

        /** The configuration's plain values where the script sets none. */
        private val DEFAULTS = mapOf("_gameAccountToken" to servers.gameAccountToken("player-1", "game"), "gameAccountNickname" to "Player", "gameSeasonName" to "Season",
            "language" to "en", "game" to "game", "environment" to "prod", "productionScidEnabled" to "true", "useWebSocket" to "true")

        fun split(line: String): List<String> =
            Regex("\"([^\"]*)\"|(\\S+)").findAll(line).map { it.groups[1]?.value ?: it.value }.toList()
    }
}
