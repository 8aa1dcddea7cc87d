/*
 * Wraps the Firebase Analytics instance for the given context so callers can log named events with
 * an optional parameter Bundle.
 */
package com.velvitix.android.Utils

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class Analytics (context: Context) {

    private val firebaseAnalytics: FirebaseAnalytics

    init {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    fun logAnalyticsEvent(event : String, bundle: Bundle?) {
        firebaseAnalytics.logEvent(event, bundle)
    }
}
