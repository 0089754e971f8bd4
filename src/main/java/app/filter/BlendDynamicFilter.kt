package app.filter

import android.content.res.AssetManager
import android.graphics.BitmapFactory
import android.opengl.GLES20
import com.norsalor.camera.filter.MFWAssetsDynamicBitmapBlendData
import java.nio.FloatBuffer

class BlendDynamicFilter(private val assetManager: AssetManager, private val url: String, mode: String) : f.a.a.a.a.h.c_2(mode) {
    private var frameIndex = 0
    private val textureIds: MutableList<Int> = ArrayList()
    /**
     * Starts at -1000, so a switch is due on the first draw whenever the millisecond clock reads
     * at least nanoSpan - 1000.
     */
    private var lastSwitchTime: Long = -1000
    private val blendData: MFWAssetsDynamicBitmapBlendData

    /**
     * Keys are matched as substrings in this order, so a url containing several keys takes the
     * first match.
     */
    init {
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

    override fun f() {
        for (textureId in textureIds) {
            // The texture currently held in n is not deleted here.
            if (textureId != n) {
                GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
            }
        }
        super.f()
    }

    override fun g(textureId: Int, cubeBuffer: FloatBuffer, textureBuffer: FloatBuffer) {
        // Despite its name, nanoTime holds milliseconds, so nanoSpan is compared in milliseconds.
        val nanoTime = System.nanoTime() / 1000000
        if (nanoTime >= lastSwitchTime + blendData.nanoSpan) {
            n = textureIds[frameIndex]
            lastSwitchTime = nanoTime
            // Frames cycle through 0..lastIndex and wrap, e.g. lastIndex 11 gives 0, 1, ..., 11,
            // 0.
            frameIndex++
            if (frameIndex > blendData.lastIndex) {
                frameIndex = 0
            }
        }
        super.g(textureId, cubeBuffer, textureBuffer)
    }

    override fun i() {
        super.i()
        val last = blendData.lastIndex
        var index = 0
        // A negative lastIndex loads no frames.
        if (last >= 0) {
            do {
                // E.g. name "Star" and index 3 give "Star/Star3.png". Ids are added in index
                // order, so textureIds[frameIndex] matches the file number.
                val path = blendData.name + "/" + blendData.name + index + ".png"
                textureIds.add(f.a.a.a.a.i.a.a(BitmapFactory.decodeStream(assetManager.open(path)), -1, true))
                index++
            } while (index <= last)
        }
    }

    companion object
}
