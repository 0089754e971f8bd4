/*
 * Grades each fragment through a long chain that ends in a color-temperature correction. The
 * shader first sharpens against a 3×3 average as orig + 1.71·(orig − blur), so orig 0.6 with blur
 * 0.5 becomes 0.771. It then applies brightness, exposure gains of ×2^0.02 ≈ 1.014 and ×2^0.14 ≈
 * 1.10, saturation, the shadow/highlight curve, white balance at 6230 with tint 1, and a slight
 * desaturation. Because exposure and saturation do not clamp, values may leave 0..1 between steps.
 * The output is blended over the source texel by intensity.
 */
package app.filter

/**
 * whiteBalance clamps temperature to 1200..12000 and tint to 0.02..5, then derives a per-channel
 * gain from piecewise cubics in 1/(temp/1000), split at 4 and 7. It divides green by tint, scales
 * by the largest channel, inverts, and normalizes so the 0.299/0.587/0.114 weighted sum of the
 * gain is 1. dispatch swizzles channels so map_color sees them ordered largest, middle, smallest.
 * map_color rescales offsets from luma so the largest is at most 1 and the smallest not below
 * about 0, keeping luma: (1.2, 0.5, 0.2) with luma 0.676 becomes about (1.0, 0.567, 0.382).
 */
class WhiteBalanceFilter2(intensity: Float) : BaseGlFilter(intensity, """precision mediump float;
varying vec2 textureCoordinate;
 
 uniform sampler2D inputImageTexture;
uniform vec2 samplerSteps;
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
vec4 exposure(vec4 textureColor, float exposure)
{
return vec4(textureColor.rgb * pow(2.0, exposure), textureColor.w);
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
vec3 whiteBalance(vec3 src, float temp, float tint)
{
temp = clamp(temp, 1200.0, 12000.0);
tint = clamp(tint, 0.02, 5.0);
float xD;
temp /= 1000.0;

if(temp < 4.0)
xD = 0.27475 / (temp * temp * temp) - 0.98598 / (temp * temp) + 1.17444 / temp + 0.145986;
else if(temp < 7.0)
xD = -4.6070 / (temp * temp * temp) + 2.9678 / (temp * temp) + 0.09911 / temp + 0.244063;
else xD = -2.0064 / (temp * temp * temp) + 1.9018 / (temp * temp) + 0.24748 / temp + 0.237040;

float yD = -3.0 * xD * xD + 2.87 * xD - 0.275;

float X = xD / yD;
float Z = (1.0 - xD - yD) / yD;

vec3 color;

color.r = X * 3.24074 - 1.53726 - Z * 0.498571;
color.g = -X * 0.969258 + 1.87599 + Z * 0.0415557;
color.b = X * 0.0556352 - 0.203996 + Z * 1.05707;

color.g /= tint;

color /= max(max(color.r, color.g), color.b);
color = 1.0 / color;
color /= color.r * 0.299 + color.g * 0.587 + color.b * 0.114;

return src * color;
}

vec3 map_color(vec3 src, float lum)
{
vec3 h = src - lum;
if(src.r > 1.0)
{
float tmp = 1.0 - lum;
h.g = h.g * tmp / h.r;
h.b = h.b * tmp / h.r;
h.r = tmp;
}
float t3r = h.b + lum;
if(t3r < -0.00003)
{
src.rg = lum - h.rg * lum / h.b;
src.b = 0.0;
}
else
{
src.rg = lum + h.rg;
src.b = t3r;
}
return src;
}

vec3 dispatch(vec3 src)
{
float lum = dot(src, vec3(0.299, 0.587, 0.114));
if(src.g > src.b)
{
if(src.r > src.g)
{
src = map_color(src, lum);
}
else if(src.r > src.b)
{
src.grb = map_color(src.grb, lum);
}
else
{
src.gbr = map_color(src.gbr, lum);
}
}
else
{
if(src.g > src.r)
{
src.bgr = map_color(src.bgr, lum);
}
else if(src.b > src.r)
{
src.brg = map_color(src.brg, lum);
}
else
{
src.rbg = map_color(src.rbg, lum);
}
}
return src;
}
vec4 getMyWhiteBalance(vec4 src, float temperature, float tint)
{
src.rgb = dispatch(whiteBalance(src.rgb, temperature, tint));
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
textureColor = mix(tmp / 9.0, originColor, 2.71);
textureColor = brightness(textureColor, 0.1);
textureColor = exposure(textureColor, 0.02);
textureColor = saturation(textureColor, 1.28);
textureColor = contrast(textureColor, 1.0);
textureColor = saturation(textureColor, 1.12);
textureColor = exposure(textureColor, 0.14);
textureColor = shadowHighlight(textureColor, 1.295902, 0.763175);
textureColor = getMyWhiteBalance(textureColor, 6230.0, 1.0);
textureColor = saturation(textureColor, 0.97);
 gl_FragColor = mix(originColor, textureColor, intensity);
 }""") {

    // Leaves usesSamplerSteps() as BaseGlFilter defines it, because the sharpening taps read
    // samplerSteps. With that uniform at zero, the blur equals the centre texel and the sharpening
    // drops out.
    companion object {

    }
}
