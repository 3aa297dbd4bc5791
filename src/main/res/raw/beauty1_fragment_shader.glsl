// Skin smoothing: averages the 3x3 neighbourhood, weighted by colour closeness, then blends by intensity.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float texelWidthOffset;
uniform float texelHeightOffset;
uniform float intensity;

void main()
{
    vec4 center = texture2D(inputImageTexture, textureCoordinate);
    vec3 sum = vec3(0.0);
    float weight = 0.0;
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            vec2 offset = vec2(float(x) * texelWidthOffset, float(y) * texelHeightOffset);
            vec3 sample = texture2D(inputImageTexture, textureCoordinate + offset).rgb;
            float w = 1.0 - min(distance(sample, center.rgb) * 2.0, 1.0);
            sum += sample * w;
            weight += w;
        }
    }
    vec3 smooth = sum / max(weight, 0.0001);
    gl_FragColor = vec4(mix(center.rgb, smooth, intensity), center.a);
}
