/*
 * Checks the loan button on the verification hub. It expects the application to be refused until
 * the ID, bank and carrier step flags are set, then submitted, after which the main screen sends
 * the user to the review page. A second test expects a stopped backend to show an error. Step
 * flags are written straight through SharedPrefsHelper, not by running each step's screen.
 */
package com.lordarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lordarel.activity.UserInfoReviewed;
import com.lordarel.activity.UserInfoTestActivity;
import com.lordarel.util.SharedPrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoanApplyTest extends AppTestBase {

    @Test
    public void applicationNeedsTheThreeRequiredStepsThenShowsAsReviewed() throws Exception {
        loggedInUser();
        SharedPrefsHelper prefs = new SharedPrefsHelper();
        prefs.putString("iconid", "iconid", "true");
        prefs.putString("bankicon", "bankicon", "true");
        ActivityController<UserInfoTestActivity> hub =
                Robolectric.buildActivity(UserInfoTestActivity.class).setup();
        tap(hub.get(), R.id.bt_user_borrow_button);
        confirm("必填信息填写不完整");
        assertFalse(hub.get().isFinishing());

        prefs.putString("iconoperator", "iconoperator", "true");
        // The same hub is paused and resumed after the carrier flag is added, and the test expects
        // the next tap to see the new flag.
        hub.pause().resume();
        tap(hub.get(), R.id.bt_user_borrow_button);
        confirm("申请已提交");
        assertTrue(hub.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.tv_lordarel_login);
        // peek only waits for the start without taking it, so getNextStartedActivity below still
        // finds it.
        await("the review page", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(UserInfoReviewed.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stoppedBackendShowsAnError() throws Exception {
        loggedInUser();
        SharedPrefsHelper prefs = new SharedPrefsHelper();
        // All three required flags are set, so only the request itself is left to fail.
        for (String step : new String[] {"iconid", "bankicon", "iconoperator"}) {
            prefs.putString(step, step, "true");
        }
        stopBackend();
        UserInfoTestActivity hub = Robolectric.buildActivity(UserInfoTestActivity.class).setup().get();
        tap(hub, R.id.bt_user_borrow_button);
        awaitNetworkError();
        assertFalse(hub.isFinishing());
    }
}
