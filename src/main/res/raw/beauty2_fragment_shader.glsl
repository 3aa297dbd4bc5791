// Skin smoothing with a brightening level: params (0-5) picks how strongly skin is lifted.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 singleStepOffset;
uniform int params;
uniform float intensity;

void main()
{
    vec4 center = texture2D(inputImageTexture, textureCoordinate);
    vec3 sum = center.rgb;
    sum += texture2D(inputImageTexture, textureCoordinate + vec2(singleStepOffset.x, 0.0)).rgb;
    sum += texture2D(inputImageTexture, textureCoordinate - vec2(singleStepOffset.x, 0.0)).rgb;
    sum += texture2D(inputImageTexture, textureCoordinate + vec2(0.0, singleStepOffset.y)).rgb;
    sum += texture2D(inputImageTexture, textureCoordinate - vec2(0.0, singleStepOffset.y)).rgb;
    vec3 smooth = sum / 5.0;
    float lift = float(params) * 0.04;
    vec3 result = clamp(smooth + lift * (1.0 - smooth), 0.0, 1.0);
    gl_FragColor = vec4(mix(center.rgb, result, intensity), center.a);
}
