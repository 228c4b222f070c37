/*
 * Serializable record pairing slogan content with a company name string.
 */
package tech.oblalix.zscj.shared.model

import java.io.Serializable

data class Slogan (val content: String, val company:String) : Serializable
