/*
 * Profile page showing the user's nickname and head image, with a login button that opens
 * LoginChooseFragment as a child bottom sheet. When its view is created, it installs
 * SharedData.loginCallback, which saves the logged-in profile and refreshes the page.
 */
package tech.oblalix.zscj.main

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import java.util.Date

import tech.oblalix.zscj.R
import tech.oblalix.zscj.shared.SharedData
import tech.oblalix.zscj.shared.model.UserProfile
import tech.oblalix.zscj.shared.task.FetchDrawableTask

const val TAG = "PAGE3"

/**
 * 个人页面: nickname, head image and login
 */
class Page3Fragment : Fragment() {
    private lateinit var nickName: TextView
    private lateinit var headImage: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_main_page3, container, false)
        nickName = view.findViewById(R.id.page3_nick_name)
        headImage = view.findViewById(R.id.page3_head_image)
        view.findViewById<View>(R.id.page3_login_button).setOnClickListener {
            LoginChooseFragment().show(childFragmentManager, TAG)
        }

        val context = inflater.context.applicationContext
        // Each new view replaces the callback, which captures the application context rather than
        // the activity. For example, an expiredIn of 7200 becomes the current time plus 7,200,000
        // ms.
        SharedData.loginCallback = { user ->
            // expiredIn arrives in seconds; store it as an absolute time in milliseconds
            val profile = user.copy(expiredIn = user.expiredIn * 1000 + Date().time)
            SharedData.saveUserProfile(context, profile)
            updateUserProfile(profile)
        }
        return view
    }

    /**
     * Needs onCreateView to have run, since both views are lateinit; the head image URL is handed
     * to FetchDrawableTask, which is given the ImageView to fill.
     */
    fun updateUserProfile(user: UserProfile) {
        nickName.text = user.nickName
        FetchDrawableTask(headImage).execute(user.headImageUrl)
    }
}
