/*
 * Recursive tree node pairing content with an optional ChildrenPagination of further nodes.
 */
package tech.oblalix.zscj.shared.model.list

import java.io.Serializable

data class TreeNode(val children: ChildrenPagination?, val content: NodeContent): Serializable
