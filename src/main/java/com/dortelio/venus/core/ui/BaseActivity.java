package com.dortelio.venus.core.ui;

import android.app.Activity;

/**
 * Venus界面的基类
 */
public class BaseActivity extends Activity {
}
