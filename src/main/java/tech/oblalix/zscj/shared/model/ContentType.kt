package tech.oblalix.zscj.shared.model

import com.google.gson.annotations.SerializedName

/**
 * 展示方式:
 * L: 点击后出现列表页面
 * D: 直接出现结果页面
 */
enum class ContentType {
    /**
     * "L" and "D" are the JSON values, so renaming the constants keeps the wire format.
     */
    @SerializedName("L")
    List,

    @SerializedName("D")
    WebPage
}
