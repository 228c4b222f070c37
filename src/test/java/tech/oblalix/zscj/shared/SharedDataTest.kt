/*
 * Checks how SharedData keeps the user profile in the private preferences file "zscj" and how
 * GsonRequest handles a body that is not JSON, under Robolectric with app state reset before each
 * test. The profile tests write the stored JSON straight into preferences and read it back through
 * SharedData.getUserProfile. The parse test calls parseNetworkResponse by reflection.
 */
package tech.oblalix.zscj.shared

import android.content.Context
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tech.oblalix.zscj.resetAppState
import tech.oblalix.zscj.shared.model.AppConfig

@RunWith(RobolectricTestRunner::class)
class SharedDataTest {
    private val app = RuntimeEnvironment.getApplication()
    private val preferences = app.getSharedPreferences("zscj", Context.MODE_PRIVATE)

    @Before
    fun setUp() = resetAppState()

    /**
     * Writes the profile JSON without going through SharedData. commit() writes synchronously, so
     * the value is stored before the read. The tests treat expiredIn as an absolute time in
     * milliseconds, compared with the current time.
     */
    private fun savedBeforeRestart(expiredIn: Long) = preferences.edit().putString("user-profile",
        """{"nickName":"n","headImageUrl":"h","key":"k","expiredIn":$expiredIn}""").commit()

    @Test
    fun savedProfileIsReadBackFromPreferences() {
        // One minute ahead, so the profile is still valid when it is read.
        savedBeforeRestart(System.currentTimeMillis() + 60000)
        assertEquals("k", SharedData.getUserProfile(app)!!.key)
    }

    @Test
    fun expiredProfileIsRemoved() {
        // One millisecond in the past means it has already expired, so the read must give null and
        // also delete the stored entry.
        savedBeforeRestart(System.currentTimeMillis() - 1)
        assertNull(SharedData.getUserProfile(app))
        assertFalse(preferences.contains("user-profile"))
    }

    @Test
    fun bodyThatIsNotJsonIsAParseError() {
        val request = GsonRequest(Request.Method.GET, "http://localhost:9090/config/", AppConfig::class.java,
            Response.Listener {}, Response.ErrorListener {})
        val method = GsonRequest::class.java.getDeclaredMethod("parseNetworkResponse", NetworkResponse::class.java)
        // An HTML body must come back as a failed Response that carries a ParseError, not as an
        // exception out of invoke.
        val response = method.invoke(request, NetworkResponse("<html>busy</html>".toByteArray())) as Response<*>
        assertFalse(response.isSuccess)
        assertTrue(response.error is ParseError)
    }
}
