package com.example.yeastjun.opengles.cocos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.StringReader;

public class TGObjModelTest {

    @Test
    public void polygonsAreFannedIntoTrianglesWithRelativeIndexesAndBadFacesLeftOut() throws Exception {
        TGObjModel model = new TGObjModel();
        model.read(new StringReader("v 0 0 0\nv 2 0 0\nv 2 2 0\nv 0 2 0\nv 1 3 0\n"
                + "vn 0 0 -1\n"
                + "f 1//1 2//1 3//1 4//1 5//1\n"   // a pentagon: 3 triangles, the normal as written
                + "f -3 -2 -1\n"                   // counted from the end: vertices 3, 4, 5
                + "f 1 2 9\n"                      // no vertex 9: left out
                + "f 1 2\n"));                     // not a polygon
        assertEquals(5, model.vertexCount);
        assertEquals(2, model.faceCount);
        assertEquals(4, model.triangleCount);
        float[] normals = model.getNormals();
        assertArrayEquals(new float[]{0, 0, -1}, new float[]{normals[0], normals[1], normals[2]}, 1e-6f);
        // The last triangle has no "vn": its own normal, -z as its corners turn clockwise.
        assertArrayEquals(new float[]{0, 0, -1}, new float[]{normals[27], normals[28], normals[29]}, 1e-6f);
        assertArrayEquals(new float[]{1, 1.5f, 0}, model.fetchCenter(), 1e-6f);
        assertEquals(3f, model.fetchMaxExtent(), 1e-6f);
    }
}
