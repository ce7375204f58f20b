precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec3 rgb = c.rgb * vec3(0.92, 0.88, 0.75) + vec3(0.08, 0.06, 0.14);
    rgb = mix(rgb, rgb * vec3(1.1, 0.95, 0.9), 0.5);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), c.a);
}
