package com.fenrorex.universal.activity;

import com.fenrorex.universal.mvp.IPresenter;

/**
 * Base of the library's screens: holds the presenter that BaseActivity_MembersInjector fills.
 */
public class BaseActivity<P extends IPresenter> extends android.app.Activity {
    P mPresenter;
}
