/*
 * Shows one image full screen using extras from the launching intent. Both the toolbar tap and
 * back finish through the shared-element transition. With a match id, a chat image comes from a
 * local file named after that id and date when the file exists, otherwise from the URL. With a
 * feed id, the URL is loaded with a profile placeholder.
 */
package com.velvitix.android.view.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.velvitix.android.R
import com.velvitix.android.utils_new.getImageMediaDirectory
import com.velvitix.android.utils_new.loadMessageFromFile
import com.velvitix.android.utils_new.loadMessageImage
import java.io.File

class ViewImageActivity : AppCompatActivity() {
    /**
     * supportFinishAfterTransition plays any shared-element return transition before the activity
     * finishes.
     */
    override fun onBackPressed() {
        supportFinishAfterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_image)

        findViewById<Toolbar>(R.id.toolbar_view_image).setOnClickListener{
            onBackPressed()
        }

        // Any extra may be absent; a missing image_url reaches the URL loaders as null.
        val imageUrl = intent.getStringExtra("image_url")
        val userId = intent.getStringExtra("match_id")
        val date = intent.getStringExtra("date")
        val feedId = intent.getStringExtra("feed_id")

        // Example: match id 42 and date 20 give image_42_20.jpeg in the image media directory. A
        // null date is written into the name as the text null.
        userId?.let {
            // Prefer the locally saved copy of a chat image when it exists
            val renderedImage = File(getImageMediaDirectory(), "image_${userId}_${date}.jpeg")
            if (renderedImage.exists()) {
                Glide.with(this).loadMessageFromFile(findViewById<AppCompatImageView>(R.id.iv_view_image), renderedImage, R.drawable.ic_images_placeholder_black)
            } else {
                Glide.with(this).loadMessageImage(findViewById<AppCompatImageView>(R.id.iv_view_image), imageUrl, R.drawable.ic_images_placeholder_black, userId)
            }
        }

        // When both a match id and a feed id are present, both loads target the same view, and
        // this one is issued last.
        feedId?.let {
            Glide.with(this).loadMessageImage(findViewById<AppCompatImageView>(R.id.iv_view_image), imageUrl, R.drawable.ic_placeholder_profile, it)
        }
    }
}
