/*
 * Drives the splash screen's privacy consent flow under Robolectric. A first launch must show a
 * dialog that only its buttons close, with two coloured links that open WebActivity. Agreeing
 * saves the consent flag and moves on to MainActivity. Declining goes to the home screen and
 * exits. A returning user skips the dialog and reaches MainActivity after a delay. Each test
 * launches its own activity and runs queued main-thread work before reading the latest dialog and
 * the next started intent.
 */
package cn.evdanor.lerediary

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import com.meta.library.WebActivity
import com.meta.library.utils.SpUtil

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.security.Permission
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * Read afresh on each use, so it gives whichever dialog was shown last, or null when none was.
     */
    private val dialog get() = ShadowDialog.getLatestDialog()

    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * `setup` takes the activity through create, start and resume. Idling the main looper then
     * lets posted work, such as showing the dialog, run before the test looks.
     */
    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get().also { looper.idle() }

    private fun click(id: Int) = dialog.findViewById<View>(id)!!.performClick()

    @Test
    fun firstLaunchShowsPrivacyDialogThatOnlyButtonsClose() {
        val window = launch().window
        assertEquals(Color.TRANSPARENT, window.statusBarColor)
        assertTrue(window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside)
        // Both halves of a back press are sent, since a dialog cancels on the key going up. The
        // dialog must still be showing afterwards.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(dialog.isShowing)
    }

    @Test
    fun eachLinkIsColouredAndOpensItsPage() {
        val activity = launch()
        val message = dialog.findViewById<TextView>(R.id.tv_dialog_message)!!
        val text = message.text as Spanned
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
        val pages = listOf(R.string.user_agreement to R.string.user_agreement_url,
            R.string.personal_privacy to R.string.personal_privacy_url)
        assertEquals(2, spans.size)
        // Spans come back in no set order, so they are sorted by start and paired with the pages
        // in reading order: user agreement first, then privacy.
        for ((span, page) in spans.sortedBy { text.getSpanStart(it) }.zip(pages)) {
            assertEquals("《${activity.getString(page.first)}》", text.substring(text.getSpanStart(span), text.getSpanEnd(span)))
            val paint = TextPaint()
            span.updateDrawState(paint)
            assertFalse(paint.isUnderlineText)
            assertEquals(activity.getColor(R.color.color_privacy_click_text), paint.color)
            span.onClick(message)
            // `nextStartedActivity` takes the intent off Robolectric's queue, so each link's check
            // sees only what that link started.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(WebActivity::class.java.name, intent.component!!.className)
            assertEquals(activity.getString(page.first), intent.getStringExtra("title"))
            assertEquals(activity.getString(page.second), intent.getStringExtra("url"))
        }
    }

    @Test
    fun webActivityShowsTitleAndLoadsShippedPage() {
        val url = "file:///android_asset/user_agreement.html"
        val intent = Intent().putExtra("url", url).putExtra("title", "T")
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals("T", activity.supportActionBar!!.title)
        assertEquals(url, shadowOf(shadowOf(activity).contentView as WebView).lastLoadedUrl)
        // Opening the asset shows the page is packaged with the app. A missing file throws.
        activity.assets.open(url.removePrefix("file:///android_asset/")).close()
    }

    @Test
    fun agreeSavesFlagClosesDialogAndOpensMainPage() {
        val activity = launch()
        click(R.id.btn_dialog_ok)
        // Lets the dismissal and any posted activity start run before the checks.
        looper.idle()
        assertTrue(SpUtil.getBoolean(SpUtil.KEY_SHOW_AGREE_PRIVACY, false))
        assertFalse(dialog.isShowing)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(activity.isFinishing)
        assertEquals(android.R.anim.fade_in, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
        // The main page itself opens.
        assertFalse(Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().isFinishing)
    }

    @Test
    fun declineGoesHomeAndExitsWithoutSaving() {
        val activity = launch()
        // System.exit becomes a SecurityException carrying the status, so the test process
        // survives the decline button. Every other permission check is allowed so the runner keeps
        // working.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            assertEquals("exit 0", assertThrows(SecurityException::class.java) { click(R.id.btn_dialog_cancel) }.message)
        } finally {
            // Cleared even when the assertion fails, so later tests can exit normally.
            System.setSecurityManager(null)
        }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, intent.action)
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME))
        assertFalse(SpUtil.getBoolean(SpUtil.KEY_SHOW_AGREE_PRIVACY, false))
    }

    @Test
    fun returningUserSeesNoDialogAndMainPageAfterTwoSeconds() {
        SpUtil.saveBoolean(SpUtil.KEY_SHOW_AGREE_PRIVACY, true)
        val start = SystemClock.uptimeMillis()
        val activity = launch()
        assertNull(dialog)
        // Drawing the first frame moved the clock on; the delay counts from onCreate.
        looper.idleFor(start + 1999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS)
        assertNull(shadowOf(activity).nextStartedActivity)
        // This reaches exactly two seconds after `start`. For example, if the first frame took 16
        // ms, the previous idle ran 1983 ms and landed 1 ms short with nothing started.
        looper.idleFor(1, TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
