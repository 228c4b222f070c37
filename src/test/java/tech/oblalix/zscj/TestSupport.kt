package tech.oblalix.zscj

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import backend.BackendServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.oblalix.zscj.shared.SharedData
import java.net.InetAddress
import java.net.Socket

/** Starts the backend stand-in once for the whole run, unless one already listens on 9090. */
object Backend {
    private val started by lazy {
        try {
            Socket(InetAddress.getLoopbackAddress(), 9090).close()
        } catch (e: Exception) {
            BackendServer().start()
        }
        true
    }

    fun ensureStarted() = check(started)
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
