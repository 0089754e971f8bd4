/*
 * Passes each texel through unchanged, as an identity shader among the BaseGlFilter filters.
 */
package app.filter

class OriginalFilter(intensity: Float = 0.8f) : BaseGlFilter(intensity, """precision mediump float;
varying vec2 textureCoordinate;
 
 uniform sampler2D inputImageTexture;
 uniform float intensity;
 
 void main()
 {
vec4 originColor = texture2D(inputImageTexture, textureCoordinate);
 gl_FragColor = originColor;
 }""") {

    /**
     * No neighbour taps are sampled.
     */
    override fun usesSamplerSteps() = false

    companion object {
    }
}
