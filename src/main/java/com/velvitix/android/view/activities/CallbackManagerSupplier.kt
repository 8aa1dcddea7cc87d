/*
 * Creates a new Facebook CallbackManager each time it is invoked, so it can be passed around as a
 * plain function.
 */
package com.velvitix.android.view.activities

import com.facebook.CallbackManager

internal object CallbackManagerSupplier : () -> CallbackManager {
    override fun invoke(): CallbackManager {
        return CallbackManager.Factory.create()
    }
}
