/*
 * Serializable button record; color is nullable, while label and url are required.
 */
package tech.oblalix.zscj.shared.model

import java.io.Serializable

data class PublishButton(val label: String, val url: String, val color: String?) : Serializable
