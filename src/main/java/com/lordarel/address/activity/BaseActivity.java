package com.lordarel.address.activity;

/**
 * Base of the address package's screens and of the verification hub.
 */
public class BaseActivity extends com.lordarel.base.BaseActivity {
}
