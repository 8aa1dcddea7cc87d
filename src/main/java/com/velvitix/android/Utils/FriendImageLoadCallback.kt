package com.velvitix.android.Utils

import android.widget.ImageView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.velvitix.android.DataModels.GetGameFriends.Response.Friend
import com.velvitix.android.R
import com.velvitix.android.Utils.Enum.FriendImageTypeEnum
import com.velvitix.android.utils_new.loadImageWithCallback

// Falls back through the profile image URL, the FB id image URL and finally the default avatar, reporting which image type loaded.
class FriendImageLoadCallback(var manager: RequestManager, var imageView: ImageView,var friend: Friend,var imageType:(String)->Unit):(Boolean)->Unit{

    override fun invoke(isLoaded: Boolean) {

        if(!isLoaded){
            // The first load failed, so try the profile image URL; success reports PLAYERID.
            manager.loadImageWithCallback(imageView,"https://s3-us-west-2.amazonaws.com/ng-image/ng/profile/profile_${friend.id}"){isPlayerImageLoaded ->
                if(!isPlayerImageLoaded){
                    // Second attempt, the FB id image that loadImageByFbId loads; success reports FBID.
                    manager.loadImageWithCallback(imageView,"https://images.example/profile/profile_${friend.id}"){isFbImageLoaded ->
                        if(!isFbImageLoaded){
                            // Every source failed: show the circle-cropped default avatar, and
                            // imageType is never called.
                            manager.load(R.drawable.default_user).apply(RequestOptions.circleCropTransform()).into(imageView)
                        }else{
                            imageType(FriendImageTypeEnum.FBID.type)
                        }
                    }
                }else{
                    imageType(FriendImageTypeEnum.PLAYERID.type)
                }
            }
        }else{
            // The first load succeeded, so only the URL type is reported.
            imageType(FriendImageTypeEnum.URL.type)
        }
    }
}
