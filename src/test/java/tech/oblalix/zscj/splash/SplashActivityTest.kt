package tech.oblalix.zscj.splash

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.oblalix.zscj.answerPermission
import tech.oblalix.zscj.idleUntil
import tech.oblalix.zscj.main.MainActivity
import tech.oblalix.zscj.resetAppState
import tech.oblalix.zscj.shared.SharedData
import tech.oblalix.zscj.zscj

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Before
    fun setUp() = resetAppState()

    private fun launch(): SplashActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    @Test
    fun launcherAsksForStoragePermission() {
        assertTrue(RuntimeEnvironment.getApplication() is zscj)
        val splash = launch()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            shadowOf(splash).lastRequestedPermission.requestedPermissions.single())
    }

    @Test
    fun grantedPermissionLoadsConfigAndOpensMain() {
        val splash = launch()
        answerPermission(splash, true)
        idleUntil { splash.isFinishing }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertNotNull(SharedData.appCfg)
    }
}
