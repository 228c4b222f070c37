package tech.oblalix.zscj

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import backend.BackendServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.oblalix.zscj.shared.SharedData
import com.google.gson.JsonParser
import java.net.BindException
import java.net.URL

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

/** Clears what the app keeps in memory between starts, as a new process would. */
fun resetAppState() {
    Backend.ensureStarted()
    SharedData.appCfg = null
    SharedData.deleteUserProfile(RuntimeEnvironment.getApplication())
}

/** Plays the user's answer to the last permission request of the activity. */
fun answerPermission(activity: Activity, grant: Boolean) {
    val request = shadowOf(activity).lastRequestedPermission
    val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    if (grant) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        IntArray(request.requestedPermissions.size) { result })
}
