/*
 * Serializable data carried by each tree node; publish is stored as a Long.
 */
package tech.oblalix.zscj.shared.model.list

import java.io.Serializable

data class NodeContent(val clicks: Int, val icon: String, val id: Int,
                       val node_type: String, val page_url: String,
                       val publish: Long, val title: String): Serializable
