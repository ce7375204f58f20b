precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec3 rgb = (c.rgb - 0.5) * 1.4 + 0.5;
    rgb = mix(rgb, rgb * vec3(1.05, 1.05, 0.8), 0.7);
    float gray = dot(rgb, vec3(0.299, 0.587, 0.114));
    rgb = mix(vec3(gray), rgb, 0.75);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), c.a);
}
