/*
 * Carries what one share needs: the context, page URL, title, description and an optional
 * thumbnail.
 */
package tech.oblalix.zscj.detail.share

import android.content.Context
import android.graphics.Bitmap

class ShareInfomation(
        val context: Context, val url: String,
        val title: String, val description: String,
        val thumb: Bitmap?)
