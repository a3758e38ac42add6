/*
 * Exercises the robot chat screen opened from a Robot cell in the repository. Messages are sent
 * through the input's done action, and replies are awaited as streamed text. The test checks the
 * reply's sentence and character counts, that the history held in the static list
 * TGRobotChatRoomActivity.datas grows with each exchange, and that the toolbar's right button
 * resets the screen to its tips.
 */
package com.example.yeastjun.filesystem;

import static com.example.yeastjun.support.MsgPaySupport.next;
import static com.example.yeastjun.support.MsgPaySupport.showsText;
import static com.example.yeastjun.support.MsgPaySupport.tapText;
import static com.example.yeastjun.support.MsgPaySupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.example.yeastjun.R;
import com.example.yeastjun.TGTabBarActivity;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.file.TGFileFunction;
import com.example.yeastjun.utils.file.TGFileManager;
import com.example.yeastjun.utils.file.TGFolderModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TGRobotChatRoomActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * send puts the text in the input and fires IME_ACTION_DONE, the editor action the screen
     * listens to for sending.
     */
    private static void send(TGRobotChatRoomActivity chat, String text) {
        EditText input = chat.findViewById(R.id.input_edittext);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void repliesStreamWithReasoningKeepTheHistoryAndClear() {
        // datas is static, so it is cleared first; otherwise history from an earlier screen would
        // change the count checked below.
        TGRobotChatRoomActivity.datas.clear();
        TGFolderModel root = TGFileManager.share().fetchRepository();
        // what the transfer screen's Robot row makes
        TGFileFunction.createBy(root.getRelativePath(), root.getBaseAdressType(), true, "Robot", TGFileFunction.TGFunctionTypeChatRobot);
        TGTabBarActivity tabs = Robolectric.buildActivity(TGTabBarActivity.class).setup().get();
        // The tab bar lists the new cell by its label, and tapping it starts the chat screen.
        tapText(tabs, "Robot");
        TGRobotChatRoomActivity chat = next(tabs, TGRobotChatRoomActivity.class);
        assertTrue(texts(chat).contains(chat.getString(R.string.robot_chat_room_tips)));

        send(chat, "The harbour is calm. Boats sail at dawn.");
        // The fixed closing line arrives last, so its presence means the streamed reply is
        // complete.
        TestServer.waitFor(() -> showsText(chat, "(Stand-in reply from the local test server.)"));
        // "The harbour is calm." and " Boats sail at dawn." are 20 characters each, giving the 40
        // characters and 2 sentences in the reply's heading.
        assertTrue(showsText(chat, "In short (2 sentences, 40 characters)\nThe harbour is calm.\nBoats sail at dawn."));
        assertTrue(texts(chat).toString(), showsText(chat, "The last message has 40 characters in 2 sentence(s)"));

        send(chat, "Tell me more.");
        // system prompt, first question, first reply, second question
        TestServer.waitFor(() -> showsText(chat, "after 3 earlier messages"));
        // "Tell me more." is 13 characters, as the echoed part of the reply states.
        TestServer.waitFor(() -> showsText(chat, "You said (13 characters)\n\"Tell me more.\""));
        // After two exchanges the list holds the system prompt, both questions and the first
        // reply; the second reply is not counted among the four.
        assertEquals(4, TGRobotChatRoomActivity.datas.size());

        // Clearing brings back the tips and removes the earlier messages from view.
        chat.findViewById(R.id.toolbar_right).performClick();
        List<String> shown = texts(chat);
        assertTrue(shown.toString(), shown.contains(chat.getString(R.string.robot_chat_room_tips)));
        assertTrue(shown.toString(), !showsText(chat, "Tell me more."));
    }
}
