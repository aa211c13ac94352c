/*
 * Before the first test, copies System.out into a buffer, starts LoanServer and points the app's
 * base URLs at it; a regex then reads back the codes the server prints. Tests build screens with
 * open, which are destroyed afterwards, and drive them with type and tap. await polls a condition
 * while draining the main looper, so work posted to the main thread runs. post and register talk
 * to the server directly over HTTP to set up users without the UI.
 */
package com.lordarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.lordarel.base.BaseAplication;
import com.lordarel.config.AppConfig;
import com.lordarel.net.UserSession;
import com.lordarel.util.SharedPrefsHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.LoanServer;

/** Runs the app under Robolectric against the backend stand-in, started once on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so the server is started once per JVM and shared by every test class.
     */
    private static String serverUrl;
    /** What the stand-in prints: the SMS and voice codes a user would read. */
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * The start varies from run to run as a multiple of 10000: a remainder of 123 gives 1230000
     * and a first phone of 13901230001.
     */
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000) * 10000);
    /**
     * Static like ClickUtil's own timer, so the spacing holds across tests.
     */
    private static long lastTap;
    /** Screens opened with open(): destroyed after the test, which stops their countdown timers. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void pointAppAtServer() throws Exception {
        if (serverUrl == null) {
            final PrintStream out = System.out;
            // Each byte goes both to the real output and to the buffer. The lock keeps server
            // threads and codes() from using the buffer at the same time.
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    synchronized (console) {
                        console.write(b);
                    }
                }
            }, true, StandardCharsets.UTF_8));
            // Port 0 lets the system pick a free port, and the address reports the one chosen.
            serverUrl = "http://localhost:" + LoanServer.start(0).getAddress().getPort();
        }
        // Both URLs are set, because some requests, such as the carrier check, use
        // fallbackBaseUrl.
        AppConfig.baseUrl = serverUrl;
        AppConfig.fallbackBaseUrl = serverUrl;
        // Each test starts with no logged-in user id.
        UserSession.getInstance().setUserId("0");
    }

    @After
    public void destroyOpened() {
        for (ActivityController<?> screen : opened) {
            screen.destroy();
        }
    }

    protected <T extends Activity> T open(Class<T> screen) {
        // setup() runs create, start and resume, so BaseActivity.onResume makes this the activity
        // DialogHelper draws on.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Points the app at a port where nothing listens. */
    protected static void stopBackend() throws IOException {
        // Binding port 0 and closing the socket yields a port with nothing listening. serverUrl is
        // left alone, so post() still reaches the server, and the next @Before restores the URLs.
        try (ServerSocket free = new ServerSocket(0)) {
            AppConfig.baseUrl = AppConfig.fallbackBaseUrl = "http://localhost:" + free.getLocalPort();
        }
    }

    /** Waits for the network error message and checks that no progress dialog is left up. */
    protected static void awaitNetworkError() {
        awaitDialog("网络异常，请稍后重试");
        // A ProgressDialog still showing would mean the error path never dismissed it.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    protected static String newPhone() {
        // Eight zero-padded digits after "139" give an 11-digit number.
        return "139" + String.format("%08d", phones.incrementAndGet());
    }

    /** The codes the stand-in printed for the phone, oldest first. */
    protected static List<String> codes(String phone) {
        Matcher m;
        synchronized (console) {
            // Matches "<phone> 验证码: " followed by four digits, searching everything printed so
            // far.
            m = Pattern.compile(phone + " 验证码: (\\d{4})").matcher(console.toString(StandardCharsets.UTF_8));
        }
        List<String> codes = new ArrayList<>();
        while (m.find()) {
            codes.add(m.group(1));
        }
        return codes;
    }

    /** Waits for one more code than the phone had, and gives it. */
    protected static String awaitCode(String phone, int before) {
        await("a code for " + phone, () -> codes(phone).size() > before);
        // Index before is the new code. register uses code 0, so a later flow asks for
        // awaitCode(phone, 1).
        return codes(phone).get(before);
    }

    protected static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // Fields come in name, value pairs: ("phone", p, "type", "1") becomes "phone=p&type=1",
        // with the values URL-encoded.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    protected static String register(String phone, String pwd) throws Exception {
        // Asks for a code, registers with the first code printed for the phone, then logs in to
        // get the id.
        post("/app/sendMsg", "phone", phone, "type", "1");
        assertEquals("0", post("/app/regist", "phone", phone, "pwd", pwd, "code", awaitCode(phone, 0)).getString("code"));
        return post("/app/login", "phone", phone, "pwd", pwd).getString("userId");
    }

    /** A registered user in the state that a login on LoginActivity leaves. */
    protected static String loggedInUser() throws Exception {
        String phone = newPhone();
        String userId = register(phone, "abc123");
        SharedPrefsHelper prefs = new SharedPrefsHelper();
        prefs.putString("client_userId", "userId", userId);
        prefs.putString("local_shared_file", "islogin", "true");
        prefs.putString("local_shared_file", "userPhone", phone);
        // BaseAplication reads islogin only in its onCreate, so the flag is set directly as well
        // as in preferences.
        BaseAplication.getInstance().setLoggedIn(true);
        UserSession.getInstance().setUserId(userId);
        return phone;
    }

    protected static String pref(String file, String key) {
        // Returns null rather than an empty string when the key is absent, so tests can assert
        // that a value was never written.
        return new SharedPrefsHelper().getString(file, key, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void await(String what, BooleanSupplier condition) {
        // Up to 250 rounds of 20 ms, about five seconds, idling the main looper after each sleep.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        // Checked once more after the loop, so a condition met in the last round still passes.
        if (!condition.getAsBoolean()) {
            fail("timed out waiting for " + what);
        }
    }

    /** A tap, made after ClickUtil's fast-click interval has passed. */
    protected static void tap(Activity activity, int id) {
        // Example: a last tap at 1000 ms and a current time of 1200 ms give a 350 ms sleep, so
        // taps stay at least 550 ms apart, past ClickUtil's 500 ms.
        long wait = lastTap + 550 - System.currentTimeMillis();
        try {
            Thread.sleep(Math.max(0, wait));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        activity.findViewById(id).performClick();
        lastTap = System.currentTimeMillis();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String message(AlertDialog dialog) {
        // String.valueOf turns a missing message into "null", which no expected message equals.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for the showing dialog with this message. */
    protected static AlertDialog awaitDialog(String msg) {
        await("dialog " + msg, () -> {
            // Only the most recent alert dialog is checked, so an older dialog with the message
            // stops counting once another is shown.
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && msg.equals(message(d));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void confirm(String msg) {
        // The click goes through DialogHelper's forwarding listener, which dismisses the dialog
        // and runs the screen's handler; idling lets whatever that posts run.
        awaitDialog(msg).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
