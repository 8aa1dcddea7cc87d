/*
 * Supplies a new main-thread-free `Handler` each time it is invoked, for use as a `lazy`
 * initializer.
 */
package com.velvitix.android.view.activities.watch

import android.os.Handler

internal object HandlerFactory : () -> Handler {
    override fun invoke(): Handler = Handler()
}
