/*
 * Sharpens strongly, then raises contrast through two level-and-gamma stages. The shader averages
 * a 3×3 block of texels spaced by samplerSteps and computes orig + 0.99·(orig − blur). It clamps
 * the result through the levels and blends it over the source texel by intensity.
 */
package app.filter

/**
 * Each colorLevel divides by its upper bound and clamps, so inputs at or above 0.89 end at 1.
 * Gamma 1.2 and then 1.1 pull midtones down: 0.5 → 0.562 → 0.501 → 0.521 → 0.489.
 */
class LevelSmoothFilter(intensity: Float) : BaseGlFilter(intensity, """precision mediump float;
varying vec2 textureCoordinate;
 
 uniform sampler2D inputImageTexture;
uniform vec2 samplerSteps;
 uniform float intensity;
 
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
vec4 tmp = originColor;
tmp += texture2D(inputImageTexture, textureCoordinate + vec2(-samplerSteps.x, 0.0));
tmp += texture2D(inputImageTexture, textureCoordinate + vec2(samplerSteps.x, 0.0));
tmp += texture2D(inputImageTexture, textureCoordinate + vec2(0.0, -samplerSteps.y));
tmp += texture2D(inputImageTexture, textureCoordinate + vec2(0.0, samplerSteps.y));

tmp += texture2D(inputImageTexture, textureCoordinate + samplerSteps);
tmp += texture2D(inputImageTexture, textureCoordinate - samplerSteps);
tmp += texture2D(inputImageTexture, textureCoordinate + vec2(-samplerSteps.x, samplerSteps.y));
tmp += texture2D(inputImageTexture, textureCoordinate + vec2(samplerSteps.x, -samplerSteps.y));
textureColor = mix(tmp / 9.0, originColor, 1.99);
textureColor = colorLevel(textureColor, vec2(0.0, 0.89), 1.2);
textureColor = colorLevel(textureColor, vec2(0.0, 0.96), 1.1);
 gl_FragColor = mix(originColor, textureColor, intensity);
 }""") {

    companion object {

    }
}
