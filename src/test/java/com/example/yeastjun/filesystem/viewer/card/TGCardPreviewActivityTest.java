package com.example.yeastjun.filesystem.viewer.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.support.ReadingFiles;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.file.TGCardManager;
import com.example.yeastjun.utils.file.TGChoiceQustion;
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
        new File(TGFileManager.share().fetchRepositoryFile(), "story").mkdirs();
        TGFolderModel folder = new TGFolderModel("story", TGFileBaseModel.BaseAdressTypeRepository, false);
        TGFileCard start = TGCardManager.share().createCardFile(folder, "start");
        TGCardManager.share().createCardFile(folder, "left");
        TGCardManager.share().createCardFile(folder, "right");
        start.saveToLocal("<p>The road forks.</p>");
        TGFileCardProfile profile = start.fetchCardProfileFile();
        profile.setInteractiveType(TGFileCardProfile.TGFInteractiveTypeChoiceQuestion);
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

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("1", ((TextView) activity.findViewById(R.id.tips_timer_text)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View sheet = activity.findViewById(R.id.bottom_sheet);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        RecyclerView options = sheet.findViewById(R.id.sheet_recyclerview);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Which way?", text(options, 0));
        assertEquals("Go right", text(options, 2));
        options.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.pitem_bg).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TGCardPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("story/right.yc", ((TGFileModel) next.getSerializableExtra("model")).getRelativePath());
        assertTrue(activity.isFinishing());
    }

    static String text(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.sheet_title_textview)).getText().toString();
    }
}
