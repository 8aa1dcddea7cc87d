/*
 * Opens the comments of the single feed story, posts a comment, deletes it from its options button
 * and reopens the screen to check that the deletion reached the backend. openComments runs twice.
 * Each time it reads the next intent the feed's activity started and builds a fresh
 * CommentsActivity from it.
 */
package app.feed

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.start.AppLaunch
import app.start.signUp
import app.start.newUser
import backend.Backend
import com.velvitix.android.R
import com.velvitix.android.view.activities.CommentsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Commenting on a story from the feed, and deleting the comment. */
@RunWith(RobolectricTestRunner::class)
class CommentsTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    /**
     * Robolectric records the started intent but does not launch it, so the helper checks the
     * target, builds the activity itself and settles so the comments load.
     */
    private fun openComments(feed: RecyclerView): Activity {
        FeedScreen.first(feed).findViewById<View>(R.id.imageView_feedRecyclerBottom_comment).performClick()
        val intent = shadowOf(feed.context as Activity).nextStartedActivity
        assertEquals(CommentsActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(CommentsActivity::class.java, intent).setup().get().also { AppLaunch.settle() }
    }

    private fun comments(screen: Activity) = screen.findViewById<RecyclerView>(R.id.recyclerView_comments)

    @Test
    fun aDeletedCommentIsGoneWhenTheCommentsAreReopened() {
        val feed = FeedScreen.open(server, server.newUser("Bea", "FEMALE"))
        val screen = openComments(feed)
        screen.findViewById<EditText>(R.id.editText_comments_text).setText("Nice one")
        screen.findViewById<TextView>(R.id.textView_comments_send).performClick()
        AppLaunch.settle()
        assertEquals(1, comments(screen).adapter!!.itemCount)

        // The options button on the only comment deletes it; no confirm step is taken here.
        FeedScreen.first(comments(screen)).findViewById<View>(R.id.bt_options).performClick()
        AppLaunch.settle()
        // Finishing the first screen means the second count comes only from what a new screen
        // loads.
        screen.finish()

        // Zero after reopening shows the delete was stored on the backend, not just dropped from
        // the first screen's list.
        assertEquals(0, comments(openComments(feed)).adapter!!.itemCount)
    }
}
