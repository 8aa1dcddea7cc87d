// Stand-in for Mobile Vision's face API (com.google.android.gms.vision.face, play-services-vision), written for this
// app: a detected face (the stand-in detector never reports one).
package com.google.android.gms.vision.face

import android.graphics.PointF

class Face(val id: Int, val position: PointF, val width: Float, val height: Float)
