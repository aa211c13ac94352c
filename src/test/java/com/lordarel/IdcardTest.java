/*
 * Drives the identity form on Robolectric. The test fills the name, the ID number and two address
 * rows, and each address region comes back from the region picker as an activity result. It then
 * checks the save dialog, that the form finishes, the done icon on the verification hub, and the
 * values a fresh form reloads. The pick helper replays the picker round trip by hand: it reads the
 * intent the form started for a result, builds the picker with that intent, clicks one list row
 * and feeds the picker's result code and data back to the form. Other tests check that backing out
 * of the picker keeps the placeholder, and that validation messages come in field order.
 */
package com.lordarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lordarel.activity.UserIdcardActivity;
import com.lordarel.activity.UserInfoTestActivity;
import com.lordarel.address.activity.AdressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IdcardTest extends AppTestBase {

    /**
     * Package-visible because VerifyStepsTest reuses it. A step counts as done when its icon's
     * background was inflated from the user_idcard_check drawable, which the drawable's shadow
     * records as its source resource id.
     */
    static boolean shownDone(UserInfoTestActivity hub, int checkIcon) {
        return shadowOf(hub.findViewById(checkIcon).getBackground()).getCreatedFromResId()
                == R.drawable.user_idcard_check;
    }

    /** Picks a region for the address row through the region picker. */
    private static void pick(UserIdcardActivity form, int row, int region) {
        tap(form, row);
        // getNextStartedActivityForResult takes the queued start off the queue, so each pick call
        // sees only the picker it opened. The intent is kept so the result can be returned for
        // that same request.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        AdressActivity picker = Robolectric.buildActivity(AdressActivity.class, pick).setup().get();
        // The region argument is a row position in the picker's list, and the shadow's
        // performItemClick fires the item listener as a tap would.
        shadowOf((ListView) picker.findViewById(R.id.lv_address_list)).performItemClick(region);
        // The picker must finish after one click, or it would hand back no chosen region.
        assertTrue(picker.isFinishing());
        // The two activities were built separately, so the picker's result code and data are
        // passed to the form by hand through receiveResult.
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Joins the label's text and its hint with a bar, so an untouched label reads as an empty text
     * before the bar and the hint after it, for example "|省市区".
     */
    private static String placeholder(UserIdcardActivity form, int label) {
        return text(form, label) + "|" + ((TextView) form.findViewById(label)).getHint();
    }

    @Test
    public void pickedRegionAndFilledFormAreSavedAndShownDone() throws Exception {
        loggedInUser();
        UserIdcardActivity form = Robolectric.buildActivity(UserIdcardActivity.class).setup().get();
        // Before any pick, the registered-address label is empty and shows only its hint.
        assertEquals("|省市区", placeholder(form, R.id.tv_user_address_hz));
        pick(form, R.id.rl_user_address_hz, 5);
        // Row 5 of the picker is expected to give this province, city and district, joined by
        // spaces.
        assertEquals("广东省 深圳市 南山区", text(form, R.id.tv_user_address_hz));
        pick(form, R.id.rl_user_address_cz, 6);

        type(form, R.id.et_user_real_name, "张三");
        type(form, R.id.et_user_idcard_number, "44030519900101123X");
        type(form, R.id.et_user_address_hz, "科技园1号");
        type(form, R.id.et_user_address_cz, "学府路2号");
        tap(form, R.id.bt_user_ensure_button);
        confirm("身份信息已保存");
        assertTrue(form.isFinishing());

        // A hub built after the save must show the ID step done while the carrier step is not, so
        // the done mark is per step.
        UserInfoTestActivity hub = Robolectric.buildActivity(UserInfoTestActivity.class).setup().get();
        assertTrue(shownDone(hub, R.id.iv_user_idcard_check));
        assertFalse(shownDone(hub, R.id.iv_user_operators_test_icon));

        // A second form must reload every saved field, including both picked regions.
        UserIdcardActivity again = Robolectric.buildActivity(UserIdcardActivity.class).setup().get();
        assertEquals("张三", text(again, R.id.et_user_real_name));
        assertEquals("44030519900101123X", text(again, R.id.et_user_idcard_number));
        assertEquals("广东省 深圳市 南山区", text(again, R.id.tv_user_address_hz));
        assertEquals("浙江省 杭州市 西湖区", text(again, R.id.tv_user_address_cz));
        assertEquals("学府路2号", text(again, R.id.et_user_address_cz));
    }

    @Test
    public void backFromThePickerLeavesTheLabel() throws Exception {
        loggedInUser();
        UserIdcardActivity form = Robolectric.buildActivity(UserIdcardActivity.class).setup().get();
        tap(form, R.id.rl_user_address_cz);
        // peek leaves the start queued, unlike the get in pick; here only its intent is needed.
        Intent pick = shadowOf(form).peekNextStartedActivityForResult().intent;
        AdressActivity picker = Robolectric.buildActivity(AdressActivity.class, pick).setup().get();
        // The picker's left title option backs out and finishes without choosing a region.
        tap(picker, R.id.tv_home_page_left_option);
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The returned result must leave the label empty, still showing its hint.
        assertEquals("|省市区", placeholder(form, R.id.tv_user_address_cz));
    }

    @Test
    public void incompleteFormIsRefusedAndAStoppedBackendShown() throws Exception {
        loggedInUser();
        UserIdcardActivity form = Robolectric.buildActivity(UserIdcardActivity.class).setup().get();
        // Validation goes field by field, and each tap reports only the first missing item: first
        // the name, then the registered region, then the home region, even though the street
        // fields are filled.
        type(form, R.id.et_user_idcard_number, "44030519900101123X");
        tap(form, R.id.bt_user_ensure_button);
        awaitDialog("姓名不能为空");
        type(form, R.id.et_user_real_name, "张三");
        type(form, R.id.et_user_address_hz, "科技园1号");
        type(form, R.id.et_user_address_cz, "学府路2号");
        tap(form, R.id.bt_user_ensure_button);
        awaitDialog("户籍地址不能为空");
        pick(form, R.id.rl_user_address_hz, 0);
        tap(form, R.id.bt_user_ensure_button);
        awaitDialog("常住地址不能为空");
        pick(form, R.id.rl_user_address_cz, 1);
        // With every field valid the tap gets past validation, so stopping the backend first makes
        // the save fail; the form then stays open and the ID step flag is never written.
        stopBackend();
        tap(form, R.id.bt_user_ensure_button);
        awaitNetworkError();
        assertFalse(form.isFinishing());
        assertNull(pref("iconid", "iconid"));
    }
}
