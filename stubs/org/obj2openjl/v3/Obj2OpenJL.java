// Stand-in for the obj2openjl library: reads a Wavefront OBJ model (v, vt, vn and f lines; polygons become
// triangle fans; other lines are skipped).
package org.obj2openjl.v3;

import org.obj2openjl.v3.model.RawOpenGLModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class Obj2OpenJL {

    public RawOpenGLModel convert(InputStream in) {
        List<float[]> positions = new ArrayList<float[]>();
        List<float[]> texCoords = new ArrayList<float[]>();
        List<float[]> normals = new ArrayList<float[]>();
        // Each face corner: indices into positions, texCoords and normals, -1 when absent.
        List<int[]> corners = new ArrayList<int[]>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts[0].equals("v")) {
                    positions.add(floats(parts, 3));
                } else if (parts[0].equals("vt")) {
                    texCoords.add(floats(parts, 2));
                } else if (parts[0].equals("vn")) {
                    normals.add(floats(parts, 3));
                } else if (parts[0].equals("f")) {
                    int[] first = corner(parts[1], positions.size(), texCoords.size(), normals.size());
                    int[] previous = corner(parts[2], positions.size(), texCoords.size(), normals.size());
                    for (int i = 3; i < parts.length; i++) {
                        int[] current = corner(parts[i], positions.size(), texCoords.size(), normals.size());
                        corners.add(first);
                        corners.add(previous);
                        corners.add(current);
                        previous = current;
                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new RawOpenGLModel(positions, texCoords, normals, corners);
    }

    /** The first count numbers after the keyword; missing ones are 0. */
    private static float[] floats(String[] parts, int count) {
        float[] values = new float[count];
        for (int i = 0; i < count && i + 1 < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i + 1]);
        }
        return values;
    }

    /**
     * Parses "v", "v/vt", "v//vn" or "v/vt/vn" into 0-based indices; negative OBJ indices count back from the
     * last element read so far.
     */
    private static int[] corner(String token, int positionCount, int texCoordCount, int normalCount) {
        String[] ids = token.split("/");
        int[] indices = {-1, -1, -1};
        int[] counts = {positionCount, texCoordCount, normalCount};
        for (int i = 0; i < ids.length && i < 3; i++) {
            if (!ids[i].isEmpty()) {
                int id = Integer.parseInt(ids[i]);
                indices[i] = id < 0 ? counts[i] + id : id - 1;
            }
        }
        return indices;
    }
}
