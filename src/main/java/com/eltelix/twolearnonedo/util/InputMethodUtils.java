/*
 * Shows or hides the soft keyboard for a given view through InputMethodManager; a null view does
 * nothing.
 */
package com.eltelix.twolearnonedo.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类
 */
public class InputMethodUtils {

	/**
	 * 弹出软键盘，焦点给传入的输入框
	 */
	public static void showInputMethod(View view) {
		if (view == null) {
			return;
		}
		// Focus comes first, because showSoftInput acts on the view that holds input focus.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideInputMethod(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Uses the view's window token, so any attached view in the same window can hide the
			// keyboard; flag 0 adds no extra conditions.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
