/*
 * Keeps process-wide state in a companion object: the loaded app config, a login callback, and the
 * user profile. The profile is cached in memory and stored as JSON under "user-profile" in the
 * private "zscj" preferences. Reads check memory first, then preferences. An expired profile found
 * in either place is deleted from both, and null is returned. Saving updates memory at once and
 * queues the preferences write with apply.
 */
package tech.oblalix.zscj.shared

import android.content.Context
import android.util.Log

import com.google.gson.Gson

import tech.oblalix.zscj.shared.model.AppConfig
import tech.oblalix.zscj.shared.model.UserProfile

class SharedData {

    companion object {

        const val TAG = "SharedData"

        var appCfg: AppConfig? = null

        private var userProfile: UserProfile? = null

        fun getUserProfile(context: Context): UserProfile? {
            // An expired cached profile is cleared and null is returned without reading
            // preferences.
            if (null != userProfile) {
                if (userProfile!!.isExpired())
                    deleteUserProfile(context)
                else
                    return userProfile
                return null
            }

            val preferences = context.getSharedPreferences("zscj", Context.MODE_PRIVATE)
            val json = preferences.getString("user-profile", "")

            Log.d(TAG,"getUserProfile get user info from preferences = $json")
            if (json.isNullOrEmpty())
                return null
            var user = Gson().fromJson(json, UserProfile::class.java)

            Log.d(TAG,"getUserProfile fromJson got $user")
            // Only an unexpired profile is cached, so later calls skip the preferences read.
            if (user.isExpired()) {
                deleteUserProfile(context)
                user = null
            } else
                userProfile = user

            return user
        }

        fun saveUserProfile(context: Context, user: UserProfile) {
            userProfile = user
            val preferences = context.getSharedPreferences("zscj", Context.MODE_PRIVATE)
            val json = Gson().toJson(user, UserProfile::class.java)
            preferences.edit().putString("user-profile", json).apply()
        }

        fun deleteUserProfile(context: Context) {
            val preferences = context.getSharedPreferences("zscj", Context.MODE_PRIVATE)
            preferences.edit().remove("user-profile").apply()
            userProfile = null
        }

        var loginCallback: ((UserProfile) -> Unit)? = null

    }

}
