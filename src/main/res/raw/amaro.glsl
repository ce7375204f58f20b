precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec3 rgb = c.rgb * 0.85 + 0.12;
    rgb = mix(rgb, rgb * vec3(1.08, 1.0, 0.88), 0.8);
    float d = distance(textureCoordinate, vec2(0.5));
    rgb *= smoothstep(0.85, 0.35, d) * 0.25 + 0.75;
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), c.a);
}
