precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec3 sepia = vec3(dot(c.rgb, vec3(0.393, 0.769, 0.189)),
                      dot(c.rgb, vec3(0.349, 0.686, 0.168)),
                      dot(c.rgb, vec3(0.272, 0.534, 0.131)));
    vec3 rgb = mix(c.rgb, sepia, 0.7) * 0.9 + 0.06;
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), c.a);
}
