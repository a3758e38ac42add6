package com.example.yeastjun.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.yeastjun.TGApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/** Starts the backend replacement once per test JVM and points the app's server setting at it. */
public final class TestServer {

    private static BackendServer server;
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    private TestServer() {
    }

    /** Call from @BeforeClass: the setting must be there before TGApplication.onCreate. */
    public static synchronized String start() {
        if (server == null) {
            server = BackendServer.start(0, new PrintStream(log, true, StandardCharsets.UTF_8));
        }
        System.setProperty(TGApplication.SERVER_SETTING, server.baseUrl());
        return server.baseUrl();
    }

    /** The newest verification code the server wrote to its log for an email or phone number. */
    public static synchronized String codeFor(String who) {
        Matcher m = Pattern.compile("verification code for " + Pattern.quote(who) + ": (\\d+)")
                .matcher(log.toString(StandardCharsets.UTF_8));
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
