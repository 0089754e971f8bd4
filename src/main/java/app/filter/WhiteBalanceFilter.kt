/*
 * Applies a fixed colour grade, blended with the source by intensity. main() runs the steps in
 * order: exposure, a shadow and highlight curve, contrast, saturation, and white balance passes
 * between about 6200 and 7000. Each white balance pass multiplies by the inverse RGB of a light at
 * that temperature. dispatch then reorders channels so map_color sees the largest first and the
 * smallest last. map_color scales the offsets from luma so the largest channel is at most 1 and
 * the smallest at least 0, keeping luma unchanged.
 */
package app.filter

/**
 * Exposure multiplies by 2^exposure, so -0.08 scales by about 0.946. Both highlightAndShadow
 * cubics give 0.5 at src 0.5 and reduce to src when their parameter is 1. Below 0.5 the shadow
 * curve applies, and from 0.5 up the highlight curve. whiteBalance clamps temp to 1200 to 12000
 * and converts chromaticity to RGB with the XYZ-to-linear-sRGB matrix. It then divides green by
 * tint, normalises to a maximum of 1, inverts, and rescales so the 0.299, 0.587, 0.114 luma equals
 * 1. Saturation 0.93 moves 7% toward (max+min)/2.
 */
class WhiteBalanceFilter(contrast: Float) : BaseGlFilter(
    contrast,
    "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform float intensity;\n" +
            " \n" +
            "vec4 exposure(vec4 textureColor, float exposure)\n" +
            "{\n" +
            "return vec4(textureColor.rgb * pow(2.0, exposure), textureColor.w);\n" +
            "}\n" +
            "vec4 saturation(vec4 src, float intensity)\n" +
            "{\n" +
            "float lum = (max(max(src.r, src.g),src.b) + min(min(src.r, src.g), src.b)) / 2.0;\n" +
            "return vec4(mix(vec3(lum), src.rgb, intensity), src.a);\n" +
            "}\n" +
            "vec4 contrast(vec4 textureColor, float contrast)\n" +
            " {\n" +
            "return vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);\n" +
            " }\n" +
            "vec3 highlightAndShadow(vec3 src, float l, float d) //l for highlight, d for shadow\n" +
            "{\n" +
            "vec3 src2 = src * src;\n" +
            "vec3 src3 = src2 * src;\n" +
            "vec3 color1 = 4.0 * (d - 1.0) * src3 + 4.0 * (1.0 - d) * src2 + d * src;\n" +
            "vec3 color2 = 4.0 * (l - 1.0) * src3 + 8.0 * (1.0 - l) * src2 + (5.0 * l - 4.0) * src + 1.0 - l;\n" +
            "return mix(color1, color2, step(0.5, src));\n" +
            "}\n" +
            "vec4 shadowHighlight(vec4 src, float shadows, float highlights)\n" +
            "{\n" +
            "src.rgb = highlightAndShadow(src.rgb * src.a, highlights, shadows);\n" +
            "return src;\n" +
            "}\n" +
            "vec3 whiteBalance(vec3 src, float temp, float tint)\n" +
            "{\n" +
            "temp = clamp(temp, 1200.0, 12000.0);\n" +
            "tint = clamp(tint, 0.02, 5.0);\n" +
            "float xD;\n" +
            "temp /= 1000.0;\n" +
            "\n" +
            "if(temp < 4.0)\n" +
            "xD = 0.27475 / (temp * temp * temp) - 0.98598 / (temp * temp) + 1.17444 / temp + 0.145986;\n" +
            "else if(temp < 7.0)\n" +
            "xD = -4.6070 / (temp * temp * temp) + 2.9678 / (temp * temp) + 0.09911 / temp + 0.244063;\n" +
            "else xD = -2.0064 / (temp * temp * temp) + 1.9018 / (temp * temp) + 0.24748 / temp + 0.237040;\n" +
            "\n" +
            "float yD = -3.0 * xD * xD + 2.87 * xD - 0.275;\n" +
            "\n" +
            "float X = xD / yD;\n" +
            "float Z = (1.0 - xD - yD) / yD;\n" +
            "\n" +
            "vec3 color;\n" +
            "\n" +
            "color.r = X * 3.24074 - 1.53726 - Z * 0.498571;\n" +
            "color.g = -X * 0.969258 + 1.87599 + Z * 0.0415557;\n" +
            "color.b = X * 0.0556352 - 0.203996 + Z * 1.05707;\n" +
            "\n" +
            "color.g /= tint;\n" +
            "\n" +
            "color /= max(max(color.r, color.g), color.b);\n" +
            "color = 1.0 / color;\n" +
            "color /= color.r * 0.299 + color.g * 0.587 + color.b * 0.114;\n" +
            "\n" +
            "return src * color;\n" +
            "}\n" +
            "\n" +
            "vec3 map_color(vec3 src, float lum)\n" +
            "{\n" +
            "vec3 h = src - lum;\n" +
            "if(src.r > 1.0)\n" +
            "{\n" +
            "float tmp = 1.0 - lum;\n" +
            "h.g = h.g * tmp / h.r;\n" +
            "h.b = h.b * tmp / h.r;\n" +
            "h.r = tmp;\n" +
            "}\n" +
            "float t3r = h.b + lum;\n" +
            "if(t3r < -0.00003)\n" +
            "{\n" +
            "src.rg = lum - h.rg * lum / h.b;\n" +
            "src.b = 0.0;\n" +
            "}\n" +
            "else\n" +
            "{\n" +
            "src.rg = lum + h.rg;\n" +
            "src.b = t3r;\n" +
            "}\n" +
            "return src;\n" +
            "}\n" +
            "\n" +
            "vec3 dispatch(vec3 src)\n" +
            "{\n" +
            "float lum = dot(src, vec3(0.299, 0.587, 0.114));\n" +
            "if(src.g > src.b)\n" +
            "{\n" +
            "if(src.r > src.g)\n" +
            "{\n" +
            "src = map_color(src, lum);\n" +
            "}\n" +
            "else if(src.r > src.b)\n" +
            "{\n" +
            "src.grb = map_color(src.grb, lum);\n" +
            "}\n" +
            "else\n" +
            "{\n" +
            "src.gbr = map_color(src.gbr, lum);\n" +
            "}\n" +
            "}\n" +
            "else\n" +
            "{\n" +
            "if(src.g > src.r)\n" +
            "{\n" +
            "src.bgr = map_color(src.bgr, lum);\n" +
            "}\n" +
            "else if(src.b > src.r)\n" +
            "{\n" +
            "src.brg = map_color(src.brg, lum);\n" +
            "}\n" +
            "else\n" +
            "{\n" +
            "src.rbg = map_color(src.rbg, lum);\n" +
            "}\n" +
            "}\n" +
            "return src;\n" +
            "}\n" +
            "vec4 getMyWhiteBalance(vec4 src, float temperature, float tint)\n" +
            "{\n" +
            "src.rgb = dispatch(whiteBalance(src.rgb, temperature, tint));\n" +
            "return src;\n" +
            "}\n" +
            " void main()\n" +
            " {\n" +
            "vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "vec4 originColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "textureColor = exposure(textureColor, -0.08);\n" +
            "textureColor = shadowHighlight(textureColor, 1.010737, 0.451516);\n" +
            "textureColor = getMyWhiteBalance(textureColor, 7040.0, 1.0);\n" +
            "textureColor = contrast(textureColor, 1.04);\n" +
            "textureColor = saturation(textureColor, 1.0);\n" +
            "textureColor = saturation(textureColor, 0.93);\n" +
            "textureColor = getMyWhiteBalance(textureColor, 6554.0, 1.0);\n" +
            "textureColor = exposure(textureColor, -0.14);\n" +
            "textureColor = getMyWhiteBalance(textureColor, 6662.0, 1.0);\n" +
            "textureColor = getMyWhiteBalance(textureColor, 6878.0, 1.0);\n" +
            "textureColor = getMyWhiteBalance(textureColor, 6338.0, 1.0);\n" +
            "textureColor = getMyWhiteBalance(textureColor, 6176.0, 1.0);\n" +
            "textureColor = contrast(textureColor, 1.16);\n" +
            "textureColor = contrast(textureColor, 0.87);\n" +
            "textureColor = getMyWhiteBalance(textureColor, 6716.0, 1.0);\n" +
            " gl_FragColor = mix(originColor, textureColor, intensity);\n" +
            " }"
) {
    // The shader declares no samplerSteps uniform. Returning false skips both its lookup in onInit
    // and the upload on each size change.
    override fun usesSamplerSteps(): Boolean {
        return false
    }

    companion object
}
