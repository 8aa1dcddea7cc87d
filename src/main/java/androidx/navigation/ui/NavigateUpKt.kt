/*
 * Hands up navigation to NavigationUI with an AppBarConfiguration and returns its Boolean result.
 */
package androidx.navigation.ui

import androidx.navigation.NavController

fun NavController.navigateUp(appBarConfiguration: AppBarConfiguration): Boolean =
  NavigationUI.navigateUp(this, appBarConfiguration)
