/*
 * Receives WeChat's sign-in result and exchanges the authorization code for a user profile from
 * the app's server. onCreate hands the incoming intent to the SDK, which reports back through
 * onResp; only a successful SendAuth response leads to login. Cancellation, denial, other error
 * codes and other response types close the activity. login passes the profile to
 * SharedData.loginCallback.
 */
package tech.oblalix.zscj.wxapi

import android.app.Activity
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ContentLoadingProgressBar
import android.util.Log
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import tech.oblalix.zscj.R
import tech.oblalix.zscj.contrib.wechat.WechatSDK
import tech.oblalix.zscj.shared.GsonRequest
import tech.oblalix.zscj.shared.SharedData
import tech.oblalix.zscj.shared.model.UserProfile
import tech.oblalix.zscj.shared.services.VolleyService

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WechatSDK.api.handleIntent(intent, this)

        setContentView(R.layout.activity_wx_entry)
        val progressBar = findViewById<ContentLoadingProgressBar>(R.id.progress_bar)
        // The spinner's drawable is tinted with the colorWhite resource while the login request
        // runs.
        progressBar.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(this, R.color.colorWhite),
            PorterDuff.Mode.MULTIPLY
        )
    }

    /**
     * Incoming requests from WeChat are ignored.
     */
    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(resp: BaseResp?) {
        if (resp != null && resp.type == ConstantsAPI.COMMAND_SENDAUTH) {
            // Cancellation and denial get a toast before closing; any other error code closes
            // silently.
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    Toast.makeText(this, "您取消或拒绝了登陆请求", Toast.LENGTH_LONG).show()
                    finish()
                }
                BaseResp.ErrCode.ERR_OK -> {
                    // An ERR_OK result that isn't a SendAuth.Resp neither logs in nor closes the
                    // activity.
                    if (resp is SendAuth.Resp) {
                        login(resp.code)
                    }
                }
                else -> finish()
            }
        } else {
            finish()
        }
    }

    private fun login(code: String) {
        val loginUrl = resources.getString(R.string.wechat_login_url)
        // The auth code is appended to the URL with a trailing slash. The result goes to
        // loginCallback when one is set, and the activity then closes; a failure shows a toast
        // and closes it too.
        val request = GsonRequest<UserProfile>(
            Request.Method.GET, "$loginUrl$code/",
            UserProfile::class.java, Response.Listener { result ->
                SharedData.loginCallback?.invoke(result)
                finish()
            }, Response.ErrorListener {
                Log.d("PAGE3", it.toString())
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show()
                finish()
            }
        )
        // A 10-second timeout with zero retries, so a slow server gets one attempt before the
        // error listener closes the activity.
        request.retryPolicy =
                DefaultRetryPolicy(10000,
                    0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleyService.requestQueue.add(request)
    }
}
