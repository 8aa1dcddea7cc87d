/*
 * Pairs an app name with a signature; only the app name can be reassigned after construction.
 */
package com.velvitix.android.DataModels.Generic

data class Authentication(
	var appName: String,
	val signature: String
)
