/*
 * Builds a single-texel GPU colour grade: the shader raises contrast, brightens, clamps and
 * applies a power curve, then saturates, and blends the graded colour with the source by
 * intensity. The Kotlin class passes the intensity and shader text to BaseGlFilter and reports
 * that no neighbour offsets are used.
 */
package app.filter

//对比度、饱和度、亮度与色阶调整，按 intensity 与原图混合
class ColorGradeFilter(intensity: Float) : BaseGlFilter(intensity, FILTER_FRAGMENT_COLOR_GRADE) {
    /**
     * False matches the shader, which reads only the current texel and declares no samplerSteps
     * uniform.
     */
    override fun usesSamplerSteps() = false

    companion object {
        /**
         * Trace for a grey channel of 0.7: contrast 1.38 gives (0.7 - 0.5) * 1.38 + 0.5 = 0.776,
         * and saturation 1.0 returns its input unchanged. brightness 0.25 computes -3 - c + sqrt(9
         * + 16c), about 0.852. colorLevel with (0, 1) only clamps to 0..1, which also keeps pow's
         * base non-negative. Gamma 1.1 then gives 0.852^1.1, about 0.838, and the 1.3 saturation
         * leaves grey unchanged. The result is finally mixed with the source by intensity.
         */
        const val FILTER_FRAGMENT_COLOR_GRADE = "" +
                "precision mediump float;\n" +"varying vec2 textureCoordinate;\n" +" \n" +
                " uniform sampler2D inputImageTexture;\n" +" uniform float intensity;\n" +
                " \n"+
                "vec4 saturation(vec4 src, float intensity)\n"+"{\n"+
                "float lum = (max(max(src.r, src.g),src.b) + min(min(src.r, src.g), src.b)) / 2.0;\n"+
                "return vec4(mix(vec3(lum), src.rgb, intensity), src.a);\n"+
                "}\n"+
                "vec4 contrast(vec4 textureColor, float contrast)\n"+
                " {\n"+ "return vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);\n"+
                " }\n"+
                "vec3 levelFunc(vec3 src, vec2 colorLevel) \n"+
                "{\n"+
                "return clamp((src - colorLevel.x) / (colorLevel.y - colorLevel.x), 0.0, 1.0);\n"+
                "}\n"+
                "\n"+
                "vec3 gammaFunc(vec3 src, float value) //value: 0~1\n"+
                "{\n"+
                "return clamp(pow(src, vec3(value)), 0.0, 1.0);\n"+
                "}\n"+
                "vec4 colorLevel(vec4 src, vec2 colorLevel, float gamma)\n"+
                "{\n"+
                "src.rgb = levelFunc(src.rgb, colorLevel);\n"+
                "src.rgb = gammaFunc(src.rgb, gamma);\n"+
                "return src;\n"+
                "}\n"+
                "vec4 brightness(vec4 textureColor, float intensity)\n"+
                "{\n"+
                "float fac = 1.0 / intensity;\n"+
                "float fac2 = 1.0 - fac;\n"+
                "vec3 tmp1 = fac2 - textureColor.rgb;\n"+
                "vec3 tmp2 = sqrt(fac2 * fac2 + (4.0 * fac) * textureColor.rgb);\n"+
                "textureColor.rgb = tmp1 + tmp2 * (step(0.0, intensity) * 2.0 - 1.0);\n"+
                "return textureColor;\n"+
                "}\n"+ " void main()\n" +
                " {\n" +
                "vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "vec4 originColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "textureColor = contrast(textureColor, 1.38);\n" +
                "textureColor = saturation(textureColor, 1.0);\n" +
                "textureColor = brightness(textureColor, 0.25);\n" +
                "textureColor = colorLevel(textureColor, vec2(0.0, 1.0), 1.1);\n" +
                "textureColor = saturation(textureColor, 1.3);\n" +
                " gl_FragColor = mix(originColor, textureColor, intensity);\n" +
                " }"
    }

}
