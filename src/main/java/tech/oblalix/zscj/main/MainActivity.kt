/*
 * Main screen with a bottom navigation bar that switches among three page fragments declared in
 * the layout. onCreate looks the fragments up by id, hides the second and third, wires the
 * navigation listener, and fills the pages from SharedData's app config and saved user profile
 * when those exist. Pages are switched by hiding and showing fragments rather than replacing them,
 * so each page keeps its views and state.
 */
package tech.oblalix.zscj.main

import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import tech.oblalix.zscj.R
import tech.oblalix.zscj.shared.SharedData
import java.util.Date

@Suppress("DEPRECATION", "PLUGIN_WARNING")
class MainActivity : AppCompatActivity() {
    companion object {
        val TAG = "MA"
    }

    private var tapTime: Long = 0

    private lateinit var moduleListPage: Page1Fragment
    private lateinit var publishMessagePage: Page2Fragment
    private lateinit var profilePage: Page3Fragment


    /**
     * Each case shows the chosen page and hides the other two in one transaction; returning true
     * marks the item as selected, while the false for an unknown id leaves the selection
     * unchanged.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_page1 -> {
                supportFragmentManager.beginTransaction()
                        .show(moduleListPage)
                        .hide(publishMessagePage)
                        .hide(profilePage)
                        .commit()
                return@OnNavigationItemSelectedListener true
            }

            R.id.navigation_page2 -> {
                supportFragmentManager.beginTransaction()
                        .show(publishMessagePage)
                        .hide(moduleListPage)
                        .hide(profilePage)
                        .commit()
                return@OnNavigationItemSelectedListener true
            }

            R.id.navigation_page3 -> {
                supportFragmentManager.beginTransaction()
                        .show(profilePage)
                        .hide(moduleListPage)
                        .hide(publishMessagePage)
                        .commit()
                return@OnNavigationItemSelectedListener true
            }
        }
        false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val moduleListFragment = supportFragmentManager.findFragmentById(R.id.page1) as Page1Fragment
        val publishMessageFragment = supportFragmentManager.findFragmentById(R.id.page2) as Page2Fragment
        val profileFragment = supportFragmentManager.findFragmentById(R.id.page3) as Page3Fragment
        // All three fragments come from the layout and start visible, so this leaves only the
        // first page showing.
        supportFragmentManager.beginTransaction().hide(publishMessageFragment).hide(profileFragment).commit()

        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        // With no app config, the module list and the publish buttons stay uninitialised.
        SharedData.appCfg?.let {
            moduleListFragment.initUI(it)
            publishMessageFragment.updateButtons(it)
        }

        SharedData.getUserProfile(this)?.let {
            profileFragment.updateUserProfile(it)
        }

        // The navigation listener reads these lateinit fields; they are set here, at the end of
        // onCreate, before any navigation tap can be handled.
        moduleListPage = moduleListFragment
        publishMessagePage = publishMessageFragment
        profilePage = profileFragment


    }

    // A second back press within 3 seconds leaves the activity
    override fun onBackPressed() {
        val currentTime = Date().time
        // tapTime starts at 0, so the first press always shows the tip; for example, presses at t
        // and t+2000 ms exit, while a press at t+3500 ms restarts the window.
        if (currentTime - tapTime < 3000) {
            super.onBackPressed()
        } else {
            tapTime = currentTime
            Toast.makeText(this, R.string.quit_tip, Toast.LENGTH_SHORT).show()
        }
    }
}
