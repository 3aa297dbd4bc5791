// Beauty filter with four parameters: x smoothing, y brightening, z saturation, w contrast.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 singleStepOffset;
uniform vec4 params;
uniform float intensity;

void main()
{
    vec4 center = texture2D(inputImageTexture, textureCoordinate);
    vec3 sum = center.rgb;
    sum += texture2D(inputImageTexture, textureCoordinate + vec2(singleStepOffset.x, 0.0)).rgb;
    sum += texture2D(inputImageTexture, textureCoordinate - vec2(singleStepOffset.x, 0.0)).rgb;
    sum += texture2D(inputImageTexture, textureCoordinate + vec2(0.0, singleStepOffset.y)).rgb;
    sum += texture2D(inputImageTexture, textureCoordinate - vec2(0.0, singleStepOffset.y)).rgb;
    vec3 color = mix(center.rgb, sum / 5.0, clamp(params.x, 0.0, 1.0));
    color = color + params.y * (1.0 - color);
    float grey = dot(color, vec3(0.299, 0.587, 0.114));
    color = mix(vec3(grey), color, 1.0 + params.z);
    color = (color - 0.5) * (1.0 + params.w) + 0.5;
    gl_FragColor = vec4(mix(center.rgb, clamp(color, 0.0, 1.0), intensity), center.a);
}
