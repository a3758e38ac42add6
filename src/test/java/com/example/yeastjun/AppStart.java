/*
 * Starts a local backend in a static initializer, points the app at it through a system property,
 * then drives the tab bar activity under Robolectric. Between steps it idles the main looper in
 * short slices. Each screen is dumped twice: its shown texts are printed depth-first to standard
 * output, and the whole decor view is drawn into a PNG under target. The tap on the me tab sits
 * between two settle-and-show rounds, so the second dump reflects that tab.
 */
package com.example.yeastjun;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import backend.BackendServer;

/**
 * The start command (README): the backend replacement on localhost, then the app in its host,
 * Robolectric: TGApplication and TGTabBarActivity; prints the screen's visible texts and writes
 * target/start-local.png and, after a tap on the me tab, target/start-me.png. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppStart {

    static {
        // The port comes from the system property port and falls back to 8080 when it is unset.
        // The server's base URL is published under TGApplication.SERVER_SETTING, and the static
        // block guarantees this happens before the activity is built.
        BackendServer server = BackendServer.start(Integer.getInteger("port", 8080), System.out);
        System.setProperty(TGApplication.SERVER_SETTING, server.baseUrl());
    }

    @Test
    public void start() throws IOException {
        // setup() runs the activity through to resumed and visible, so the decor view has a real
        // size. A zero width or height would make Bitmap.createBitmap throw in show.
        TGTabBarActivity activity = Robolectric.buildActivity(TGTabBarActivity.class).setup().get();
        settle();
        show(activity, "local");
        activity.findViewById(R.id.tab_me).performClick();
        settle();
        show(activity, "me");
    }

    /**
     * Advances the paused main looper 30 times by 100 ms, three seconds of simulated time in all,
     * so posted and delayed work can run before the screen is read.
     */
    private static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void show(TGTabBarActivity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen: " + name);
        print(root);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or FileOutputStream throws.
        File file = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file.getAbsolutePath());
    }

    /**
     * A view that is not shown prunes its whole subtree, because isShown is false when the view or
     * any ancestor is not visible. Buttons and edit fields are TextView subclasses, so their text
     * prints too.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
