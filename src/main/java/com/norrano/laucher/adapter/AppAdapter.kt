/*
 * Shows installed apps in a RecyclerView, each row with a label and icon loaded through the given
 * context's package manager. onCreateViewHolder inflates item_app rows and onBindViewHolder fills
 * them and wires the icon: a tap starts the app's launch intent and a long press asks the system
 * to uninstall it. The context and app list are mutable fields read on every bind and click.
 */
package com.norrano.laucher.adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.norrano.laucher.R

class AppAdapter(apps: List<ApplicationInfo>,context: Context) : RecyclerView.Adapter<AppAdapter.ViewHolder>() {

    var mContext: Context = context
    var  mApps :List<ApplicationInfo> = apps
    /**
     * Listeners are set again on each bind and look the app up by the position passed here, so a
     * click acts on whatever app was at that index when the row was bound.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvName.text = mApps.get(position).loadLabel(mContext.getPackageManager());
        holder.img.setImageDrawable(mApps.get(position).loadIcon(mContext.getPackageManager()));
        // Long press opens the system uninstall dialog for the app
        holder.img.setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(view: View?): Boolean {
                uninstallApp(mApps.get(position).packageName)
                return true
            }
        })
        holder.img.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Apps without a launcher activity yield a null intent, so tapping them does
                // nothing.
                var intent: Intent? = mContext.packageManager.getLaunchIntentForPackage(mApps.get(position).packageName)
                if (intent != null) {
                    try {
                        mContext.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(mContext, "Applicatin not found", Toast.LENGTH_SHORT).show()
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    private fun uninstallApp(packageName:String){
            var intent:Intent = Intent(Intent.ACTION_DELETE)
            intent.setData(Uri.parse("package:"+packageName))
            // NEW_TASK lets the uninstall dialog start even when mContext is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view:View = LayoutInflater.from(mContext).inflate(R.layout.item_app,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mApps.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Layout item_app must hold a TextView tv_name and an ImageView img, or these lookups fail.
         */
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val img: ImageView = itemView.findViewById(R.id.img)
    }
}
