precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float texelWidth;
uniform float texelHeight;
float lum(vec2 offset) {
    return dot(texture2D(inputImageTexture, textureCoordinate + offset * vec2(texelWidth, texelHeight)).rgb,
            vec3(0.299, 0.587, 0.114));
}
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    float h = -lum(vec2(-1.0, -1.0)) - 2.0 * lum(vec2(-1.0, 0.0)) - lum(vec2(-1.0, 1.0))
            + lum(vec2(1.0, -1.0)) + 2.0 * lum(vec2(1.0, 0.0)) + lum(vec2(1.0, 1.0));
    float v = -lum(vec2(-1.0, -1.0)) - 2.0 * lum(vec2(0.0, -1.0)) - lum(vec2(1.0, -1.0))
            + lum(vec2(-1.0, 1.0)) + 2.0 * lum(vec2(0.0, 1.0)) + lum(vec2(1.0, 1.0));
    float edge = length(vec2(h, v));
    vec3 posterized = floor(c.rgb * 6.0 + 0.5) / 6.0;
    float ink = 1.0 - step(0.3, edge);
    gl_FragColor = vec4(posterized * ink, c.a);
}
