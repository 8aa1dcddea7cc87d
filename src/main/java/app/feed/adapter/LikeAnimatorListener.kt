/*
 * When the forward like animation on a feed row ends, this swaps the animation view back for the
 * static liked icon and asks the adapter to rebind that row.
 */
package app.feed.adapter

import android.animation.Animator
import android.view.View
import com.velvitix.android.R

internal class LikeAnimatorListener(private val likeClick: LikeClickListener) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator?) {

    }

    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    /**
     * notifyItemChanged leads to a rebind, which shows the updated like count. Clearing the
     * listeners keeps this instance from firing on a later animation of the same view.
     */
    override fun onAnimationEnd(animation: Animator?) {
        likeClick.adapter.notifyItemChanged(likeClick.position)
        likeClick.likeImageView.setImageResource(R.drawable.ic_like_white)
        likeClick.likeImageView.visibility = View.VISIBLE
        likeClick.lottieView.visibility = View.GONE
        likeClick.lottieView.removeAllAnimatorListeners()
    }

}
