/*
 * Lets any View look up its NavController directly through Navigation.
 */
package androidx.navigation

import android.view.View

public fun View.findNavController(): NavController = Navigation.findNavController(this)
