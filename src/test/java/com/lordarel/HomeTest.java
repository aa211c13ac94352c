/*
 * Drives MainActivity for a logged-in user and reads which screen each tap would start from
 * Robolectric's record of started intents. Covers how the apply button routes by the server's
 * state, an unknown user id, rapid repeated taps and the two-press back exit.
 */
package com.lordarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.lordarel.activity.MyUserActivity;
import com.lordarel.activity.UserInfoReviewed;
import com.lordarel.activity.UserInfoTestActivity;
import com.lordarel.base.BaseAplication;
import com.lordarel.net.UserSession;
import com.lordarel.util.SharedPrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

    /**
     * Waits until a start is recorded, then removes it and returns its class name, so successive
     * calls see successive starts.
     */
    private static String next(MainActivity main) {
        await("a started screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void applyOpensTheHubThenTheReviewPageOnceApplied() throws Exception {
        loggedInUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building the screen starts nothing on its own.
        assertNull(shadowOf(main).getNextStartedActivity());

        tap(main, R.id.tv_lordarel_login);
        assertEquals(UserInfoTestActivity.class.getName(), next(main));

        // Once the server records an application for the user, the same tap goes to the review
        // page instead of the hub.
        post("/app/submitApply", "userId", UserSession.getInstance().getUserId());
        tap(main, R.id.tv_lordarel_login);
        assertEquals(UserInfoReviewed.class.getName(), next(main));

        tap(main, R.id.iv_user_idcard_text_icon);
        assertEquals(MyUserActivity.class.getName(), next(main));
    }

    @Test
    public void unknownUserGetsTheServersMessage() {
        // The login state is faked with an id the server doesn't know, so it replies "用户不存在" and
        // nothing is started.
        BaseAplication.getInstance().setLoggedIn(true);
        new SharedPrefsHelper().putString("client_userId", "userId", "999999");
        UserSession.getInstance().setUserId("999999");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.tv_lordarel_login);
        awaitDialog("用户不存在");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void doubleTapOpensOneScreen() throws Exception {
        loggedInUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.iv_user_idcard_text_icon);
        // This second click comes within ClickUtil's 500 ms of the first, so it is ignored and
        // only one screen is started.
        main.findViewById(R.id.iv_user_idcard_text_icon).performClick();
        assertEquals(MyUserActivity.class.getName(), next(main));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void secondBackWithinTwoSecondsClosesTheApp() throws Exception {
        loggedInUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only shows the toast. The second, milliseconds later,
        // falls inside the two-second window and finishes the screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(main.isFinishing());
    }
}
