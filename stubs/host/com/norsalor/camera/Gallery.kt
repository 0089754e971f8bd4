// Stand-in for the device's media store, which Robolectric lacks: a content provider at
// MediaStore's authority that serves the pictures a test puts there to the app's gallery picker.
// A host stand-in, compiled for the tests and the start command only.
package com.norsalor.camera

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File

/**
 * The device's gallery, served at MediaStore's authority as MediaStore serves it: the pictures a
 * test puts in [Gallery.images] or inserts, in order (the picker shows them under one "相机" bucket).
 */
class Gallery : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA)
        val cursor = MatrixCursor(columns)
        val id = uri.lastPathSegment?.toLongOrNull()
        images.forEachIndexed { i, file ->
            if (id != null && id != i + 1L) return@forEachIndexed
            cursor.addRow(columns.map { c ->
                when (c) {
                    MediaStore.MediaColumns._ID -> i + 1L
                    MediaStore.MediaColumns.DATA -> file.path
                    MediaStore.Images.ImageColumns.BUCKET_ID -> "camera"
                    else -> "相机"
                }
            })
        }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(images[uri.lastPathSegment!!.toInt() - 1], ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri) = "image/png"
    /** A picture put in by its file path (DATA), as a test adds one to the device's gallery. */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        images += File(values?.getAsString(MediaStore.MediaColumns.DATA) ?: return null)
        return ContentUris.withAppendedId(uri, images.size.toLong())
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        val images = ArrayList<File>()

        /** An empty gallery, put where the app's picker looks. */
        fun ready() {
            images.clear()
            Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        }
    }
}
