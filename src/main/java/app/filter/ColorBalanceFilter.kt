/*
 * Sharpens each fragment using its 3×3 neighbourhood, then grades it, nudging midtones toward red
 * and blue while keeping the original lightness. The shader sums the centre texel and eight
 * neighbours offset by ±samplerSteps and averages them. It then extrapolates past the source with
 * mix(blur, orig, 1.09), which is orig + 0.09·(orig − blur), so orig 0.6 with blur 0.5 gives
 * 0.609. Brightness, contrast, shadow/highlight, a second brightness, levels and colorBalance
 * follow, and the result is blended over the source texel by intensity.
 */
package app.filter

/**
 * colorBalance weights its shift by two clamped ramps on HSL lightness L, multiplied by 0.7. At L
 * 0.5 both ramps clamp to 1, giving +0.007 red and +0.056 blue; at L 0.1 or 0.9 one ramp clamps to
 * 0, so nothing moves. The shifted color is clamped, converted to HSL and rebuilt with the
 * unshifted L, so only hue and saturation change. RGBToHSL gives hue 0 and saturation 0 for grays,
 * and HueToRGB wraps hue once into 0..1. Trace: (1,0,0) gives H 0, S 1, L 0.5, and HSLToRGB
 * returns (1,0,0).
 */
class ColorBalanceFilter(intensity: Float) : BaseGlFilter(intensity, """precision mediump float;
varying vec2 textureCoordinate;
 
 uniform sampler2D inputImageTexture;
uniform vec2 samplerSteps;
 uniform float intensity;
 
vec4 contrast(vec4 textureColor, float contrast)
 {
return vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);
 }
vec4 brightness(vec4 textureColor, float intensity)
{
float fac = 1.0 / intensity;
float fac2 = 1.0 - fac;
vec3 tmp1 = fac2 - textureColor.rgb;
vec3 tmp2 = sqrt(fac2 * fac2 + (4.0 * fac) * textureColor.rgb);
textureColor.rgb = tmp1 + tmp2 * (step(0.0, intensity) * 2.0 - 1.0);
return textureColor;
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
float RGBToL(vec3 color)
{
float fmin = min(min(color.r, color.g), color.b);    //Min. value of RGB
float fmax = max(max(color.r, color.g), color.b);    //Max. value of RGB

return (fmax + fmin) / 2.0; // Luminance
}

vec3 RGBToHSL(vec3 color)
{
vec3 hsl; // init to 0 to avoid warnings ? (and reverse if + remove first part)

float fmin = min(min(color.r, color.g), color.b);    //Min. value of RGB
float fmax = max(max(color.r, color.g), color.b);    //Max. value of RGB
float delta = fmax - fmin;             //Delta RGB value

hsl.z = (fmax + fmin) / 2.0; // Luminance

if (delta == 0.0)//This is a gray, no chroma...
{
hsl.x = 0.0;// Hue
hsl.y = 0.0;// Saturation
}
else                                    //Chromatic data...
{
if (hsl.z < 0.5)
hsl.y = delta / (fmax + fmin); // Saturation
else
hsl.y = delta / (2.0 - fmax - fmin); // Saturation

float deltaR = (((fmax - color.r) / 6.0) + (delta / 2.0)) / delta;
float deltaG = (((fmax - color.g) / 6.0) + (delta / 2.0)) / delta;
float deltaB = (((fmax - color.b) / 6.0) + (delta / 2.0)) / delta;

if (color.r == fmax )
hsl.x = deltaB - deltaG; // Hue
else if (color.g == fmax)
hsl.x = (1.0 / 3.0) + deltaR - deltaB; // Hue
else if (color.b == fmax)
hsl.x = (2.0 / 3.0) + deltaG - deltaR; // Hue

if (hsl.x < 0.0)
hsl.x += 1.0; // Hue
else if (hsl.x > 1.0)
hsl.x -= 1.0; // Hue
}

return hsl;
}

float HueToRGB(float f1, float f2, float hue)
{
if (hue < 0.0)
hue += 1.0;
else if (hue > 1.0)
hue -= 1.0;
float res;
if ((6.0 * hue) < 1.0)
res = f1 + (f2 - f1) * 6.0 * hue;
else if ((2.0 * hue) < 1.0)
res = f2;
else if ((3.0 * hue) < 2.0)
res = f1 + (f2 - f1) * ((2.0 / 3.0) - hue) * 6.0;
else
res = f1;
return res;
}

vec3 HSLToRGB(vec3 hsl)
{
vec3 rgb;

if (hsl.y == 0.0)
rgb = vec3(hsl.z); // Luminance
else
{
float f2;

if (hsl.z < 0.5)
f2 = hsl.z * (1.0 + hsl.y);
else
f2 = (hsl.z + hsl.y) - (hsl.y * hsl.z);

float f1 = 2.0 * hsl.z - f2;

rgb.r = HueToRGB(f1, f2, hsl.x + (1.0/3.0));
rgb.g = HueToRGB(f1, f2, hsl.x);
rgb.b= HueToRGB(f1, f2, hsl.x - (1.0/3.0));
}

return rgb;
}

vec4 colorBalance(vec4 src, float redShift, float greenShift, float blueShift)
{
float lightness = RGBToL(src.rgb);
vec3 shift = vec3(redShift, greenShift, blueShift);

const float a = 0.25;
const float b = 0.333;
const float scale = 0.7;

vec3 midtones = (clamp((lightness - b) /  a + 0.5, 0.0, 1.0) * clamp ((lightness + b - 1.0) / -a + 0.5, 0.0, 1.0) * scale) * shift;

vec3 newColor = src.rgb + midtones;
newColor = clamp(newColor, 0.0, 1.0);

vec3 newHSL = RGBToHSL(newColor);
float oldLum = RGBToL(src.rgb);
src.rgb = HSLToRGB(vec3(newHSL.x, newHSL.y, oldLum));

return src;
} void main()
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
textureColor = mix(tmp / 9.0, originColor, 1.09);
textureColor = brightness(textureColor, 0.1);
textureColor = contrast(textureColor, 1.04);
textureColor = shadowHighlight(textureColor, 0.519458, 1.054884);
textureColor = brightness(textureColor, 0.1);
textureColor = colorLevel(textureColor, vec2(0.01, 1.0), 0.91);
textureColor = colorBalance(textureColor, 0.01, 0.0, 0.08);
 gl_FragColor = mix(originColor, textureColor, intensity);
 }""") {

    // Leaves usesSamplerSteps() as BaseGlFilter defines it, unlike ClassicFilter and
    // OriginalFilter, because the main shader reads samplerSteps for its eight neighbour taps. If
    // that uniform stayed at zero, every tap would hit the centre texel and the sharpening term
    // would vanish.
    companion object {

    }
}
