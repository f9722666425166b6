package com.zennelio.news.base;

/**
 * Base of the app's plain (non-list) fragments; getFragmentName() and getIsSpecial() are declared
 * by the library's BaseFragment.
 */
public abstract class BaseFragment extends pri.zxw.library.base.BaseFragment {
}
