/*
 * Supplies a share submenu with two entries that send the current page of a WebView to WeChat,
 * either to a friend or to the timeline. setWebView must be called before any entry is clicked,
 * because reading the lateinit field earlier throws. Each click reads the page's address and title
 * at that moment, so the shared link follows navigation.
 */
package tech.oblalix.zscj.detail.provider

import android.content.Context
import android.graphics.BitmapFactory
import android.support.v4.view.ActionProvider
import android.view.SubMenu
import android.view.View
import android.webkit.WebView

import tech.oblalix.zscj.R
import tech.oblalix.zscj.contrib.wechat.ShareInfomation
import tech.oblalix.zscj.contrib.wechat.WechatSDK

class ShareActionProvider(private val mContext: Context) : ActionProvider(mContext){

  private lateinit var mWebView: WebView

  override fun onPrepareSubMenu(subMenu: SubMenu?) {
    if (subMenu == null) {
      return
    }

    // Clearing first stops repeated preparation from adding duplicate entries.
    subMenu.clear()
    subMenu.add(R.string.share_to_wx_friend)
        .setIcon(R.drawable.icon_wx_logo)
        .setOnMenuItemClickListener {
          val shareInfo = getShareInfomation()
          // The SDK call's Boolean result becomes the listener's return value, the handled flag.
          WechatSDK.toFriend(shareInfo)
        }
    subMenu.add(R.string.share_to_wx_timeline)
        .setIcon(R.drawable.icon_wx_timeline)
        .setOnMenuItemClickListener {
          val shareInfo = getShareInfomation()
          WechatSDK.toTimeline(shareInfo)
        }
  }

  fun setWebView(wv: WebView) {
    mWebView = wv
  }

  private fun getShareInfomation(): ShareInfomation {
    val url = mWebView.url
    val title = mWebView.title
    val thumbnail = BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_logo_4_share)
    return ShareInfomation(mContext, url, title, "分享自 - 灵动仙湖", thumbnail)
  }

  /**
   * With no action view and hasSubMenu true, selecting the item opens the submenu.
   */
  override fun onCreateActionView(): View? = null

  override fun hasSubMenu() = true
}
