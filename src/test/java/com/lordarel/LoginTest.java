/*
 * Exercises the login screen. A user registered on the backend logs in and the session is stored,
 * and invalid input is refused with no progress dialog shown. A wrong password shows the server's
 * message, a stopped backend shows an error, and only the back key finishes the screen. loginWith
 * builds a fresh login activity for each attempt, types both fields and taps the button, then
 * returns the activity so the caller can check whether it finished.
 */
package com.lordarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.KeyEvent;

import com.lordarel.activity.LoginActivity;
import com.lordarel.base.BaseAplication;
import com.lordarel.net.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {

    private LoginActivity loginWith(String phone, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_login_phone_number, phone);
        type(login, R.id.et_user_login_password_number, pwd);
        tap(login, R.id.bt_user_login_button);
        return login;
    }

    @Test
    public void registeredUserLogsIn() throws Exception {
        String phone = newPhone();
        String userId = register(phone, "abc123");
        LoginActivity login = loginWith(phone, "abc123");
        confirm("登录成功");

        // On success the user id is expected in the client_userId file, and the login flag and
        // phone in local_shared_file. No password may be stored, and the in-memory session and the
        // application object must agree with the stored values.
        assertEquals(userId, pref("client_userId", "userId"));
        assertEquals("true", pref("local_shared_file", "islogin"));
        assertEquals(phone, pref("local_shared_file", "userPhone"));
        assertNull(pref("local_shared_file", "password"));
        assertEquals(userId, UserSession.getInstance().getUserId());
        assertEquals(phone, UserSession.getInstance().getMobilePhone());
        assertTrue(BaseAplication.getInstance().isLoggedIn());
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyOrShortFieldsShowTheirMessageAndSendNothing() {
        // Each row holds a phone, a password and the expected message. The rows cover an empty
        // phone, an empty password, a ten-digit phone, and a five-character password, one below
        // the six-character minimum.
        String[][] cases = {
                {"", "abc123", "手机号不能为空"},
                {"13900000000", "", "密码不能为空"},
                {"1390000000", "abc123", "请输入正确的手机号"},
                {"13900000000", "abc12", "密码长度不能少于6位"}};
        for (String[] c : cases) {
            loginWith(c[0], c[1]);
            awaitDialog(c[2]);
            // No progress dialog may appear for any of these rows, which is how the test tells
            // that the attempt stopped before a request.
            assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        }
        // After all four attempts nothing has marked the user logged in.
        assertNull(pref("local_shared_file", "islogin"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        String phone = newPhone();
        register(phone, "abc123");
        LoginActivity login = loginWith(phone, "wrong1");
        // The password is valid in form but differs from the registered one, so the dialog carries
        // the backend's rejection.
        awaitDialog("手机号或密码错误");
        assertFalse(login.isFinishing());
        assertNull(pref("local_shared_file", "islogin"));
    }

    @Test
    public void stoppedBackendShowsAnError() throws Exception {
        stopBackend();
        LoginActivity login = loginWith("13900000000", "abc123");
        awaitNetworkError();
        assertFalse(login.isFinishing());
    }

    @Test
    public void onlyTheBackKeyClosesTheScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A key other than back must be ignored; the volume key leaves the screen open.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(login.isFinishing());
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
    }
}
