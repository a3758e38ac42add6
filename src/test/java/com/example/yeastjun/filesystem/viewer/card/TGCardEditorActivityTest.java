/*
 * Robolectric tests for the card editor. card creates a card in the repository root. editorOf sets
 * the card as the static Constant.modelForFile, opens the settings screen, taps its first row and
 * builds the editor from the intent that tap started. Each test edits the EditText and calls pause
 * then stop, which is where the editor saves, and then checks the stored raw text, HTML or profile
 * summary. A long edit gets a summary from the test server that arrives later, so the test polls
 * for it. A short edit is its own summary, and an editor closed without changes rewrites nothing.
 */
package com.example.yeastjun.filesystem.viewer.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.filesystem.TGFileSettingActivty;
import com.example.yeastjun.support.ReadingFiles;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.Constant;
import com.example.yeastjun.utils.file.TGCardManager;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileCard;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFileModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TGCardEditorActivityTest {

    @BeforeClass
    public static void server() {
        // Started once for the class, before any test.
        TestServer.start();
    }

    /** Opens the card's settings and taps its first row, "edit card" (type 80); returns the editor. */
    static ActivityController<TGCardEditorActivity> editorOf(TGFileCard card) {
        // The settings screen is built with no intent, so the card reaches it through this static
        // field, which must be set first. The field is shared by every test.
        Constant.modelForFile = new TGFileModel(card.getRelativePath(), TGFileBaseModel.BaseAdressTypeRepository);
        TGFileSettingActivty settings = Robolectric.buildActivity(TGFileSettingActivty.class).setup().get();
        // Lets the rows bind. Without this, findViewHolderForAdapterPosition(0) can return null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = ReadingFiles.first(settings.findViewById(android.R.id.content), RecyclerView.class);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.puser_bg_text_layout).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The editor is returned set up but not paused, so the caller can edit and then decide
        // when to save.
        return Robolectric.buildActivity(TGCardEditorActivity.class, intent).setup();
    }

    static TGFileCard card(String name) {
        return TGCardManager.share().createCardFile(TGFileManager.share().fetchRepository(), name);
    }

    @Test
    public void savesTheEditAndALongTextIsSummarizedByDashScope() {
        TGFileCard card = card("chapter");
        ActivityController<TGCardEditorActivity> editor = editorOf(card);
        StringBuilder text = new StringBuilder("The hero leaves the village at dawn.");
        // Twelve extra sentences make the text long enough to take the summary path instead of
        // being its own summary.
        for (int i = 1; i <= 12; i++) {
            text.append(" On day ").append(i).append(" the road climbs higher into the cold grey mountains.");
        }
        text.append(" At last the hero reaches the castle gate.");
        ((EditText) editor.get().findViewById(R.id.input_edittext)).getText().append(text);
        // pause then stop is the point at which the editor saves.
        editor.pause().stop();

        // The stored raw text can hold non-breaking spaces where spaces were typed, so they are
        // turned back into plain spaces before comparing.
        assertEquals(text.toString(), card.fetchCardRawStr().replace('\u00a0', ' '));
        // The summary is filled in asynchronously, after the save.
        TestServer.waitFor(() -> card.fetchCardProfileFile().getSummarize() != null);
        String summary = card.fetchCardProfileFile().getSummarize();
        // The summary is the failure message, so a wrong summary shows up in the report.
        assertTrue(summary, summary.startsWith("In short") && summary.contains("castle gate"));
    }

    @Test
    public void aShortEditIsItsOwnSummaryAndAnUnchangedCardIsNotWritten() {
        TGFileCard card = card("note");
        ActivityController<TGCardEditorActivity> editor = editorOf(card);
        ((EditText) editor.get().findViewById(R.id.input_edittext)).getText().append("Buy bread, milk and two dozen eggs.");
        editor.pause().stop();
        assertEquals("Buy bread, milk and two dozen eggs.", card.fetchCardProfileFile().getSummarize());

        TGFileCard untouched = card("untouched");
        // The HTML before opening is kept, so after closing the test can check the file was not
        // rewritten and no summary was made.
        String before = untouched.readHtmlFromLocal();
        editorOf(untouched).pause().stop();
        assertEquals(before, untouched.readHtmlFromLocal());
        assertEquals(null, untouched.fetchCardProfileFile().getSummarize());
    }

    @Test
    public void textWithMarkupSignsAndASameLengthChangeAreSaved() {
        TGFileCard card = card("signs");
        ActivityController<TGCardEditorActivity> editor = editorOf(card);
        ((EditText) editor.get().findViewById(R.id.input_edittext)).getText().append("x < y & z");
        editor.pause().stop();
        assertEquals("x < y & z", card.fetchCardRawStr().replace('\u00a0', ' '));

        ActivityController<TGCardEditorActivity> again = editorOf(card);
        ((EditText) again.get().findViewById(R.id.input_edittext)).getText().replace(0, 1, "w");
        again.pause().stop();
        assertEquals("w < y & z", card.fetchCardRawStr().replace('\u00a0', ' '));
    }

    @Test
    public void anEditKeepsTheCardsStylesAndLines() {
        TGFileCard card = card("styled");
        // Seeds HTML with bold markup and a line break, so the test can check the editor keeps
        // them.
        card.saveToLocal("<html><body><b>Bold</b> words<br>second line</body></html>");
        ActivityController<TGCardEditorActivity> editor = editorOf(card);
        ((EditText) editor.get().findViewById(R.id.input_edittext)).getText().append(" more");
        editor.pause().stop();
        String saved = card.readHtmlFromLocal();
        assertTrue(saved, saved.contains("<b>Bold</b> words"));

        ActivityController<TGCardEditorActivity> again = editorOf(card);
        EditText input = again.get().findViewById(R.id.input_edittext);
        // The editor shows the HTML as text: the <br> becomes a newline, and a trailing newline
        // follows the body.
        assertEquals("Bold words\nsecond line more\n", input.getText().toString());
        input.getText().insert(0, "A ");
        again.pause().stop();
        // A third editor reads back what the second save wrote.
        assertEquals("A Bold words\nsecond line more\n", editorOf(card).get().<EditText>findViewById(R.id.input_edittext).getText().toString());
    }
}
