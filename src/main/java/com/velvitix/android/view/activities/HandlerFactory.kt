/*
 * Singleton factory: each call builds a new Handler bound to the calling thread's Looper.
 */
package com.velvitix.android.view.activities

import android.os.Handler

object HandlerFactory : () -> Handler {
	override fun invoke(): Handler = Handler()
}
