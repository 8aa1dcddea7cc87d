/*
 * Sets up one signed-in user with two profile images, one follower, one followed user and one
 * story, then checks the profile tab and the followers screen against that data. The followers
 * screen holds one fragment per page, found by its "selected_title" argument. rows and names read
 * whatever that page's list has laid out, so the checks poll them with waitFor. The last part
 * stops the backend so that a follow-back fails and must be undone on screen.
 */
package app.profile

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.start.AppLaunch
import app.start.newUser
import app.start.signUp
import app.start.waitFor
import backend.Backend
import backend.Feed
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velvitix.android.R
import com.velvitix.android.view.activities.profile.FollowersActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One's own profile tab (name, counts, own stories, share) and its followers / following lists. */
@RunWith(RobolectricTestRunner::class)
class MyProfileTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    /** The rows that page [page] of the followers screen lists. */
    private fun rows(screen: FollowersActivity, page: Int): List<View> {
        // A page whose fragment or list is not there yet gives no rows instead of throwing, which
        // lets waitFor keep polling.
        val list = screen.supportFragmentManager.fragments.firstOrNull { it.arguments?.getInt("selected_title") == page }
            ?.view?.findViewById<RecyclerView>(R.id.rv_list_following_followers) ?: return emptyList()
        // Only attached children are read, so rows outside the laid-out area are left out.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The user names that page [page] of the followers screen lists. */
    private fun names(screen: FollowersActivity, page: Int): List<String> =
        rows(screen, page).map { it.findViewById<TextView>(R.id.follow_user_name).text.toString() }

    @Test
    fun theProfileShowsNameCountsAndOwnStoryAndListsFollowersAndFollowing() {
        // Two image URLs on the user give the image slider two pages.
        val me = server.signUp("ana", gender = "MALE") { images = listOf("${server.store.baseUrl}/a.jpg", "${server.store.baseUrl}/b.jpg") }
        val bea = server.newUser("Bea", "FEMALE")
        val cleo = server.newUser("Cleo", "FEMALE")
        // follows maps a follower's id to the ids that user follows: Bea follows ana here, giving
        // one follower.
        server.store.follows.getOrPut(bea.id) { LinkedHashSet() } += me.id
        // ana follows Cleo, giving one followed user; both counts read "1" below.
        server.store.follows.getOrPut(me.id) { LinkedHashSet() } += cleo.id
        // A story by ana herself, the one item her profile's story list should show.
        server.store.feeds["f1"] = Feed("f1", me.id, "feeling", "Sunny day at the lake", null, null, null, "#ffcc00", null, 0)
        val main = AppLaunch.start()
        main.findViewById<BottomNavigationView>(R.id.mainActivity_bottomNavigation_navigation).selectedItemId = R.id.action_user_profile
        AppLaunch.settle()

        assertEquals("ana", main.findViewById<TextView>(R.id.textView_userProfileFrag_userName).text.toString())
        assertEquals(2, main.findViewById<ViewPager>(R.id.viewPager_userProfileFrag_imageSlider).adapter!!.count)
        assertEquals("1" to "1", main.findViewById<TextView>(R.id.textView_count_followers).text.toString() to
            main.findViewById<TextView>(R.id.textView_count_following).text.toString())
        val posts = main.findViewById<RecyclerView>(R.id.recyclerView_userProfileFrag_profileRecycler)
        waitFor("the own story listed") { posts.adapter!!.itemCount == 1 }
        assertTrue("Sunny day at the lake" in AppLaunch.visibleTexts(main))

        // Sharing the profile starts a chooser whose wrapped intent carries the share_feed string
        // as its text.
        main.findViewById<View>(R.id.imageView_userProfileFrag_shareProfile).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(main.getString(R.string.share_feed),
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        main.findViewById<View>(R.id.followers_layout).performClick()
        val follows = AppLaunch.next(main, FollowersActivity::class.java)
        waitFor("Bea among the followers") { names(follows, 0) == listOf("Bea") }
        // Page 1 holds the followed list; setting the pager's item brings it up.
        follows.findViewById<ViewPager>(R.id.viewPager_followActivity_parentFrag).currentItem = 1
        waitFor("Cleo among the followed") { names(follows, 1) == listOf("Cleo") }

        // Following Bea back lists her among the followed too.
        rows(follows, 0).single().findViewById<View>(R.id.follower_follow_button).performClick()
        // Sorted because the followed list's order is not what is being checked.
        waitFor("Bea and Cleo among the followed") { names(follows, 1).sorted() == listOf("Bea", "Cleo") }

        // A follow-back that never reaches the server is taken back: Dana does not join the followed.
        val dana = server.newUser("Dana", "FEMALE")
        // Dana follows ana, so she shows among the followers of a newly opened screen; the first
        // screen is finished before that.
        server.store.follows.getOrPut(dana.id) { LinkedHashSet() } += me.id
        follows.finish()
        main.findViewById<View>(R.id.followers_layout).performClick()
        val again = AppLaunch.next(main, FollowersActivity::class.java)
        waitFor("Dana among the followers") { "Dana" in names(again, 0) }
        // With the backend stopped, the follow-back request for Dana cannot succeed.
        server.stop()
        rows(again, 0).first { it.findViewById<TextView>(R.id.follow_user_name).text.toString() == "Dana" }
            .findViewById<View>(R.id.follower_follow_button).performClick()
        // settle lets the failed request come back and the screen undo its follow.
        AppLaunch.settle()
        again.findViewById<ViewPager>(R.id.viewPager_followActivity_parentFrag).currentItem = 1
        AppLaunch.settle()
        // Still only Bea and Cleo: the local follow of Dana was taken back.
        assertEquals(listOf("Bea", "Cleo"), names(again, 1).sorted())
    }
}
