/*
 * Wraps the WeChat open SDK behind a companion-object singleton that handles login and web page
 * sharing. initApi must run first: it creates and registers the shared api, and every other call
 * sends requests through that api. Both share methods build the same web page message through
 * mkWechatShareRequest and differ only in the target scene.
 */
package tech.oblalix.zscj.contrib.wechat

import android.content.Context
import android.graphics.Bitmap

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream

class WechatSDK {
    companion object {
        private const val APP_ID: String = "YOUR_WECHAT_APP_ID"
        /**
         * Guards initApi so repeated calls keep the first api. Calling login or a share method
         * before initApi throws, because api is lateinit.
         */
        private var initialized = false

        lateinit var api: IWXAPI

        fun initApi(context: Context) {
            if (!initialized) {
                api = WXAPIFactory.createWXAPI(context, APP_ID)
                api.registerApp(APP_ID)

                initialized = true
            }
        }

        fun login() {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "test_demo"
            api.sendReq(req)
        }

        fun toFriend(infomation: ShareInfomation): Boolean {
            // The Session scene sends the page to a single chat.
            api.sendReq(mkWechatShareRequest(infomation, SendMessageToWX.Req.WXSceneSession))
            // The result of sendReq is not read, so this returns true whatever happens.
            return true
        }

        fun toTimeline(infomation: ShareInfomation): Boolean {
            api.sendReq(mkWechatShareRequest(infomation, SendMessageToWX.Req.WXSceneTimeline))
            return true
        }

        private fun mkWechatShareRequest(infomation: ShareInfomation, scene: Int): SendMessageToWX.Req {
            // init webpage object
            val webpage = WXWebpageObject()
            webpage.webpageUrl = infomation.url

            // init message body
            val message = WXMediaMessage(webpage)
            message.title = infomation.title
            message.description = infomation.description

            if (infomation.thumb != null) {
                // needRecycle is true here, so the caller's thumbnail bitmap is recycled and
                // cannot be drawn or shared again afterwards.
                message.thumbData = bmpToByteArray(infomation.thumb, true)
            }

            // init request
            val req = SendMessageToWX.Req()
            req.transaction = buidTransaction("webpage")
            req.message = message
            req.scene = scene

            return req
        }

        private fun buidTransaction(type: String?): String {
            // A non-null type gives the prefix followed by the current millisecond count, for
            // example "webpage" then the digits. A null type gives the digits alone.
            return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
        }

        private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
            val output = ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 has no effect on the output size.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
            if (needRecycle) {
                bmp.recycle()
            }

            return output.toByteArray()
        }
    }
}
