/*
 * Checks the JSON helpers in Utils. A folder model with every setting changed is saved to its
 * profile, turned into JSON and back, and then read again by a fresh model for the same path.
 * Malformed JSON, the first-line trimmer, the triple-brace extractors and the domain extractor are
 * each tried on one input.
 */
package com.example.yeastjun.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.yeastjun.utils.file.TGFolderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** JSON as the folder profiles and the AI replies use it. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void aFolderProfileSurvivesTheJsonRoundTripOnDisk() {
        TGFolderModel folder = new TGFolderModel(File.separator + "Songs", 1, true);
        // The map gets an entry holding a lambda, so the JSON check below proves that a non-empty
        // updateMap is left out of the output.
        folder.getUpdateMap().put("screen", (type, o) -> { });
        folder.setWatchModel(TGFolderModel.WatchModelMusicHall);
        folder.setSortType(TGFolderModel.SortTypeCustom);
        folder.setDescendingOrder(true);
        folder.setNeedGesturePassword(true);
        folder.setAllowExport(false);
        folder.syncProfileToLocal();

        String json = Utils.objectToJson(folder, TGFolderModel.class);
        assertFalse(json, json.contains("updateMap"));
        TGFolderModel back = Utils.jsonToObject(json, TGFolderModel.class);
        assertEquals(folder.getUniqueId(), back.getUniqueId());

        // This second model is built for the same path without the earlier object, so every
        // setting it reports must come from what syncProfileToLocal stored.
        TGFolderModel reread = new TGFolderModel(File.separator + "Songs", 1, false);
        assertEquals(TGFolderModel.WatchModelMusicHall, reread.getWatchModel());
        assertEquals(TGFolderModel.SortTypeCustom, reread.getSortType());
        assertTrue(reread.getDescendingOrder());
        assertTrue(reread.getNeedGesturePassword());
        assertFalse(reread.getAllowExport());
        assertEquals(folder.getUniqueId(), reread.getUniqueId());
    }

    @Test
    public void badJsonGivesNullAndRepliesSplitIntoParts() {
        assertNull(Utils.jsonToObject("{not json", TGFolderModel.class));
        assertEquals("The Long Night", Utils.fetchFirstLineStr("\n  The Long Night \nChapter one"));
        assertEquals("summary", Utils.fetchContentOfThreeBrace("text {{{ summary }}} more"));
        assertEquals("", Utils.fetchContentOfThreeBrace("text {{{ open"));
        // Removing "{{{ summary }}}" keeps the spaces on both sides of it, so "text " plus " more"
        // gives two spaces in the middle.
        assertEquals("text  more", Utils.fetchContentExcludingThreeBrace("text {{{ summary }}} more"));
        assertEquals("https://www.a.com:8080", Utils.extractDomain("https://www.a.com:8080/x/y?z"));
    }
}
