/*
 * Checks that the card summary screen fetches a summary from the AI and stores it in the card's
 * profile. The screen has no intent extras; it reads the card from the static
 * Constant.modelForFile, so that field must be set before the activity is built. A refresh click
 * starts the request, a gone progress bar marks its end, and the toolbar's right button saves and
 * closes the screen.
 */
package com.example.yeastjun.filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.example.yeastjun.R;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.file.TGCardManager;
import com.example.yeastjun.utils.file.TGFileCard;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.file.TGHtmlHelp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TGFileSummarizOfCardActivityTest {

    @BeforeClass
    public static void server() {
        // Started once per class so that the refresh request below gets an answer.
        TestServer.start();
    }

    @Test
    public void aSummaryFetchedFromTheAIIsSavedWithTheCard() {
        TGFolderModel root = TGFileManager.share().fetchRepository();
        // The card lives in a "Lighthouse" folder under the repository root and is written as HTML
        // made from three plain sentences.
        TGFolderModel folder = new TGFolderModel(root.getRelativePath() + File.separator + "Lighthouse", root.getBaseAdressType(), true);
        TGFileCard card = TGCardManager.share().createCardFile(folder, "Chapter 1");
        card.saveToLocal(TGHtmlHelp.textToHtml("Mia finds an old map. It leads to the lighthouse. She tells nobody."));
        // what the settings screen's summary row hands over
        Constant.modelForFile = new TGFileModel(card.getRelativePath(), card.getBaseAdressType());
        // Built only after Constant.modelForFile is set, because that static field is the screen's
        // only input.
        TGFileSummarizOfCardActivity screen = Robolectric.buildActivity(TGFileSummarizOfCardActivity.class).setup().get();

        screen.findViewById(R.id.refresh_text).performClick();
        EditText summary = screen.findViewById(R.id.ps_input_edittext);
        // The screen hides its progress bar with GONE rather than INVISIBLE, so the wait looks for
        // that exact state.
        TestServer.waitFor(() -> screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        String text = summary.getText().toString();
        // The summary must keep the card's last sentence and end with the server's fixed closing
        // line, which shows that the field holds the reply rather than a placeholder.
        assertTrue(text, text.contains("She tells nobody.") && text.endsWith("(Stand-in reply from the local test server.)"));

        screen.findViewById(R.id.toolbar_right).performClick();
        // A fresh TGFileCard is built on the same path so the summary is read back from disk
        // rather than from the object the screen edited.
        TGFileCard saved = new TGFileCard(card.getRelativePath(), card.getBaseAdressType(), false, "");
        assertEquals(text, saved.fetchCardProfileFile().getSummarize());
        // Saving also finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
