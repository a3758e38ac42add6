/*
 * Drives the reader activity end to end under Robolectric: opening GBK and UTF-8 files, turning
 * pages by tapping the view's edges, changing the font size, reading aloud through TGEbookService
 * with its notification, and asking for a chapter summary. Files are written and opened through
 * ReadingFiles, and TestServer is started once for the class. The SpeakingTakesTime shadow stands
 * in for the TextToSpeech engine in every test, so utterances finish on the main looper after a
 * delay, and the tests move time forward by idling that looper.
 */
package com.eltetec.txtreaderlib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.txtreaderlib.bean.Page;
import com.example.yeastjun.R;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.support.ReadingFiles;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.ebook.TGEbookService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HwTxtPlayActivityTest.SpeakingTakesTime.class)
public class HwTxtPlayActivityTest {

    /** Robolectric's engine finishes an utterance at once; a real one takes a while (here 0.4 s) and drops it on stop(). */
    @Implements(TextToSpeech.class)
    public static class SpeakingTakesTime extends ShadowTextToSpeech {
        private final Handler engine = new Handler(Looper.getMainLooper());

        @Implementation
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            // The base shadow still records the text but is handed no utterance id. This shadow
            // reports onStart at once and onDone 400 ms later, both as messages on the main
            // looper.
            super.speak(text, queueMode, params, null);
            engine.post(() -> getUtteranceProgressListener().onStart(utteranceId));
            engine.postDelayed(() -> getUtteranceProgressListener().onDone(utteranceId), 400);
            return TextToSpeech.SUCCESS;
        }

