package com.minelor.engine.utils.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * The game layout. While a listener is set (the keyboard is up), the back key goes to it before
 * the IME sees the key.
 */
public class MyRelativeLayout extends RelativeLayout {

	public interface IMEBackKeyListener {
		void onIMEBackKeyPressed();
	}

	private IMEBackKeyListener mImeBackKeyListener = null;

	public MyRelativeLayout(Context context) {
		super(context);
	}

	/**
	 * Passing null hands the back key to the IME again.
	 */
	public void setImeBackKeyListener(IMEBackKeyListener listener) {
		mImeBackKeyListener = listener;
	}

	/**
	 * The listener is told on the key down; down and up are both consumed.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (mImeBackKeyListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				mImeBackKeyListener.onIMEBackKeyPressed();
			}
			return true;
		}
		return super.dispatchKeyEventPreIme(event);
	}
}
