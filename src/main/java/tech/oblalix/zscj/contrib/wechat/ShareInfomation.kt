/*
 * Holds what one web page share needs: the page address, title, description and optional
 * thumbnail.
 */
package tech.oblalix.zscj.contrib.wechat

import android.content.Context
import android.graphics.Bitmap

class ShareInfomation(
        val context: Context,
        val url: String,
        val title: String,
        val description: String,
        val thumb: Bitmap?
)
