/*
 * Serializable record of one slide: title, image string and target url.
 */
package tech.oblalix.zscj.shared.model

import java.io.Serializable

data class Slide (val title: String, val image: String, val url:String) : Serializable
