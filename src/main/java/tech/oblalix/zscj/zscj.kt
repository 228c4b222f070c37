/*
 * Sets up the Volley service and the WeChat API once, when the application process starts.
 */
package tech.oblalix.zscj

import android.app.Application

import tech.oblalix.zscj.contrib.wechat.WechatSDK
import tech.oblalix.zscj.shared.services.VolleyService

class zscj : Application() {
    override fun onCreate() {
        super.onCreate()
        VolleyService.initialize(applicationContext)
        WechatSDK.initApi(this)
    }
}
