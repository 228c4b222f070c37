/*
 * Supplies a share submenu for an action bar item and rebuilds its two entries each time the
 * submenu opens. A click reads the attached XWalk view's current URL and title, bundles them with
 * a fixed description and the app logo, and passes the result to WechatShare to send to the chat
 * or timeline scene.
 */
package tech.oblalix.zscj.detail.share

import android.content.Context
import android.graphics.BitmapFactory
import android.support.v4.view.ActionProvider
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.view.View

import org.xwalk.core.XWalkView

import tech.oblalix.zscj.R

class ShareActionProvider(private val mContext: Context) : ActionProvider(mContext) {
    /**
     * Set only by setWebView, which must run before any entry is clicked, because reading this
     * lateinit property while it is unset throws.
     */
    private lateinit var mWebView: XWalkView

    fun setWebView(wv: XWalkView) {
        mWebView = wv
    }

    override fun onCreateActionView(): View? {
        //：不需要自定义View
        return null
    }

    override fun hasSubMenu(): Boolean {
        //：子菜单分享
        return true
    }

    override fun onPrepareSubMenu(subMenu: SubMenu?) {
        // A null submenu is ignored, and clearing it first stops entries from piling up each time
        // the submenu reopens.
        subMenu?: return
        //：清空子菜单
        subMenu.clear()
        //：添加微信好友子菜单
        subMenu.add(
                Menu.NONE, Menu.NONE, 0, R.string.share_to_wx_friend)
                .setIcon(R.drawable.icon_wx_logo)
                .setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                //：对微信好友的处理
                return WechatShare.toFriend(getShareInfomation())
            }
        })
        //：添加微信朋友圈子菜单
        subMenu.add(
                Menu.NONE, 1, 1, R.string.share_to_wx_timeline)
                .setIcon(R.drawable.icon_wx_timeline)
                .setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                //：对微信朋友圈的处理
                return WechatShare.toTimeline(getShareInfomation())
            }

        })
    }

    private fun getShareInfomation(): ShareInfomation {
        //（1）获取url、网页标题
        val url = mWebView.url
        val title = mWebView.title
        //（2）构造分享信息
        val defaultLogo = BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_logo)// 设置默认图标
        return ShareInfomation(mContext, url, title, "\u5206\u4eab\u81ea - \u7075\u52a8\u4ed9\u6e56", defaultLogo)
    }
}
