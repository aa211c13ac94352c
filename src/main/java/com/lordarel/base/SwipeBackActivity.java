package com.lordarel.base;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * Base of the screens that colour the status bar themselves.
 */
public class SwipeBackActivity extends BaseActivity {

    /** Draws the screen under a transparent status bar and pads the title by its height. */
    protected void adjustTitleHeight(View title) {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + height,
                title.getPaddingRight(), title.getPaddingBottom());
    }

    protected void setStatusBarColor(int colorRes) {
        getWindow().setStatusBarColor(getResources().getColor(colorRes, getTheme()));
    }
}
