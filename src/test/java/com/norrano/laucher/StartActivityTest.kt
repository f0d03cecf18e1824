/*
 * Robolectric tests for StartActivity, plus the installApp helper that both test classes use to
 * fill the package manager. Each test gets a freshly set-up activity, and click() taps a view and
 * returns the intent it started, or null. The tests check the fullscreen window without a title, a
 * clock that rewrites its time and date text each second until the activity is destroyed, two
 * tiles that launch a fixed package or toast when it is missing, and a tile that opens
 * MainActivity.
 */
package com.norrano.laucher

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Installs an app with a launcher activity, or none, into Robolectric's package manager. */
fun installApp(label: String, pkg: String, flags: Int = 0, launchable: Boolean = true) {
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    // nonLocalizedLabel is the label the package manager reports, and flags such as FLAG_SYSTEM
    // mark an app as a system app.
    val app = ApplicationInfo().also { it.packageName = pkg; it.nonLocalizedLabel = label; it.flags = flags }
    pm.installPackage(PackageInfo().also { it.packageName = pkg; it.applicationInfo = app })
    if (launchable) {
        // The component is named pkg plus ".Main", e.g. com.example.notes/com.example.notes.Main;
        // MainActivityTest removes the Notes activity by this name.
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        // The MAIN/LAUNCHER filter lets launcher and launch-intent queries find the app; with
        // launchable false the package is installed but has nothing to start.
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).also { it.addCategory(Intent.CATEGORY_LAUNCHER) })
    }
}

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own activity taken through
     * create, start and resume.
     */
    private val controller = Robolectric.buildActivity(StartActivity::class.java).setup()
    private val activity = controller.get()

    private fun click(id: Int): Intent? {
        activity.findViewById<View>(id).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    private fun dateInChina(): String {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // seven-character string and Sunday picks its first character.
        val week = "日一二三四五六"[cal.get(Calendar.DAY_OF_WEEK) - 1]
        // MONTH is zero-based, so March yields 2 + 1 = 3.
        return "星期$week,${cal.get(Calendar.MONTH) + 1}月${cal.get(Calendar.DAY_OF_MONTH)}日"
    }

    @Test
    fun startsFullscreenWithoutTitleAndShowsTheClockEverySecond() {
        assertTrue(activity.window.hasFeature(Window.FEATURE_NO_TITLE))
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        val time = activity.findViewById<TextView>(R.id.tv_1)
        val date = activity.findViewById<TextView>(R.id.tv_2)
        // Both texts are cleared so only a tick during the idle below can fill them again.
        time.text = ""
        date.text = ""
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Accepts the current minute or the one a second earlier, covering a minute boundary
        // crossed between the tick and this line; the time uses the default zone while the date
        // uses GMT+8.
        val now = listOf(Date(), Date(System.currentTimeMillis() - 1000)).map { SimpleDateFormat("HH:mm").format(it) }
        assertTrue(time.text.toString() in now)
        assertEquals(dateInChina(), date.text.toString())
        controller.destroy()
        time.text = ""
        // Once destroyed, the ticker must have stopped: two more seconds leave the cleared text
        // empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("", time.text.toString())
    }

    private fun assertTileOpensAppOrSaysItIsMissing(tile: Int, pkg: String) {
        // The package is not installed when the test starts, so the tap starts nothing and shows
        // the missing-app toast, whose text is the same for both tiles.
        assertNull(click(tile))
        assertEquals("应用不存在，请安装云会议", ShadowToast.getTextOfLatestToast())
        // Label and package name are both pkg; only the package name is checked.
        installApp(pkg, pkg)
        assertEquals(pkg, click(tile)!!.component!!.packageName)
    }

    @Test
    fun meetingTileOpensTheMeetingAppOrSaysItIsMissing() {
        assertTileOpensAppOrSaysItIsMissing(R.id.ll_1, "com.kaihuibao.vymeetroom")
    }

    @Test
    fun whiteboardTileOpensTheWhiteboardAppOrSaysItIsMissing() {
        assertTileOpensAppOrSaysItIsMissing(R.id.ll_3, "cn.readpad.whiteboard")
    }

    @Test
    fun appsTileOpensTheAppGrid() {
        assertEquals(MainActivity::class.java.name, click(R.id.ll_2)!!.component!!.className)
    }
}
