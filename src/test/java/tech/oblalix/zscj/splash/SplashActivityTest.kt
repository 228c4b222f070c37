/*
 * Drives SplashActivity from the launcher Intent under Robolectric. The splash asks for the
 * storage permission and checks the version; a version code of 2 makes it offer an update. It then
 * loads the AppConfig, reconciles the stored user profile with the user the server returns, and
 * opens MainActivity. Each test resets app state first and answers the permission through the
 * shared helper.
 */
package tech.oblalix.zscj.splash

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.support.v7.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tech.oblalix.zscj.Backend
import tech.oblalix.zscj.R
import tech.oblalix.zscj.answerPermission
import tech.oblalix.zscj.idleUntil
import tech.oblalix.zscj.main.MainActivity
import tech.oblalix.zscj.resetAppState
import tech.oblalix.zscj.shared.SharedData
import tech.oblalix.zscj.shared.model.UserProfile
import tech.oblalix.zscj.shared.services.UpdateService
import tech.oblalix.zscj.zscj

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetAppState()

    private fun launch(): SplashActivity {
        // Fails with a null error if the manifest declares no launcher activity for the package.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() runs create, start, postCreate, resume and visible, so the permission request
        // made on start-up is already pending when this returns.
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    private fun assertMainOpened(splash: SplashActivity) {
        // The config arrives asynchronously; finishing shows that the splash has moved on.
        idleUntil { splash.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // Proves that the config was parsed and stored, using the first item label of the stub
        // server's config data.
        assertEquals("办事指南", SharedData.appCfg!!.gov_items[0].label)
    }

    private lateinit var splash: SplashActivity

    private fun updateDialog(): AlertDialog {
        // Changes the installed versionCode before launch so that it differs from what the backend
        // reports, which makes the splash show its update dialog.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 2
        splash = launch()
        answerPermission(splash, true)
        // The dialog appears only after the permission answer and the version request, so the test
        // waits for it.
        idleUntil { ShadowDialog.getLatestDialog() != null }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun launcherAsksForStoragePermission() {
        assertTrue(app is zscj)
        val splash = launch()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            shadowOf(splash).lastRequestedPermission.requestedPermissions.single())
    }

    @Test
    fun refusedPermissionShowsToastAndCloses() {
        val splash = launch()
        answerPermission(splash, false)
        // A refusal finishes the splash straight away, so no idling is needed before the check.
        assertTrue(splash.isFinishing)
        assertEquals("获取权限失败，程序无法继续", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sameVersionLoadsConfigAndSavesServerUser() {
        // The key must survive the config round trip unchanged. The expiry check further down
        // requires more than 7100 seconds ahead, far beyond the one minute saved here, so the
        // expiry must come from the server's reply.
        val key = Backend.issueKey("splash")
        SharedData.saveUserProfile(app, UserProfile("n", "h", key, System.currentTimeMillis() + 60000))
        val splash = launch()
        answerPermission(splash, true)
        assertMainOpened(splash)
        val saved = SharedData.getUserProfile(app)!!
        assertEquals(key, saved.key)
        assertTrue(saved.expiredIn > System.currentTimeMillis() + 7100 * 1000L)
        // No update dialog appears while the version code is left as installed.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun unknownUserIsDeletedWhenServerSendsNone() {
        // No login issued this key, so the server's config carries a null user, and the splash
        // must delete the stored profile.
        SharedData.saveUserProfile(app, UserProfile("n", "h", "unknown", System.currentTimeMillis() + 60000))
        val splash = launch()
        answerPermission(splash, true)
        assertMainOpened(splash)
        assertNull(SharedData.getUserProfile(app))
    }

    @Test
    fun updateAcceptedStartsDownloadAndLoadsConfig() {
        val dialog = updateDialog()
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick()
        // The toast confirms that the positive button was handled before the service start is
        // checked.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.update_tip), ShadowToast.getTextOfLatestToast())
        // Accepting starts UpdateService, and the splash still goes on to MainActivity without
        // waiting for the download.
        assertEquals(UpdateService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertMainOpened(splash)
    }

    @Test
    fun updateCancelledLoadsConfig() {
        val dialog = updateDialog()
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick()
        // Cancelling must start no service at all.
        assertNull(shadowOf(app).nextStartedService)
        assertMainOpened(splash)
    }

    @Test
    fun networkErrorShowsToastAndSplashStays() {
        // With the backend unreachable, the splash must stay open and show the network error
        // instead of finishing.
        Backend.offline {
            val splash = launch()
            answerPermission(splash, true)
            idleUntil { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
            assertFalse(splash.isFinishing)
        }
    }
}
