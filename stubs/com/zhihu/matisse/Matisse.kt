// Stand-in for Matisse (com.zhihu.matisse, the app uses a modified fork), not served by any registry:
// the entry point. from(..).choose(..) sets up SelectionSpec, forResult opens MatisseActivity, which
// lists the device's images from MediaStore and returns the chosen ones as Uris
// ("extra_result_selection") and file paths ("extra_result_selection_path").
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.zhihu.matisse.engine.ImageEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.internal.entity.SelectionSpec
import com.zhihu.matisse.listener.OnSelectedListener
import com.zhihu.matisse.ui.MatisseActivity

class Matisse private constructor(internal val activity: Activity?, internal val fragment: Fragment?) {

    fun choose(mimeTypes: Set<MimeType>, mediaTypeExclusive: Boolean): SelectionCreator =
        SelectionCreator(this, mimeTypes, mediaTypeExclusive)

    companion object {
        const val EXTRA_RESULT_SELECTION = "extra_result_selection"
        const val EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path"

        @JvmStatic
        fun from(activity: Activity): Matisse = Matisse(activity, null)

        @JvmStatic
        fun from(fragment: Fragment): Matisse = Matisse(fragment.activity, fragment)

        @JvmStatic
        fun obtainResult(data: Intent?): List<Uri>? =
            data?.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION)
    }
}

enum class MimeType(val mimeType: String) {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/x-ms-bmp"), WEBP("image/webp");

    companion object {
        @JvmStatic
        fun ofImage(): Set<MimeType> = java.util.EnumSet.of(JPEG, PNG, GIF, BMP, WEBP)
    }
}

/** Settings for one picker run; each call writes SelectionSpec. */
class SelectionCreator internal constructor(
    private val matisse: Matisse, mimeTypes: Set<MimeType>, mediaTypeExclusive: Boolean
) {
    private val spec = SelectionSpec.getCleanInstance().also {
        it.mimeTypeSet = mimeTypes
        it.mediaTypeExclusive = mediaTypeExclusive
    }

    fun showSingleMediaType(value: Boolean) = apply { spec.showSingleMediaType = value }
    fun capture(enable: Boolean) = apply { spec.capture = enable }
    fun captureStrategy(strategy: CaptureStrategy) = apply { spec.captureStrategy = strategy }
    /**
     * The count is not checked here, unlike Matisse, which throws IllegalArgumentException for a
     * value below one.
     */
    fun maxSelectable(count: Int) = apply { spec.maxSelectable = count }
    fun minSelectable(count: Int) = apply { spec.minSelectable = count }
    fun restrictOrientation(orientation: Int) = apply { spec.orientation = orientation }
    fun gridExpectedSize(size: Int) = apply { spec.gridExpectedSize = size }
    /**
     * Any scale is accepted here; Matisse throws IllegalArgumentException unless the scale is
     * above 0 and at most 1.
     */
    fun thumbnailScale(scale: Float) = apply { spec.thumbnailScale = scale }
    fun imageEngine(engine: ImageEngine) = apply { spec.imageEngine = engine }
    fun setOnSelectedListener(listener: OnSelectedListener?) = apply { spec.onSelectedListener = listener }

    fun forResult(requestCode: Int) {
        val activity = matisse.activity ?: return
        val intent = Intent(activity, MatisseActivity::class.java)
        val fragment = matisse.fragment
        if (fragment != null) fragment.startActivityForResult(intent, requestCode)
        else activity.startActivityForResult(intent, requestCode)
    }
}
