/*
 * Verifies a phone number with Firebase phone auth in two screens and returns the number to the
 * caller. PhoneFragment is shown first. Pressing Next starts verifyPhoneNumber with the static
 * PhoneFragment.phoneNumber, and the callbacks report the result. onCodeSent stores the
 * verification id and switches to OtpFragment. Pressing Next on that screen builds a credential
 * from the stored id and OtpFragment.otp and signs in through OtpCompleteListener. Automatic
 * verification instead signs in directly from onVerificationCompleted. A successful sign-in on
 * either path sets RESULT_OK with a "phone_number" extra and finishes.
 */
package com.velvitix.android.view.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import app.res.id.ResourceIds
import app.ui.auth.OtpFragment
import app.ui.auth.PhoneFragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.R
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.replaceFragment
import com.velvitix.android.utils_new.showSnackbar
import java.util.Locale
import java.util.concurrent.TimeUnit

class PhoneVerificationActivity : AppCompatActivity() {

    /**
     * Null until onCodeSent supplies it; verifyOtpCode does nothing while it is null.
     */
    private var verificationId: String? = null
    private val loader: LoadingDialog by lazy { LoadingDialog(this) }
    private val viewCache = HashMap<Int, View?>()

    private fun showCodeFragment() {
        supportFragmentManager.replaceFragment(
            R.id.frameLayout_phoneVerificationActivity_container,
            OtpFragment()
        )
    }

    /**
     * Firebase invokes these on this activity, which is passed as the callback's activity
     * argument.
     */
    private val callbacks =
        object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onCodeSent(
                verificationId: String,
                forceResendingToken: PhoneAuthProvider.ForceResendingToken
            ) {
                loader.dismissDialog()
                (getCachedView(ResourceIds.constraintLayout_activityEnterPhone_parent) as ConstraintLayout).showSnackbar(
                    getString(R.string.otp_sent),
                    Snackbar.LENGTH_SHORT
                )
                // Stored before switching screens so the OTP step can build its credential.
                this@PhoneVerificationActivity.verificationId = verificationId
                showCodeFragment()
            }

            // Called when Firebase verifies without manual code entry, so sign-in happens here
            // without the OTP screen.
            override fun onVerificationCompleted(phoneAuthCredential: PhoneAuthCredential) {
                FirebaseAuth.getInstance().signInWithCredential(phoneAuthCredential)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            loader.dismissDialog()
                            Intent().apply {
                                putExtra("phone_number", PhoneFragment.phoneNumber)
                                setResult(RESULT_OK, this)
                                finish()

                            }
                        } else {
                            // A failed automatic sign-in finishes without calling setResult, so
                            // the caller gets Android's default result code rather than RESULT_OK.
                            loader.dismissDialog()
                            finish()
                        }
                    }
            }

            // The loader is dismissed and the user stays on the current screen to try again.
            override fun onVerificationFailed(e: FirebaseException) {
                loader.dismissDialog()
                ServiceLocator.appComponent.logEvent("signin_phone_failed",null)
                (getCachedView(ResourceIds.constraintLayout_activityEnterPhone_parent) as ConstraintLayout).showSnackbar(
                    e.message ?: getString(R.string.verfication_failed),
                    Snackbar.LENGTH_SHORT
                )
            }
        }

    /**
     * A nested rather than inner class, so it reaches the activity, including its private loader,
     * only through the passed reference.
     */
    private class OtpCompleteListener(
        verificationId: String,
        private val activity: PhoneVerificationActivity
    ) : OnCompleteListener<AuthResult> {

        /**
         * On failure the activity stays open on the OTP screen, showing Firebase's message or a
         * prompt for the correct code.
         */
        override fun onComplete(task: Task<AuthResult>) {
            if (task.isSuccessful) {
                activity.loader.dismissDialog()
                Intent().apply {
                    putExtra("phone_number", PhoneFragment.phoneNumber)
                    activity.setResult(RESULT_OK, this)
                    activity.finish()
                }
            } else {
                activity.loader.dismissDialog()
                (activity.getCachedView(ResourceIds.constraintLayout_activityEnterPhone_parent) as ConstraintLayout)
                    .showSnackbar(
                        task.exception?.message ?: activity.getString(R.string.enter_correct_otp),
                        Snackbar.LENGTH_SHORT
                    )
            }
        }
    }

    /**
     * Needs both the stored verification id and a non-null entered code; if either is missing, the
     * press is ignored and no loader appears.
     */
    private fun verifyOtpCode() {
        verificationId?.let { verifictionId ->
            OtpFragment.otp?.let {
                val credential = PhoneAuthProvider.getCredential(verifictionId, it)
                FirebaseAuth.getInstance().signInWithCredential(credential)
                    .addOnCompleteListener(OtpCompleteListener(verifictionId, this))
            }

        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_phone)
        // Only a fresh start adds PhoneFragment; after recreation the FragmentManager brings back
        // whichever screen was showing.
        if (savedInstanceState == null) {
            supportFragmentManager.replaceFragment(
                R.id.frameLayout_phoneVerificationActivity_container,
                PhoneFragment()
            )
        }
        (getCachedView(ResourceIds.button_next) as AppCompatButton).apply {
            isSelected = true
            setOnClickListener {
                // The action depends on which screen is in the container, so one button serves
                // both steps.
                supportFragmentManager.findFragmentById(R.id.frameLayout_phoneVerificationActivity_container)
                    ?.let {
                        when (it) {
                            is PhoneFragment -> {
                                // A null number ignores the press.
                                PhoneFragment.phoneNumber?.apply {
                                    loader.showDialog(true)
                                    FirebaseAuth.getInstance().let { firebaseAuth ->
                                        firebaseAuth.languageCode = Locale.getDefault().language
                                        // The timeout is 120000 ms, which is 120 seconds.
                                        PhoneAuthProvider.getInstance(firebaseAuth)
                                            .verifyPhoneNumber(
                                                this,
                                                120000,
                                                TimeUnit.MILLISECONDS,
                                                this@PhoneVerificationActivity,
                                                callbacks
                                            )
                                    }
                                }
                            }
                            is OtpFragment -> {
                               verifyOtpCode()
                            }
                        }
                    }
            }
        }
    }

    /**
     * Keeps the loader from staying up over a paused activity; each callback also dismisses it
     * itself.
     */
    override fun onPause() {
        super.onPause()
        loader.dismissDialog()
    }

    /**
     * Same per-id lookup cache as in OnBoardingActivity; a null lookup is retried on the next
     * call.
     */
    fun getCachedView(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById<View>(viewId)
            viewCache[viewId] = view
        }
        return view
    }
}
