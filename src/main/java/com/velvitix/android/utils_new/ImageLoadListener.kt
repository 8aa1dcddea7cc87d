package com.velvitix.android.utils_new

import android.graphics.drawable.Drawable
import android.os.Handler
import android.widget.ImageView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.velvitix.android.R

class ImageLoadListener(private val glide: RequestManager, private val fbId: String?, private val imageView: ImageView) : RequestListener<Drawable> {
    override fun onResourceReady(resource: Drawable, model: Any, target: com.bumptech.glide.request.target.Target<Drawable>,
            dataSource: com.bumptech.glide.load.DataSource, isFirstResource: Boolean): Boolean {
        return false
    }

    override fun onLoadFailed(exception: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>?, isFirstResource: Boolean): Boolean {
        // Handler() uses the calling thread's looper; the fallback load is queued to run after onLoadFailed
        // returns.
        Handler().post {
            // check fbId if exists and try to get image with it
            if (fbId != null) {
                glide.loadImageByFbId(imageView, fbId)
            } else {
                // Without an fbId, shows the bundled default_user drawable instead.
                glide.load(R.drawable.default_user).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                        .into(imageView)
            }
        }
        return true
    }
}
