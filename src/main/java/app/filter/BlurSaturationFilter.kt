/*
 * Builds a GPU fragment-shader filter that takes a 3x3 box mean around each pixel and pushes the
 * pixel away from that mean to exaggerate local detail. It then brightens and saturates the pixel
 * and blends it with the source by intensity. The Kotlin side only passes the intensity and shader
 * text to BaseGlFilter and reports that the shader needs samplerSteps.
 */
package app.filter

//提亮、增饱和后与 3x3 邻域均值外插混合，按 intensity 与原图混合
class BlurSaturationFilter(intensity: Float) : BaseGlFilter(intensity, FILTER_FRAGMENT_BLUR_SATURATION) {
    /**
     * The shader offsets its eight neighbour taps by samplerSteps; with a zero step every tap
     * reads the centre texel, the mean equals the source and the detail step changes nothing.
     */
    override fun usesSamplerSteps() = true

    companion object {
        /**
         * Trace for one channel: mix(mean, origin, 2.62) is mean + 2.62 * (origin - mean), so mean
         * 0.5 and origin 0.6 give 0.762. brightness(c, 0.1) works out to -9 - c + sqrt(81 + 40c),
         * which keeps 0 at 0 and 1 at 1 while 0.5 rises to about 0.55. saturation(..., 1.4) moves
         * each channel 1.4 times its distance from (max + min) / 2. Intensity 0 outputs the source
         * texel and 1 the full effect.
         */
        const val FILTER_FRAGMENT_BLUR_SATURATION = "" +
                "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                "uniform vec2 samplerSteps;\n" +
                " uniform float intensity;\n" +
                " \n" +
                "vec4 brightness(vec4 textureColor, float intensity)\n" +
                "{\n" +
                "float fac = 1.0 / intensity;\n" +
                "float fac2 = 1.0 - fac;\n" +
                "vec3 tmp1 = fac2 - textureColor.rgb;\n" +
                "vec3 tmp2 = sqrt(fac2 * fac2 + (4.0 * fac) * textureColor.rgb);\n" +
                "textureColor.rgb = tmp1 + tmp2 * (step(0.0, intensity) * 2.0 - 1.0);\n" +
                "return textureColor;\n" +
                "}\n" +
                "vec4 saturation(vec4 src, float intensity)\n" +
                "{\n" +
                "float lum = (max(max(src.r, src.g),src.b) + min(min(src.r, src.g), src.b)) / 2.0;\n" +
                "return vec4(mix(vec3(lum), src.rgb, intensity), src.a);\n" +
                "}\n" +
                " void main()\n" +
                " {\n" +
                "vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "vec4 originColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "vec4 tmp = originColor;\n" +
                "tmp += texture2D(inputImageTexture, textureCoordinate + vec2(-samplerSteps.x, 0.0));\n" +
                "tmp += texture2D(inputImageTexture, textureCoordinate + vec2(samplerSteps.x, 0.0));\n" +
                "tmp += texture2D(inputImageTexture, textureCoordinate + vec2(0.0, -samplerSteps.y));\n" +
                "tmp += texture2D(inputImageTexture, textureCoordinate + vec2(0.0, samplerSteps.y));\n" +
                "\n" +
                "tmp += texture2D(inputImageTexture, textureCoordinate + samplerSteps);\n" +
                "tmp += texture2D(inputImageTexture, textureCoordinate - samplerSteps);\n" +
                "tmp += texture2D(inputImageTexture, textureCoordinate + vec2(-samplerSteps.x, samplerSteps.y));\n" +
                "tmp += texture2D(inputImageTexture, textureCoordinate + vec2(samplerSteps.x, -samplerSteps.y));\n" +
                "textureColor = mix(tmp / 9.0, originColor, 2.62);\n" +
                "textureColor = brightness(textureColor, 0.1);\n" +
                "textureColor = saturation(textureColor, 1.4);\n" +
                " gl_FragColor = mix(originColor, textureColor, intensity);\n" +
                " }"
    }
}
