/*
 * A listener with two overrides: h always returns false without doing anything, while f ignores
 * its arguments, schedules follow-up work and returns true.
 */
package com.velvitix.android.utils_new

import android.graphics.drawable.Drawable
import android.os.Handler
import android.widget.ImageView
import com.bumptech.glide.i_2
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.o.g_2
import com.velvitix.android.R

class CircularImageLoadListener(private val glide: i_2, private val imageId: String?, private val imageView: ImageView,
                                private val playerId: String) : g_2<Drawable> {
    override fun h(resource: Drawable, model: Any, target: com.bumptech.glide.o.l.h_2<Drawable>,
            dataSource: com.bumptech.glide.load.a, isFirstResource: Boolean): Boolean {
        return false
    }

    override fun f(exception: GlideException?, model: Any?, target: com.bumptech.glide.o.l.h_2<Drawable>?, isFirstResource: Boolean): Boolean {
        // Handler() takes the current thread's looper, so this runs after f returns:
        // loadPlayerImage with imageId and playerId when imageId is set, otherwise default_user
        // goes through glide.q and the chain ends at r0(imageView).
        Handler().post {
            if (imageId != null) {
                loadPlayerImage(glide, imageView, imageId, playerId)
            } else {
                glide.q(R.drawable.default_user).a(com.bumptech.glide.o.h_2.g0())
                        .r0(imageView)
            }
        }

        return true
    }
}
