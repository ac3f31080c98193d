// Stand-in for the obj2openjl library: the arrays a model is drawn from with glDrawArrays.
package org.obj2openjl.v3.model;

public class OpenGLModelData {
    private final float[] vertices;
    private final float[] normals;
    private final float[] textureCoordinates;

    public OpenGLModelData(float[] vertices, float[] normals, float[] textureCoordinates) {
        this.vertices = vertices;
        this.normals = normals;
        this.textureCoordinates = textureCoordinates;
    }

    public float[] getVertices() {
        return vertices;
    }

    public float[] getNormals() {
        return normals;
    }

    public float[] getTextureCoordinates() {
        return textureCoordinates;
    }
}
