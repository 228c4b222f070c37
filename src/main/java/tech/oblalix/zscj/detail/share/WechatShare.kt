/*
 * Sends web page links to the chat or timeline scene through the OpenSDK. Both public entry points
 * create and register the shared API object on first use. Each then builds a request whose message
 * wraps the URL, title, description and a PNG thumbnail, tagged with a time-based transaction
 * string.
 */
package tech.oblalix.zscj.detail.share

import android.content.Context
import android.graphics.Bitmap

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream

/**
 * 微信分享功能的实现类
 *   对外提供朋友圈、朋友分享接口；
 */
class WechatShare {
    companion object {
        val APP_ID = "YOUR_WECHAT_APP_ID"
        //：获取微信的API接口
        lateinit var api: IWXAPI
        //：OpenSDK是否已经初始化
        var initialized: Boolean = false

        fun initApi (context: Context) {
            // Guards the one-time setup, so later calls reuse the API built from the first
            // context; the flag is set only after registration, so a throwing call leaves it
            // false.
            if (!initialized) {
                //：初始化SDK开发环境
                api = WXAPIFactory.createWXAPI(context, APP_ID)
                //：将应用的appId注册到WXAPi
                api.registerApp(APP_ID)
                initialized = true
            }
        }

        /**@func 对朋友进行分享
         * @param infomation 分享信息
         */
        fun toFriend(infomation: ShareInfomation): Boolean {
            //：初始化OpenSDK
            initApi(infomation.context)
            api.sendReq(mkWechatRequest(infomation, SendMessageToWX.Req.WXSceneSession))
            // Always reports the click as handled, whatever sendReq returns.
            return true
        }
        /**
         * @func 分享到朋友圈
         */
        fun toTimeline(infomation: ShareInfomation): Boolean {
            //：初始化OpenSDK
            initApi(infomation.context)
            api.sendReq(mkWechatRequest(infomation, SendMessageToWX.Req.WXSceneTimeline))
            return true
        }

        private fun mkWechatRequest(infomation: ShareInfomation,
                                    scene: Int) : SendMessageToWX.Req {
            //（1）初始化WXWebpageObject，填写网页连接
            val webPage = WXWebpageObject().apply {
                webpageUrl = infomation.url
            }
            //（2）用WXWebpageObject对象初始化WXMediaMessage，标体、描述等
            val msg = WXMediaMessage(webPage).apply {
                title = infomation.title
                description = infomation.description
                //：把缩略图bitmap转为字节数组
                infomation.thumb?.let {
                    // Passing true recycles the bitmap, so the caller's thumb cannot be drawn or
                    // reused afterwards.
                    thumbData = bmpToByteArray(it, true)
                }
            }
            //（3）构造一个Req
            return SendMessageToWX.Req().apply {
                transaction = buidTransaction("webpage")
                message = msg
                this.scene = scene
            }
        }
        /**
         * @func 获取时间戳
         */
        private fun buidTransaction(type: String?):String {
            val timestamp: Long = System.currentTimeMillis()
            // For example, type webpage at 1234 ms gives webpage1234, and a null type gives the
            // bare timestamp.
            return if(type == null) "$timestamp" else "$type$timestamp"
        }

        /**
         * @func 把bitmap转换成数组
         * @param bmp
         * @param needRecycle
         */
        private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
            //（1）字节输出流
            val output = ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
            //（2）资源回收
            if (needRecycle) {
                // Recycling comes after compression because a recycled bitmap can no longer be
                // compressed.
                bmp.recycle()
            }
            //（3）获取数据
            return output.toByteArray()
        }
    }
}
