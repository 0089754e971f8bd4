// Stands in for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache), which no
// registry here serves. It runs no local proxy: the first getProxyUrl for a web address starts a
// background download into the cache folder and gives the address back, so the player streams
// it directly; once the whole file is there, getProxyUrl gives the cached file and isCached is
// true.
package com.danikula.videocache

import android.content.Context
import android.net.Uri
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Collections
import java.util.concurrent.Executors

class HttpProxyCacheServer(context: Context) {
    private val cacheRoot = File(context.externalCacheDir ?: context.cacheDir, "video-cache")
    private val downloading = Collections.synchronizedSet(HashSet<String>())
    private val executor = Executors.newSingleThreadExecutor { task ->
        Thread(task, "video-cache").apply { isDaemon = true }
    }

    fun getProxyUrl(url: String): String {
        val file = cacheFile(url)
        if (file.exists()) return Uri.fromFile(file).toString()
        if ((url.startsWith("http://") || url.startsWith("https://")) && downloading.add(url)) {
            executor.execute { download(url, file) }
        }
        return url
    }

    fun isCached(url: String): Boolean = cacheFile(url).exists()

    /** The MD5 of the address, plus the extension of its path. */
    private fun cacheFile(url: String): File {
        val digest = MessageDigest.getInstance("MD5").digest(url.toByteArray())
        val name = digest.joinToString("") { "%02x".format(it) }
        val extension = Uri.parse(url).lastPathSegment?.substringAfterLast('.', "").orEmpty()
        return File(cacheRoot, if (extension.isEmpty()) name else "$name.$extension")
    }

    private fun download(url: String, file: File) {
        val partial = File(file.path + ".download")
        try {
            cacheRoot.mkdirs()
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                if (connection.responseCode / 100 == 2) {
                    connection.inputStream.use { input -> partial.outputStream().use { input.copyTo(it) } }
                    partial.renameTo(file)
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            partial.delete()
            downloading.remove(url)
        }
    }
}
