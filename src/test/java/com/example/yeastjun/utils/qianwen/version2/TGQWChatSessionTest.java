/*
 * Sends chat messages through TGQWChatSession to the local test server and records every status
 * and message the callback reports. A reply is expected as one message object: it is first
 * reported with MessageAdd, updated as chunks arrive, and closed with MessageFinished. A refused
 * request gives a single MessageFail. Each test waits with TestServer.waitFor because replies
 * arrive after requestWithMessage returns.
 */
package com.example.yeastjun.utils.qianwen.version2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.dashscope.aigc.generation.Generation;
import com.alibaba.dashscope.common.Message;
import com.alibaba.dashscope.common.Role;
import com.example.yeastjun.support.TestServer;
import com.example.yeastjun.utils.qianwen.TGRobotChatMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** How a streamed DashScope reply is reported to the chat, the summary and the novel screens. */
@RunWith(RobolectricTestRunner.class)
public class TGQWChatSessionTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    private static final class Reports {
        /**
         * These lists are synchronized because the callback may append from another thread while
         * the test thread polls and reads them.
         */
        final List<Integer> statuses = Collections.synchronizedList(new ArrayList<>());
        final List<TGRobotChatMessage> messages = Collections.synchronizedList(new ArrayList<>());

        void request(TGQWChatSession session, List<Message> messages) {
            session.requestWithMessage(0, new Generation(), messages, (status, message) -> {
                this.messages.add(message);
                statuses.add(status);
            });
        }
    }

    /**
     * Builds a system instruction followed by the user's text; the server's reply quotes both
     * back.
     */
    private static List<Message> ask(String text) {
        List<Message> messages = new ArrayList<>();
        messages.add(Message.builder().role(Role.SYSTEM.getValue()).content("Be brief.").build());
        messages.add(Message.builder().role(Role.USER.getValue()).content(text).build());
        return messages;
    }

    @Test
    public void theChunksGrowOneReplyReportedAddedThenFinished() {
        Reports reports = new Reports();
        reports.request(new TGQWChatSession(), ask("Hi there."));
        TestServer.waitFor(() -> reports.statuses.contains(TGQWChatSession.MessageFinished));

        assertEquals(TGQWChatSession.MessageAdd, (int) reports.statuses.get(0));
        TGRobotChatMessage last = reports.messages.get(reports.messages.size() - 1);
        // The same object appears first and last, which shows the chunks grow one message instead
        // of adding new ones.
        assertSame(reports.messages.get(0), last);
        // "Hi there." is 9 characters, the count the reply reports.
        assertEquals("You said (9 characters)\n\"Hi there.\"\n(Stand-in reply from the local test server.)", last.getContent());
        assertEquals("The last message has 9 characters in 1 sentence(s); the instruction is \"Be brief.\". "
                + "This stand-in has no model, so the answer restates the message's main points.", last.getReasoning_content());
    }

    @Test
    public void aRefusedRequestIsReportedAsAFailureAndACancelledSessionAnswersItsNextRequest() throws Exception {
        Reports refused = new Reports();
        // An empty message list must be refused and reported only once.
        refused.request(new TGQWChatSession(), new ArrayList<>());
        TestServer.waitFor(() -> !refused.statuses.isEmpty());
        assertEquals(List.of(TGQWChatSession.MessageFail), refused.statuses);
        assertTrue(refused.messages.get(0).getContent(), refused.messages.get(0).getContent().startsWith("error:"));

        Reports cancelled = new Reports();
        TGQWChatSession session = new TGQWChatSession();
        // Cancelling before any request must not block the session: the next request still runs to
        // MessageFinished.
        session.cancel();
        cancelled.request(session, ask("Anyone?"));
        TestServer.waitFor(() -> cancelled.statuses.contains(TGQWChatSession.MessageFinished));
    }
}
