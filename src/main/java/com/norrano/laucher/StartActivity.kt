/*
 * Full-screen start screen that shows a clock and three tiles. Two tiles launch other installed
 * apps by package name, and the third opens MainActivity. The clock is driven by mHandler, whose
 * every message calls initTime. initTime in turn queues the next message one second later. The
 * loop starts with the single initTime call at the end of onCreate and stops when onDestroy clears
 * the handler's queue.
 */
package com.norrano.laucher

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class StartActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, because Android rejects feature
        // requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_start)
        findViewById<LinearLayout>(R.id.ll_3).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher entry. Both that case and a failed start end in the same toast.
                val launchIntent = packageManager.getLaunchIntentForPackage("cn.readpad.whiteboard")
                if (launchIntent != null) {
                   try {
                       startActivity(launchIntent)

                   }catch (e:ActivityNotFoundException){
                       Toast.makeText(application,"应用不存在，请安装云会议",Toast.LENGTH_SHORT).show()
                       e.printStackTrace()

                   }
                }
                else
                {
                    Toast.makeText(application,"应用不存在，请安装云会议",Toast.LENGTH_SHORT).show()
                }

            }

        })
        findViewById<LinearLayout>(R.id.ll_1).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Same launch-or-toast pattern as the ll_3 tile, for a different package.
                val launchIntent = packageManager.getLaunchIntentForPackage("com.kaihuibao.vymeetroom")
                if (launchIntent != null) {
                    try {
                       startActivity(launchIntent)

                   }catch (e:ActivityNotFoundException){
                        Toast.makeText(application,"应用不存在，请安装云会议",Toast.LENGTH_SHORT).show()
                       e.printStackTrace()

                   }
                }
                else
                {
                    Toast.makeText(application,"应用不存在，请安装云会议",Toast.LENGTH_SHORT).show()
                }

            }

        })
        findViewById<LinearLayout>(R.id.ll_2).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@StartActivity,MainActivity::class.java))

            }

        })
        initTime()

    }
    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
    /**
     * Property initializers run when the activity is constructed, before onCreate, so mHandler
     * exists by the time initTime first uses it. Handler() with no looper argument binds to the
     * constructing thread, which here is the main thread.
     */
    private val mHandler = object : Handler(){
        override fun handleMessage(msg: Message) {
            initTime()
        }
    }
    private fun  initTime(){
        // Each call queues the next one a second later, so one initTime call keeps the clock
        // running until onDestroy removes the queued message. handleMessage ignores the message code.
        mHandler.sendEmptyMessageDelayed(10,1000)
        val date = Date(System.currentTimeMillis())
        // The time is formatted in the device's default zone, while the date fields below come
        // from a calendar set to a fixed GMT+8 offset. The two can disagree when the device zone
        // is not GMT+8.
        val df = SimpleDateFormat("HH:mm")
        findViewById<TextView>(R.id.tv_1).text = df.format(date)
        val cal = Calendar.getInstance()
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"))
        // Calendar.MONTH is zero-based, so January's 0 becomes "1".
        val month = (cal.get(Calendar.MONTH) + 1).toString()
        val day = cal.get(Calendar.DAY_OF_MONTH).toString()
        // The number is kept as text and swapped for a character by the checks below. No
        // replacement is a digit, so once one check matches, no later check can match again.
        var dayOfWeek = cal.get(Calendar.DAY_OF_WEEK).toString()

        // Calendar.DAY_OF_WEEK starts with Sunday = 1
       if(dayOfWeek.equals("1")){
           dayOfWeek = "日"
       }
       if(dayOfWeek.equals("2")){
           dayOfWeek = "一"
       }
        if(dayOfWeek.equals("3")){
            dayOfWeek = "二"
        }
        if(dayOfWeek.equals("4")){
            dayOfWeek = "三"
        }
        if(dayOfWeek.equals("5")){
            dayOfWeek = "四"
        }
        if(dayOfWeek.equals("6")){
            dayOfWeek = "五"
        }
        if(dayOfWeek.equals("7")){
            dayOfWeek = "六"

        }
        // With DAY_OF_WEEK 4, MONTH 2 and DAY_OF_MONTH 5, the text becomes 星期三,3月5日.
        findViewById<TextView>(R.id.tv_2).text = "星期${dayOfWeek}" +","+month + "月" +day+"日"

    }
}
