package com.fenrorex.universal.mvp;

/** Marker for the presenters that BaseActivity and BaseFragment hold. */
public interface IPresenter {
}
