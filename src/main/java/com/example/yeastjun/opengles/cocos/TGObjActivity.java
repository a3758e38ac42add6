/*
 * Opens a 3D viewer for the folder passed as the "model" extra. It lists that folder's .obj files
 * on the main thread, reads them all into one TGObjModel on a worker thread, and hands the result
 * to a TGObjRenderer, which builds its buffers on the GL thread at the next frame. The
 * GLSurfaceView is paused and resumed along with the activity. A missing extra ends the activity
 * before any view is made, and an empty folder shows a toast and draws nothing.
 */
package com.example.yeastjun.opengles.cocos;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFolderModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 3D model folder (watch mode 7): the .obj files in the folder of the "model" extra, read on a
 * worker thread and drawn together in a GLSurfaceView.
 */
public class TGObjActivity extends TGBaseActivity {
    private static final String TAG = "TGObjActivity- ";

    TGFolderModel folder;
    GLSurfaceView glSurfaceView;
    TGObjRenderer renderer;
    ImageView toolbar_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folder = (TGFolderModel) getIntent().getSerializableExtra("model");
        if (folder == null) {
            Log.i(TAG, "onCreate: Not find model.!");
            finish();
            return;
        }

        setContentView(R.layout.activity_tg_obj);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        // The client version must be set before setRenderer; version 2 matches the GLES20 calls
        // the renderer makes.
        glSurfaceView.setEGLContextClientVersion(2);
        renderer = new TGObjRenderer();
        glSurfaceView.setRenderer(renderer);
        UIHelper.expendTouchArea(toolbar_back, 20);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // glSurfaceView stays null when onCreate returned early for a missing extra, so both
        // lifecycle hooks check it.
        if (glSurfaceView != null) {
            glSurfaceView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (glSurfaceView != null) {
            glSurfaceView.onPause();
        }
    }

    private void loadModel() {
        List<File> objFiles = fetchObjFiles(folder.fetchFile());
        if (objFiles.size() == 0) {
            Toast.makeText(this, getString(R.string.obj_no_model), Toast.LENGTH_SHORT).show();
            return;
        }
        // Any IOException stops the whole load, so nothing read so far reaches the renderer; on
        // success the finished model is handed over once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TGObjModel model = new TGObjModel();
                try {
                    for (File file : objFiles) {
                        model.read(file);
                    }
                } catch (IOException e) {
                    Log.i(TAG, "loadModel: " + e.getMessage());
                    showFailtureUI("read obj failture.!");
                    return;
                }
                Log.i(TAG, "loadModel: vertices=" + model.vertexCount + " faces=" + model.faceCount);
                renderer.setModel(model);
            }
        }, "objLoader").start();
    }

    /**
     * The direct children ending in .obj (any case), by name.
     */
    public static List<File> fetchObjFiles(File directory) {
        List<File> result = new ArrayList<>();
        // A null directory, or one that listFiles cannot read, gives an empty list rather than an
        // exception.
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return result;
        }
        // File compares by pathname, so "a.obj" comes before "b.obj" and a given folder is always
        // merged in the same order; subfolders are not entered, and "MESH.OBJ" still matches.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".obj")) {
                result.add(file);
            }
        }
        return result;
    }
}
