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

/** The AI novel writing cells of a folder: the outline (cell 40) and the next chapter (cell 41). */
@RunWith(RobolectricTestRunner.class)
public class TGFileListOfFolderActivityNovelTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    private static TGFolderModel folder(String name) {
        TGFolderModel root = TGFileManager.share().fetchRepository();
        return new TGFolderModel(root.getRelativePath() + File.separator + name, root.getBaseAdressType(), true);
    }

    /** Opens the folder, taps the cell and waits until the AI panel's text is complete. */
    private static String tapAndWait(TGFolderModel folder, String cell) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TGFileListOfFolderActivity.class).putExtra("model", folder);
        TGFileListOfFolderActivity list = Robolectric.buildActivity(TGFileListOfFolderActivity.class, intent).setup().get();
        TestServer.waitFor(() -> showsText(list, cell));
        tapText(list, cell);
        TestServer.waitFor(() -> list.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);
        assertTrue(list.findViewById(R.id.ai_tips_bg_view).getVisibility() == View.VISIBLE);
        return ((TextView) list.findViewById(R.id.ai_content_text)).getText().toString();
    }

    @Test
    public void theNovelCellGetsAnOutline() {
        TGFolderModel desk = folder("Novel desk");
        TGFileFunction novel = TGFileFunction.createBy(desk.getRelativePath(), desk.getBaseAdressType(), true, "Novel Writing Assistant", 40);
        novel.setfAIModeType(1);
        novel.saveToLocal();

        String outline = tapAndWait(desk, "Novel Writing Assistant");
        assertTrue(outline, outline.startsWith("In short") && outline.contains("我正准备写一部小说"));
    }

    @Test
    public void thePenCellGetsTheNextChapterFromTheOutline() {
        // what adopting an outline leaves: an outline card and the continuation pen
        TGFolderModel story = folder("Harbour tale");
        TGFileCard outline = TGCardManager.share().createCardFile(story, "Outline");
        outline.saveToLocal(TGHtmlHelp.textToHtml("A keeper finds a map."));
        TGFileCardProfile profile = outline.fetchCardProfileFile();
        profile.setCardType(1);
        profile.saveToLocal();
        TGFileFunction.createBy(story.getRelativePath(), story.getBaseAdressType(), true, "Pen", 41);

        String chapter = tapAndWait(story, "Pen");
        assertTrue(chapter, chapter.contains("我正在写一部小说") && chapter.contains("===大纲结束==="));
    }
}
