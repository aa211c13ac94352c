/*
 * Checks the start path: the logo screen starts the main screen, and the main screen, with nobody
 * logged in, starts the login screen. A second test inflates the main layout at 440 dpi and
 * expects its login button and ID icon to exist.
 */
package com.lordarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lordarel.activity.LoginActivity;
import com.lordarel.activity.LogoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class StartTest extends AppTestBase {

    @Test
    public void logoLeadsToMainWhichSendsAGuestToLogin() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "440dpi")
    public void mainHasItsButtonsAtDensity440() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main.findViewById(R.id.tv_lordarel_login));
        assertNotNull(main.findViewById(R.id.iv_user_idcard_text_icon));
    }
}
