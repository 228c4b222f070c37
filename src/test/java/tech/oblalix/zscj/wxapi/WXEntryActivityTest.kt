/*
 * Feeds WXEntryActivity the Intent that the WeChat app returns after an authorization request and
 * checks the outcome. On success it logs in at the backend with the returned code, saves the
 * profile and shows it on MainActivity's third page. On a cancel it shows a toast, and on other
 * failures it finishes silently. On a network error it reports the error and saves nothing.
 */
package tech.oblalix.zscj.wxapi

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.tencent.mm.opensdk.channel.a.a as WechatChecksum
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import tech.oblalix.zscj.Backend
import tech.oblalix.zscj.R
import tech.oblalix.zscj.idleUntil
import tech.oblalix.zscj.resetAppState
import tech.oblalix.zscj.shared.SharedData
import tech.oblalix.zscj.startMainActivity

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetAppState()

    /** The intent that the WeChat app sends back after a login, built with the SDK's own classes. */
    private fun fromWechat(errCode: Int): WXEntryActivity {
        // The backend builds the key from the code "wxcode", which explains the prefix checked
        // later.
        val resp = SendAuth.Resp().apply { this.errCode = errCode; code = "wxcode" }
        val content = "weixin://sendresp"
        // The extras mirror WeChat's reply: token key, message content, SDK version and sending
        // package. The checksum over content, version and package is computed with the SDK's own
        // routine, so it matches what the SDK checks.
        val intent = Intent(app, WXEntryActivity::class.java)
            .putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 1)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WechatChecksum.a(content, 1, "com.tencent.mm"))
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
    }

    @Test
    fun grantedLoginSavesAndShowsProfileAndFinishes() {
        // MainActivity must already be running so that the saved profile can be shown on its page.
        val main = startMainActivity()
        val entry = fromWechat(BaseResp.ErrCode.ERR_OK)
        idleUntil { entry.isFinishing }
        val profile = SharedData.getUserProfile(app)!!
        // The backend's key is the WeChat code, a hyphen and a random UUID.
        assertTrue(profile.key.startsWith("wxcode-"))
        assertTrue(profile.expiredIn > System.currentTimeMillis() + 7100 * 1000L)
        val page = main.supportFragmentManager.findFragmentById(R.id.page3)!!.view!!
        // The nickname comes from the backend's profile data.
        assertEquals("微信用户", page.findViewById<TextView>(R.id.page3_nick_name).text)
    }

    @Test
    fun cancelledOrFailedLoginFinishes() {
        assertTrue(fromWechat(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing)
        assertEquals("您取消或拒绝了登陆请求", ShadowToast.getTextOfLatestToast())
        // Cleared so the next case can show that a failure other than a cancel shows no toast.
        ShadowToast.reset()
        assertTrue(fromWechat(BaseResp.ErrCode.ERR_SENT_FAILED).isFinishing)
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun failingLoginRequestShowsErrorAndFinishes() {
        startMainActivity()
        Backend.offline {
            val entry = fromWechat(BaseResp.ErrCode.ERR_OK)
            idleUntil { entry.isFinishing }
            assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
            // Nothing is saved when the login request fails.
            assertNull(SharedData.getUserProfile(app))
        }
    }
}
