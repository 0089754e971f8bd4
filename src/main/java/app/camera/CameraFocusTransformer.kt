package app.camera

import android.graphics.Matrix
import android.graphics.RectF
import android.hardware.camera2.CameraCharacteristics
import kotlin.math.min

/**
 * Maps a rectangle in preview-stream pixels to the sensor's active array, the space of
 * CONTROL_AF_REGIONS. The stream is the centred crop of the active array at the preview's aspect
 * ratio: a 1280x720 stream on a 4000x3000 array scales by 3.125 and covers rows 375..2625. Without
 * an active array size the rectangle is kept as it is.
 */
class CameraFocusTransformer(characteristics: CameraCharacteristics, previewRect: RectF) {
    private val matrix = Matrix()

    init {
        val active = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
        if (active != null && previewRect.width() > 0 && previewRect.height() > 0) {
            val scale = min(active.width() / previewRect.width(), active.height() / previewRect.height())
            matrix.setTranslate(-previewRect.centerX(), -previewRect.centerY())
            matrix.postScale(scale, scale)
            matrix.postTranslate(active.width() / 2f, active.height() / 2f)
        }
    }

    fun toCameraSpace(rect: RectF): RectF {
        val result = RectF()
        matrix.mapRect(result, rect)
        return result
    }
}
