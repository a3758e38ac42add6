/*
 * Steps TGMusicManager's queue of three songs, a, b and c, in each play mode and checks which
 * entry becomes current. The manager is the shared instance, so its queue and index are reset
 * before every test. The play mode is not reset, so each test sets it before stepping.
 */
package com.example.yeastjun.utils.musical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.yeastjun.support.ViewerFiles;
import com.example.yeastjun.utils.file.TGFileModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TGMusicManagerTest {

    private final TGMusicManager manager = TGMusicManager.share();

    @Before
    public void queue() throws Exception {
        ViewerFiles.songs("Queue", 60000, "a", "b", "c");
        manager.datas.clear();
        for (String name : new String[]{"a", "b", "c"}) {
            manager.datas.add(new TGFileModel("Queue/" + name + ".mp3", 1));
        }
        manager.currentIndex = 0;
    }

    @Test
    public void sequentialModeWrapsAroundBothWays() {
        // From index 0, previous wraps to the last entry, index 2 (c), and next then wraps back to
        // index 0 (a).
        manager.currentPlayModel = TGMusicManager.PlayModelSequentialLoop;
        manager.playPrevious();
        assertEquals("c", manager.getCurrentModel().fetchName());
        manager.playNext();
        assertEquals("a", manager.getCurrentModel().fetchName());
        manager.playNext();
        assertEquals("b", manager.getCurrentModel().fetchName());
    }

    @Test
    public void singleTuneModeStaysAndRandomModeMovesWithinTheQueue() {
        manager.currentIndex = 1;
        manager.currentPlayModel = TGMusicManager.PlayModelSingleTuneCirculation;
        manager.playNext();
        manager.playPrevious();
        assertEquals("b", manager.getCurrentModel().fetchName());

        manager.currentPlayModel = TGMusicManager.PlayModelRand;
        Set<Integer> played = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            manager.playNext();
            assertTrue(manager.currentIndex >= 0 && manager.currentIndex < 3);
            played.add(manager.currentIndex);
        }
        // The index must change at least once in thirty random steps; landing on the same value
        // every time fails the test.
        assertTrue(played.toString(), played.size() > 1);
    }
}
