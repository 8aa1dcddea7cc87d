package com.velvitix.android.utils_new

import android.widget.ImageView
import app.friends.model.Friend
import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.utils_new.chatevents.ContactType

class ProfileImageLoader(private val glide: RequestManager, private val imageView: ImageView, private val friend: Friend,
                         private val callback: (contactType: String) -> Unit) :
        (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        onCheckResult(p1)
    }

    /**
     * True reports URL at once; otherwise loads the profile URL, then the FB id image URL that
     * loadImageByFbId loads when that fails.
     */
    fun onCheckResult(urlLoaded: Boolean) {
        if (!urlLoaded) {
            glide.loadImageWithCallback(imageView, "https://profile-images.example/profile/profile_${friend.id}") { isPlayerImageLoaded ->
                if (!isPlayerImageLoaded) {
                    glide.loadImageWithCallback(imageView, "https://images.example/profile/profile_${friend.id}") { isFbImageLoaded ->
                        if (!isFbImageLoaded) {
                            // Both attempts returned false, so the default_user drawable is shown
                            // and callback is never called.
                            glide.load(R.drawable.default_user).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                                    .into(imageView)
                        } else {
                            // callback to check if fb id is used
                            callback(ContactType.FBID.type)
                        }
                    }
                } else {
                    // callback to check if player id is used
                    callback(ContactType.PLAYERID.type)
                }
            }
        } else {
            callback(ContactType.URL.type)
        }
    }
}
