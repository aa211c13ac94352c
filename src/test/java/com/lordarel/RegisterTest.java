/*
 * Covers sign-up. Asking for a code starts a countdown on the code button, and the code the
 * backend issued is entered with a password and the agreement box ticked. Success both registers
 * and logs the user in. Another test walks the required fields in order before stopping the
 * backend, and the last opens the user agreement page and checks that its text is shown exactly
 * once.
 */
package com.lordarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lordarel.activity.RegisterActivity;
import com.lordarel.activity.UserRegisterProtocolActivity;
import com.lordarel.base.BaseAplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class RegisterTest extends AppTestBase {

    @Test
    public void codeFromTheServerRegistersAndLogsIn() {
        String phone = newPhone();
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.et_user_login_phone_number, phone);
        tap(register, R.id.user_login_phone_code);
        // The code button switches to a resend countdown once the request went through, so waiting
        // for it makes sure a code was issued before it is fetched.
        await("the countdown", () -> text(register, R.id.user_login_phone_code).startsWith("重新发送"));
        type(register, R.id.et_user_register_auth_code_input, awaitCode(phone, 0));
        type(register, R.id.et_user_login_password_number, "abc123");
        tap(register, R.id.cb_user_register_protocol);
        tap(register, R.id.bt_user_register_accomplish);
        // Two dialogs are confirmed in turn, because registering also logs the new user in.
        confirm("注册成功");
        confirm("登录成功");

        assertEquals("true", pref("local_shared_file", "islogin"));
        assertNotNull(pref("client_userId", "userId"));
        // As with a plain login, no password is kept in preferences.
        assertNull(pref("local_shared_file", "password"));
        assertTrue(BaseAplication.getInstance().isLoggedIn());
        assertTrue(register.isFinishing());
    }

    @Test
    public void missingFieldOrAgreementIsNamedAndAStoppedBackendShown() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        tap(register, R.id.bt_user_register_accomplish);
        awaitDialog("手机号不能为空");
        type(register, R.id.et_user_login_phone_number, newPhone());
        tap(register, R.id.bt_user_register_accomplish);
        awaitDialog("验证码不能为空");
        // Any four digits get past the local checks. The agreement box is still unticked, so that
        // is what the next tap names.
        type(register, R.id.et_user_register_auth_code_input, "1234");
        type(register, R.id.et_user_login_password_number, "abc123");
        tap(register, R.id.bt_user_register_accomplish);
        awaitDialog("请确认同意用户协议");

        // The backend is stopped only after every local check passes, so the last tap can fail
        // only on the network.
        stopBackend();
        tap(register, R.id.cb_user_register_protocol);
        tap(register, R.id.bt_user_register_accomplish);
        awaitNetworkError();
        assertFalse(register.isFinishing());
    }

    @Test
    public void agreementLinkOpensTheAgreement() {
        RegisterActivity register = open(RegisterActivity.class);
        tap(register, R.id.tv_user_register_protocol_description);
        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals(UserRegisterProtocolActivity.class.getName(), intent.getComponent().getClassName());

        UserRegisterProtocolActivity protocol =
                Robolectric.buildActivity(UserRegisterProtocolActivity.class, intent).setup().get();
        assertEquals("用户注册协议", text(protocol, R.id.tv_home_page_ceter_option));
        // The whole protocol_text string must appear in exactly one view, found by searching the
        // window's view tree for that text.
        String agreement = protocol.getString(R.string.protocol_text);
        ArrayList<View> shown = new ArrayList<>();
        protocol.getWindow().getDecorView().findViewsWithText(shown, agreement, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }
}
