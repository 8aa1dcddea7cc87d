/*
 * Schedules a one-off alarm that later broadcasts back to this receiver, which then cancels the
 * call notification through CallAudioController.
 */
package com.velvitix.android.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.velvitix.android.utils_new.CallAudioController

class CancelNotificationReceiver : BroadcastReceiver() {

    fun scheduleCancel(context: Context, timeInMillis: Long)
    {
        val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The same request code and intent give the same PendingIntent, so a new schedule replaces
        // the pending alarm; FLAG_ONE_SHOT lets it fire only once.
        val pendingIntent = PendingIntent.getBroadcast(context, 420, Intent(context, CancelNotificationReceiver::class.java), PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        // RTC_WAKEUP treats timeInMillis as wall-clock epoch milliseconds and wakes the device to
        // deliver the broadcast.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent)
    }

    override fun onReceive(context: Context, intent: Intent)
    {
        CallAudioController.cancelCallNotification()
    }
}
