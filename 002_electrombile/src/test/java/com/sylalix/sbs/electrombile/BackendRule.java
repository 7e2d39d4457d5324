package com.sylalix.sbs.electrombile;

import static org.junit.Assert.fail;

import com.sylalix.sbs.electrombile.api.HttpUtil;
import com.sylalix.sbs.electrombile.utils.socket.Const;
import com.sylalix.sbs.electrombile.utils.socket.TCPClient;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend stand-in for a test and points the app at it (HTTP on a free port, socket on 3302). */
public class BackendRule extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        // The host's media player: every sound (res/raw) plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        server = new BackendServer("stubs/backend/seed.json", 2000).start(0);
        HttpUtil.urlHead = server.getHttpUrl();
        Const.SOCKET_SERVER = "127.0.0.1";
        // The app's socket outlives a test (its classes stay loaded): link it to this server.
        TCPClient.instance().reConnect();
    }

    @Override
    protected void after() {
        // Runs what a last click left queued (ButterKnife re-enables clicks there) before the next test.
        ShadowLooper.idleMainLooper();
        server.stop();
    }

    /** Runs the main looper until the condition holds, as replies arrive from the socket and HTTP threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Robolectric's clock is fake: it is moved on as real time passes, so delayed posts run too.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
