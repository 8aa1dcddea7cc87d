/*
 * Lets an Activity find the NavController attached to the view with the given ID.
 */
package androidx.navigation

import android.app.Activity
import androidx.annotation.IdRes

fun Activity.findNavController(@IdRes viewId: Int): NavController =
  Navigation.findNavController(this, viewId)
