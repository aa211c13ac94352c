package com.lordarel.util;

/**
 * Tap filtering and the checks of the forms' fields.
 */
public class ClickUtil {
    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /** True for a tap within half a second of the last accepted one. */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** True when phone, code and password are all filled; else names the first empty one. */
    public static boolean areAllFilled(String phone, String code, String pwd) {
        if (isEmpty(phone)) {
            DialogHelper.showOneButtonDialog("手机号不能为空", null);
        } else if (isEmpty(code)) {
            DialogHelper.showOneButtonDialog("验证码不能为空", null);
        } else if (isEmpty(pwd)) {
            DialogHelper.showOneButtonDialog("密码不能为空", null);
        } else {
            return true;
        }
        return false;
    }
}