        @Implementation
        protected int stop() {
            // Dropping every queued callback means a stopped utterance never reports onDone.
            engine.removeCallbacksAndMessages(null);
            return super.stop();
        }
    }

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** Paragraphs of numbered sentences, "这是第1句。这是第2句。..." five to a paragraph. */
    static String sentences(int count) {
        // For a count of 7 this gives the title line, sentences 1 to 5 and a newline, then
        // sentences 6 and 7 with no final newline.
        StringBuilder text = new StringBuilder("第一章 开始\n");
        for (int i = 1; i <= count; i++) {
            text.append("这是第").append(i).append("句。").append(i % 5 == 0 ? "\n" : "");
        }
        return text.toString();
    }

    static HwTxtPlayActivity open(String name, String text, Charset charset) throws Exception {
        ReadingFiles.write(name, text.getBytes(charset));
        Intent intent = ReadingFiles.tap(ReadingFiles.model(name));
        return Robolectric.buildActivity(HwTxtPlayActivity.class, intent).setup().get();
    }

    static String page(HwTxtPlayActivity activity) {
        // The current page's lines are joined with nothing between them, so paragraph breaks show
        // only as the full-width indent that starts each body paragraph.
        return String.join("", activity.mTxtReaderView.getCurrentPage().getLines());
    }

    static void tap(HwTxtPlayActivity activity, float x) {
        // A down and an up at the same point, 10 ms apart, at height 200. The tests tap near the
        // right edge to go forward, near the left to go back, and in the middle before using the
        // menu controls.
        activity.mTxtReaderView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 200, 0));
        activity.mTxtReaderView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 200, 0));
    }

    @Test
    public void opensGbkAndUtf8TextWithTheRightCharacters() throws Exception {
        String text = "第一章 春晓\n春眠不觉晓，处处闻啼鸟。\n夜来风雨声，花落知多少。\n";
        // The chapter title is shown without an indent, each body paragraph with two full-width
        // spaces, and no newlines remain.
        String expected = "第一章 春晓\u3000\u3000春眠不觉晓，处处闻啼鸟。\u3000\u3000夜来风雨声，花落知多少。";
        assertEquals(expected, page(open("gbk.txt", text, Charset.forName("GBK"))));
        assertEquals(expected, page(open("utf8.txt", text, StandardCharsets.UTF_8)));
    }

    @Test
    public void tapsTurnPagesAndALargerFontShortensThePage() throws Exception {
        HwTxtPlayActivity activity = open("long.txt", sentences(300), StandardCharsets.UTF_8);
        float width = activity.mTxtReaderView.getWidth();
        String first = page(activity);
        Page firstPage = activity.mTxtReaderView.getCurrentPage();

        tap(activity, width - 10);
        String second = page(activity);
        assertNotEquals(first, second);
        // Once the title, indents and newlines are removed, the two pages together must be one
        // unbroken stretch of the source, so no text is lost or repeated at the turn.
        assertTrue(sentences(300).replace("\n", "").contains(
                (first + second).replace("\u3000", "").replace("第一章 开始", "")));

        tap(activity, 10);
        assertEquals(first, page(activity));

        activity.handleClickFontSizeAdd();
        activity.handleClickFontSizeAdd();
        String larger = page(activity);
        // Two steps larger keep the same start position but fit fewer characters; two steps back
        // must give exactly the original page.
        assertTrue(first.startsWith(larger.substring(0, 10)));
        assertTrue(larger.length() < first.length());
        activity.handleClickFontSizeReduce();
        activity.handleClickFontSizeReduce();
        assertEquals(firstPage.getText(), activity.mTxtReaderView.getCurrentPage().getText());
    }

    @Test
    public void readAloudSpeaksTheSentencesInOrderTurnsThePageAndTheNotificationFollows() throws Exception {
        Robolectric.buildActivity(TGTabBarActivity.class).setup();
        HwTxtPlayActivity activity = open("listen.txt", sentences(300), StandardCharsets.UTF_8);
        Page firstPage = activity.mTxtReaderView.getCurrentPage();
        tap(activity, activity.mTxtReaderView.getWidth() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.switch_autoplay).performClick();

        // The autoplay switch starts TGEbookService; Robolectric only records the start, so the
        // test builds the service from that intent.
        Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TGEbookService.class.getName(), serviceIntent.getComponent().getClassName());
        TGEbookService service = Robolectric.buildService(TGEbookService.class, serviceIntent).create().get();
        // Steps forward half a second at a time, each step longer than one 400 ms utterance, until
        // reading has moved past the first page, for at most 400 steps.
        for (int i = 0; i < 400 && activity.mTxtReaderView.getCurrentPage().equals(firstPage); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        SpeakingTakesTime engine = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        List<String> expected = new ArrayList<>();
        expected.add("第一章 开始");
        // Expected speech is the chapter title, then sentence 1, 2 and so on, as many as were
        // spoken, so any skipped or repeated sentence fails the comparison.
        for (int i = 1; expected.size() < engine.getSpokenTextList().size(); i++) {
            expected.add("这是第" + i + "句。");
        }
        List<String> spoken = new ArrayList<>();
        for (String text : engine.getSpokenTextList()) {
            spoken.add(text.replace("\u3000", ""));
        }
        assertEquals(expected, spoken);
        // More sentences were spoken than the first page holds, and the last one is on the page
        // now shown, so the page turned along with the reading.
        assertTrue(spoken.size() > firstPage.fetchListeningSentences().size());
        assertTrue(page(activity).contains(spoken.get(spoken.size() - 1)));

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The big notification layout is inflated into a throwaway parent so the title it shows
        // can be read.
        View shown = shadowOf(notifications).getAllNotifications().get(0).bigContentView.apply(activity, new FrameLayout(activity));
        assertEquals("第一章 开始", ((TextView) shown.findViewById(R.id.tv_notification_song_name)).getText().toString());

        activity.sendBroadcast(new Intent(TGEbookService.PLAY));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After the PLAY broadcast, nothing more is spoken within 5 s, the notification is gone
        // and the service has stopped itself.
        assertEquals(spoken.size(), engine.getSpokenTextList().size());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void chapterSummaryArrivesFromDashScope() throws Exception {
        HwTxtPlayActivity activity = open("poem.txt", "第一章 春晓\n春眠不觉晓。处处闻啼鸟。\n夜来风雨声。花落知多少。\n", StandardCharsets.UTF_8);
        tap(activity, activity.mTxtReaderView.getWidth() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView titles = activity.findViewById(R.id.recyclerview_title);
        titles.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.summarize_textview).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // The summary arrives later; TestServer.waitFor holds until the dialog text includes the
        // chapter's last line, and then its opening is checked.
        TestServer.waitFor(() -> message.getText().toString().contains("花落知多少"));
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("In short"));
    }
}
