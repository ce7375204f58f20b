precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    float beta = 3.0;
    vec3 rgb = log(c.rgb * (beta - 1.0) + 1.0) / log(beta);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), c.a);
}
