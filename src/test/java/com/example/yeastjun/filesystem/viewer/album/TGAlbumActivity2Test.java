/*
 * Robolectric test for the picture slideshow viewer. It writes three 40 by 30 PNGs into
 * Albums/Trip, stores the album watch model on the folder, and opens the folder by tapping it.
 * After the first picture loads, two taps stop the slideshow and bring back the controls, and a
 * drag on the seek bar sets the duration of the shown picture only. Choosing a tile mode and
 * turning on apply-all then copies the duration and the aspect-fit tile mode to every picture.
 * Profiles are read back from storage through fresh models to check what was saved.
 */
package com.example.yeastjun.filesystem.viewer.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.example.yeastjun.R;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.support.ViewerFiles;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFilePictureProfile;
import com.example.yeastjun.utils.file.TGFolderModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TGAlbumActivity2Test {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void durationDraggedForOnePictureIsSavedAndAppliedToAll() throws Exception {
        File trip = ViewerFiles.folder("Albums/Trip");
        for (String name : new String[]{"1.png", "2.png", "3.png"}) {
            ViewerFiles.png(trip, name, 40, 30);
        }
        // The watch model must be saved before the tap, because the tap decides the viewer; the
        // assertion below checks it is this one.
        TGFolderModel folder = new TGFolderModel("Albums/Trip", 1, false);
        folder.setWatchModel(TGFolderModel.WatchModelAlbum);
        folder.syncProfileToLocal();

        Intent opened = ViewerFiles.tapInFolder("Albums", "Trip");
        assertEquals(TGAlbumActivity2.class.getName(), opened.getComponent().getClassName());
        TGAlbumActivity2 album = Robolectric.buildActivity(TGAlbumActivity2.class, opened).setup().get();
        ImageView picture = album.findViewById(R.id.content_img);
        // Waits until the first picture has been decoded and set.
        TestServer.waitFor(() -> picture.getDrawable() != null);

        // Two taps: the slideshow stops and the controls come back.
        picture.performClick();
        picture.performClick();
        ViewerFiles.layout(album.findViewById(android.R.id.content));
        SeekBar seekBar = album.findViewById(R.id.seek_bar);
        drag(seekBar, 0.4f);
        // A drag at 0.4 of the width should land above 30, which shows the drag moved the bar.
        assertTrue(seekBar.getProgress() > 30);
        // Maps progress 0..100 to 0.5..20. For example, progress 40 gives 0.5 + 19.5 * 40 / 100 =
        // 8.3, and the saved value must equal it.
        float duration = (float) (0.5 + 19.5 * seekBar.getProgress() / 100.0);
        assertEquals(duration, profile("Albums/Trip/1.png").getDuration(), 0.001);
        // Only the shown picture changed; 2.png still holds 3.
        assertEquals(3f, profile("Albums/Trip/2.png").getDuration(), 0.001);

        // The tile mode is chosen first, then apply-all copies the shown picture's settings, so
        // all three get both values.
        album.findViewById(R.id.tile_model_normal_text).performClick();
        album.findViewById(R.id.switch_apply_all).performClick();
        for (String name : new String[]{"1.png", "2.png", "3.png"}) {
            TGFilePictureProfile profile = profile("Albums/Trip/" + name);
            assertEquals(name, duration, profile.getDuration(), 0.001);
            assertEquals(name, TGFilePictureProfile.TileModeScaleAspectFit, profile.getTileMode());
        }
    }

    private static TGFilePictureProfile profile(String picture) {
        // A new TGFileModel per call reads the profile as currently stored.
        return new TGFileModel(picture, 1).fetchPictureProfile(false);
    }

    /** A finger put down at the fraction of the bar's width and lifted there. */
    private static void drag(SeekBar bar, float fraction) {
        // x is taken inside the padding. For example, a width of 500 with 20 padding on each side
        // gives 20 + 0.4 * 460 = 204.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        // Down, move and up share one down time and one point, 50 ms apart, so the bar treats it
        // as a press released in place.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
    }
}
