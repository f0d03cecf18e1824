package com.norrano.laucher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.norrano.laucher.event.ControlEvent
import com.norrano.laucher.event.RxBus

/**
 * Registered by MainActivity for package add and remove broadcasts; each one rebuilds the grid.
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        RxBus.post(ControlEvent())
    }
}
