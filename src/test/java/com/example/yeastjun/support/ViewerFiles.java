package com.example.yeastjun.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.filesystem.local.TGFileListOfFolderActivity;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFolderModel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Files for the viewers, made in the app's repository, and the screen walks their tests share. */
public final class ViewerFiles {

    private ViewerFiles() {
    }

    /** A folder (with its parents) under the repository. */
    public static File folder(String relativePath) {
        File folder = new File(TGFileManager.share().fetchRepositoryFile(), relativePath);
        folder.mkdirs();
        return folder;
    }

    /** A real PNG of the given size (written by the JVM, so it decodes in any graphics mode). */
    public static File png(File folder, String name, int width, int height) throws IOException {
        File file = new File(folder, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    public static File text(File folder, String name, String text) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Songs (name.mp3) in the folder, each known to the MediaPlayer shadow as lasting duration ms. */
    public static void songs(String folder, int duration, String... names) throws IOException {
        for (String name : names) {
            File song = text(folder(folder), name + ".mp3", "audio");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        }
    }

    /** Lays the view tree out on a phone-sized screen, so lists bind their rows. */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The shown view holding exactly this text, or null. */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the row (the nearest clickable parent) showing the text, as a finger would. */
    public static void clickText(View root, String text) {
        layout(root);
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on screen");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Opens the folder's list as the app does, taps the row showing rowText; the screen it starts. */
    public static Intent tapInFolder(String folder, String rowText) {
        Intent intent = new Intent().putExtra("model", new TGFolderModel(folder, 1, false));
        Activity list = Robolectric.buildActivity(TGFileListOfFolderActivity.class, intent).setup().get();
        View root = list.findViewById(android.R.id.content);
        TestServer.waitFor(() -> {
            layout(root);
            return findText(root, rowText) != null;
        });
        clickText(root, rowText);
        return shadowOf(list).getNextStartedActivity();
    }

    public static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
