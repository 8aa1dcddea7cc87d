// Stand-in for the image cropper (com.theartofdev.edmodo.cropper, not served), written for this app: the crop view
// shows its image without a crop window; the app uses only its Guidelines setting.
package com.theartofdev.edmodo.cropper

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    enum class Guidelines { OFF, ON_TOUCH, ON }
}
