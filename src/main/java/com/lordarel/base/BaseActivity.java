package com.lordarel.base;

import android.app.Activity;

/**
 * Base of every screen: the screen in front is the one DialogHelper shows its dialogs on.
 */
public class BaseActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        BaseAplication.getInstance().setCurrentActivity(this);
    }
}
