/*
 * Sharpens and then raises contrast, blended with the source by intensity. The shader averages the
 * pixel with its eight neighbours, each one samplerSteps away. It then uses mix(avg, orig, 1.27),
 * which equals avg + 1.27 * (orig - avg) and pushes past the original like an unsharp mask.
 * Contrast 1.32 then stretches values around 0.5.
 */
package app.filter

/**
 * Worked value: orig 0.6 with an average of 0.5 gives 0.627, and contrast then gives (0.627 - 0.5)
 * * 1.32 + 0.5 ≈ 0.668. The constructor's contrast argument becomes intensity, where 0 outputs the
 * source and 1 outputs the full result.
 */
class ContrastBoostFilter(contrast: Float) : BaseGlFilter(
    contrast,
    "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 samplerSteps;\n" +
            " uniform float intensity;\n" +
            " \n" +
            "vec4 contrast(vec4 textureColor, float contrast)\n" +
            " {\n" +
            "return vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);\n" +
            " }\n" +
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
            "textureColor = mix(tmp / 9.0, originColor, 1.27);\n" +
            "textureColor = contrast(textureColor, 1.32);\n" +
            " gl_FragColor = mix(originColor, textureColor, intensity);\n" +
            " }"
) {
    companion object
}
