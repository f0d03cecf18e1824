/*
 * Robolectric tests that drive MainActivity against a package manager filled by installApp. Before
 * each test five apps are installed and the activity is taken through setup. Each test then reads
 * the grid through cells(), which idles the main looper and maps each on-screen cell's label to
 * its icon view, and through search(), which types a query and fires the search editor action. The
 * checks cover which apps are listed, filtering, tap and long-press actions, and rebuilding on
 * package broadcasts until the activity is destroyed.
 */
package com.norrano.laucher

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norrano.laucher.event.ControlEvent
import com.norrano.laucher.event.RxBus

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * The labels the grid must show: both user apps, including the one without a launcher
     * activity, and two of the three system apps.
     */
    private val shown = setOf("Notes", "Tool", "设置", "Mozilla Firefox")

    @Before
    fun installAndStart() {
        installApp("Notes", "com.example.notes")
        installApp("Tool", "com.example.tool", launchable = false)
        installApp("设置", "com.android.settings", ApplicationInfo.FLAG_SYSTEM)
        installApp("Mozilla Firefox", "org.mozilla.firefox", ApplicationInfo.FLAG_SYSTEM)
        // Installed with FLAG_SYSTEM like the two before it, yet absent from shown, so going by
        // the test name the choice among system apps rests on the label and not on the flag alone.
        installApp("时钟", "com.android.clock", ApplicationInfo.FLAG_SYSTEM)
        // Apps are installed before setup() so the first list the activity builds already contains
        // them.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
    }

    /** The cells on screen, by label, after the pending layout pass. */
    private fun cells(): Map<String, ImageView> {
        // Idling runs any posted adapter update and layout pass; without it the children could
        // still reflect the previous list.
        shadowOf(Looper.getMainLooper()).idle()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        val cells = (0 until recycler.childCount).map { recycler.getChildAt(it) }
        // Every adapter item must be laid out as a child, so a missing label means the item was
        // filtered out rather than scrolled off screen.
        assertEquals(recycler.adapter!!.itemCount, cells.size)
        // Duplicate labels would collapse into one key, which is why every installed label is
        // distinct.
        return cells.associate { it.findViewById<TextView>(R.id.tv_name).text.toString() to it.findViewById<ImageView>(R.id.img) }
    }

    private fun search(query: String): Set<String> {
        val edit = activity.findViewById<EditText>(R.id.editSearch)
        edit.setText(query)
        // The query is applied through the search editor action; the tests always fire it after
        // setting the text.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return cells().keys
    }

    @Test
    fun gridShowsUserAppsButThisOneAndSystemAppsPickedByLabel() {
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        assertEquals(6, (recycler.layoutManager as GridLayoutManager).spanCount)
        val cells = cells()
        assertEquals(shown, cells.keys)
        // Each cell must have been given an icon drawable.
        assertTrue(cells.values.all { it.drawable != null })
    }

    @Test
    fun searchShowsAppsWhoseLabelContainsTheCaseSensitiveQuery() {
        assertEquals(setOf("Mozilla Firefox"), search("Fire"))
        // A lower-case query matches nothing, so matching is case-sensitive; the empty query
        // brings back the full list.
        assertEquals(emptySet<String>(), search("fire"))
        assertEquals(shown, search(""))
    }

    @Test
    fun tapLaunchesTheAppDoesNothingWithoutALaunchIntentAndToastsAFailedLaunch() {
        val cells = cells()
        cells.getValue("Notes").performClick()
        assertEquals("com.example.notes", shadowOf(activity).nextStartedActivity.component!!.packageName)
        cells.getValue("Tool").performClick()
        // Tool has no launcher activity, so the tap starts nothing and shows no toast.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(ShadowToast.getLatestToast())
        // The launcher query still answers, but the activity is gone when it is started.
        val packages = shadowOf(activity.packageManager)
        // Removes the Notes launcher activity but re-registers its resolve info, so a
        // launch-intent query for the package still returns an intent.
        val main = packages.removeActivity(ComponentName("com.example.notes", "com.example.notes.Main"))
        val query = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes")
        packages.addResolveInfoForIntent(query, ResolveInfo().also { it.activityInfo = main })
        // With checkActivities(true) Robolectric throws when a started activity does not resolve,
        // and the activity must handle that by showing the toast checked below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        cells.getValue("Notes").performClick()
        assertEquals("Applicatin not found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun longPressOpensUninstallAndDoesNotLaunch() {
        // performLongClick returns true only when the long-click listener consumes the press.
        assertTrue(cells().getValue("Notes").performLongClick())
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, intent.action)
        assertEquals(Uri.parse("package:com.example.notes"), intent.data)
        // No second intent: the long press must not also launch the app.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun packageBroadcastsRebuildTheWholeGridUntilDestroyed() {
        // The grid is filtered to one app first, so the rebuild can be seen to drop the filter.
        search("Notes")
        installApp("Maps", "com.example.maps")
        activity.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")))
        assertEquals(shown + "Maps", cells().keys)
        // Five entries: the four in shown plus Maps, matching the grid.
        assertEquals(5, activity.apps.size)
        shadowOf(activity.packageManager).deletePackage("com.example.notes")
        activity.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")))
        assertEquals(shown - "Notes" + "Maps", cells().keys)
        // After destroy, both the bus subscription and the BootReceiver registration must be
        // released.
        controller.destroy()
        installApp("Mail", "com.example.mail")
        // Posts straight to the bus, as BootReceiver does, since no receiver remains registered
        // for a broadcast.
        RxBus.post(ControlEvent())
        // Still four (Tool, the two listed system apps and Maps): Mail is not picked up, so the
        // destroyed activity no longer rebuilds its list.
        assertEquals(4, activity.apps.size)
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.none { it.broadcastReceiver is BootReceiver })
    }
}
