precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec3 rgb = c.rgb;
    rgb.r = smoothstep(0.05, 0.95, rgb.r);
    rgb.g = smoothstep(0.0, 1.0, rgb.g);
    rgb.b = rgb.b * 0.8 + 0.1;
    float d = distance(textureCoordinate, vec2(0.5));
    rgb *= 1.0 - smoothstep(0.4, 0.8, d) * 0.6;
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), c.a);
}
