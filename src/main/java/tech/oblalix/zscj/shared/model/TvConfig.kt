/*
 * Serializable label and url pair that can be carried in Intent extras.
 */
package tech.oblalix.zscj.shared.model

import java.io.Serializable

data class TvConfig(val label:String,val url:String): Serializable
