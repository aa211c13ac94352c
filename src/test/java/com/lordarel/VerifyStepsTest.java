/*
 * For the bank and e-commerce steps, checks that a successful result writes the step's preference
 * flag and closes the screen. It also checks that opening the provider web page and backing out
 * brings a tip that the result may take minutes, with no flag written. The carrier step is checked
 * through its service password. Two static flags on the web pages are reset before each test, and
 * pressBack sends a full key press so that down and up handlers both see it.
 */
package com.lordarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.lordarel.activity.BankVerifyActivity;
import com.lordarel.activity.BusinessVerifyActivity;
import com.lordarel.activity.UserBankActivity;
import com.lordarel.activity.UserBusinessActivity;
import com.lordarel.activity.UserInfoTestActivity;
import com.lordarel.activity.UserOperatorsYdActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The bank, e-commerce and carrier steps of the verification hub. */
public class VerifyStepsTest extends AppTestBase {
    /**
     * The exact tip the step screen must show when the user returns from the provider page.
     */
    private static final String TIP = "为了保证信息的完整性，可能需要几分钟的时间，您可以进行其他项验证，稍后再来查询认证结果~";

    @Before
    public void noVerifyPageLeft() {
        // Static fields keep their values across tests in one JVM, so a value left by one test
        // would leak into the next.
        BankVerifyActivity.finishedByUser = false;
        BusinessVerifyActivity.finishedByUser = false;
    }

    private static void pressBack(Activity activity) {
        // Both the down and the up event are sent, as a real key press would send them, so a
        // handler on either edge is reached.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Shared by the bank and e-commerce tests. The check-result button asks the backend, and on
     * success "true" must be stored in a preferences file and under a key both named by flag, and
     * the screen must finish.
     */
    private void checkResultMarksDone(Class<? extends Activity> page, int checkButton, String flag) throws Exception {
        loggedInUser();
        Activity step = Robolectric.buildActivity(page).setup().get();
        tap(step, checkButton);
        confirm("认证成功");
        assertEquals("true", pref(flag, flag));
        assertTrue(step.isFinishing());
    }

    private void backFromVerifyPageBringsTheTip(Class<? extends Activity> page, int goButton,
                                                Class<? extends Activity> verifyPage, String address) throws Exception {
        loggedInUser();
        ActivityController<? extends Activity> step = Robolectric.buildActivity(page).setup();
        tap(step.get(), goButton);
        Intent intent = shadowOf(step.get()).getNextStartedActivity();
        assertEquals(verifyPage.getName(), intent.getComponent().getClassName());
        // The step is paused and stopped while the web page covers it, so the later restart, start
        // and resume replay the user coming back.
        step.pause().stop();

        Activity verify = Robolectric.buildActivity(verifyPage, intent).setup().get();
        WebView web = verify.findViewById(R.id.webview_more_activity_center);
        // The web view must have loaded an address containing the provider path given for this
        // step.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains(address));
        pressBack(verify);
        assertTrue(verify.isFinishing());

        // Coming back to the step screen brings the tip, and confirming it finishes the step
        // without marking it done.
        step.restart().start().resume();
        confirm(TIP);
        assertTrue(step.get().isFinishing());
        assertNull(pref("bankicon", "bankicon"));
    }

    @Test
    public void bankResultMarksTheStepDone() throws Exception {
        checkResultMarksDone(UserBankActivity.class, R.id.btn_user_bank_check_result, "bankicon");
    }

    @Test
    public void businessResultMarksTheStepDone() throws Exception {
        checkResultMarksDone(UserBusinessActivity.class, R.id.btn_user_business_check_result, "businessicon");
    }

    @Test
    public void backFromTheBankPageBringsTheTip() throws Exception {
        backFromVerifyPageBringsTheTip(UserBankActivity.class, R.id.btn_user_bank_confirm,
                BankVerifyActivity.class, "netbank_access/accountlist");
        // Leaving the page with the back key must not set finishedByUser.
        assertFalse(BankVerifyActivity.finishedByUser);
    }

    @Test
    public void backFromTheBusinessPageBringsTheTip() throws Exception {
        backFromVerifyPageBringsTheTip(UserBusinessActivity.class, R.id.btn_user_business_confirm,
                BusinessVerifyActivity.class, "netbank_access/ecslist");
        assertFalse(BusinessVerifyActivity.finishedByUser);
    }

    @Test
    public void backOnAFollowedLinkStepsBackInTheBusinessPage() {
        BusinessVerifyActivity verify = Robolectric.buildActivity(BusinessVerifyActivity.class).setup().get();
        WebView web = verify.findViewById(R.id.webview_more_activity_center);
        // The start address and a followed link are pushed into the shadow's history, giving the
        // web view one entry to go back to.
        String start = web.getUrl();
        shadowOf(web).pushEntryToHistory(start);
        shadowOf(web).pushEntryToHistory("https://example.com/next");// a link followed in the page
        // The first back steps the web view back to the start page instead of closing; only the
        // second back, with no history left, finishes the activity.
        pressBack(verify);
        assertFalse(verify.isFinishing());
        assertEquals(start, web.getUrl());
        pressBack(verify);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void stoppedBackendEndsInTheCallersError() throws Exception {
        loggedInUser();
        stopBackend();
        UserBankActivity bank = Robolectric.buildActivity(UserBankActivity.class).setup().get();
        tap(bank, R.id.btn_user_bank_check_result);
        // A progress dialog must appear at the tap. Once the failed request ends it closes, the
        // screen stays open and no flag is written.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        await("the progress dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(bank.isFinishing());
        assertNull(pref("bankicon", "bankicon"));
    }

    @Test
    public void carrierCheckMarksTheStepDone() throws Exception {
        // loggedInUser returns the phone, which the carrier form is expected to fill in by itself.
        String phone = loggedInUser();
        UserOperatorsYdActivity carrier = Robolectric.buildActivity(UserOperatorsYdActivity.class).setup().get();
        assertEquals(phone, text(carrier, R.id.et_user_operator_phone));
        tap(carrier, R.id.btn_user_operator_confirm);
        awaitDialog("服务密码不能为空");

        // A five-digit password passes the empty check but is refused with the service password
        // error, and the screen stays open.
        type(carrier, R.id.et_user_operator_password, "12345");
        tap(carrier, R.id.btn_user_operator_confirm);
        confirm("服务密码错误");
        assertFalse(carrier.isFinishing());

        // A six-digit password is accepted; after that, a new hub shows the carrier step done.
        type(carrier, R.id.et_user_operator_password, "123456");
        tap(carrier, R.id.btn_user_operator_confirm);
        confirm("运营商验证成功");
        assertTrue(carrier.isFinishing());
        UserInfoTestActivity hub = Robolectric.buildActivity(UserInfoTestActivity.class).setup().get();
        assertTrue(IdcardTest.shownDone(hub, R.id.iv_user_operators_test_icon));
    }
}
