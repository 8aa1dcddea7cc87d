/*
 * Reads and watches a user's coin balance in the Firestore "user_coins" collection, using the user
 * id as the document id. fetchCoins does a one-off read and hands the balance to a callback.
 * listenForCoins attaches one shared snapshot listener that writes each update into the session
 * component's userCoinsData. That single registration is kept in listener, and setListener
 * replaces or clears it, removing the old one first.
 */
package com.velvitix.android.utils_new

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.velvitix.android.data.remote.coins.coins_data.UserCoinsData

object CoinsRepository {
    private var listener: ListenerRegistration? = null

    /**
     * A missing document yields 0. Only a success listener is attached, so a failed read never
     * invokes the callback.
     */
    fun fetchCoins(userId: String, coins: (Long) -> Unit) {
        ServiceLocator.firestore
            .collection("user_coins")
            .document(userId)
            .get()
            .addOnSuccessListener(CoinsFetchListener(coins))
    }

    /**
     * The null check means repeated calls attach at most one listener, even for a different
     * userId; call setListener(null) first to switch users.
     */
    fun listenForCoins(userId: String) {
        if (listener == null) {
            listener = ServiceLocator.firestore
                .collection("user_coins")
                .document(userId)
                .addSnapshotListener(CoinsSnapshotListener)
        }
    }

    fun setListener(registration: ListenerRegistration?) {
        // The identity check means passing the current registration again keeps it alive instead
        // of removing it.
        if (listener !== registration) listener?.remove()
        listener = registration
    }

    private class CoinsFetchListener(
        private val coins: (Long) -> Unit
    ): OnSuccessListener<DocumentSnapshot> {
        override fun onSuccess(snapshot: DocumentSnapshot?) {
            // A null snapshot invokes nothing.
            snapshot?.run {
                if (exists()) {
                    // A document without coins_balance, or one that maps to null, reports 0.
                    val balance = toObject(UserCoinsData::class.java)?.coins_balance ?: 0L
                    coins.invoke(balance)
                } else {
                    coins.invoke(0L)
                }
            }
        }
    }

    private object CoinsSnapshotListener: EventListener<DocumentSnapshot> {
        override fun onEvent(snapshot: DocumentSnapshot?, exc: FirebaseFirestoreException?) {
            // On a listener error the stored session data is left as it was.
            exc?.run { return }
            val prevCoinsData = ServiceLocator.sessionComponent.userCoinsData ?: UserCoinsData(0L, 0L)

            // A missing or deleted document keeps the previous value, or UserCoinsData(0L, 0L)
            // when nothing was stored yet.
            val nextCoinsData = when {
                snapshot != null && snapshot.exists() -> snapshot.toObject(UserCoinsData::class.java)
                else -> prevCoinsData
            }

            ServiceLocator.sessionComponent.userCoinsData = nextCoinsData
        }
    }
}
