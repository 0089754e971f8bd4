/*
 * Grades each fragment in one GLSL pass on BaseGlFilter, reading only the texel under it. The
 * fragment shader applies a fixed chain: brightness, contrast, levels with gamma, a
 * shadow/highlight curve, saturation, a darkening brightness and a second saturation. It then
 * blends the graded color over the untouched texel by the intensity uniform, so 0 gives the source
 * and 1 the full grade.
 */
package app.filter

/**
 * The brightness curve keeps 0 and 1 fixed and bends the middle according to the sign of its
 * argument. For example, 0.5 becomes about 0.62 at 0.24 and about 0.45 at -0.1. Both
 * shadow/highlight cubics pass through 0, 0.5 and 1, and the shadow branch is used below 0.5.
 * Saturation mixes away from (max+min)/2 without clamping.
 */
class ClassicFilter(intensity: Float) : BaseGlFilter(intensity, """precision mediump float;
varying vec2 textureCoordinate;
 
 uniform sampler2D inputImageTexture;
 uniform float intensity;
 
vec4 brightness(vec4 textureColor, float intensity)
{
float fac = 1.0 / intensity;
float fac2 = 1.0 - fac;
vec3 tmp1 = fac2 - textureColor.rgb;
vec3 tmp2 = sqrt(fac2 * fac2 + (4.0 * fac) * textureColor.rgb);
textureColor.rgb = tmp1 + tmp2 * (step(0.0, intensity) * 2.0 - 1.0);
return textureColor;
}
vec4 saturation(vec4 src, float intensity)
{
float lum = (max(max(src.r, src.g),src.b) + min(min(src.r, src.g), src.b)) / 2.0;
return vec4(mix(vec3(lum), src.rgb, intensity), src.a);
}
vec4 contrast(vec4 textureColor, float contrast)
 {
return vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);
 }
vec3 highlightAndShadow(vec3 src, float l, float d) //l for highlight, d for shadow
{
vec3 src2 = src * src;
vec3 src3 = src2 * src;
vec3 color1 = 4.0 * (d - 1.0) * src3 + 4.0 * (1.0 - d) * src2 + d * src;
vec3 color2 = 4.0 * (l - 1.0) * src3 + 8.0 * (1.0 - l) * src2 + (5.0 * l - 4.0) * src + 1.0 - l;
return mix(color1, color2, step(0.5, src));
}
vec4 shadowHighlight(vec4 src, float shadows, float highlights)
{
src.rgb = highlightAndShadow(src.rgb * src.a, highlights, shadows);
return src;
}
vec3 levelFunc(vec3 src, vec2 colorLevel) 
{
return clamp((src - colorLevel.x) / (colorLevel.y - colorLevel.x), 0.0, 1.0);
}

vec3 gammaFunc(vec3 src, float value) //value: 0~1
{
return clamp(pow(src, vec3(value)), 0.0, 1.0);
}
vec4 colorLevel(vec4 src, vec2 colorLevel, float gamma)
{
src.rgb = levelFunc(src.rgb, colorLevel);
src.rgb = gammaFunc(src.rgb, gamma);
return src;
}
 void main()
 {
vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
vec4 originColor = texture2D(inputImageTexture, textureCoordinate);
textureColor = brightness(textureColor, 0.24);
textureColor = contrast(textureColor, 0.9);
textureColor = colorLevel(textureColor, vec2(0.0, 0.95), 0.7);
textureColor = shadowHighlight(textureColor, 1.010737, 1.066232);
textureColor = saturation(textureColor, 1.12);
textureColor = brightness(textureColor, -0.1);
textureColor = saturation(textureColor, 1.04);
 gl_FragColor = mix(originColor, textureColor, intensity);
 }""") {

    // Returns false because this shader declares no samplerSteps uniform.
    override fun usesSamplerSteps() = false

    companion object {

    }
}
