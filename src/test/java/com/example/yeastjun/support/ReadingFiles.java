package com.example.yeastjun.support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.example.yeastjun.base.TGFileBaseActivity;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFileModel;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;

/** Files in the repository for the reading tests, opened the way a tap on their tile opens them. */
public final class ReadingFiles {

    private ReadingFiles() {
    }

    /** Writes a file into the repository and returns it. */
    public static File write(String name, byte[] bytes) throws IOException {
        File file = new File(TGFileManager.share().fetchRepositoryFile(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** The repository file's model, as the repository list builds it. */
    public static TGFileModel model(String name) {
        epubIsKnown();
        return new TGFileModel(name, TGFileBaseModel.BaseAdressTypeRepository);
    }

    /** Taps the file in a file screen (TGFileBaseActivity.handleFileClick) and returns what it started. */
    public static Intent tap(TGFileBaseModel model) {
        TGFileBaseActivity host = Robolectric.buildActivity(TGFileBaseActivity.class).setup().get();
        host.handleFileClick(model);
        return shadowOf(host).getNextStartedActivity();
    }

    /** Android's MIME map knows .epub; the JVM's does not. */
    private static synchronized void epubIsKnown() {
        FileNameMap map = URLConnection.getFileNameMap();
        if (map.getContentTypeFor("a.epub") == null) {
            URLConnection.setFileNameMap(name -> name.toLowerCase().endsWith(".epub")
                    ? "application/epub+zip" : map.getContentTypeFor(name));
        }
    }

    /** The first view of this type in the tree, depth first. */
    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
