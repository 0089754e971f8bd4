/*
 * Blends each frame with an animated overlay. The overlay is a numbered PNG sequence from assets,
 * chosen by a substring of url and loaded in onInit as one texture per frame. onDraw moves to the
 * next frame once the span has passed and wraps after the last. onDrawArraysPre then binds the
 * chosen texture on unit 3. onInit must run before the first draw, since onDraw indexes
 * textureIds.
 */
package app.filter

import android.content.res.AssetManager
import android.graphics.BitmapFactory
import android.opengl.GLES20
import com.norsalor.camera.filter.MFWAssetsDynamicBitmapBlendData
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils
import java.nio.FloatBuffer

class BlendDynamicFilter(private val assetManager: AssetManager, private val url: String, mode: String) : GPUImageTwoInputFilter(mode) {
    // The second input texture. Stock GPUImageTwoInputFilter keeps its own private, so the frame
    // shown is held and bound here.
    private var filterSourceTexture2 = OpenGlUtils.NO_TEXTURE
    private var frameIndex = 0
    private val textureIds: MutableList<Int> = ArrayList()
    private var lastSwitchTime: Long = -1000
    private val blendData: MFWAssetsDynamicBitmapBlendData

    init {
        // The first matching substring wins, so a url holding both "group200" and "recStar" gets
        // the Christmas set.
        when {
            url.contains("group200") -> {
                blendData = MFWAssetsDynamicBitmapBlendData("Christmas", 12, 200)
            }
            url.contains("group201") -> {
                blendData = MFWAssetsDynamicBitmapBlendData("Lamp", 9, 200)
            }
            url.contains("group202") -> {
                blendData = MFWAssetsDynamicBitmapBlendData("Star", 34, 100)
            }
            url.contains("recStar") -> {
                blendData = MFWAssetsDynamicBitmapBlendData("RecStar", 16, 100)
            }
            else -> {
                blendData = MFWAssetsDynamicBitmapBlendData()
            }
        }
    }

    override fun onDestroy() {
        for (textureId in textureIds) {
            // The texture currently held in filterSourceTexture2 is not deleted here.
            if (textureId != filterSourceTexture2) {
                GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
            }
        }
        GLES20.glDeleteTextures(1, intArrayOf(filterSourceTexture2), 0)
        super.onDestroy()
    }

    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer, textureBuffer: FloatBuffer) {
        val nowMillis = System.nanoTime() / 1000000
        // lastSwitchTime takes the draw time, so frames step at intervals of at least the span.
        // For example, with a span of 100 and a switch at 950, a draw at 1040 keeps the frame and
        // a draw at 1050 moves on.
        if (nowMillis >= lastSwitchTime + blendData.nanoSpan) {
            filterSourceTexture2 = textureIds[frameIndex]
            lastSwitchTime = nowMillis
            frameIndex++
            if (frameIndex > blendData.lastIndex) {
                frameIndex = 0
            }
        }
        super.onDraw(textureId, cubeBuffer, textureBuffer)
    }

    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
        // Bound after super, so the overlay frame replaces whatever the parent bound on unit 3
        // before the draw samples it.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2)
    }

    override fun onInit() {
        super.onInit()
        val last = blendData.lastIndex
        var index = 0
        if (last >= 0) {
            do {
                // For a set named N, index 2 loads "N/N2.png". Adding frames in index order keeps
                // each list position equal to its frame index.
                val path = blendData.name + "/" + blendData.name + index + ".png"
                textureIds.add(OpenGlUtils.loadTexture(assetManager.open(path).use { BitmapFactory.decodeStream(it) }, -1, true))
                index++
            } while (index <= last)
        }
    }

    companion object
}
