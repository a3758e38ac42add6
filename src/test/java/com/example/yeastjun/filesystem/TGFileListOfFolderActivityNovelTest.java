/*
 * Drives the folder screen's two AI writing cells end to end, checking both the replies and the
 * files that adopting a reply leaves on disk. Each test saves a function cell into a new folder
 * under the repository, opens the folder screen on it, taps the cell and reads the AI panel once
 * its progress bar hides. adopt then clicks the adopt control, and the reply's first line names
 * the folder or card written. The outline test checks a folder holding Outline.yc. The chapter
 * test starts from a saved outline card and checks two chapter cards with different names.
 */
package com.example.yeastjun.filesystem;

import static com.example.yeastjun.support.MsgPaySupport.showsText;
import static com.example.yeastjun.support.MsgPaySupport.tapText;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.yeastjun.R;
import com.example.yeastjun.filesystem.local.TGFileListOfFolderActivity;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.file.TGCardManager;
import com.example.yeastjun.utils.file.TGFileCard;
import com.example.yeastjun.utils.file.TGFileCardProfile;
import com.example.yeastjun.utils.file.TGFileFunction;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.file.TGHtmlHelp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The AI novel writing cells of a folder: the outline (cell 40) and the next chapter (cell 41). */
@RunWith(RobolectricTestRunner.class)
public class TGFileListOfFolderActivityNovelTest {

    @BeforeClass
    public static void server() {
        // Runs once before any test in the class, so every AI request made by the screens below
        // goes to TestServer.
        TestServer.start();
    }

    /**
     * Builds the model of a sub-folder directly under the repository root, reusing the root's
     * address type; the flag passed as true is copied as is from the shown calls.
     */
    private static TGFolderModel folder(String name) {
        TGFolderModel root = TGFileManager.share().fetchRepository();
        return new TGFolderModel(root.getRelativePath() + File.separator + name, root.getBaseAdressType(), true);
    }

    /**
     * The folder screen gets its folder through the "model" extra; setup() carries the activity
     * through create, start and resume, so its list is bound before the test looks at it.
     */
    private static TGFileListOfFolderActivity open(TGFolderModel folder) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TGFileListOfFolderActivity.class).putExtra("model", folder);
        return Robolectric.buildActivity(TGFileListOfFolderActivity.class, intent).setup().get();
    }

    /** Taps the cell and waits until the AI panel's text is complete. */
    private static String tapAndWait(TGFileListOfFolderActivity list, String cell) {
        // The cell must be on screen before tapText can find it, so the test waits for its label
        // first.
        TestServer.waitFor(() -> showsText(list, cell));
        tapText(list, cell);
        // A hidden progress bar is the sign the reply has finished; the panel behind the text must
        // then be visible, or there is nothing to read.
        TestServer.waitFor(() -> list.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);
        assertTrue(list.findViewById(R.id.ai_tips_bg_view).getVisibility() == View.VISIBLE);
        return ((TextView) list.findViewById(R.id.ai_content_text)).getText().toString();
    }

    /** Adopts the reply; a chapter without a summary asks for one, which is waited for. */
    private static String adopt(TGFileListOfFolderActivity list, String reply) {
        // Clicking adopt_text makes the screen save the reply, and the progress bar is waited on
        // again because that save can include a further request.
        list.findViewById(R.id.adopt_text).performClick();
        TestServer.waitFor(() -> list.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);
        // The reply's first line becomes the name of what is created on disk, so it must stay
        // short; a heading of 60 characters or more fails here.
        String heading = reply.split("\n")[0];
        assertTrue(heading, heading.length() < 60);
        return heading;
    }

    private static File onDisk(TGFolderModel folder) {
        return new File(TGFileManager.share().fetchRepositoryFile(), folder.getRelativePath());
    }

    @Test
    public void theNovelCellGetsAnOutlineAndAdoptingItMakesTheBookFolder() throws Exception {
        TGFolderModel desk = folder("Novel desk");
        // The type number 40 selects the outline cell; the cell is saved in the desk folder under
        // the label the test later taps.
        TGFileFunction novel = TGFileFunction.createBy(desk.getRelativePath(), desk.getBaseAdressType(), true, "Novel Writing Assistant", 40);
        novel.setfAIModeType(1);
        novel.saveToLocal();

        TGFileListOfFolderActivity list = open(desk);
        String outline = tapAndWait(list, "Novel Writing Assistant");
        // An outline is accepted when it starts with "In short" and contains the Chinese phrase
        // that the card check below also looks for.
        assertTrue(outline, outline.startsWith("In short") && outline.contains("我正准备写一部小说"));
        // Adopting an outline makes a folder named after its heading inside the desk folder, and
        // the outline card is written into it as Outline.yc.
        File book = new File(onDisk(desk), adopt(list, outline));
        String card = new String(Files.readAllBytes(new File(book, "Outline.yc").toPath()), StandardCharsets.UTF_8);
        assertTrue(card, card.contains("我正准备写一部小说"));
    }

    @Test
    public void thePenCellWritesChaptersFromTheOutlineAndEachAdoptedOneIsACard() throws Exception {
        // what adopting an outline leaves: an outline card and the continuation pen
        TGFolderModel story = folder("Harbour tale");
        // The outline is created as a card named Outline whose body is stored as HTML made from
        // plain text.
        TGFileCard outline = TGCardManager.share().createCardFile(story, "Outline");
        outline.saveToLocal(TGHtmlHelp.textToHtml("A keeper finds a map."));
        TGFileCardProfile profile = outline.fetchCardProfileFile();
        // The card's profile carries the card type, and the profile is saved on its own after the
        // body.
        profile.setCardType(1);
        profile.saveToLocal();
        // Type 41 makes the pen cell that continues the story from the outline in the same folder.
        TGFileFunction.createBy(story.getRelativePath(), story.getBaseAdressType(), true, "Pen", 41);

        TGFileListOfFolderActivity list = open(story);
        String chapter = tapAndWait(list, "Pen");
        // A chapter reply must carry the Chinese phrase and the outline-end marker, so the outline
        // card's text reached the request.
        assertTrue(chapter, chapter.contains("我正在写一部小说") && chapter.contains("===大纲结束==="));
        String first = adopt(list, chapter);
        // The adopted chapter must appear in the list before the pen is tapped again, so the
        // second request is made after the first card exists.
        TestServer.waitFor(() -> showsText(list, first));
        String second = adopt(list, tapAndWait(list, "Pen"));
        // Two adopted chapters must get different headings, or the second card would land on the
        // first one's file name.
        assertTrue(first + " / " + second, !first.equals(second));
        // Each chapter is saved as "<heading>.yc" directly in the story folder, and both files
        // must hold the reply text.
        for (String name : new String[]{first, second}) {
            File card = new File(onDisk(story), name + ".yc");
            assertTrue(name, new String(Files.readAllBytes(card.toPath()), StandardCharsets.UTF_8).contains("我正在写一部小说"));
        }
    }
}
