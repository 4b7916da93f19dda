/*
 * Exercises the self-updater against a local HTTP server. The server answers any path ending in
 * .apk with 200 000 random bytes and every other path with versionJson, and the
 * reforged.versionUrl system property points the updater at it. Updater.Checker fetches that JSON
 * and, for a newer versionCode, starts UpdateActivity with name, changelog and url extras, noting
 * its steps and errors in upd_state.txt. UpdateActivity's button lets Updater.Installer stream the
 * APK into a PackageInstaller session. A broadcast of Updater.ACTION_RESULT is then toasted, or
 * opens the system confirmation. Worker threads are joined by type before results are checked.
 */
package com.solrarel.reforged;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdaterTest.RecordingSession.class)
public class UpdaterTest {
    /** Robolectric's session drops what is written; this one keeps it and what was committed. */
    @Implements(PackageInstaller.Session.class)
    public static class RecordingSession extends ShadowPackageInstaller.ShadowSession {
        /**
         * Static because Robolectric creates the shadow instance; holds the stream from the latest
         * openWrite.
         */
        static ByteArrayOutputStream written;
        static byte[] committed;

        @Implementation
        protected OutputStream openWrite(String name, long offset, long length) {
            // Each openWrite replaces the buffer, so only the last write is kept.
            return written = new ByteArrayOutputStream();
        }

        @Implementation
        protected void commit(IntentSender statusReceiver) {
            // Copies the written bytes before handing over to the normal shadow commit.
            committed = written.toByteArray();
            super.commit(statusReceiver);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in serve from a Random seeded with 7, so its content is the same on every run.
     */
    private final byte[] apk = new byte[200_000];
    private HttpServer server;
    private String versionJson;

    @Before
    public void serve() throws Exception {
        RecordingSession.committed = null;
        new java.util.Random(7).nextBytes(apk);
        // Port 0 lets the system pick a free port, which url() reads back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The path picks the body: an .apk path gets the APK, anything else the current
            // versionJson, which offer must have set first.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".apk") ? apk
                    : versionJson.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points the updater at this server; stop clears it so it does not reach other cases.
        System.setProperty("reforged.versionUrl", url("version.json"));
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty("reforged.versionUrl");
    }

    private String url(String file) {
        return "http://localhost:" + server.getAddress().getPort() + "/" + file;
    }

    private void offer(int versionCode) {
        // versionCode is what decides whether the offer is newer; versionName, changelog and url
        // reappear as UpdateActivity's extras.
        versionJson = "{\"versionCode\":" + versionCode + ",\"versionName\":\"5.0.5\",\"changelog\":\"Fixes\",\"url\":\""
                + url("app.apk") + "\"}";
    }

    /**
     * Waits up to 15 seconds for each live thread of the given Thread subclass, so the updater's
     * work has ended before results are read.
     */
    private static void joinAll(Class<? extends Thread> type) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) if (type.isInstance(t)) t.join(15000);
    }

    /**
     * Reads the updater's state file, upd_state.txt, from the app's files directory as text.
     */
    private String state() throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "upd_state.txt").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void startOffersANewerVersionOnTheUpdateScreen() throws Exception {
        offer(505);
        Boot.install(app);
        // The check runs on a Checker thread, so it is joined before the started activity is read.
        joinAll(Updater.Checker.class);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5.0.5", started.getStringExtra("name"));
        assertEquals("Fixes", started.getStringExtra("changelog"));
        assertEquals(url("app.apk"), started.getStringExtra("url"));
        assertTrue(new File(app.getFilesDir(), "upd_check.txt").exists());
        assertTrue(state().contains("activity launched"));
    }

    @Test
    public void theInstalledVersionOffersNothing() throws Exception {
        // An offer of 504 starts no activity, so 504 does not count as newer than the installed
        // version.
        offer(504);
        // Calling run() directly checks on this thread, so no join is needed.
        new Updater.Checker(app).run();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aServerThatIsDownIsLoggedInTheState() throws Exception {
        server.stop(0);
        new Updater.Checker(app).run();
        // With the server stopped the connection fails and the exception's class name ends up in
        // the state file; the state text is also the failure message.
        assertTrue(state(), state().contains("java.net.ConnectException"));
    }

    @Test
    public void updateNowStreamsTheApkIntoACommittedSession() throws Exception {
        Intent it = new Intent(app, UpdateActivity.class)
                .putExtra("name", "5.0.5").putExtra("changelog", "Fixes").putExtra("url", url("app.apk"));
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, it).setup().get();
        // Grants install rights before the button is pressed.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The screen's root is the content view's first child; the click goes to the first child
        // of the root's last child.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0).performClick();
        // The Installer thread is joined first, then the looper is drained so what it posts to the
        // main thread runs.
        joinAll(Updater.Installer.class);
        shadowOf(Looper.getMainLooper()).idle();

        // The committed session holds exactly the served APK bytes.
        assertArrayEquals(apk, RecordingSession.committed);
        Intent result = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Updater.ACTION_RESULT, result.getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theResultIsToastedAndAPendingInstallOpensTheConfirmation() {
        // setPackage keeps the broadcast within this app; the same intent is reused, each putExtra
        // replacing EXTRA_STATUS.
        Intent result = new Intent(Updater.ACTION_RESULT).setPackage(app.getPackageName());
        app.sendBroadcast(result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("更新包已就绪，按提示完成安装", ShadowToast.getTextOfLatestToast());

        app.sendBroadcast(result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE));
        shadowOf(Looper.getMainLooper()).idle();
        // A failure status gives a different toast from success.
        assertEquals("安装未完成，可重新打开游戏再试", ShadowToast.getTextOfLatestToast());

        // What the system sends an app without install rights: its confirmation screen finishes the install.
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        app.sendBroadcast(result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        shadowOf(Looper.getMainLooper()).idle();
        // For a pending user action the intent in EXTRA_INTENT is started, and the toast matches
        // the success one.
        assertEquals(confirm.getAction(), shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("更新包已就绪，按提示完成安装", ShadowToast.getTextOfLatestToast());
    }
}
