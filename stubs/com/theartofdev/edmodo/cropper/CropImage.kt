// Stand-in for the image cropper (com.theartofdev.edmodo.cropper, Android-Image-Cropper, not served), written for this
// app: CropImage.activity(...).start(...) opens CropImageActivity, which returns the chosen image unchanged (a copy in
// the cache folder) as the crop result; crop settings are accepted and not applied.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204
    const val CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE"
    const val CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT"
    internal const val CROP_IMAGE_EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR"

    /** The user first picks an image, then it is "cropped". */
    @JvmStatic
    fun activity() = ActivityBuilder(null)

    @JvmStatic
    fun activity(uri: Uri?) = ActivityBuilder(uri)

    /** What the crop screen returned in [data]; both fields are null when it returned nothing. */
    @JvmStatic
    fun getActivityResult(data: Intent?) = ActivityResult(
        data?.getParcelableExtra(CROP_IMAGE_EXTRA_SOURCE),
        data?.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT),
        data?.getSerializableExtra(CROP_IMAGE_EXTRA_ERROR) as Exception?,
    )

    class ActivityBuilder internal constructor(private val source: Uri?) {
        private var guidelines = CropImageView.Guidelines.ON_TOUCH
        private var aspectRatio: Pair<Int, Int>? = null

        fun setGuidelines(guidelines: CropImageView.Guidelines): ActivityBuilder = apply { this.guidelines = guidelines }

        fun setAspectRatio(aspectRatioX: Int, aspectRatioY: Int): ActivityBuilder = apply {
            require(aspectRatioX > 0 && aspectRatioY > 0) { "Cannot set aspect ratio value to a number less than or equal to 0." }
            aspectRatio = aspectRatioX to aspectRatioY
        }

        fun getIntent(context: Context): Intent = Intent(context, CropImageActivity::class.java).putExtra(CROP_IMAGE_EXTRA_SOURCE, source)

        fun start(activity: Activity) = activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE)

        fun start(context: Context, fragment: Fragment) = fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE)
    }

    class ActivityResult internal constructor(val originalUri: Uri?, val uri: Uri?, val error: Exception?) {
        val isSuccessful get() = error == null
    }
}
