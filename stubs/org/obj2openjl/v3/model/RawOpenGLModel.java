// Stand-in for the obj2openjl library: an OBJ model as read, with its triangles as corner indices.
package org.obj2openjl.v3.model;

import java.util.List;

public class RawOpenGLModel {
    private final List<float[]> positions;
    private final List<float[]> texCoords;
    private final List<float[]> normals;
    private final List<int[]> corners;

    public RawOpenGLModel(List<float[]> positions, List<float[]> texCoords, List<float[]> normals,
            List<int[]> corners) {
        this.positions = positions;
        this.texCoords = texCoords;
        this.normals = normals;
        this.corners = corners;
    }

    /**
     * Scales the positions so that the longest side of the bounding box is 1.
     */
    public RawOpenGLModel normalize() {
        float[] box = boundingBox();
        float size = Math.max(box[3] - box[0], Math.max(box[4] - box[1], box[5] - box[2]));
        if (size > 0) {
            for (float[] p : positions) {
                for (int i = 0; i < 3; i++) {
                    p[i] /= size;
                }
            }
        }
        return this;
    }

    /**
     * Moves the positions so that the centre of the bounding box is the origin.
     */
    public RawOpenGLModel center() {
        float[] box = boundingBox();
        for (float[] p : positions) {
            for (int i = 0; i < 3; i++) {
                p[i] -= (box[i] + box[i + 3]) / 2;
            }
        }
        return this;
    }

    /**
     * Per-corner arrays for glDrawArrays(GL_TRIANGLES): 3 position, 3 normal and 2 texture floats per
     * corner; a corner without a normal or texture coordinate gets zeros.
     */
    public OpenGLModelData getDataForGLDrawArrays() {
        int n = corners.size();
        float[] vertices = new float[n * 3];
        float[] normalData = new float[n * 3];
        float[] textureData = new float[n * 2];
        for (int c = 0; c < n; c++) {
            int[] corner = corners.get(c);
            System.arraycopy(positions.get(corner[0]), 0, vertices, c * 3, 3);
            if (corner[1] >= 0) {
                System.arraycopy(texCoords.get(corner[1]), 0, textureData, c * 2, 2);
            }
            if (corner[2] >= 0) {
                System.arraycopy(normals.get(corner[2]), 0, normalData, c * 3, 3);
            }
        }
        return new OpenGLModelData(vertices, normalData, textureData);
    }

    /** {minX, minY, minZ, maxX, maxY, maxZ}, all zero for a model without positions. */
    private float[] boundingBox() {
        float[] box = new float[6];
        for (int k = 0; k < positions.size(); k++) {
            float[] p = positions.get(k);
            for (int i = 0; i < 3; i++) {
                if (k == 0 || p[i] < box[i]) {
                    box[i] = p[i];
                }
                if (k == 0 || p[i] > box[i + 3]) {
                    box[i + 3] = p[i];
                }
            }
        }
        return box;
    }
}
