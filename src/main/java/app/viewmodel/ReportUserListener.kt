/*
 * A singleton Firestore listener that converts the report document to ReportUserData and copies it
 * into the session component each time it changes.
 */
package app.viewmodel

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.velvitix.android.data.remote.UserDetails.ReportUserData
import com.velvitix.android.utils_new.ServiceLocator

object ReportUserListener : EventListener<DocumentSnapshot> {
    override fun onEvent(
        value: DocumentSnapshot?,
        error: FirebaseFirestoreException?
    ) {
        // A null snapshot or a missing document leaves the stored report data as it is.
        if (value != null && value.exists()) {
            value.toObject(ReportUserData::class.java).toString()
            ServiceLocator.sessionComponent
                .setReportPanelData(
value.toObject(ReportUserData::class.java))

        }
    }
}
