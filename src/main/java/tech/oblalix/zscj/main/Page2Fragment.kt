/*
 * Shows the publish buttons: onCreateView inflates an empty LinearLayout, and updateButtons fills
 * it with one Button per entry of appCfg.publish_buttons, each opening DetailActivity with that
 * entry's label and url. updateButtons first removes the old buttons, so calling it twice leaves
 * one set, not two.
 */
package tech.oblalix.zscj.main

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import tech.oblalix.zscj.R
import tech.oblalix.zscj.detail.DetailActivity
import tech.oblalix.zscj.shared.model.AppConfig

/**
 * 发布页面: one button for each configured publish button
 */
class Page2Fragment : Fragment() {
    private lateinit var buttons: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        buttons = inflater.inflate(R.layout.activity_main_page2, container, false) as LinearLayout
        return buttons
    }

    fun updateButtons(appCfg: AppConfig) {
        buttons.removeAllViews()
        for (item in appCfg.publish_buttons) {
            val button = Button(buttons.context)
            button.text = item.label
            // The colour is optional. When one is given, Color.parseColor reads forms such as
            // "#C62828" and throws IllegalArgumentException for text it can't parse.
            item.color?.let { button.setBackgroundColor(Color.parseColor(it)) }
            button.setOnClickListener { DetailActivity.start(it.context, item.label, item.url) }
            buttons.addView(button)
        }
    }
}
