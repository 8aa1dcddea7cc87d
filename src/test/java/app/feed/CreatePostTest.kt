/*
 * Posts two stories through CreateFeedsActivity and checks them in the backend. The first is a
 * feelings story, also checked for its local copy and time stamp; the second is an answer to the
 * first icebreaker. Posting from either screen starts ApiBackgroundService, so runStartedService
 * must run it before the waits can see any stored feed. The second post depends on the first,
 * since it waits for exactly two feeds and takes the last.
 */
package app.feed

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.start.AppLaunch
import app.start.signUp
import app.start.waitFor
import backend.Backend
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velvitix.android.R
import com.velvitix.android.notification.ApiBackgroundService
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.view.activities.createFeed.CreateFeedIceBreakerActivity
import com.velvitix.android.view.activities.createFeed.CreateFeedsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Posting a feelings story and an icebreaker answer from the feed's "create" button. */
@RunWith(RobolectricTestRunner::class)
class CreatePostTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    /** Runs the background service that the screen started, as the system would. */
    private fun runStartedService(screen: Activity) {
        // Takes the next service start that Robolectric recorded; the assertion fails if the
        // screen started another service, and the !! fails if the intent has no component.
        val intent = shadowOf(screen).nextStartedService
        assertEquals(ApiBackgroundService::class.java.name, intent.component!!.className)
        // create followed by startCommand with flags 0 and start id 1 delivers one start request,
        // as the system would.
        Robolectric.buildService(ApiBackgroundService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun aFeelingsStoryAndAnIcebreakerAnswerArePosted() {
        val me = server.signUp("ana")
        val main = AppLaunch.start()
        main.findViewById<BottomNavigationView>(R.id.mainActivity_bottomNavigation_navigation).selectedItemId = R.id.action_feed
        AppLaunch.settle()
        main.findViewById<View>(R.id.textView_feedNewFrag_createFeed).performClick()
        val create = AppLaunch.next(main, CreateFeedsActivity::class.java)

        create.findViewById<EditText>(R.id.editText_feedFeelingsFrag_storiesText).setText("A quiet morning with tea")
        create.findViewById<View>(R.id.layout_btn_post).performClick()
        runStartedService(create)
        // waitFor polls until the condition holds, since the service's upload does not finish on
        // the test's own step.
        waitFor("the feelings story stored") { server.store.feeds.values.any { it.userId == me.id } }
        // single fails if more than one story was stored, so this post must create exactly one.
        val feeling = server.store.feeds.values.single()
        assertEquals("feeling" to "A quiet morning with tea", feeling.type to feeling.text)
        // the story is kept locally too, stamped with the time it was made (in seconds)
        waitFor("the story kept locally") { ServiceLocator.velvitixDb.userStatusDao.getAllUsers().isNotEmpty() }
        // single: the local table must hold only this story.
        val stamp = ServiceLocator.velvitixDb.userStatusDao.getAllUsers().single().updatedTime
        // updatedTime is compared with currentTimeMillis / 1000 within a 600-second window; a
        // stamp stored in milliseconds would miss by far more.
        assertTrue("$stamp", Math.abs(System.currentTimeMillis() / 1000 - stamp) < 600)

        main.findViewById<View>(R.id.textView_feedNewFrag_createFeed).performClick()
        val again = AppLaunch.next(main, CreateFeedsActivity::class.java)
        // Page 0 of the create screen's pager holds the icebreaker cards; settle lets that page
        // lay out before its card list is read.
        again.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager_createFeedParentFrag_viewPager).currentItem = 0
        AppLaunch.settle()
        val cards = again.findViewById<RecyclerView>(R.id.cardStackView_iceBreakerFeedsFrag_cardStack)
        // Tapping the first card picks iceBreakers[0], which the assertions below compare against.
        cards.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val answer = AppLaunch.next(again, CreateFeedIceBreakerActivity::class.java)
        answer.findViewById<EditText>(R.id.editText_createIceBreakerFrag_text).setText("Lisbon in May")
        answer.findViewById<View>(R.id.layout_btn_post).performClick()
        runStartedService(answer)
        // Two feeds: the feelings story plus this answer; last relies on the store's iteration
        // order putting the newest at the end.
        waitFor("the icebreaker answer stored") { server.store.feeds.size == 2 }
        val icebreaker = server.store.feeds.values.last()
        assertEquals(server.settings.iceBreakers[0].code, icebreaker.code)
        // The stored text is the icebreaker's prompt, a space, then the typed answer.
        assertEquals("${server.settings.iceBreakers[0].text} Lisbon in May", icebreaker.text)
    }
}
