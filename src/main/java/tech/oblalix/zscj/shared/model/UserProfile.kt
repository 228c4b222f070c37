/*
 * Serializable user profile; isExpired treats expiredIn as an absolute epoch-millisecond time and
 * checks it against now.
 */
package tech.oblalix.zscj.shared.model

import java.io.Serializable
import java.util.Date

data class UserProfile (val nickName:String, val headImageUrl: String, val key:String, val expiredIn: Long) : Serializable {
    fun isExpired():Boolean {
        return expiredIn < Date().time
    }
}
