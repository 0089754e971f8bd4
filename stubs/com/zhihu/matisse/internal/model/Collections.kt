// Stand-in for Matisse (com.zhihu.matisse, modified fork), not served by any registry: loads the
// albums (MediaStore image buckets plus "all") and an album's images into cursors, and keeps the
// chosen images.
package com.zhihu.matisse.internal.model

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.zhihu.matisse.internal.entity.Album
import com.zhihu.matisse.internal.entity.Item
import com.zhihu.matisse.internal.entity.SelectionSpec

/** Images of the chosen mime types, newest first, in one bucket or in all (bucketId null). */
internal fun queryImages(context: Context, bucketId: String?): Cursor? {
    val types = SelectionSpec.getInstance().mimeTypeSet.map { it.mimeType }
    var selection = MediaStore.MediaColumns.MIME_TYPE + " IN (" + types.joinToString(",") { "?" } + ")"
    val args = ArrayList(types)
    if (bucketId != null) {
        selection += " AND " + MediaStore.Images.ImageColumns.BUCKET_ID + " = ?"
        args.add(bucketId)
    }
    val projection = arrayOf(
        MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
        MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
    )
    return try {
        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
            args.toTypedArray(), MediaStore.MediaColumns.DATE_ADDED + " DESC"
        )
    } catch (e: Exception) {
        null
    }
}

class AlbumCollection {
    private var context: Context? = null
    private var callbacks: AlbumCallbacks? = null
    private var currentSelection = 0
    private var loaded: Cursor? = null

    interface AlbumCallbacks {
        fun onAlbumLoad(cursor: Cursor?)
        fun onAlbumReset()
    }

    fun onCreate(activity: FragmentActivity?, callbacks: AlbumCallbacks) {
        context = activity
        this.callbacks = callbacks
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.let { currentSelection = it.getInt(STATE_CURRENT_SELECTION) }
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(STATE_CURRENT_SELECTION, currentSelection)
    }

    fun onDestroy() {
        callbacks?.onAlbumReset()
        callbacks = null
        loaded?.close()
        loaded = null
    }

    fun getCurrentSelection(): Int = currentSelection

    fun setStateCurrentSelection(currentSelection: Int) {
        this.currentSelection = currentSelection
    }

    /** One row for all images, then one per bucket; the first image of each is its cover. */
    fun loadAlbums() {
        // This queries MediaStore at once on the calling thread and only posts the result to the
        // main thread; Matisse loads albums in the background through a LoaderManager loader.
        val ctx = context ?: return
        val albums = MatrixCursor(Album.COLUMNS)
        val buckets = LinkedHashMap<String, Array<Any?>>()
        var total = 0L
        var allCover: String? = null
        queryImages(ctx, null)?.use { c ->
            while (c.moveToNext()) {
                val cover = Item.valueOf(c).uri.toString()
                val bucket = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID)) ?: continue
                val row = buckets.getOrPut(bucket) {
                    arrayOf(buckets.size + 1L, bucket, c.getString(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)), cover, 0L)
                }
                row[4] = (row[4] as Long) + 1
                if (allCover == null) allCover = cover
                total++
            }
        }
        albums.addRow(arrayOf(0L, Album.ALBUM_ID_ALL, "全部", allCover ?: "", total))
        buckets.values.forEach { albums.addRow(it) }
        Handler(Looper.getMainLooper()).post {
            val cb = callbacks ?: return@post albums.close()
            cb.onAlbumLoad(albums)
            loaded?.close()
            loaded = albums
        }
    }

    companion object {
        private const val STATE_CURRENT_SELECTION = "state_current_selection"
    }
}

class AlbumMediaCollection {
    private var context: Context? = null
    private var callbacks: AlbumMediaCallbacks? = null
    private var loaded: Cursor? = null

    interface AlbumMediaCallbacks {
        fun onAlbumMediaLoad(cursor: Cursor?)
        fun onAlbumMediaReset()
    }

    fun onCreate(context: FragmentActivity, callbacks: AlbumMediaCallbacks) {
        this.context = context
        this.callbacks = callbacks
    }

    fun onDestroy() {
        callbacks?.onAlbumMediaReset()
        callbacks = null
        loaded?.close()
        loaded = null
    }

    /** The album's images; with capture on, "all" starts with the camera cell. */
    fun load(target: Album, enableCapture: Boolean) {
        val ctx = context ?: return
        val media = MatrixCursor(Item.COLUMNS)
        // The camera cell is added without checking that the device has a camera; Matisse adds it
        // only when the device reports a camera feature.
        if (enableCapture && target.isAll()) media.addRow(arrayOf<Any?>(Item.ITEM_ID_CAPTURE, ""))
        queryImages(ctx, if (target.isAll()) null else target.id)?.use { c ->
            while (c.moveToNext()) {
                val item = Item.valueOf(c)
                media.addRow(arrayOf<Any?>(item.id, item.path))
            }
        }
        Handler(Looper.getMainLooper()).post {
            val cb = callbacks ?: return@post media.close()
            cb.onAlbumMediaLoad(media)
            loaded?.close()
            loaded = media
        }
    }
}

class SelectedItemCollection(private val context: Context) {
    private val items = LinkedHashSet<Item>()

    fun onCreate(bundle: Bundle?) {
        bundle ?: return
        val ids = bundle.getLongArray(STATE_IDS) ?: return
        val uris = bundle.getParcelableArrayList<Uri>(STATE_URIS) ?: return
        val paths = bundle.getStringArrayList(STATE_PATHS) ?: return
        items.clear()
        for (i in ids.indices) items.add(Item(ids[i], uris[i], paths[i]))
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putLongArray(STATE_IDS, items.map { it.id }.toLongArray())
        outState.putParcelableArrayList(STATE_URIS, asListOfUri())
        outState.putStringArrayList(STATE_PATHS, ArrayList(asListOfString()))
    }

    fun asListOfString(): List<String> = items.map { it.path }

    fun asListOfUri(): ArrayList<Uri> = ArrayList(items.map { it.uri })

    fun count(): Int = items.size

    fun isSelected(item: Item): Boolean = items.contains(item)

    /** Adds or removes the image; in single mode a new one replaces the old. */
    fun toggle(item: Item) {
        val spec = SelectionSpec.getInstance()
        when {
            items.remove(item) -> {}
            spec.singleSelectionModeEnabled() -> {
                items.clear()
                items.add(item)
            }
            items.size >= spec.maxSelectable ->
                Toast.makeText(context, "最多只能选择${spec.maxSelectable}张", Toast.LENGTH_SHORT).show()
            else -> items.add(item)
        }
    }

    companion object {
        private const val STATE_IDS = "state_selection_ids"
        private const val STATE_URIS = "state_selection_uris"
        private const val STATE_PATHS = "state_selection_paths"
    }
}
