precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    float gray = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    vec3 rgb = mix(vec3(gray), c.rgb, 0.85) * vec3(0.9, 1.0, 1.15);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), c.a);
}
