/*
 * Carries an optional parameter string tagged with a callback id.
 */
package tech.oblalix.zscj.shared.model

import java.io.Serializable

data class JsBridgeParam(val callbackId:Long,val param:String?) : Serializable
