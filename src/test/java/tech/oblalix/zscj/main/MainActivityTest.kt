/*
 * Robolectric tests of MainActivity, reached through startMainActivity, which runs the splash
 * screen against the local server's configuration. They check the bottom navigation over three
 * fragment pages, the module list on page 1 (the carousel row, then the module grids), the publish
 * buttons on page 2, and the profile and login sheet on page 3, including WeChat login with the
 * app present or absent. The qualifier makes the screen tall, so more list rows are laid out at
 * once.
 */
package tech.oblalix.zscj.main

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import tech.oblalix.zscj.Backend
import tech.oblalix.zscj.R
import tech.oblalix.zscj.Wechat
import tech.oblalix.zscj.detail.DetailActivity
import tech.oblalix.zscj.idleUntil
import tech.oblalix.zscj.list.ListActivity
import tech.oblalix.zscj.resetAppState
import tech.oblalix.zscj.shared.SharedData
import tech.oblalix.zscj.shared.model.StartOption
import tech.oblalix.zscj.shared.model.UserProfile
import tech.oblalix.zscj.startMainActivity

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each test starts from a cleared profile, no cached config and an empty WeChat record.
     */
    @Before
    fun setUp() = resetAppState()

    /**
     * Each page is a fragment placed under its own layout id; the !! fails the test when one is
     * absent.
     */
    private fun MainActivity.fragment(id: Int) = supportFragmentManager.findFragmentById(id)!!

    private fun option(intent: Intent) = intent.getSerializableExtra("option") as StartOption

    private fun MainActivity.nextStarted(): Intent = shadowOf(this).nextStartedActivity

    /**
     * Waits for the page 1 list to bind the row, because the list fills only once the
     * configuration is in. Row 0 is the carousel, and rows 1 to 3 are the module groups.
     */
    private fun MainActivity.moduleRow(position: Int): View {
        val list = fragment(R.id.page1).view as RecyclerView
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun bottomNavigationShowsOnePageAndBackTwiceLeaves() {
        val main = startMainActivity()
        val navigation = main.findViewById<BottomNavigationView>(R.id.navigation)
        for ((item, page) in listOf(R.id.navigation_page2 to R.id.page2, R.id.navigation_page3 to R.id.page3,
                R.id.navigation_page1 to R.id.page1)) {
            // Selecting an item shows its page and leaves exactly the other two hidden; the loop
            // ends back on page 1.
            navigation.selectedItemId = item
            idleUntil { !main.fragment(page).isHidden }
            assertEquals(listOf(page), listOf(R.id.page1, R.id.page2, R.id.page3).filter { !main.fragment(it).isHidden })
        }
        // The first back only shows the quit tip, and the second one finishes.
        main.onBackPressed()
        assertEquals(app.getString(R.string.quit_tip), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun carouselShowsSlogansThenSlidesAndASlideOpensDetail() {
        val main = startMainActivity()
        val pager = main.moduleRow(0) as ViewPager
        // Four pages, of which page 0 holds the slogan.
        assertEquals(4, pager.adapter!!.count)
        val slogan = pager.getChildAt(0)
        assertEquals("2026年12月17日", slogan.findViewById<TextView>(R.id.slogan_today).text)
        // The content starts with two ideographic spaces (U+3000) before the text.
        assertEquals("\u3000\u3000为人民服务", slogan.findViewById<TextView>(R.id.slogan_content).text.toString())
        assertEquals("市政府", slogan.findViewById<TextView>(R.id.slogan_company).text)
        pager.currentItem = 2
        // Moving to item 2 makes the pager create pages around it. The slide is then found by its
        // caption among all children, because child order need not follow page order.
        idleUntil { pager.childCount >= 3 }
        val slide = (0 until pager.childCount).map { pager.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.carousel_text)?.text == "城市新貌" }
        slide.performClick()
        val next = main.nextStarted()
        assertEquals(DetailActivity::class.java.name, next.component!!.className)
        // A slide opens detail with its own page URL, and its caption becomes the title.
        assertEquals(StartOption("http://localhost:9090/static/page.html?id=slide1", "城市新貌"), option(next))
    }

    @Test
    fun moduleGridsShowLabelsColoursAndIconsAndOpenListOrDetail() {
        val main = startMainActivity()
        val titles = (1..3).map { main.moduleRow(it).findViewById<TextView>(R.id.modulelist_title).text.toString() }
        assertEquals(listOf("政务", "便民", "人文"), titles)

        val grid = main.moduleRow(1).findViewById<StaticGridView>(R.id.modulelist_grid)
        val first = grid.getChildAt(0)
        val label = first.findViewById<TextView>(R.id.modulelist_button_text)
        assertEquals("办事指南", label.text)
        // The label takes its text colour from the module's configured colour string.
        assertEquals(Color.parseColor("#1565C0"), label.currentTextColor)
        val icon = (first.findViewById<ImageView>(R.id.modulelist_button_image).drawable as BitmapDrawable).bitmap
        // The bitmap is the module's own icon, 8 pixels wide, and not the default icon.
        assertEquals(8, icon.width)

        // The first module opens the list screen with its tree URL and label, while the second
        // opens detail, so each module's settings choose the screen.
        grid.performItemClick(first, 0, 0)
        val list = main.nextStarted()
        assertEquals(ListActivity::class.java.name, list.component!!.className)
        assertEquals(StartOption("http://localhost:9090/tree/guide/", "办事指南"), option(list))
        grid.performItemClick(grid.getChildAt(1), 1, 0)
        assertEquals(DetailActivity::class.java.name, main.nextStarted().component!!.className)
    }

    @Test
    fun moduleIconThatDoesNotDecodeShowsDefaultIcon() {
        val main = startMainActivity()
        val grid = main.moduleRow(2).findViewById<StaticGridView>(R.id.modulelist_grid)
        val icon = (grid.getChildAt(1).findViewById<ImageView>(R.id.modulelist_button_image).drawable as BitmapDrawable).bitmap
        val default = BitmapFactory.decodeResource(app.resources, R.drawable.default_module_icon_48dp)
        // Only the sizes are compared, because the default decoded here and the one shown are
        // separate bitmaps.
        assertEquals(listOf(default.width, default.height), listOf(icon.width, icon.height))
    }

    @Test
    fun publishPageHasAButtonForEachEntry() {
        val main = startMainActivity()
        val buttons = main.fragment(R.id.page2).view as ViewGroup
        // The two configured entries give two buttons, in order.
        assertEquals(2, buttons.childCount)
        val complain = buttons.getChildAt(0) as Button
        assertEquals("我要投诉", complain.text)
        // The configured colour is set as a ColorDrawable background.
        assertEquals(Color.parseColor("#C62828"), (complain.background as ColorDrawable).color)
        complain.performClick()
        assertEquals(StartOption("http://localhost:9090/static/page.html?id=complain", "我要投诉"), option(main.nextStarted()))
    }

    @Test
    fun profilePageShowsSavedProfile() {
        // The key is issued by the local server's login endpoint. The nickname then shown is not
        // the saved n, and the head image appears only after idling.
        SharedData.saveUserProfile(app, UserProfile("n", "h", Backend.issueKey("profile"), System.currentTimeMillis() + 60000))
        val page = startMainActivity().fragment(R.id.page3).view!!
        assertEquals("微信用户", page.findViewById<TextView>(R.id.page3_nick_name).text)
        val head = page.findViewById<ImageView>(R.id.page3_head_image)
        idleUntil { head.drawable != null }
    }

    private fun openLoginSheet(main: MainActivity): BottomSheetDialogFragment {
        val page = main.fragment(R.id.page3)
        page.view!!.findViewById<View>(R.id.page3_login_button).performClick()
        // The sheet is shown as a child fragment of page 3, so the test waits for that transaction
        // before looking it up.
        idleUntil { page.childFragmentManager.findFragmentByTag(TAG) != null }
        return page.childFragmentManager.findFragmentByTag(TAG) as BottomSheetDialogFragment
    }

    @Test
    fun wechatLoginSendsAuthRequestAndClosesSheet() {
        // Installing com.tencent.mm makes the proxied isWXAppInstalled answer true.
        Wechat.install()
        val sheet = openLoginSheet(startMainActivity())
        sheet.dialog.findViewById<View>(R.id.login_button_wechat).performClick()
        // Exactly one request goes out: an auth request asking for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", (Wechat.sent.single() as SendAuth.Req).scope)
        // Either removing or no longer added counts, since both show that the dismissal has
        // started.
        idleUntil { sheet.isRemoving || !sheet.isAdded }
    }

    @Test
    fun wechatAbsentShowsToastAndSheetStays() {
        // Without the package, the click shows a toast, sends nothing and leaves the sheet open.
        val sheet = openLoginSheet(startMainActivity())
        sheet.dialog.findViewById<View>(R.id.login_button_wechat).performClick()
        assertNotNull(ShadowToast.getLatestToast())
        assertTrue(Wechat.sent.isEmpty())
        assertTrue(sheet.isAdded)
    }

    @Test
    fun otherLoginButtonClosesSheet() {
        val sheet = openLoginSheet(startMainActivity())
        // The other login button dismisses the sheet and shows no toast.
        sheet.dialog.findViewById<View>(R.id.login_button_qq).performClick()
        idleUntil { !sheet.isAdded }
        assertNull(ShadowToast.getLatestToast())
    }
}
