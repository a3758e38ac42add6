/*
 * Checks that tapping a model folder in the file viewer starts TGObjActivity and that the activity
 * parses the folder's OBJ file, observing the result through its log output.
 */
package com.example.yeastjun.opengles.cocos;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.support.ViewerFiles;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TGObjActivityTest {

    /**
     * A cube with eight vertices, one normal and six quad faces; the second face uses the v/vt/vn
     * form, the others plain vertex indexes.
     */
    private static final String CUBE = "# cube\n"
            + "v -1 -1 -1\nv 1 -1 -1\nv 1 1 -1\nv -1 1 -1\nv -1 -1 1\nv 1 -1 1\nv 1 1 1\nv -1 1 1\n"
            + "vn 0 0 1\n"
            + "f 1 2 3 4\nf 5/1/1 6/1/1 7/1/1 8/1/1\nf 1 2 6 5\nf 2 3 7 6\nf 3 4 8 7\nf 4 1 5 8\n";

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void modelFolderOpensTheViewerWhichReadsItsObj() throws Exception {
        ViewerFiles.text(ViewerFiles.folder("Models/Cube"), "cube.obj", CUBE);

        Intent opened = ViewerFiles.tapInFolder("Models", "Cube");
        assertEquals(TGObjActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(TGObjActivity.class, opened).setup();
        // Parsing finishes asynchronously, so the test polls the log tag, which ends in a space,
        // for the loadModel line.
        TestServer.waitFor(() -> ShadowLog.getLogsForTag("TGObjActivity- ").stream().anyMatch(l -> l.msg.startsWith("loadModel: vertices")));
        // The last log line must report faces as written: six quads give faces=6, not the twelve
        // triangles they make up.
        assertEquals("loadModel: vertices=8 faces=6", ShadowLog.getLogsForTag("TGObjActivity- ").get(ShadowLog.getLogsForTag("TGObjActivity- ").size() - 1).msg);
    }
}
