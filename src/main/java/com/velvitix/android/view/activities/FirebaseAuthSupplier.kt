/*
 * Returns the default FirebaseAuth instance on each invoke, for use wherever a function is
 * expected.
 */
package com.velvitix.android.view.activities

import com.google.firebase.auth.FirebaseAuth

internal object FirebaseAuthSupplier : () -> FirebaseAuth {

    override fun invoke(): FirebaseAuth {
        return FirebaseAuth.getInstance()
    }
}
