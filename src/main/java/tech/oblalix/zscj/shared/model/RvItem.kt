/*
 * Holds one list row and turns a JSON response into at most pageSize rows, taken in order from the
 * response's items array.
 */
package tech.oblalix.zscj.shared.model

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

data class RvItem(
    val icon: String,
    val title: String,
    val date: Long,
    val url: String,
) {
    // 解析列表数据
    companion object {
        public fun parse(response: JSONObject, pageSize: Int): List<RvItem> {
            Log.d("parse/Rvitem", response.toString())
            val list = mutableListOf<RvItem>()
            // Throws JSONException when the response has no items array.
            val jsonArray = response.getJSONArray("items")
            // Caps the count: 25 items with pageSize 10 yields 10 rows, 3 items yields 3, and zero
            // or negative pageSize yields none.
            val max = if (jsonArray.length() > pageSize) {
                pageSize
            } else {
                jsonArray.length()
            }
            for (index in 0 until max) {
                val item = jsonArray.optJSONObject(index)
                val icon = item.getString("icon")
                val title = item.getString("title")
                // The JSON key publish maps to date; getLong throws JSONException when it is
                // missing or not numeric.
                val date = item.getLong("publish")
                val url = item.getString("page_url")
                list.add(
                    RvItem(
                        icon,
                        title,
                        date,
                        url
                    )
                )
            }
            return list
        }
    }
}
