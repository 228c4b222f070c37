package tech.oblalix.zscj

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Looper
import backend.BackendServer
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.oblalix.zscj.contrib.wechat.WechatSDK
import tech.oblalix.zscj.main.MainActivity
import tech.oblalix.zscj.shared.SharedData
import tech.oblalix.zscj.splash.SplashActivity
import java.lang.reflect.Proxy
import java.net.BindException
import java.net.ContentHandler
import java.net.URL
import java.net.URLConnection

/** The backend stand-in, started in this process once for the whole run, unless one runs already. */
object Backend {
    private var server: BackendServer? = null
    private var runningOutside = false

    fun ensureStarted() {
        if (server != null || runningOutside) return
        try {
            server = BackendServer().start()
        } catch (e: BindException) {
            runningOutside = true
        }
    }

    /** Runs the block with the server stopped, as when the network is down. */
    fun offline(block: () -> Unit) {
        server!!.stop()
        try {
            block()
        } finally {
            server = BackendServer().start()
        }
    }

    /** Logs in as the WeChat app would have the server do, returning the key it issued. */
    fun issueKey(code: String): String =
        JsonParser.parseString(URL("http://localhost:9090/login/wechat/$code/").readText()).asJsonObject["key"].asString
}

/** Runs the main looper until the condition holds; the network answers on other threads. */
fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

/**
 * Plays the WeChat app, which is absent: it counts as installed when com.tencent.mm is in the package
 * manager (the SDK's signature check can't be met here), and the requests sent to it are recorded.
 */
object Wechat {
    val sent = mutableListOf<BaseReq>()
    private var real: IWXAPI? = null

    fun play() {
        val api = real ?: WechatSDK.api
        real = api
        sent.clear()
        WechatSDK.api = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
            when (method.name) {
                "isWXAppInstalled" -> RuntimeEnvironment.getApplication().packageManager
                    .getInstalledPackages(0).any { it.packageName == "com.tencent.mm" }
                "sendReq" -> sent.add(args[0] as BaseReq)
                else -> method.invoke(api, *(args ?: emptyArray()))
            }
        } as IWXAPI
    }

    fun install() = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
}

/** Android's URLConnection.getContent hands an image back as its stream; the JVM's makes an AWT image source. */
private val androidContentHandlers by lazy {
    try {
        URLConnection.setContentHandlerFactory { type ->
            if (!type.startsWith("image/")) null
            else object : ContentHandler() {
                override fun getContent(connection: URLConnection): Any = connection.getInputStream()
            }
        }
    } catch (e: Error) {
        // set once for the whole JVM already
    }
}

/** Clears what the app keeps in memory between starts, as a new process would. */
fun resetAppState() {
    androidContentHandlers
    Backend.ensureStarted()
    Wechat.play()
    SharedData.appCfg = null
    SharedData.deleteUserProfile(RuntimeEnvironment.getApplication())
}

/** Starts the app from its launcher, lets it load the configuration and opens the main screen it asks for. */
fun startMainActivity(): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    val splash = Robolectric.buildActivity(SplashActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    answerPermission(splash, true)
    idleUntil { splash.isFinishing }
    return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
}

/** Plays the user's answer to the last permission request of the activity. */
fun answerPermission(activity: Activity, grant: Boolean) {
    val request = shadowOf(activity).lastRequestedPermission
    val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    if (grant) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        IntArray(request.requestedPermissions.size) { result })
}
