/*
 * Logs a user in, flags the ID step, then confirms the exit dialog on the profile screen. It
 * expects the stored login values and the step flag to be gone, the session user id to be reset to
 * "0", and the application to report that no one is logged in.
 */
package com.lordarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lordarel.activity.MyUserActivity;
import com.lordarel.base.BaseAplication;
import com.lordarel.net.UserSession;
import com.lordarel.util.SharedPrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogoutTest extends AppTestBase {

    @Test
    public void confirmedLogoutForgetsTheUser() throws Exception {
        loggedInUser();
        // The ID flag is set first so the test can show that logout clears step flags as well as
        // login data.
        new SharedPrefsHelper().putString("iconid", "iconid", "true");
        MyUserActivity my = Robolectric.buildActivity(MyUserActivity.class).setup().get();
        tap(my, R.id.tv_my_user_info_exit);
        confirm("退出会导致个人信息清空，建议不要退出！");

        assertNull(pref("local_shared_file", "islogin"));
        assertNull(pref("local_shared_file", "userPhone"));
        assertNull(pref("client_userId", "userId"));
        assertNull(pref("iconid", "iconid"));
        assertEquals("0", UserSession.getInstance().getUserId());
        assertFalse(BaseAplication.getInstance().isLoggedIn());
    }
}
