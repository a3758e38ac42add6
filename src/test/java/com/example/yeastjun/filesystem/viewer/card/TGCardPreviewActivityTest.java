/*
 * Robolectric tests for the card preview and the branching between cards. story creates the cards
 * start, left and right in the repository folder "story" and gives start a choice question whose
 * options point to left and right. Each test opens a card through ReadingFiles.tap, drives it by
 * advancing the main looper or by a swipe, and reads the next card from the "model" extra of the
 * started intent. The tests cover a choice question after its countdown, an essay question routed
 * by answer type, and a plain card that either moves to its next node or closes with a toast when
 * that node does not exist.
 */
package com.example.yeastjun.filesystem.viewer.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.support.ReadingFiles;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.file.TGCardManager;
import com.example.yeastjun.utils.file.TGChoiceQustion;
import com.example.yeastjun.utils.file.TGEssayQuestion;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileCard;
import com.example.yeastjun.utils.file.TGFileCardProfile;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TGCardPreviewActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** Cards start, left and right in the repository folder "story"; start asks which way to go. */
    static TGFileCard story() {
        // The folder has to exist on disk before cards are created in it.
        new File(TGFileManager.share().fetchRepositoryFile(), "story").mkdirs();
        TGFolderModel folder = new TGFolderModel("story", TGFileBaseModel.BaseAdressTypeRepository, false);
        TGFileCard start = TGCardManager.share().createCardFile(folder, "start");
        TGCardManager.share().createCardFile(folder, "left");
        TGCardManager.share().createCardFile(folder, "right");
        start.saveToLocal("<p>The road forks.</p>");
        TGFileCardProfile profile = start.fetchCardProfileFile();
        profile.setInteractiveType(TGFileCardProfile.TGFInteractiveTypeChoiceQuestion);
        // Gson's default lenient parsing accepts single quotes and unquoted names here. Each
        // bindNodeName is a file name inside the card's folder, and the tests below show it
        // resolving to "story/right.yc".
        profile.setChoiceQuestion(new Gson().fromJson("{question:'Which way?',answerOptions:["
                + "{name:'Go left',bindNodeName:'left.yc'},{name:'Go right',bindNodeName:'right.yc'}]}", TGChoiceQustion.class));
        profile.saveToLocal();
        return start;
    }

    @Test
    public void aChoiceQuestionAfterTheCountdownLeadsToTheChosenCard() {
        TGFileCard start = story();
        Intent intent = ReadingFiles.tap(new TGFileModel(start.getRelativePath(), TGFileBaseModel.BaseAdressTypeRepository));
        TGCardPreviewActivity activity = Robolectric.buildActivity(TGCardPreviewActivity.class, intent).setup().get();
        assertEquals("The road forks.", ((EditText) activity.findViewById(R.id.input_edittext2)).getText().toString().trim());

        // Nine seconds in, the timer reads "1". One more second opens the sheet, so the countdown
        // runs about ten seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("1", ((TextView) activity.findViewById(R.id.tips_timer_text)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View sheet = activity.findViewById(R.id.bottom_sheet);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        RecyclerView options = sheet.findViewById(R.id.sheet_recyclerview);
        // Lets the sheet's list bind, so view holders exist for the lookups below.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 holds the question and the options follow, so "Go right" is at position 2.
        assertEquals("Which way?", text(options, 0));
        assertEquals("Go right", text(options, 2));
        options.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.pitem_bg).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TGCardPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("story/right.yc", ((TGFileModel) next.getSerializableExtra("model")).getRelativePath());
        // The preview finishes itself once it has started the next card.
        assertTrue(activity.isFinishing());
    }

    static String text(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.sheet_title_textview)).getText().toString();
    }

    /** Opens the card, swipes left to its question or next card; with an answer, types it and confirms. */
    static TGCardPreviewActivity swipeOn(TGFileCard card, String answer) {
        Intent intent = ReadingFiles.tap(new TGFileModel(card.getRelativePath(), TGFileBaseModel.BaseAdressTypeRepository));
        TGCardPreviewActivity activity = Robolectric.buildActivity(TGCardPreviewActivity.class, intent).setup().get();
        View text = activity.findViewById(R.id.input_edittext2);
        // Down at x 300 and up at x 100, 10 ms apart on the same row: a 200-pixel swipe to the
        // left.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        if (answer != null) {
            // The swipe on a question card opens an answer prompt. The latest dialog is that
            // prompt, and its first EditText takes the answer.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ReadingFiles.first(dialog.getWindow().getDecorView(), EditText.class).setText(answer);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work that confirming posts, so the next-card intent exists before nextCard
            // reads it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    static String nextCard(TGCardPreviewActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when the swipe started nothing.
        return next == null ? null : ((TGFileModel) next.getSerializableExtra("model")).getRelativePath();
    }

    static void essay(TGFileCard card, int answerType) {
        TGFileCardProfile profile = card.fetchCardProfileFile();
        profile.setInteractiveType(TGFileCardProfile.TGFInteractiveTypeEssayQuestion);
        // The expected answer is "Paris", a correct answer goes to right.yc and a wrong one to
        // left.yc, and answerType is inserted as given.
        profile.setEssayQuestion(new Gson().fromJson("{question:'Capital of France?',answer:'Paris',answerType:" + answerType
                + ",rightNode:'right.yc',falseNode:'left.yc'}", TGEssayQuestion.class));
        profile.saveToLocal();
    }

    @Test
    public void essayAnswersGoToTheRightOrTheFalseNodeByTheAnswerType() {
        TGFileCard start = story();
        essay(start, 0);
        // With type 0 the partial answer "Par" is judged wrong and goes to left; with type 1 the
        // same answer goes to right.
        assertEquals("story/left.yc", nextCard(swipeOn(start, "Par")));
        essay(start, 1);
        assertEquals("story/right.yc", nextCard(swipeOn(start, "Par")));
    }

    @Test
    public void aPlainCardTurnsToItsNextNodeAndAMissingNodeClosesIt() {
        TGFileCard start = story();
        TGFileCardProfile profile = start.fetchCardProfileFile();
        profile.setInteractiveType(TGFileCardProfile.TGFInteractiveTypeNone);
        profile.setNextNode("left.yc");
        profile.saveToLocal();
        assertEquals("story/left.yc", nextCard(swipeOn(start, null)));

        // The next node names a card that was never created, so no intent is started, a toast is
        // shown, and the preview finishes.
        profile.setNextNode("lost.yc");
        profile.saveToLocal();
        TGCardPreviewActivity activity = swipeOn(start, null);
        assertEquals(null, nextCard(activity));
        assertEquals("Not find next node!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
