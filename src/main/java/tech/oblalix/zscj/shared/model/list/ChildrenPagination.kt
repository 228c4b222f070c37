/*
 * One page of child TreeNodes with a count and nullable next value.
 */
package tech.oblalix.zscj.shared.model.list

import java.io.Serializable

data class ChildrenPagination(val count: Int, val items: List<TreeNode>, val next: String?): Serializable
