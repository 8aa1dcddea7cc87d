/*
 * Launches the app for an onboarded user whose backend record is in London while the device
 * reports a fix in Paris, with a push token already issued. It checks the main screen's side work:
 * the token and a geocoded Paris place reach the backend, the presence node shows the user online
 * with a gender, and pausing the screen sets the user offline. The ParisGeocoder shadow answers
 * every geocode, so the city, country and postal code come from it and not from a network lookup.
 */
package app.start

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import androidx.test.platform.app.InstrumentationRegistry
import backend.Backend
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.velvitix.android.notification.FirebaseMessagingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/** What the main screen does beside its tabs: online presence, the moved location, the push token. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BackgroundJobsTest.ParisGeocoder::class])
class BackgroundJobsTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    /** The device's geocoder: every fix is in Paris. */
    @Implements(Geocoder::class)
    class ParisGeocoder {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.FRANCE).apply { locality = "Paris"; countryCode = "FR"; postalCode = "75001" })
    }

    /**
     * Reads the node once; waitFor runs the main looper until the listener has stored a map. A
     * snapshot whose value is not a map leaves node null, and so does a cancelled read, so both
     * end in waitFor's timeout error.
     */
    private fun presence(id: String): Map<*, *>? {
        var node: Map<*, *>? = null
        FirebaseDatabase.getInstance().getReference("presence/$id").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { node = snapshot.value as? Map<*, *> }
            override fun onCancelled(databaseError: DatabaseError) {}
        })
        waitFor("the presence read") { node != null }
        return node
    }

    @Test
    fun theMainScreenGoesOnlineSendsAFarMoveAndThePushTokenAndGoesOfflineWhenLeft() {
        val user = server.signUp("Ana") { lat = 51.5; lon = -0.12 } // onboarded in London
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.85; longitude = 2.35; time = System.currentTimeMillis() })
        // The token is issued through the messaging service before launch, so the main screen
        // finds it ready to send.
        Robolectric.buildService(FirebaseMessagingService::class.java).create().get().onNewToken("push-token-1")

        val main = AppLaunch.start()
        // The uploads run in the background, so this polls the backend record instead of settling
        // once.
        waitFor("the token and the place on the server") { user.fcmToken != null && user.city != null }
        // The postal code "75001" is expected on the server as the number 75001, and lat and lon
        // are the device fix, not the London sign-up values.
        assertEquals(listOf("push-token-1", "Paris", "FR", 75001, 48.85, 2.35),
            listOf(user.fcmToken, user.city, user.country, user.areaCode, user.lat, user.lon))
        assertEquals(listOf(true, "FEMALE"), presence(user.id)?.run { listOf(get("isOnline"), get("gender")) })

        // Only the pause runs, through the instrumentation, and that alone must set isOnline to
        // false.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        assertEquals(false, presence(user.id)?.get("isOnline"))
    }
}
