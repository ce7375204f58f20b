precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 singleStepOffset;
uniform float params;
void main() {
    vec4 center = texture2D(inputImageTexture, textureCoordinate);
    vec3 sum = center.rgb;
    float total = 1.0;
    for (int i = -2; i <= 2; i++) {
        for (int j = -2; j <= 2; j++) {
            if (i == 0 && j == 0) continue;
            vec3 s = texture2D(inputImageTexture, textureCoordinate + vec2(float(i), float(j)) * singleStepOffset).rgb;
            float w = exp(-dot(s - center.rgb, s - center.rgb) * 20.0) * exp(-float(i * i + j * j) / 8.0);
            sum += s * w;
            total += w;
        }
    }
    vec3 blurred = sum / total;
    vec3 rgb = mix(center.rgb, blurred, params);
    rgb = log(rgb * (1.0 + params) + 1.0) / log(2.0 + params);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), center.a);
}
