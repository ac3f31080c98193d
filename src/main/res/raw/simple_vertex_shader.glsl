// 3D preview (QuaveNiaRenderer): positions go through u_MVPMatrix; the light is worked out in the
// model's own space, where the renderer's light u_LightLocation (0, 0, 10) sits in front of it.
// The renderer also sets u_Matrix, to the same matrix as u_MVPMatrix, so it is not read here.
uniform mat4 u_Matrix;
uniform mat4 u_MVPMatrix;
uniform vec3 u_LightLocation;

attribute vec4 a_Position;
attribute vec3 a_Normal;
attribute vec2 a_TextureCoord;

varying vec2 v_TextureCoord;
varying float v_Light;

void main() {
    vec3 toLight = normalize(u_LightLocation - a_Position.xyz);
    float diffuse = max(dot(normalize(a_Normal), toLight), 0.0);
    v_Light = 0.4 + 0.6 * diffuse;
    v_TextureCoord = a_TextureCoord;
    gl_Position = u_MVPMatrix * a_Position;
}
