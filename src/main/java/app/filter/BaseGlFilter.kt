/*
 * Base for single-input GPUImage filters whose fragment shader blends an effect with the source by
 * a float "intensity" uniform. The shader may also read a "samplerSteps" texel size. onInit looks
 * up both uniform locations, onInitialized sends the stored intensity, and each output size change
 * uploads samplerSteps. A subclass can turn off the samplerSteps work by overriding
 * usesSamplerSteps.
 */
package app.filter

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Every subclass shares the pass-through vertex shader below. The fragment shader supplies the
 * "intensity" uniform looked up in onInit().
 */
abstract class BaseGlFilter(intensity: Float, val fragmentShader: String) :
    GPUImageFilter(VERTEXT_SHADER, fragmentShader) {
    private var intensity: Float = 0f
    /**
     * Stays 0 until onInit() looks up the uniform location.
     */
    private var intensityLocation: Int = 0
    private var samplerStepsLocation: Int = 0

    init {
        this.intensity = intensity
    }

    override fun onInit() {
        super.onInit()
        this.intensityLocation = GLES20.glGetUniformLocation(this.program, "intensity")
        if (this.usesSamplerSteps()) {
            this.samplerStepsLocation = GLES20.glGetUniformLocation(this.program, "samplerSteps")
        }
    }

    override fun onInitialized() {
        super.onInitialized()
        // Sends the stored value again now that intensityLocation holds the real location. A
        // setIntensity call made before onInit used location 0.
        this.setIntensity(this.intensity)
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        if (this.usesSamplerSteps()) {
            // This is one texel in texture coordinates. For example, a 1080 by 1920 output gives
            // about (0.000926, 0.000521).
            this.setFloatVec2(
                this.samplerStepsLocation, floatArrayOf(1.0f / width.toFloat(), 1.0f / height.toFloat())
            )
        }
    }

    open fun setIntensity(intensity: Float) {
        this.intensity = intensity
        this.setFloat(this.intensityLocation, intensity)
    }

    open fun usesSamplerSteps(): Boolean {
        return true
    }

    companion object {
        private const val VERTEXT_SHADER =
        "attribute vec4 position;\n" + "attribute vec4 inputTextureCoordinate;\n" +
        " \n" + "varying vec2 textureCoordinate;\n" +
        " \n" + "void main()\n" + "{\n" +
        "    gl_Position = position;\n" +
        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
        "}"
    }
}
