/*
 * Shows the module list: onCreateView inflates a RecyclerView with a vertical LinearLayoutManager,
 * and initUI later attaches a RecyclerViewFunctionListAdapter built from the given AppConfig.
 * initUI must run after onCreateView, because recyclerView is lateinit and is only assigned there.
 */
package tech.oblalix.zscj.main

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import tech.oblalix.zscj.R
import tech.oblalix.zscj.main.adapter.RecyclerViewFunctionListAdapter
import tech.oblalix.zscj.shared.model.AppConfig

/**
 * 模块列表页面
 */
class Page1Fragment : Fragment() {
    private lateinit var recyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout's root view is the RecyclerView itself, so this cast holds only while
        // activity_main_page1 keeps that root.
        recyclerView = inflater.inflate(R.layout.activity_main_page1, container, false) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        return recyclerView
    }

    fun initUI(appCfg: AppConfig) {
        recyclerView.adapter = RecyclerViewFunctionListAdapter(recyclerView.context, appCfg)
    }
}
