/*
 * Opens the feed with Bea's story, taps its follow button, and checks both the button's new label
 * and the follow stored on the backend for the signed-in user.
 */
package app.feed

import android.widget.TextView
import app.start.AppLaunch
import app.start.signUp
import app.start.newUser
import backend.Backend
import com.velvitix.android.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Following a story's author from the feed. */
@RunWith(RobolectricTestRunner::class)
class FollowFromFeedTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun followingAnAuthorShowsFollowingAndTheServerHoldsIt() {
        val author = server.newUser("Bea", "FEMALE")
        val feed = FeedScreen.open(server, author)

        // settle lets the follow call finish before the row is read.
        FeedScreen.first(feed).findViewById<TextView>(R.id.btn_follow_on_post).performClick()
        AppLaunch.settle()

        // first() is called again so the check reads the view at position 0 after the update.
        assertEquals(feed.context.getString(R.string.following), FeedScreen.first(feed).findViewById<TextView>(R.id.btn_follow_on_post).text)
        // follows(follower, followed id): ana, found by her login key, now follows the author.
        assertTrue(server.store.follows(server.store.byLogin["google-ana"]!!, author.id))
    }
}
