precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec3 rgb = (c.rgb - 0.5) * 1.3 + 0.45;
    rgb = mix(rgb, rgb * vec3(0.9, 0.95, 1.1), 1.0 - dot(rgb, vec3(0.299, 0.587, 0.114)));
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), c.a);
}
