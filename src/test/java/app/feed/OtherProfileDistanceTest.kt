/*
 * Places the signed-in user and Bea at fixed coordinates, opens Bea's profile from her story's
 * author picture, and checks the distance line.
 */
package app.feed

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.start.AppLaunch
import app.start.newUser
import app.start.signUp
import app.start.waitFor
import backend.Backend
import com.velvitix.android.R
import com.velvitix.android.view.activities.ChatParentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Another user's profile tells how far away she is (a class of its own: the app's session outlives a test). */
@RunWith(RobolectricTestRunner::class)
class OtherProfileDistanceTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun theAuthorsDistanceIsShownInKilometres() {
        // The block sets ana's coordinates on her stored user before the feed is opened.
        server.signUp("ana", gender = "MALE") { lat = 51.5; lon = 0.0 }
        val bea = server.newUser("Bea", "FEMALE").apply { lat = 48.5; lon = 0.0 } // 3 degrees south: 207 miles
        val feed = FeedScreen.open(server, bea)
        FeedScreen.first(feed).findViewById<View>(R.id.imageView_feedRecyclerTop_profileImage).performClick()
        val profile = AppLaunch.next(feed.context as Activity, ChatParentActivity::class.java)
        // Waiting for the name means the location text is read only after the profile has loaded.
        waitFor("Bea's profile") { profile.findViewById<TextView>(R.id.textView_chatProfileFrag_userName).text == "Bea" }
        // Both points share longitude 0, so the distance is 3 degrees of latitude at about 111.2
        // km each: 333.6 km, shown rounded to 334.
        assertEquals("334 km away", profile.findViewById<TextView>(R.id.textView_chatProfileFrag_location).text.toString())
    }
}
