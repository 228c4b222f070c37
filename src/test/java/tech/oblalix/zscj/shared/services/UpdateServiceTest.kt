/*
 * Runs UpdateService under Robolectric against the local test backend and checks the whole
 * download. The APK must land in the public Downloads folder under a numeric name, with the same
 * content as the served stub file. An install Intent must then be started for it through the app's
 * FileProvider, with read permission granted.
 */
package tech.oblalix.zscj.shared.services

import android.content.Intent
import android.os.Environment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import tech.oblalix.zscj.idleUntil
import tech.oblalix.zscj.resetAppState
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateServiceTest {
    @Before
    fun setUp() = resetAppState()

    @Test
    fun downloadsApkIntoDownloadsAndStartsInstaller() {
        val app = RuntimeEnvironment.getApplication()
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        downloads.mkdirs()
        // On a device the public folders lie in the external storage; Robolectric keeps them apart.
        ShadowEnvironment.setExternalStorageDirectory(downloads.parentFile!!.toPath())
        // startCommand(0, 1) delivers the Intent with flags 0 and start id 1, as the system would
        // after startService.
        Robolectric.buildService(UpdateService::class.java, Intent(app, UpdateService::class.java)).create().startCommand(0, 1)

        var install: Intent? = null
        // The install Intent appears only after the download completes, so the test idles until it
        // does. nextStartedActivity also consumes the Intent, which is why it is kept in install.
        idleUntil { install = shadowOf(app).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("tech.oblalix.zscj.fileprovider", install!!.data!!.authority)
        assertTrue(install!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // single() fails if the folder holds anything besides the one downloaded file.
        val apk = downloads.listFiles()!!.single()
        assertTrue(apk.name.matches(Regex("\\d+\\.apk")))
        assertEquals(File("stubs/server/data/static/app.apk").readText(), apk.readText())
        // The installer must be pointed at the very file that was written.
        assertEquals(apk.name, install!!.data!!.lastPathSegment)
    }
}
