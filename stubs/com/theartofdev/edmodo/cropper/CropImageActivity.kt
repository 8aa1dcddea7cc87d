// Stand-in for the image cropper (com.theartofdev.edmodo.cropper, not served), written for this app: the crop screen.
// Without a source image it asks for one (ACTION_GET_CONTENT, image/*); it copies the image unchanged into the
// cache folder and returns that file's Uri as the crop result (RESULT_OK). A cancelled pick returns RESULT_CANCELED;
// an image that cannot be read returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
// Must be declared in the app's manifest, as the real library's activity is.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.IOException

class CropImageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val source: Uri? = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE)
        if (source != null) finishWith(source)
        else startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), PICK_IMAGE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != PICK_IMAGE) return
        val picked = data?.data
        if (resultCode == RESULT_OK && picked != null) finishWith(picked) else { setResult(RESULT_CANCELED); finish() }
    }

    private fun finishWith(source: Uri) {
        val result = Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE, source)
        try {
            val output = File(cacheDir, "cropped${System.currentTimeMillis()}.jpg")
            (contentResolver.openInputStream(source) ?: throw IOException("Failed to load image: $source")).use { input ->
                output.outputStream().use { input.copyTo(it) }
            }
            setResult(RESULT_OK, result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(output)))
        } catch (e: Exception) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, e))
        }
        finish()
    }

    private companion object {
        const val PICK_IMAGE = 200
    }
}
