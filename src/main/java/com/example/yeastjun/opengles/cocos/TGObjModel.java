/*
 * Parses Wavefront .obj text into flat position and normal arrays for triangle drawing, and keeps
 * counts and bounds of what it read. read(File) opens a UTF-8 reader and passes it to
 * read(Reader), which splits each line and sends face lines to readFace. readFace resolves the
 * indexes and fans the face into triangles for addTriangle, which appends three corners and
 * updates the bounds. Vertex and normal tables are local to each read call, while positions,
 * normals, counts and bounds accumulate in the model across calls.
 */
package com.example.yeastjun.opengles.cocos;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A Wavefront .obj mesh read into plain arrays, ready for glDrawArrays(GL_TRIANGLES): "v", "vt",
 * "vn" and "f" lines are read (other lines are skipped); faces are triangulated as fans, and each
 * triangle corner gets its position and normal ("vn" when the face names one, otherwise the
 * triangle's own normal). Several files can be read into one model; indexes count per file.
 */
public class TGObjModel {

    public int vertexCount = 0;
    public int texCoordCount = 0;
    public int normalCount = 0;
    public int faceCount = 0;
    public int triangleCount = 0;

    /**
     * Bounds of the corners drawn, to centre and scale the model.
     */
    public final float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
    public final float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};

    private final FloatList positions = new FloatList();
    private final FloatList normals = new FloatList();

    public static TGObjModel parse(File file) throws IOException {
        TGObjModel model = new TGObjModel();
        model.read(file);
        return model;
    }

    public void read(File file) throws IOException {
        // try-with-resources closes the file stream even when parsing throws; read(Reader) itself
        // never closes the reader it is given.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            read(reader);
        }
    }

    public void read(Reader reader) throws IOException {
        // These tables are new for each call, so in a second file "f 1 2 3" refers to that file's
        // own first vertices, while vertexCount keeps adding up.
        FloatList fileVertices = new FloatList();
        FloatList fileNormals = new FloatList();
        BufferedReader bufferedReader = new BufferedReader(reader);
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+");
            try {
                switch (parts[0]) {
                    case "v":
                        // The arguments are evaluated left to right before add runs, so a "v" line
                        // with a bad or missing coordinate adds nothing and is not counted.
                        fileVertices.add(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3]));
                        vertexCount++;
                        break;
                    case "vt":
                        // Texture coordinates are only checked and counted; no value is kept.
                        Float.parseFloat(parts[1]);
                        texCoordCount++;
                        break;
                    case "vn":
                        fileNormals.add(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3]));
                        normalCount++;
                        break;
                    case "f":
                        readFace(parts, fileVertices, fileNormals);
                        break;
                    default:
                        break;
                }
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                // A malformed line is left out; the rest of the file still counts.
            }
        }
    }

    private void readFace(String[] parts, FloatList fileVertices, FloatList fileNormals) {
        int corners = parts.length - 1;
        if (corners < 3) {
            return;
        }
        int[] vertexIndexes = new int[corners];
        int[] normalIndexes = new int[corners];
        for (int i = 0; i < corners; i++) {
            // v, v/vt, v//vn or v/vt/vn; indexes start at 1, negative ones count from the end.
            String[] refs = parts[i + 1].split("/");
            // A bad index throws NumberFormatException or ArrayIndexOutOfBoundsException before
            // faceCount or any triangle changes, and read's catch drops the whole face.
            vertexIndexes[i] = resolveIndex(refs[0], fileVertices.size() / 3);
            // -1 marks a corner with no "vn": "7/2" and "7//" both give -1, since split drops
            // trailing empty strings, while "7//3" gives the third normal.
            normalIndexes[i] = (refs.length > 2 && !refs[2].isEmpty()) ? resolveIndex(refs[2], fileNormals.size() / 3) : -1;
        }
        faceCount++;
        // A face of n corners gives n - 2 triangles sharing corner 0: "f 1 2 3 4" becomes (1,2,3)
        // and (1,3,4).
        for (int k = 1; k < corners - 1; k++) {
            addTriangle(fileVertices, fileNormals,
                    new int[]{vertexIndexes[0], vertexIndexes[k], vertexIndexes[k + 1]},
                    new int[]{normalIndexes[0], normalIndexes[k], normalIndexes[k + 1]});
        }
    }

    private static int resolveIndex(String ref, int count) {
        int index = Integer.parseInt(ref);
        // With 5 vertices read so far, "3" gives 2 and "-1" gives 4, the last one; "0" gives -1
        // and "6" gives 5, and both of those throw.
        int resolved = index > 0 ? index - 1 : count + index;
        if (resolved < 0 || resolved >= count) {
            throw new ArrayIndexOutOfBoundsException("obj index " + index);
        }
        return resolved;
    }

    private void addTriangle(FloatList fileVertices, FloatList fileNormals, int[] v, int[] n) {
        float[] p = new float[9];
        for (int c = 0; c < 3; c++) {
            for (int a = 0; a < 3; a++) {
                p[c * 3 + a] = fileVertices.get(v[c] * 3 + a);
            }
        }
        // The triangle's own normal, for corners without "vn".
        float ux = p[3] - p[0], uy = p[4] - p[1], uz = p[5] - p[2];
        float wx = p[6] - p[0], wy = p[7] - p[1], wz = p[8] - p[2];
        // This is the cross product of the two edges from corner 0. For corners in
        // counterclockwise order as seen from one side, it points toward that side.
        float[] face = normalize(uy * wz - uz * wy, uz * wx - ux * wz, ux * wy - uy * wx);
        for (int c = 0; c < 3; c++) {
            positions.add(p[c * 3], p[c * 3 + 1], p[c * 3 + 2]);
            for (int a = 0; a < 3; a++) {
                // Bounds grow only from corners that are drawn, so vertices that no face uses do
                // not move the centre or the scale.
                min[a] = Math.min(min[a], p[c * 3 + a]);
                max[a] = Math.max(max[a], p[c * 3 + a]);
            }
            if (n[c] >= 0) {
                // Normals from the file are normalized here, so "vn 0 0 2" is stored as (0, 0, 1).
                float[] vn = normalize(fileNormals.get(n[c] * 3), fileNormals.get(n[c] * 3 + 1), fileNormals.get(n[c] * 3 + 2));
                normals.add(vn[0], vn[1], vn[2]);
            } else {
                normals.add(face[0], face[1], face[2]);
            }
        }
        triangleCount++;
    }

    private static float[] normalize(float x, float y, float z) {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        // A zero-length vector, from a triangle whose corners lie on one line or from "vn 0 0 0",
        // falls back to (0, 0, 1) instead of dividing by zero.
        if (length == 0) {
            return new float[]{0, 0, 1};
        }
        return new float[]{x / length, y / length, z / length};
    }

    /**
     * 3 floats a corner, 3 corners a triangle.
     */
    public float[] getPositions() {
        return positions.toArray();
    }

    public float[] getNormals() {
        return normals.toArray();
    }

    public float[] fetchCenter() {
        // With no triangles the starting bounds are plus and minus Float.MAX_VALUE on each axis,
        // so the centre comes out as (0, 0, 0).
        return new float[]{(min[0] + max[0]) / 2f, (min[1] + max[1]) / 2f, (min[2] + max[2]) / 2f};
    }

    /**
     * The largest side of the bounds (1 for an empty or flat-point model).
     */
    public float fetchMaxExtent() {
        float extent = Math.max(max[0] - min[0], Math.max(max[1] - min[1], max[2] - min[2]));
        // The fallback keeps the renderer's 2 / extent finite: with no triangles the extent is
        // negative, and a model that is a single point has extent 0.
        return (triangleCount == 0 || extent <= 0) ? 1f : extent;
    }

    private static class FloatList {
        private float[] data = new float[1024];
        private int size = 0;

        void add(float a, float b, float c) {
            // Capacity starts at 1024 floats and doubles when the next three would not fit; size
            // stays a multiple of 3.
            if (size + 3 > data.length) {
                data = Arrays.copyOf(data, data.length * 2);
            }
            data[size++] = a;
            data[size++] = b;
            data[size++] = c;
        }

        float get(int index) {
            return data[index];
        }

        int size() {
            return size;
        }

        float[] toArray() {
            // This returns a copy trimmed to size, so later adds do not change an array already
            // handed out.
            return Arrays.copyOf(data, size);
        }
    }
}
