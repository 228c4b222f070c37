/*
 * Runs the startup flow: it requests storage write permission, compares the server's version text
 * with this build's version code, offers an update if they differ, then loads the app
 * configuration and opens the main screen. Both dialog buttons lead to loadConfig, and the update
 * button also starts UpdateService. loadConfig saves the config and user profile in SharedData
 * before MainActivity starts and this activity finishes.
 */
package tech.oblalix.zscj.splash

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.tbruyelle.rxpermissions2.RxPermissions

import java.util.Date

import android.support.v7.app.AlertDialog

import tech.oblalix.zscj.R
import tech.oblalix.zscj.main.MainActivity
import tech.oblalix.zscj.shared.GsonRequest
import tech.oblalix.zscj.shared.SharedData
import tech.oblalix.zscj.shared.model.AppConfig
import tech.oblalix.zscj.shared.services.UpdateService
import tech.oblalix.zscj.shared.services.VolleyService

class SplashActivity : AppCompatActivity() {
    companion object {
        private const val TAG: String = "SA"
    }

    /**
     * Returns the installed version code as decimal text, or "1" if the package lookup fails.
     */
    fun getVersionCode(): String {
        var version = "1"
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            version = String.format("%d", packageInfo.versionCode)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        Log.d("getVersionCode", version)
        return version
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val rxPermissions = RxPermissions(this)
        rxPermissions
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { granted ->
                if (granted) {
                    checkNewVersion()
                } else {
                    Toast.makeText(this, "获取权限失败，程序无法继续", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
    }

    private fun checkNewVersion() {
        VolleyService.requestQueue.add(StringRequest(Request.Method.GET, resources.getString(R.string.version_url),
            Response.Listener<String> { version_str ->
                val myVersion = getVersionCode()
                // The comparison is on exact text, so a server reply of "12\n" against version
                // code 12 counts as different and shows the update dialog.
                if (version_str == myVersion) {
                    loadConfig()
                } else {
                    val ab = AlertDialog.Builder(this)
                    ab.setTitle(R.string.update_dialog_titile)
                    ab.setMessage(R.string.update_dialog_message)
                    ab.setPositiveButton(R.string.update_dialog_ok,
                        DialogInterface.OnClickListener { _, _ ->
                            Toast.makeText(this, R.string.update_tip, Toast.LENGTH_LONG).show()
                            startDownload()
                        })
                    ab.setNegativeButton(R.string.update_dialog_cancel,
                        DialogInterface.OnClickListener { _, _ ->
                            loadConfig()
                        })
                    val abDialog = ab.create()
                    // A tap outside the dialog doesn't close it, so the flow waits for a button.
                    abDialog.setCanceledOnTouchOutside(false)
                    abDialog.show()
                }
            },
            Response.ErrorListener { error ->
                Log.e(TAG, error.toString())
                // After this failure the activity stays on the splash screen and nothing retries.
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show()
            }))
    }

    /**
     * The config load is queued before UpdateService starts, so the app moves on to the main
     * screen while the service runs.
     */
    fun startDownload() {
        Log.d(TAG, "startDownload")
        loadConfig()
        startService(Intent( this, UpdateService::class.java ))
    }

    fun loadConfig() {
        var configUrl = resources.getString(R.string.config_url)
        val userProfile = SharedData.getUserProfile(this)
        if (userProfile != null) {
            // A saved profile's key is added as a query parameter, e.g. config_url?key=abc.
            configUrl = "$configUrl?key=${userProfile.key}"
        }
        VolleyService.requestQueue.add(GsonRequest<AppConfig>(
            Request.Method.GET,
            configUrl,
            AppConfig::class.java,
            Response.Listener<AppConfig>{ appConfig ->
                val intent = Intent(this, MainActivity::class.java)
                // The config is stored in SharedData before the main screen is launched.
                SharedData.appCfg = appConfig

                val serverUserProfile = appConfig.user
                // A config with no user clears any saved profile; otherwise, for example,
                // expiredIn 7200 is saved as the current time plus 7,200,000 ms.
                if (serverUserProfile != null) {
                    // expiredIn arrives in seconds; store it as an absolute time in milliseconds
                    SharedData.saveUserProfile(
                        this, serverUserProfile.copy(
                            expiredIn = serverUserProfile.expiredIn * 1000 + Date().time
                        )
                    )
                } else {
                    SharedData.deleteUserProfile(this)
                    Log.d(TAG, "remove userProfile")
                }

                // This is reached only after a successful config load; a failed load leaves the
                // splash screen open with a toast.
                startActivity(intent)
                finish()
            }, Response.ErrorListener {
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show()
            }))
    }
}
