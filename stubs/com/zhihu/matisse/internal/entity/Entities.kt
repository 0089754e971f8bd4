// Stand-in for Matisse (com.zhihu.matisse, modified fork), not served by any registry: the picker's
// settings (SelectionSpec), where camera shots go (CaptureStrategy), an album (a MediaStore bucket,
// or all images) and one image (Item).
package com.zhihu.matisse.internal.entity

import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.ImageEngine
import com.zhihu.matisse.listener.OnCheckedListener
import com.zhihu.matisse.listener.OnSelectedListener

class CaptureStrategy(val isPublic: Boolean, val authority: String, val directory: String)

class SelectionSpec private constructor() {
    var mimeTypeSet: Set<MimeType> = MimeType.ofImage()
    var mediaTypeExclusive = true
    var showSingleMediaType = false
    var orientation = -1
    var countable = false
    var maxSelectable = 1
    var minSelectable = 0
    var maxImageSelectable = 0
    var capture = false
    var captureStrategy: CaptureStrategy? = null
    var spanCount = 3
    var gridExpectedSize = 0
    var thumbnailScale = 0.5f
    var imageEngine: ImageEngine? = null
    var onSelectedListener: OnSelectedListener? = null
    var onCheckedListener: OnCheckedListener? = null
    /** A flag of the fork that the crop dialog sets; here a tap on an image always selects it. */
    var selectOnClick = false

    fun singleSelectionModeEnabled(): Boolean =
        !countable && (maxSelectable == 1 || maxImageSelectable == 1)

    private fun reset() {
        mimeTypeSet = MimeType.ofImage()
        mediaTypeExclusive = true
        showSingleMediaType = false
        orientation = -1
        countable = false
        maxSelectable = 1
        minSelectable = 0
        maxImageSelectable = 0
        capture = false
        captureStrategy = null
        spanCount = 3
        gridExpectedSize = 0
        thumbnailScale = 0.5f
        // Left null by reset, and the grid then falls back to a GlideEngine; Matisse's own reset
        // puts a GlideEngine here.
        imageEngine = null
        onSelectedListener = null
        onCheckedListener = null
        selectOnClick = false
    }

    companion object {
        private val instance = SelectionSpec()

        @JvmStatic
        fun getInstance(): SelectionSpec = instance

        @JvmStatic
        fun getCleanInstance(): SelectionSpec = instance.also { it.reset() }
    }
}

/**
 * The display name is shown as stored, also for the all-images album; Matisse's Album gives that
 * album a localized name through getDisplayName(context).
 */
class Album(val id: String, val coverUri: Uri?, val displayName: String, private var count: Long) {

    fun getCount(): Long = count
    fun isAll(): Boolean = id == ALBUM_ID_ALL
    fun isEmpty(): Boolean = count == 0L
    fun addCaptureCount() {
        count++
    }

    companion object {
        const val ALBUM_ID_ALL = "-1"
        internal val COLUMNS = arrayOf("_id", "bucket_id", "bucket_display_name", "uri", "count")

        /** Reads the album row the cursor stands on (columns as AlbumCollection writes them). */
        @JvmStatic
        fun valueOf(cursor: Cursor): Album {
            val cover = cursor.getString(cursor.getColumnIndexOrThrow("uri"))
            return Album(
                cursor.getString(cursor.getColumnIndexOrThrow("bucket_id")),
                if (cover.isNullOrEmpty()) null else Uri.parse(cover),
                cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name")) ?: "",
                cursor.getLong(cursor.getColumnIndexOrThrow("count"))
            )
        }
    }
}

/** One image; id -1 is the camera cell. */
data class Item(val id: Long, val uri: Uri, val path: String) {
    val isCapture: Boolean get() = id == ITEM_ID_CAPTURE

    companion object {
        const val ITEM_ID_CAPTURE = -1L
        internal val COLUMNS = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA)

        @JvmStatic
        fun valueOf(cursor: Cursor): Item {
            val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
            val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) ?: ""
            val uri = if (id == ITEM_ID_CAPTURE) Uri.EMPTY
            else android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            return Item(id, uri, path)
        }
    }
}
