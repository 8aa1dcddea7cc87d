/*
 * Opens Bea's profile from her story and checks the fields served for her, then follows and
 * reports her; each action is checked against the backend's store. The report step first taps
 * report with no reason chosen and checks that the dialog stays open. Only then is a reason picked
 * and the report sent.
 */
package app.feed

import android.app.Activity
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import app.start.AppLaunch
import app.start.newUser
import app.start.waitFor
import backend.Backend
import com.velvitix.android.R
import com.velvitix.android.view.activities.ChatParentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Another user's profile opened from a story's author picture: follow and report. */
@RunWith(RobolectricTestRunner::class)
class OtherProfileTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun theAuthorsProfileShowsTheirNameAndCanBeFollowedAndReported() {
        // jobTitle is set on the stored user so the profile's job line has a known value.
        val bea = server.newUser("Bea", "FEMALE").apply { jobTitle = "Pilot" }
        val feed = FeedScreen.open(server, bea)
        FeedScreen.first(feed).findViewById<View>(R.id.imageView_feedRecyclerTop_profileImage).performClick()
        val profile = AppLaunch.next(feed.context as Activity, ChatParentActivity::class.java)
        waitFor("Bea's profile") { profile.findViewById<TextView>(R.id.textView_chatProfileFrag_userName).text == "Bea" }
        assertEquals("Pilot", profile.findViewById<TextView>(R.id.textView_chatProfileFrag_jobTitle).text.toString())

        val follow = profile.findViewById<TextView>(R.id.btn_follow_in_profile)
        follow.performClick()
        // waitFor polls because the label turns to the unfollow string only after the follow call
        // returns.
        waitFor("the button to read unfollow") { follow.text == profile.getString(R.string.unfollow) }
        val me = server.store.byLogin["google-ana"]!!
        assertTrue(server.store.follows(me, bea.id))

        profile.findViewById<View>(R.id.button_chatProfileFrag_report).performClick()
        // The latest dialog is the report dialog that the button just opened.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.button_reportDialog_report).performClick() // no reason chosen yet: the dialog stays
        assertTrue(dialog.isShowing)
        val reasons = dialog.findViewById<RadioGroup>(R.id.radioGroup_reportDialog_radioContainer)
        // The first reason is checked by its view id; any reason will do, as long as one is
        // chosen.
        reasons.check(reasons.getChildAt(0).id)
        dialog.findViewById<View>(R.id.button_reportDialog_report).performClick()
        // Matched by reported_user_id, so a report against anyone else would not end the wait.
        waitFor("the report stored") { server.store.reports.any { it["reported_user_id"] == bea.id } }
    }
}
