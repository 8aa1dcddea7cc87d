/*
 * Collects a display name and an optional square-cropped profile photo, then registers the user
 * through an image upload, a signup call and a profile fetch, in that order. Launch extras choose
 * between a phone flow and a Google flow. Both flows set appId, and the Google flow also fills
 * signupRequest. The Next button uploads the photo and names it from appId. The upload result
 * picks the signup type, and a successful signup opens either the main or the onboarding screen
 * from the profile's onboarding status.
 */
package com.velvitix.android.view.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.velvitix.android.BuildConfig
import com.velvitix.android.R
import app.onboarding.model.OnBoardingResponse
import app.signup.request.SignupRequest
import app.signup.response.SignupResponseNew
import app.upload.image.UploadProfileImageResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.NavState
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.logoutUserFromApp
import com.velvitix.android.utils_new.showMultiLoginDialog
import com.velvitix.android.utils_new.showPermissionExplanation
import com.velvitix.android.utils_new.showSnackbar
import app.viewmodel.SignupViewModel
import app.viewmodel.UserViewModel
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import kotlinx.android.synthetic.main.activity_user_details.*
import java.io.File
import java.net.URLEncoder
import java.util.Locale

class UserDetailsActivity : BaseActivity() {
    /**
     * Both view models and the loading dialog are created lazily on first use, so they are only
     * touched after onCreate has attached the activity.
     */
    private val signUpViewModel: SignupViewModel by lazy {
        ViewModelProvider(this).get(SignupViewModel::class.java)
    }
    private val loginViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    /**
     * Must be assigned in setupViews from one of the two launch extras before Next is pressed,
     * because the photo name and the mobile signup both read it.
     */
    lateinit var appId: String

    private val loadingDialog: LoadingDialog  by lazy {
        LoadingDialog(this)
    }

    /**
     * Stays null until a crop returns a usable URI; the upload is started with whatever this
     * holds, null included.
     */
    private var imageFile: File? = null

