/*
 * Declares an activity with no members, so all its behaviour comes from AppCompatActivity.
 */
package com.velvitix.android.view.activities.stripe

import androidx.appcompat.app.AppCompatActivity

class StripePaymentActivity : AppCompatActivity()
