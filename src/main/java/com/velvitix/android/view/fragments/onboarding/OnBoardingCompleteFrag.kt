/*
 * Plays the onboarding finish screen as a Lottie animation in two segments and then opens
 * MainActivity. When the view is created, the activity's next button is hidden and frames 0 to 60
 * play; when they end, the card container is revealed. Tapping the lets-go button hides the card,
 * switches to frames 61 to 420 and, when that segment ends, starts MainActivity and finishes the
 * host activity. Both segments share one animation view, so the frame range must be set and the
 * listener attached before each playAnimation call.
 */
package com.velvitix.android.view.fragments.onboarding

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.velvitix.android.R
import com.velvitix.android.view.activities.MainActivity

class OnBoardingCompleteFrag : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_on_boarding_complete, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAnimation()
    }

    private fun initAnimation() {
        // Uses the activity's button_next, not the btn_on_boarding that the other pages use, and
        // hides it with GONE. Nothing happens when the fragment has no activity or the button is
        // missing.
        changeNextButton(View.GONE)
        // Limits playback to the intro segment. The later range starts at 61, right after it, so
        // the two segments together cover frames 0 to 420 without overlap.
        requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView_onBoardingComplete_animation)
            .setMinAndMaxFrame(0, 60)
        // When the intro ends, the card container is shown. The listener then removes itself, so
        // the end of the second segment doesn't run it again. Each listener is added before its
        // segment plays, as an animation that is off ends inside playAnimation().
        requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView_onBoardingComplete_animation)
            .addAnimatorListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Animation ended
                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_onBoardingComplete_container)?.visibility =
                            View.VISIBLE
                        requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView_onBoardingComplete_animation)
                            ?.removeAnimatorListener(this)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
        requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView_onBoardingComplete_animation)
            .playAnimation()

        requireView().findViewById<Button>(R.id.button_onBoardingComplete_letsgo)
            .setOnClickListener {
                //Hiding card view container and play success animation
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_onBoardingComplete_container)?.visibility =
                    View.GONE
                // Resetting the range makes the next playAnimation run the second segment instead
                // of replaying the intro.
                requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView_onBoardingComplete_animation)
                    .setMinAndMaxFrame(61, 420)
                requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView_onBoardingComplete_animation)
                    .addAnimatorListener(
                        object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                // Runs only after frames 61 to 420 finish. Finishing the host
                                // activity afterwards means pressing back from MainActivity does
                                // not return to this screen.
                                startActivity(
                                    Intent(
                                        activity,
                                        MainActivity::class.java
                                    )
                                )
                                activity?.finish()
                            }

                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                            }
                        })
                requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView_onBoardingComplete_animation)
                    .playAnimation()
            }
    }

    private fun changeNextButton(visibility: Int) {
        activity?.findViewById<Button>(R.id.button_next)?.visibility = visibility
    }


}
