package app.util

import android.content.Context
import android.provider.MediaStore

/**
 * Looks up the newest photo in the media store.
 */
object RecentMediaLocator {

    /** The newest image as (media id, file path), or null when there is none. */
    fun findNewestPhoto(context: Context): Pair<Long, String>? {
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA)
        val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        ) ?: return null
        cursor.use {
            if (!it.moveToFirst()) return null
            val id = it.getLong(it.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
            val path = it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) ?: return null
            return Pair(id, path)
        }
    }
}
