@file:JvmName("RecyclerViewFunctionListAdapterKt")

package tech.oblalix.zscj.main.adapter

/**
 * Top-level TAG for this package, holding the same value as the adapter's private TAG.
 */
const val TAG = "RVFLA"
