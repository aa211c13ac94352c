/*
 * Drives ForgetActivity against the server. Each test registers a user, then has the screen
 * request a new code, fills in the form and submits. The checks cover a successful reset with its
 * follow-up login, mismatched passwords, the voice code path and a backend with nothing listening.
 */
package com.lordarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordarel.activity.ForgetActivity;

import org.junit.Test;

public class ForgetTest extends AppTestBase {

    /**
     * Registration already used the phone's first code, so the code sent by this tap is the second
     * one, at index 1.
     */
    private ForgetActivity resetWith(String phone, String pwd, String rePwd) {
        ForgetActivity forget = open(ForgetActivity.class);
        type(forget, R.id.et_user_login_phone_number, phone);
        tap(forget, R.id.user_login_phone_code);
        type(forget, R.id.et_user_register_auth_code_input, awaitCode(phone, 1));
        type(forget, R.id.et_user_login_password_number, pwd);
        type(forget, R.id.et_user_login_password_number_ensure, rePwd);
        tap(forget, R.id.bt_user_register_accomplish);
        return forget;
    }

    @Test
    public void resetCodeAndEqualPasswordsChangeThePassword() throws Exception {
        String phone = newPhone();
        register(phone, "abc123");
        ForgetActivity forget = resetWith(phone, "new456", "new456");
        // The countdown started by the tap goes on once the request has been answered.
        assertTrue(text(forget, R.id.user_login_phone_code).startsWith("重新发送"));
        // Two dialogs in order, the reset result and then the login result, each closed with its
        // button.
        confirm("密码修改成功");
        confirm("登录成功");

        assertEquals("true", pref("local_shared_file", "islogin"));
        // This flow leaves no "password" key in preferences.
        assertNull(pref("local_shared_file", "password"));
        assertTrue(forget.isFinishing());
        // The server answers code "0" for the new password and "1" for the old one.
        assertEquals("0", post("/app/login", "phone", phone, "pwd", "new456").getString("code"));
        assertEquals("1", post("/app/login", "phone", phone, "pwd", "abc123").getString("code"));
    }

    @Test
    public void unequalPasswordsAreRefused() throws Exception {
        String phone = newPhone();
        register(phone, "abc123");
        resetWith(phone, "new456", "new457");
        awaitDialog("密码不一致");
        // The old password still logs in, so the mismatched reset changed nothing on the server.
        assertEquals("0", post("/app/login", "phone", phone, "pwd", "abc123").getString("code"));
    }

    @Test
    public void voiceCodeStartsTheCountdown() throws Exception {
        String phone = newPhone();
        register(phone, "abc123");
        ForgetActivity forget = open(ForgetActivity.class);
        type(forget, R.id.et_user_login_phone_number, phone);
        tap(forget, R.id.user_login_phone_code_voice);
        // The voice request asks for confirmation before any code is sent.
        confirm("你将发送语音验证");
        awaitCode(phone, 1);
        // Gives the countdown a moment to start before the main looper runs.
        Thread.sleep(200);
        idle();
        // While counting down, the SMS button can't be tapped and its label starts with "重新发送".
        assertFalse(forget.findViewById(R.id.user_login_phone_code).isClickable());
        assertTrue(text(forget, R.id.user_login_phone_code).startsWith("重新发送"));
    }

    @Test
    public void stoppedBackendShowsAnError() throws Exception {
        ForgetActivity forget = open(ForgetActivity.class);
        // Stopped after the screen opens but before the submit. The code "1234" is never checked,
        // because no request arrives.
        stopBackend();
        type(forget, R.id.et_user_login_phone_number, "13900000000");
        type(forget, R.id.et_user_register_auth_code_input, "1234");
        type(forget, R.id.et_user_login_password_number, "new456");
        type(forget, R.id.et_user_login_password_number_ensure, "new456");
        tap(forget, R.id.bt_user_register_accomplish);
        awaitNetworkError();
        // The screen stays open after the error.
        assertFalse(forget.isFinishing());
    }
}
