/*
 * Pairs a result string with the callback id it belongs to.
 */
package tech.oblalix.zscj.shared.model

import java.io.Serializable

data class JsBridgeCallbackResult(val callbackId:Long, val result:String) : Serializable
