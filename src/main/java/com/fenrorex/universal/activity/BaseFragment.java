package com.fenrorex.universal.activity;

import com.fenrorex.universal.mvp.IPresenter;

/**
 * Base of the library's screens: holds the presenter that BaseFragment_MembersInjector fills.
 */
public class BaseFragment<P extends IPresenter> extends android.app.Fragment {
    P mPresenter;
}
