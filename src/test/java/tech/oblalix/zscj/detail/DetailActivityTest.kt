/*
 * Robolectric tests of DetailActivity, the screen that shows a web page in mWebVeiew under a
 * toolbar. Each test resets app state, builds the activity from an intent carrying a StartOption,
 * and drives its parts directly: the JavaScript bridge registered as zscjInterface, the
 * WebViewClient and WebViewChromeClient, the image picker round trip, back and up navigation,
 * full-screen video and sharing. Pages point at the local server on port 9090. WeChat requests are
 * recorded by the Wechat helper instead of reaching an app.
 */
package tech.oblalix.zscj.detail

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.support.v7.view.menu.MenuItemImpl
import android.support.v7.widget.Toolbar
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.webkit.JsResult
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import tech.oblalix.zscj.R
import tech.oblalix.zscj.Wechat
import tech.oblalix.zscj.resetAppState
import tech.oblalix.zscj.shared.SharedData
import tech.oblalix.zscj.shared.model.JsBridgeCallbackResult
import tech.oblalix.zscj.shared.model.StartOption
import tech.oblalix.zscj.shared.model.UserProfile
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A page on the local server's host. The token test contrasts this host with another one on
     * the same port.
     */
    private val page = "http://localhost:9090/static/page.html?id=1"

    /**
     * resetAppState clears the saved profile and cached config and restarts WeChat recording, so
     * no test sees another's state.
     */
    @Before
    fun setUp() = resetAppState()

    /**
     * The default intent carries the page and a title. Tests that follow a zscj link pass in the
     * intent the activity started instead.
     */
    private fun start(intent: Intent = Intent(app, DetailActivity::class.java).putExtra("option", StartOption(page, "页面"))) =
        Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()

    /**
     * Reads back the object the activity registered under zscjInterface; the cast expects a
     * JsInterface.
     */
    private fun DetailActivity.bridge() = shadowOf(mWebVeiew).getJavascriptInterface("zscjInterface") as JsInterface

    @Test
    fun loadsPageWithBridgeAndTitle() {
        val activity = start()
        assertEquals(page, shadowOf(activity.mWebVeiew).lastLoadedUrl)
        assertTrue(activity.mWebVeiew.settings.javaScriptEnabled)
        assertTrue(activity.mWebVeiew.settings.domStorageEnabled)
        assertEquals("页面", activity.findViewById<Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun bridgeGivesUserTokenToTheServersPagesOnly() {
        val activity = start()
        val client = shadowOf(activity.mWebVeiew).webViewClient
        // The bridge's answer follows the URL last passed to onPageStarted, so the test calls it
        // by hand to set which page is asking.
        client.onPageStarted(activity.mWebVeiew, page, null)
        // No profile has been saved since the reset, so even the server's own page gets null.
        assertNull(activity.bridge().getUserToken())
        // The profile is read when the token is asked for, not when the page starts: saving it
        // after onPageStarted is enough for key1 to appear.
        SharedData.saveUserProfile(app, UserProfile("n", "h", "key1", System.currentTimeMillis() + 60000))
        assertEquals("key1", activity.bridge().getUserToken())
        // Same port but another host: the token is withheld, so the host decides.
        client.onPageStarted(activity.mWebVeiew, "http://other.example:9090/page.html", null)
        assertNull(activity.bridge().getUserToken())
    }

    /** Asks for an image through the bridge and answers as the picker would. */
    private fun pickImage(activity: DetailActivity, resultCode: Int, data: Intent?) {
        // The argument is the bridge's JSON request; the answer must carry back callbackId 7.
        activity.bridge().pickUpImage("{\"callbackId\":7}")
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        assertEquals("image/*", request.type)
        // receiveResult hands the result to the activity as the picker app would.
        shadowOf(activity).receiveResult(request, resultCode, data)
    }

    /** Picks the file and returns the image that comes back to the page, decoded from Base64. */
    private fun pickedImage(file: File): ByteArray {
        val activity = start()
        pickImage(activity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val script = shadowOf(activity.mWebVeiew).lastEvaluatedJavascript
        // The activity answers by evaluating callbackDispatch(<json>). Stripping the call leaves
        // the JSON of a JsBridgeCallbackResult, whose result string holds an "image" field in
        // Base64.
        val result = Gson().fromJson(script.removePrefix("callbackDispatch(").removeSuffix(")"), JsBridgeCallbackResult::class.java)
        assertEquals(7L, result.callbackId)
        // The regex takes the text between the quotes after "image"; an empty match decodes to an
        // empty array.
        return Base64.decode(Regex("\"image\": \"(.*)\"").find(result.result)!!.groupValues[1], Base64.DEFAULT)
    }

    @Test
    fun pickedImageComesBackToThePageAndSmallOnesKeepTheirSize() {
        val image = File.createTempFile("picked", ".png")
        // A 100x80 PNG goes in, which is small enough that its size should survive.
        image.outputStream().use { Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val jpeg = pickedImage(image)
        // inJustDecodeBounds reads only the header, filling outMimeType and outWidth without
        // decoding pixels; the returned bitmap is null and unused.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, options)
        // The PNG comes back as a JPEG, so the activity re-encodes the picked image. The width
        // staying at 100 shows it was not scaled.
        assertEquals("image/jpeg", options.outMimeType)
        assertEquals(100, options.outWidth)
    }

    @Test
    fun pickedFileThatIsNoImageGivesAnEmptyImage() {
        val text = File.createTempFile("picked", ".txt").apply { writeText("no image") }
        // A file that is not an image still gets a callback to the page, carrying an empty image
        // rather than none.
        assertEquals(0, pickedImage(text).size)
    }

    @Test
    fun cancelledPickDoesNothing() {
        val activity = start()
        pickImage(activity, Activity.RESULT_CANCELED, null)
        // On cancel no script runs in the page, so callback 7 is never answered.
        assertNull(shadowOf(activity.mWebVeiew).lastEvaluatedJavascript)
    }

    @Test
    fun telAndZscjLinksOpenScreensOthersLoad() {
        val activity = start()
        // A new WebViewClient is made for the activity. shouldOverrideUrlLoading returns true
        // where the app handles the link itself.
        val client = WebViewClient(activity)
        // A tel: link opens the dialer with the number in place and does not place a call.
        assertTrue(client.shouldOverrideUrlLoading(activity.mWebVeiew, "tel:12345"))
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:12345", dial.dataString)

        // A zscj: link carries url and title as query parameters, and they reach the next screen
        // as its StartOption.
        assertTrue(client.shouldOverrideUrlLoading(activity.mWebVeiew, "zscj:?url=$page&title=T"))
        assertEquals(StartOption(page, "T"), shadowOf(activity).nextStartedActivity.getSerializableExtra("option"))
        // A plain http link returns false, leaving the WebView to load it.
        assertFalse(client.shouldOverrideUrlLoading(activity.mWebVeiew, page))
    }

    @Test
    fun zscjLinkWithoutTitleOrUrlStillOpens() {
        val activity = start()
        // This link has no title, so the new screen's toolbar shows the loading title.
        WebViewClient(activity).shouldOverrideUrlLoading(activity.mWebVeiew, "zscj://detail?url=$page")
        val next = start(shadowOf(activity).nextStartedActivity)
        assertEquals("加载中...", next.findViewById<Toolbar>(R.id.toolbar).title)
        // With no url either, the link still opens a screen: its StartOption has a null url, and
        // the toolbar shows the given title.
        assertTrue(WebViewClient(activity).shouldOverrideUrlLoading(activity.mWebVeiew, "zscj://detail?title=T"))
        val noUrl = shadowOf(activity).nextStartedActivity
        assertEquals(StartOption(null, "T"), noUrl.getSerializableExtra("option"))
        assertEquals("T", start(noUrl).findViewById<Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun javascriptAlertShowsMessageAndConfirms() {
        val activity = start()
        var confirmed = false
        // onJsResultComplete runs once the result is confirmed or cancelled, so the flag shows the
        // alert handler settled it before returning.
        val result = JsResult(object : JsResult.ResultReceiver {
            override fun onJsResultComplete(result: JsResult) {
                confirmed = true
            }
        })
        // Returning true tells the WebView that the app shows the alert itself; the message goes
        // into the latest dialog.
        assertTrue(WebViewChromeClient(activity).onJsAlert(activity.mWebVeiew, page, "你好", result))
        assertTrue(confirmed)
        assertEquals("你好", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
    }

    @Test
    fun fullScreenVideoHidesPageAndTurnsLandscape() {
        val activity = start()
        val chrome = WebViewChromeClient(activity)
        val video = View(activity)
        // Showing the video hides the page and toolbar, puts the video into the container layout
        // and asks for landscape. Hiding it removes the video and returns to portrait.
        chrome.onShowCustomView(video, null)
        assertEquals(View.GONE, activity.mWebVeiew.visibility)
        assertEquals(View.GONE, activity.mToolbar.visibility)
        assertEquals(activity.findViewById<LinearLayout>(R.id.container), video.parent)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        chrome.onHideCustomView()
        assertEquals(View.VISIBLE, activity.mWebVeiew.visibility)
        assertNull(video.parent)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)

        // Window flags are checked apart from the custom view: a landscape configuration sets
        // FLAG_FULLSCREEN, and a portrait one clears it.
        val landscape = Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
        activity.onConfigurationChanged(landscape)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        activity.onConfigurationChanged(Configuration(landscape).apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN == 0)
    }

    @Test
    fun backGoesBackInHistoryThenLeavesAndUpLeaves() {
        val activity = start()
        // The shadow's history flag decides what back does. While the WebView can go back, back
        // steps through its history and the activity stays.
        shadowOf(activity.mWebVeiew).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.mWebVeiew).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(activity.mWebVeiew).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        val other = start()
        // The up arrow, android.R.id.home, also finishes the activity.
        other.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(other.isFinishing)
    }

    @Test
    fun shareSendsPageToWechatFriendsAndTimeline() {
        val activity = start()
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // Opening the share item shows a submenu with two WeChat targets, friends first and then
        // the timeline.
        menu.performIdentifierAction(R.id.menu_item_share, 0)
        val subMenu = menu.findItem(R.id.menu_item_share).subMenu!!
        assertEquals(listOf("微信好友", "微信朋友圈"), (0 until subMenu.size()).map { subMenu.getItem(it).title.toString() })
        (subMenu.getItem(0) as MenuItemImpl).invoke()
        (subMenu.getItem(1) as MenuItemImpl).invoke()
        // Wechat.sent holds the requests in click order. Destructuring fails with fewer than two,
        // and each must be a SendMessageToWX.Req.
        val (friend, timeline) = Wechat.sent.map { it as SendMessageToWX.Req }
        assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene)
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene)
        // The message carries the WebView's current URL and title, a fixed description and a
        // non-empty thumbnail.
        assertEquals(activity.mWebVeiew.url, (friend.message.mediaObject as WXWebpageObject).webpageUrl)
        assertEquals(activity.mWebVeiew.title, friend.message.title)
        assertEquals("分享自 - 灵动仙湖", friend.message.description)
        assertTrue(friend.message.thumbData.isNotEmpty())
    }
}
