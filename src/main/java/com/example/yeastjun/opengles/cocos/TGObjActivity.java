package com.example.yeastjun.opengles.cocos;

import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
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

        FrameLayout root = new FrameLayout(this);
        root.setFitsSystemWindows(true);
        glSurfaceView = new GLSurfaceView(this);
        glSurfaceView.setEGLContextClientVersion(2);
        renderer = new TGObjRenderer();
        glSurfaceView.setRenderer(renderer);
        root.addView(glSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        toolbar_back = new ImageView(this);
        toolbar_back.setImageResource(R.drawable.abc_ic_ab_back_material);
        toolbar_back.setColorFilter(Color.BLACK);
        int size = UIHelper.dpTopx(this, 24);
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.TOP);
        backParams.setMargins(UIHelper.dpTopx(this, 12), UIHelper.dpTopx(this, 12), 0, 0);
        root.addView(toolbar_back, backParams);
        UIHelper.expendTouchArea(toolbar_back, 20);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setContentView(root);

        loadModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return result;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".obj")) {
                result.add(file);
            }
        }
        return result;
    }
}