    /**
     * Only onTextChanged does work, so the Next button's selected look follows every edit of the
     * name.
     */
    private val userNameWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            updateNextButtonState()
        }

        override fun afterTextChanged(s: Editable?) {
        }

    }

    // Only set when the user arrives from a Google sign-up
    lateinit var signupRequest: SignupRequest

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_details)
        setupViews()
    }

    /**
     * Wires the click handlers and reads launch extras; the Google extra is handled after the
     * phone extra, so if both are present the Google id replaces the phone value in appId.
     */
    private fun setupViews() {
        cardView_userDetailsActivity_imageContainer.setOnClickListener {
           checkPermissions()
        }

        // Sets the initial look before any text exists, so an empty field starts unselected.
        updateNextButtonState()

        val profilePhone: String? = intent.getStringExtra("user_phone")
        if(profilePhone != null){
            editText_userDetailsActivity_userName.isEnabled = true
            appId = profilePhone
        }

        val data = intent.getStringExtra("user_sign_up_google")
        if(data != null){
            // The Google extra is a JSON SignupRequest; its name is shown locked so the user
            // cannot change it.
            val signRequest = Gson().fromJson(data, SignupRequest::class.java)
            signupRequest = signRequest
            editText_userDetailsActivity_userName.setText(signRequest.name)
            editText_userDetailsActivity_userName.isEnabled = false
            appId = signRequest.id
        }

        button_next.setOnClickListener {
            if(editText_userDetailsActivity_userName.text.toString().isNotEmpty()){
                // The name includes a timestamp to keep uploads distinct, e.g. appId "42" at
                // 1700000000000 gives "profile_42_1700000000000".
                val imageName = "profile_${appId}_${System.currentTimeMillis()}"

                loadingDialog.showDialog(false)
                signUpViewModel.uploadProfilePhoto(imageFile, imageName).observe(this,
                    Observer {
                        // Percent-encodes the name before it is appended to the profile URL; a '+'
                        // in appId becomes "%2B", while letters, digits and underscores stay as
                        // they are.
                        val resName = URLEncoder.encode(imageName, "UTF-8")
                        handleImageUploadResponse(it, resName)
                    })
            }else {
                constraintLayout_userDetailsActivity_parentContainer.showSnackbar(
                    getString(R.string.select_image_name), Snackbar.LENGTH_SHORT)
            }
        }
        editText_userDetailsActivity_userName.addTextChangedListener(userNameWatcher)
    }

    /**
     * A successful upload in the Google flow submits a "google" signup with the request's email
     * and id. Without signupRequest (phone flow), a "mobile" signup is submitted with a null email
     * whatever the upload returned. A Google flow whose upload failed stops here with the server
     * error or a generic message.
     */
    private fun handleImageUploadResponse(response: ApiResponse, imageName: String) {
        if(response.response != null){
            val imageRes = response.response as UploadProfileImageResponse
            if(imageRes.success && ::signupRequest.isInitialized){
                submitSignUp(imageName, signupRequest.emailId, signupRequest.id,
                    "google")
                return
            }
        }
        if(!::signupRequest.isInitialized){
            submitSignUp(imageName, null, appId, "mobile")
        } else {
            loadingDialog.dismissDialog()
            constraintLayout_userDetailsActivity_parentContainer.showSnackbar(
                response.error?.message ?: getString(R.string.signup_failed), Snackbar.LENGTH_SHORT)
        }
    }

    /**
     * From API 23 on, storage and camera must both be granted before the cropper opens. If either
     * permission warrants a rationale, an explanation is shown first and the request runs from its
     * callback. Request code 200 ties these requests to onRequestPermissionsResult. Older versions
     * grant at install, so the cropper opens directly.
     */
    private fun checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try{
                if ((ContextCompat.checkSelfPermission(this@UserDetailsActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(this@UserDetailsActivity,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                    startCropImage()
                } else if(ActivityCompat.shouldShowRequestPermissionRationale(this@UserDetailsActivity,
                        Manifest.permission.CAMERA) or
                    ActivityCompat.shouldShowRequestPermissionRationale(this@UserDetailsActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    val msg = getString(R.string.camera_permission_explanation)
                    showPermissionExplanation(msg) { requestPermissions(arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), 200) }
                }else {
                    requestPermissions(arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), 200)
                }
            }catch (e: NullPointerException){
            }
        } else {
            startCropImage()
        }
    }

    /**
     * Locks the crop to a 1:1 square; the result comes back through onActivityResult under
     * CropImage's request code.
     */
    private fun startCropImage() {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1, 1)
                .start(this@UserDetailsActivity)

    }

    /**
     * Fetches the profile after signup and closes the loading dialog on every emission. A
     * successful response with userData goes to MainActivity when onboarding is complete and to
     * OnBoardingActivity otherwise. A missing userData or an unsuccessful response shows the
     * server message. An error shows a snackbar and logs "signin_phone_failed".
     */
    private fun observeLoginResult(){
        loginViewModel.getProfile().observe(this,
            Observer {
                loadingDialog.dismissDialog()
                if (it.response != null) {
                    val onBoardingResponse = it.response as OnBoardingResponse
                    if (onBoardingResponse.success) {
                        if (onBoardingResponse.onboardingStatus) {
                            if (onBoardingResponse.userData != null)
                                startActivityAndFinish(MainActivity())
                            else
                                constraintLayout_userDetailsActivity_parentContainer.showSnackbar(
                                    onBoardingResponse.message ?: getString(R.string.signup_failed),
                                    Snackbar.LENGTH_SHORT
                                )
                        } else {
                            if (onBoardingResponse.userData != null)
                                startActivityAndFinish(OnBoardingActivity())
                            else
                                constraintLayout_userDetailsActivity_parentContainer.showSnackbar(
                                    onBoardingResponse.message ?: getString(R.string.signup_failed),
                                    Snackbar.LENGTH_SHORT
                                )
                        }
                    } else {
                        constraintLayout_userDetailsActivity_parentContainer.showSnackbar(
                            onBoardingResponse.message ?: getString(R.string.signup_failed),
                            Snackbar.LENGTH_SHORT
                        )
                    }
                }

                if (it.error != null) {
                    constraintLayout_userDetailsActivity_parentContainer?.let { view ->
                        view.showSnackbar(
                            it.error.message ?: getString(R.string.signup_failed),
                            Snackbar.LENGTH_SHORT
                        )
                    }
                    ServiceLocator.appComponent.logEvent("signin_phone_failed", null)
                }

            })
    }

    /**
     * Results follow the requested array order, storage first and camera second. Once both are
     * granted, checkPermissions runs again, finds them granted and opens the cropper.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 200) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                checkPermissions()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CropImage.getActivityResult is read for both the success and the error branch; any other
        // result code, such as a cancel, leaves the current image untouched.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                if(resultUri != null){
                    // Glide shows the cropped image, using default_user while loading or on
                    // failure, and the camera hint icon is hidden.
                    Glide.with(this@UserDetailsActivity).load(resultUri)
                        .placeholder(R.drawable.default_user)
                        .error(R.drawable.default_user)
                        .into(imageView_userDetailsActivity_userImage)
                    imageView_userDetailsActivity_camera.visibility = View.GONE
                    try {
                        imageFile = File("${resultUri.path}")
                        updateNextButtonState()
                    }catch (e: NullPointerException){
                        // Restores the camera hint if no file could be built, so the user sees no
                        // photo is attached.
                        imageView_userDetailsActivity_camera.visibility = View.VISIBLE
                        Toast.makeText(this, "Image not found", Toast.LENGTH_SHORT).show()
                    }
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                if(error != null)
                    Toast.makeText(this,
                            error.message,
                            Toast.LENGTH_SHORT).show()
                else
                    Toast.makeText(this,
                            "Please select a different image",
                            Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only the passed instance's class is used to build the Intent. Finishing removes this screen,
     * so Back cannot return to it.
     */
    private fun startActivityAndFinish(activity: Activity) {
        startActivity(Intent(this, activity.javaClass))
        finish()
    }

    /**
     * Uses isSelected, not isEnabled, so the button stays clickable and the click handler makes
     * its own empty-name check.
     */
    private fun updateNextButtonState() {
        button_next.isSelected = !editText_userDetailsActivity_userName.text.isNullOrEmpty()
    }

    private fun submitSignUp(
        picId: String,
        email: String?,
        id: String,
        loginType:String
    ) {
        // Locale.toString gives a form such as "en_US", sent as the user's locale.
        val locale = Locale.getDefault().toString()
        val name = editText_userDetailsActivity_userName.text.toString()
        // The avatar URL is a fixed base plus the encoded upload name, so it points to the file
        // uploaded just before.
        val profilePic = "https://images.example/profile/" + picId
        // Any flavor other than "velvitix" is reported as "NEARGROUP".
        val product = if(BuildConfig.FLAVOR == "velvitix") "VELVITIX" else "NEARGROUP"
        val request = SignupRequest( email, id, locale, loginType, name, profilePic, "android", product)

        // Signup counts as successful only with success set and a non-empty playerId. In that case
        // the session's mobile flag and NavState are set from whether loginType is "mobile", and
        // then the profile fetch starts.
        signUpViewModel.signup(request).observe(this, Observer {
            loadingDialog.dismissDialog()
            if (it.response != null) {
                val signupResponse = it.response as SignupResponseNew
                if (signupResponse.success && !signupResponse.userDetails?.playerId.isNullOrEmpty()) {
                    ServiceLocator.sessionComponent.isMobileLogin = signupResponse.userDetails?.loginType == "mobile"
                    NavState.setNavEnabled(signupResponse.userDetails?.loginType == "mobile")
                    observeLoginResult()
                } else {
                    loadingDialog.dismissDialog()
                    // An error together with data shows the multi-login dialog; any other failure
                    // shows the message or a generic fallback.
                    if (signupResponse.error != null && signupResponse.data != null)
                        showLoginTypeDialog(signupResponse)
                    else constraintLayout_userDetailsActivity_parentContainer.showSnackbar(
                        signupResponse.message ?: getString(R.string.signup_failed),
                        Snackbar.LENGTH_SHORT)
                }
            } else {
                loadingDialog.dismissDialog()
                constraintLayout_userDetailsActivity_parentContainer.showSnackbar(
                    it.error?.message ?: getString(R.string.signup_failed), Snackbar.LENGTH_SHORT
                )
            }
        })

    }

    /**
     * The caller checks data for null first, so the !! holds. The dialog's callback closes the
     * loader and logs out with the value the dialog returns.
     */
    private fun showLoginTypeDialog(signupResponse: SignupResponseNew) {
        val data = signupResponse.data!!
        showMultiLoginDialog(data){
            this@UserDetailsActivity.loadingDialog.dismissDialog()
            logoutUserFromApp(it)
        }
    }

    /**
     * Closing the loader on pause keeps it from staying attached while the screen is not visible,
     * for example during the cropper or a permission prompt.
     */
    override fun onPause() {
        super.onPause()
        loadingDialog.dismissDialog()
    }
}
