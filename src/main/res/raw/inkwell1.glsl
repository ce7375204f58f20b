precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    float gray = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    gray = smoothstep(0.0, 1.0, gray);
    gl_FragColor = vec4(vec3(gray), c.a);
}
