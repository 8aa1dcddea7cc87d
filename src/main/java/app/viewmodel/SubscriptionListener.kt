package app.viewmodel

import android.util.Log
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.velvitix.android.data.remote.UserDetails.SubscriptionData
import com.velvitix.android.utils_new.ServiceLocator

/**
 * A stateless singleton, so it can be shared across registrations.
 */
object SubscriptionListener : EventListener<DocumentSnapshot> {
    override fun onEvent(
        value: DocumentSnapshot?,
        error: FirebaseFirestoreException?
    ) {
        // A null snapshot or a missing document keeps the current subscription data. A listener
        // error is logged and also keeps it.
        if (error != null) {
            Log.w("SubscriptionListener", "Subscription listener failed", error)
            return
        }
        if (value != null && value.exists()) {
            value.toObject(SubscriptionData::class.java)
                .toString()
            ServiceLocator.sessionComponent
                .subscriptionData = value.toObject(SubscriptionData::class.java)


        }
    }
}
