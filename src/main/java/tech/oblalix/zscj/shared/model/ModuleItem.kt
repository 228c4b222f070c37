/*
 * Serializable value record of a module's label, url, ContentType, lc and icon.
 */
package tech.oblalix.zscj.shared.model

import java.io.Serializable

data class ModuleItem(val label: String, val url: String, val sm: ContentType, val lc: String, val icon: String) : Serializable
