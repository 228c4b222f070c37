@file:JvmName("WebViewClientKt")

package tech.oblalix.zscj.detail

/**
 * JvmName keeps the Java-side holder class named WebViewClientKt.
 */
const val TAG = "WVC"
