/*
 * Shows a six-column grid of installed applications and lets the user narrow it by label. onCreate
 * builds the apps list from the package manager and hands it to a new AppAdapter. It keeps
 * non-system apps, except the one labelled "Laucher", plus system apps whose label matches a fixed
 * set. The search box builds a separate match list from apps. Any ControlEvent arriving through
 * RxBus refills apps and attaches a new adapter. onCreate sets up a receiver for package
 * add/remove broadcasts and the bus subscription, and onDestroy releases both.
 */
package com.norrano.laucher

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norrano.laucher.adapter.AppAdapter
import com.norrano.laucher.event.ControlEvent
import com.norrano.laucher.event.RxBus

import rx.Subscription
import rx.functions.Action1

class MainActivity : Activity() {
    /**
     * Holds the full app set shown in the grid. Search filters from it, and a ControlEvent clears
     * and refills this same list in place.
     */
    var apps: ArrayList<ApplicationInfo> = ArrayList()
    lateinit var  subscription: Subscription
    lateinit var  installedReceiver:BootReceiver
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       setContentView(R.layout.activity_laucher)
         // Any ControlEvent rebuilds the grid from scratch. This filter must stay in step with the
         // identical one below that fills the first grid.
         subscription =  RxBus.handleMessage(object : Action1<Any> {
            override fun call(t: Any?) {
                if(t is ControlEvent){
                    // Clearing first stops a refill from duplicating the entries the previous
                    // build added.
                    apps.clear()
                    val infos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                    for (info in infos) {
                        if ((info.flags and ApplicationInfo.FLAG_SYSTEM) <= 0){
                            if(!info.loadLabel(packageManager).toString().equals("Laucher")) {
                                apps.add(info)
                            }
                        }else{

                            if(info.loadLabel(packageManager).toString().equals("设置")
                                ||info.loadLabel(packageManager).toString().equals("相机")
                                ||info.loadLabel(packageManager).toString().equals("文件")
                                ||info.loadLabel(packageManager).toString().contains("Firefox")){
                                apps.add(info)
                                Log.v("mainactivity","${info.loadLabel(packageManager)}******")
                            }
                        }
                    }
                    // A fresh adapter is attached rather than the old one being notified. The
                    // GridLayoutManager set in onCreate stays in place.
                    findViewById<RecyclerView>(R.id.recycler).setAdapter(AppAdapter(apps,this@MainActivity))
                }
            }
        })
        val filter = IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry a package: data URI. A filter that names
        // actions but no scheme does not match intents that carry data, so without this line the
        // receiver would never fire.
        filter.addDataScheme("package");
        installedReceiver = BootReceiver()
        registerReceiver(installedReceiver,filter)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler)
        // The second argument is the span count, so the grid shows six apps per row.
        recyclerView.layoutManager = GridLayoutManager(this,6)
        val infos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        for (info in infos) {

            // The masked value is 0 exactly when FLAG_SYSTEM is unset, so only non-system apps
            // take this branch.
            if ((info.flags and ApplicationInfo.FLAG_SYSTEM) <= 0){
                if(!info.loadLabel(packageManager).toString().equals("Laucher")) {
                    apps.add(info)
                    Log.v("mainactivity","${info.loadLabel(packageManager)}******${info.packageName}")
                }
            }else{

             // System apps are kept only when the label equals one of three fixed labels or
             // contains "Firefox". Every other system app stays hidden.
             if(info.loadLabel(packageManager).toString().equals("设置")
                ||info.loadLabel(packageManager).toString().equals("相机")
                ||info.loadLabel(packageManager).toString().equals("文件")
                 ||info.loadLabel(packageManager).toString().contains("Firefox")){
                 apps.add(info)
                 Log.v("mainactivity","${info.loadLabel(packageManager)}******")
             }
            }
        }
        recyclerView.setAdapter(AppAdapter(apps,this))
        val editSearch = findViewById<EditText>(R.id.editSearch)
        editSearch.setOnEditorActionListener(object: TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    var matches = ArrayList<ApplicationInfo>()
                    for(app in apps){
                            // Matching is a case-sensitive substring test on the label. An empty
                            // search box matches every entry, so searching with nothing typed
                            // restores the full list.
                            if(app.loadLabel(packageManager).toString().contains(editSearch.text)){
                                matches.add(app)
                            }
                    }
                    recyclerView.setAdapter(AppAdapter(matches,this@MainActivity))
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false
            }

        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Both members are lateinit and assigned in onCreate. The receiver was registered on this
        // Activity, so it is unregistered here together with the bus subscription.
        unregisterReceiver(installedReceiver)
        subscription.unsubscribe()
    }

}
