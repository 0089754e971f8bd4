package common.media.album.scan.util

import android.content.Context
import android.media.MediaScannerConnection

/**
 * Asks the media scanner to index one file, so it shows in the system album. Scanning starts on
 * construction; listener, when given, runs once the scan is done.
 */
class MediaScanner(context: Context, path: String, listener: (() -> Unit)?) {

    init {
        MediaScannerConnection.scanFile(context, arrayOf(path), null) { _, _ ->
            listener?.invoke()
        }
    }
}
