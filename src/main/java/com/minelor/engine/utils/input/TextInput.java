/*
 * Connects one shared Android EditText to native game code through JNI, so the native side can
 * open a text field, receive each edit and read the text back. The constructor schedules initInput
 * on the UI thread, and show() waits for it before making the field visible, raising the soft
 * keyboard and attaching the listeners. Each edit then passes through the TextWatcher callbacks,
 * which queue a JNI call on the GL thread and block until it returns. hide(), the Done action or
 * the IME back key detach everything through releaseSelf and tell native that editing ended. The
 * field, isShowing and the system services are static and shared by every instance, so init() must
 * run first and purge() tears them down.
 */
package com.minelor.engine.utils.input;

import android.content.Context;
import android.graphics.Rect;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minelor.engine.GameActivity;
import com.minelor.engine.R;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.engine.utils.view.MyRelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One object serves as editor-action, text-watch, focus, key and IME back-key listener, and is
 * registered on the shared field only while it is showing.
 */
public class TextInput implements TextView.OnEditorActionListener, TextWatcher,
		View.OnFocusChangeListener, View.OnKeyListener, MyRelativeLayout.IMEBackKeyListener {
	private static final String TAG = "TextInput";
	private static final int ADD_LISTENER_DELAY = 500;
	/**
	 * All four bytes are set, so as an ARGB colour this is opaque white (0xffffffff).
	 */
	private static final int COLOR_OPAQUE = 0xff << 24 | 0xff << 16 | 0xff << 8
			| 0xff;
	/**
	 * Alpha byte 0x77 over white, a partly transparent white.
	 */
	private static final int COLOR_ALPHA = 0x77ffffff;
	private static final boolean DEBUG_TEXT_INPUT = false;
	private static final boolean DEBUG = false;
	private static final boolean DEBUG_KEYBOARD_ACTION = false;
	private static final boolean DEBUG_EDIT_ACTION = false;
	private static final boolean DEBUG_INIT_INFO = false;
	private static final boolean USE_COMPATIBLE_MODE_NO_MOVE = true;
	private static final boolean USE_SYS_DEFAULT_KEYBOARD_ADJUST = false;
	private static final boolean USE_EXTRA_BOTTOM_PADDING = false;
	/**
	 * Set by the init runnable under this instance's monitor; show() waits on the same monitor
	 * until it is true.
	 */
	private volatile boolean isInitComplete = false;
	private String mInputName = null;
	private boolean isMultiLine = false;
	private static final int FIXED_FONT_SIZE = 22;
	/**
	 * With a 1920-pixel screen this gives 480 pixels for a multi-line field; the one-line ratio
	 * gives 1920 / 7 = 274 after truncation.
	 */
	private static final float FIXED_MULTILINE_LINE_EDITTEXT_HEIGHT_TO_SCREEN_HEIGHT_RATIO = 0.25f;
	private static final float FIXED_ONELINE_EDITTEXT_HEIGHT_TO_SCREEN_HEIGHT_RATIO = 1.0f / 7.0f;
	private static final float SHOW_KEYBOARD_HEIGHT_TO_SCREEN_HEIGHT_RATIO = 2.0f / 3.0f;
	/**
	 * Used by setFontSize: size 30 with a height scale of 1.0 becomes 20.
	 */
	private static final float FONTSIZE_IOS_TO_ANDROID_SCALE = 2.0f / 3.0f;
	/**
	 * Start offset of the most recent edit, written by onTextChanged or setMCursorPosition; it is
	 * not the live selection.
	 */
	private int mCursorPosition = 0;
	private static final int EXTRA_BOTTOM_PADDING = 15;

	// native, ui thread lock, wait activity finish
	private volatile boolean isNativeComplete = false;
	/**
	 * Handshake flag shared by show, hide and setPos: each clears it, posts UI work that sets it,
	 * then waits until it is true.
	 */
	private volatile boolean isUIComplete = false;
	/**
	 * Decides in getText whether the pre-change snapshot or the live field text is returned.
	 */
	private volatile boolean isEndEditing = false;

	private boolean isFromShowKeyboard = false;
	/**
	 * Set by the setSize runnable and cleared by isUnconcernedAction.
	 */
	private boolean isFromSetSize = false;
	private boolean enabled = true;
	/**
	 * Limit in bytes; zero or less turns the check in nativeAfterTextChanged off.
	 */
	private int maxLength = 0;
	/**
	 * Text as it was just before the latest edit; revertText restores it and getText can return
	 * it.
	 */
	private String originStr = "";
	/**
	 * Stops revertText's own clear and append from being reported to native or from overwriting
	 * originStr.
	 */
	private boolean isFromSelfRevert = false;
	/**
	 * Number of characters the latest edit replaced; getText reads it.
	 */
	private int savedBefore = 0;
	/**
	 * Monitor for the GL-thread handshakes in nativeOnTextChanged and nativeAfterTextChanged.
	 */
	private final Object textInputBlock = new Object();

	/**
	 * Native verdict on the latest edit; false makes afterTextChanged revert it.
	 */
	private volatile boolean canTextChange = true;

	private final Object showBlock = new Object();

	private final Object hideBlock = new Object();

	private final Object setPosBlock = new Object();

	private static native void initJNI();
	private static native void releaseJNI();
	/**
	 * keyboardHeight is screen height minus visible frame height: on a 1920-pixel screen with 1200
	 * visible, native receives 720.
	 */
	public static native void jniNotifyKeyboardShown(int keyboardHeight, int screenHeight);
	public native void jniNotifyKeyboardHidden();
	public native boolean jniTextActionUp();
	public native void jniBeginEditing();
	/**
	 * Returns whether native accepts the edit; the result becomes canTextChange.
	 */
	public native boolean jniChangeCharacter(String s, int orgStart, int orgCount);
	public native void jniDidChange();

	public native void jniEndEditing();
	public static InputMethodManager imeManager = null;

	private static ClipboardManager clipManager = null;
	/**
	 * Within this class these are only cancelled and cleared, in purge.
	 */
	public static Timer keyboardTimer = null;
	public static TimerTask keyboardTimerTask = null;

	/**
	 * One field shared by every TextInput; created by the first initInput and reused after that.
	 */
	public static EditText mEditText = null;
	/**
	 * True from the end of show() until releaseSelf; gates the watcher callbacks and the layout
	 * listener below.
	 */
	public static boolean isShowing = false;

	/**
	 * One-shot flag armed by show(); the layout listener clears it, so native hears about the
	 * keyboard once per show.
	 */
	private static boolean needMoveWindow = false;

	/**
	 * Caches the system services, then registers a layout listener that detects the keyboard by
	 * comparing the visible frame height with the screen height, and finally initialises the
	 * native side.
	 */
	public static void init() {
		imeManager = (InputMethodManager) GameActivity.gameActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		clipManager = (ClipboardManager) GameActivity.gameActivity
				.getSystemService(Context.CLIPBOARD_SERVICE);

		// Auto Scroll
		GameActivity.gameActivity.getWindow().getDecorView()
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						GameActivity.gameActivity.getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(r);
						int visibleHeight = r.bottom - r.top;
						if (isShowing) {
							// Any visible height that differs from the full screen is taken to
							// mean the keyboard is up.
							if (visibleHeight != DeviceInfo.getScreenHeight()) {
								if(needMoveWindow) {
									needMoveWindow = false;
									try {
										GameActivity.gameActivity.mGLView
												.queueEvent(new Runnable() {
													@Override
													public void run() {
														// The frame is measured again when the GL thread
														// runs the task, so native gets the height at that
														// moment rather than at the layout pass.
														Rect rect = new Rect();
														GameActivity.gameActivity
																.getWindow()
																.getDecorView()
																.getWindowVisibleDisplayFrame(
																		rect);
														int showh = rect.bottom
																- rect.top;
														jniNotifyKeyboardShown(
																DeviceInfo
																		.getScreenHeight()
																		- showh,
																DeviceInfo
																		.getScreenHeight());
													}
												});
									} catch (Exception e) {
										// Re-armed if queueing throws, so the next layout pass
										// tries again.
										needMoveWindow = true;
									}
								}
							}
						}

					}
				});
		initJNI();
	}

	/**
	 * Returns before initInput has run. If the shared field is still visible from an earlier
	 * input, initialisation is delayed 1000 ms through gameHandler; otherwise it is posted to the
	 * UI thread. In both cases notify wakes a show() waiting on this instance.
	 */
	public TextInput(final String inputName, final String type,
			final String keyboardType, final byte[] content, final int x,
			final int y, final int w, final int h, final boolean enable,
			final int alpha, final int fontSize, final int fontColor)
			throws InterruptedException {
		isInitComplete = false;
		if (mEditText != null
				&& mEditText.getVisibility() != View.INVISIBLE) {

			GameActivity.gameHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					synchronized (TextInput.this) {
						isShowing = false;
						initInput(inputName, type, keyboardType, content, x, y,
								w, h, enable, alpha, fontSize, fontColor);
						isInitComplete = true;
						TextInput.this.notify();
					}
				}
			}, 1000);

		} else {
			GameActivity.gameActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					synchronized (TextInput.this) {
						isShowing = false;

						initInput(inputName, type, keyboardType, content, x, y,
								w, h, enable, alpha, fontSize, fontColor);
						isInitComplete = true;
						TextInput.this.notify();
					}
				}
			});
		}
	}

	private void initInput(String inputName, String type, String keyboardType,
			byte[] content, int x, int y, int w, int h, boolean enable,
			int alpha, int fontSize, int fontColor) {
		mInputName = inputName;// id
		enabled = enable;

		// Only "TextView" selects multi-line; any other type leaves isMultiLine as it was.
		if (type.equals("TextView")) {
			isMultiLine = true;
		}

		int usingHeight = 0;
		float screen_height = DeviceInfo.getScreenHeight();

		usingHeight = (int) ((isMultiLine ? FIXED_MULTILINE_LINE_EDITTEXT_HEIGHT_TO_SCREEN_HEIGHT_RATIO
				: FIXED_ONELINE_EDITTEXT_HEIGHT_TO_SCREEN_HEIGHT_RATIO) * screen_height);

		// First use creates the field and adds it to the game layout; later calls only adjust its
		// layout params.
		if (mEditText == null) {
			mEditText = new EditText(GameActivity.gameActivity);
			m_linecount = 1;
			m_lineheight = 32;
			// Starts invisible; show() makes it visible.
			mEditText.setVisibility(View.INVISIBLE);
			mEditText.setPadding(2, 0, 2, 0);
			mEditText.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DeviceInfo.getScreenWidth(),
					usingHeight);
			lp.leftMargin = 0;
			lp.topMargin = 0;

			// The height ends up 1 pixel whatever usingHeight was; setSize and setPos apply the
			// same override.
			lp.height = 1;

			GameActivity.gameActivity.getGameLayout().addView(mEditText, lp);
			// Done makes onEditorAction close the input; NO_EXTRACT_UI keeps the keyboard from
			// opening its full-screen editor in landscape.
			mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE
					| EditorInfo.IME_FLAG_NO_EXTRACT_UI);

			mEditText.setBackgroundResource(R.drawable.edit_text_shape);
			mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, FIXED_FONT_SIZE);

		} else {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mEditText.getLayoutParams();
			lp.height = usingHeight;
			lp.height = 1;
			mEditText.setLayoutParams(lp);
		}

		// Kept disabled until show() applies the enabled flag.
		mEditText.setEnabled(false);
		// Decoded with the platform default charset, while getText encodes as UTF-8.
		mEditText.setText(new String(content));
		// Resets the snapshot so getText returns the starting text before any edit.
		originStr = mEditText.getText().toString();

		setKeyboardType(keyboardType);
		// Text colour is set to black on every init.
		setFontColor(COLOR_BLACK);
	}

	private static final int COLOR_BLACK = 0xff000000;

	@SuppressWarnings("unused")
	private void setAlpha(int alpha) {
		if (alpha >= 0) {
			// Alpha 0x80 gives 0x80FFFFFF, a half-transparent white background.
			mEditText.setBackgroundColor(alpha << 24 | 0x00FFFFFF);
		}
	}

	@SuppressWarnings("unused")
	private void setFontSize(int size) {
		if (size >= 0) {
			// Example: size 30 with a height scale of 1.5 gives 30 * 2/3 * 1.5 = 30.
			float changedSize = size
					* FONTSIZE_IOS_TO_ANDROID_SCALE * DeviceInfo
					.getHeightScale();
			mEditText.setTextSize(changedSize);
		}
	}

	private void setFontColor(int color) {
		mEditText.setTextColor(color);
	}

	/**
	 * Maps keyboard type names to InputType flags. Null or empty gives plain TYPE_CLASS_TEXT; an
	 * unknown name gives normal text.
	 */
	private void setKeyboardType(String keyboardType) {
		int type = 1;
		if (keyboardType == null || keyboardType.length() < 1) {
			type = InputType.TYPE_CLASS_TEXT;
		} else {
			if (keyboardType.equals("ASCIICapable")) {
				type = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_NORMAL;
			} else if (keyboardType.equals("NumbersAndPunctuation")) {
				type = InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_VARIATION_NORMAL;
			} else if (keyboardType.equals("URL")) {
				type = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_URI;
			} else if (keyboardType.equals("NumberPad")) {
				type = InputType.TYPE_CLASS_NUMBER;
			} else if (keyboardType.equals("PhonePad")) {
				type = InputType.TYPE_CLASS_PHONE;
			} else if (keyboardType.equals("NamePhonePad")) {
				type = InputType.TYPE_CLASS_TEXT;
			} else if (keyboardType.equals("EmailAddress")) {
				type = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			} else if (keyboardType.equals("Password")) {
				type = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD;
			} else {
				type = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_NORMAL;
			}
		}
		if (isMultiLine) {
			// Multi-line fields get the multi-line flag on top of whichever class was chosen.
			type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}

		mEditText.setInputType(type);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (isShowing) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				imeManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				closeInputFromUIThread();
			}
		}
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (!isShowing) {
			return false;
		}

		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
	
	@Override
	public void onIMEBackKeyPressed() {		
		imeManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		closeInputFromUIThread();
	}

	
	/**
	 * Runs on the UI thread. It queues the native end-of-editing calls on the GL thread, releases
	 * the field, then blocks until native has finished. isNativeComplete is cleared before
	 * queueing, so the wait cannot pass on a stale true.
	 */
	private void closeInputFromUIThread() {
		stopEventListening();
		isEndEditing = true;
		isNativeComplete = false;
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				synchronized (hideBlock) {
					jniEndEditing();
					jniNotifyKeyboardHidden();
					isNativeComplete = true;
					hideBlock.notify();
				}
			}
		});
		// wait() releases hideBlock, so the GL runnable can enter and notify; the while loop also
		// covers the runnable finishing before the wait starts.
		synchronized (hideBlock) {
			releaseSelf();
			while (!isNativeComplete) {
				try {
					hideBlock.wait();
				} catch (InterruptedException e) {
					DebugUtil.LogException(TAG, e);
				}
			}
			return;
		}
	}

	/**
	 * Called at the end of show(), after isShowing is true.
	 */
	private void setEditListener() {
		mEditText.setOnFocusChangeListener(this);
		mEditText.setOnKeyListener(this);
		mEditText.setOnEditorActionListener(this);
		mEditText.addTextChangedListener(this);

	}

	/**
	 * Returns true at most once for each setSize call, clearing the flag as it does.
	 */
	private boolean isUnconcernedAction() {
		boolean returnValue = false;
		if (isFromSetSize) {
			isFromSetSize = false;
			returnValue = true;
		}
		return returnValue;
	}

	/**
	 * Saves the text before every user edit so a rejected edit can be restored.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

		if (isShowing && !isFromSelfRevert) {
			originStr = s.toString();
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {// handle
																					// input
																					// event
		savedBefore = before;
		if (isShowing && !isFromSelfRevert) {
			mCursorPosition = start;
			try {
				String str = "\b";
				if (count != 0) {
					str = s.toString().substring(start);
				}
				nativeOnTextChanged(str, start, count);
			} catch (InterruptedException e) {
				DebugUtil.LogException(TAG, e);
			}

		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (isShowing && !isFromSelfRevert) {
			try {
				nativeAfterTextChanged(s);
				GameActivity.gameActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						m_linecount = mEditText.getLineCount();
						m_lineheight = mEditText.getLineHeight();						
					}
				});
				
			} catch (InterruptedException e) {
				DebugUtil.LogException(TAG, e);
			}

		}
	}

	/**
	 * Only the back-key listener is removed here; releaseSelf detaches the field listeners.
	 */
	private void stopEventListening() {
		GameActivity.gameActivity.getGameLayout()
				.setImeBackKeyListener(null);

	}

	private void nativeOnTextChanged(final String str, final int position,
			final int range) throws InterruptedException {
		// Reset to true before native answers, so a stale false from an earlier edit cannot cause
		// a revert.
		canTextChange = true;
		isNativeComplete = false;
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				synchronized (textInputBlock) {
					System.out.println("position, range " + position + "  " + range);

					// Native receives the whole current text together with the change position and
					// count.
					canTextChange = jniChangeCharacter(mEditText.getText()
							.toString(), position, range);

					isNativeComplete = true;
					textInputBlock.notify();
				}
			}
		});
		synchronized (textInputBlock) {
			while (!isNativeComplete) {
				textInputBlock.wait();
			}
		}
		return;
	}

	/**
	 * Reverts when native rejected the edit or the text exceeds maxLength; otherwise it blocks
	 * until jniDidChange has run on the GL thread. With maxLength 5, "héllo" is 6 bytes, because é
	 * takes 2, so it is reverted.
	 */
	private void nativeAfterTextChanged(Editable s)
			throws InterruptedException {
		if (!canTextChange) {
			revertText(s);
		} else if (maxLength > 0
				&& getStringLengthInUTF8(s.toString()) > maxLength) {
			revertText(s);
		} else {
			isNativeComplete = false;
			GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
				@Override
				public void run() {
					synchronized (textInputBlock) {
						jniDidChange();
						isNativeComplete = true;
						textInputBlock.notify();
					}
				}
			});
			synchronized (textInputBlock) {
				while (!isNativeComplete) {
					textInputBlock.wait();
				}
			}
		}
		return;
	}

	private int getStringLengthInUTF8(String str) {
		// Uses the platform default charset, which is UTF-8 on Android.
		return str.getBytes().length;
	}

	/**
	 * clear and append fire the watcher callbacks synchronously; the flag keeps them away from
	 * native and from originStr.
	 */
	private void revertText(Editable s) {
		isFromSelfRevert = true;
		s.clear();
		s.append(originStr);
		isFromSelfRevert = false;
	}

	public String getInputName() {
		return mInputName;
	}

	/**
	 * Blocks first until initInput has run, then until the UI runnable has shown the field. Only
	 * after that are isShowing, the one-shot keyboard notification and the listeners set up.
	 */
	public void show() throws InterruptedException {
		synchronized (this) {
			while (!isInitComplete) {
				this.wait();
			}
		}
		isEndEditing = false;
		isUIComplete = false;
		GameActivity.gameHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (showBlock) {
					mEditText.setEnabled(enabled);
					mEditText.requestFocus();
					mEditText.setVisibility(View.VISIBLE);
					// Puts the cursor at the end of the text.
					mEditText.setSelection(mEditText.getText().toString()
							.length());

					GameActivity.gameActivity.getGameLayout().invalidate();
					GameActivity.gameActivity.getGameLayout()
							.requestLayout();

					isUIComplete = true;
					showBlock.notify();
				}
			}
		});
		synchronized (showBlock) {
			while (!isUIComplete) {
				showBlock.wait();
			}
		}

		// Set only after the UI work finishes; until then no watcher is attached, so setup changes
		// never reach native.
		isShowing = true;

		needMoveWindow = true;

		GameActivity.gameActivity.getGameLayout()
				.setImeBackKeyListener(this);

		// REAL SHOW KEYBOARD
		imeManager.showSoftInput(mEditText, 0);
		// Runs on the caller's thread, unlike the JNI calls that are queued on the GL thread.
		jniBeginEditing();
		setEditListener();

		return;

	}

	/**
	 * Waits for the UI thread to release the field and hide the keyboard, then calls the native
	 * end-of-editing functions on the caller's thread; closeInputFromUIThread queues those calls
	 * on the GL thread instead.
	 */
	public void hide() throws InterruptedException {
		stopEventListening();

		isEndEditing = true;
		isUIComplete = false;

		GameActivity.gameHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (hideBlock) {
					releaseSelf();
					imeManager.hideSoftInputFromWindow(
							mEditText.getWindowToken(), 0);
					isUIComplete = true;
					hideBlock.notify();
				}
			}
		});

		synchronized (hideBlock) {
			while (!isUIComplete) {
				hideBlock.wait();
			}
			jniEndEditing();
			jniNotifyKeyboardHidden();
			return;
		}
	}

	public void setSize(final int w, final int h) {
		if (mEditText != null) {
			// Scales design units: w 200 with a width scale of 1.5 gives 300. The height is then
			// forced to 1 anyway.
			final int newW = (int) (w * DeviceInfo.getWidthScale());
			final int newH = (int) (h * DeviceInfo.getHeightScale());
			DebugUtil.LogDebug(TAG, String.format(
					"setSize, w %d, h %d, newW %d, newH %d", w, h, newW,
					newH));
			GameActivity.gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					isFromSetSize = true;
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mEditText
							.getLayoutParams();

					lp.width = newW;
					lp.height = newH;
					lp.height = 1;
					mEditText.setLayoutParams(lp);
				}
			});
		}
	}

	/**
	 * Blocks until the UI thread has applied the scaled margins; an interrupt is logged and the
	 * wait goes on.
	 */
	public void setPos(final int x, final int y) {
		final int newX = (int) (x * DeviceInfo.getWidthScale());
		final int newY = (int) (y * DeviceInfo.getHeightScale());
		isUIComplete = false;
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (setPosBlock) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mEditText
							.getLayoutParams();

					lp.leftMargin = newX;

					lp.topMargin = newY;

					lp.height = 1;
					mEditText.setLayoutParams(lp);

					isUIComplete = true;
					setPosBlock.notify();

				}
			}
		});
		synchronized (setPosBlock) {
			while (!isUIComplete) {
				try {
					setPosBlock.wait();
				} catch (InterruptedException e) {
					DebugUtil.LogException(TAG, e);
				}
			}

			return;
		}
	}

	/**
	 * The limit counts encoded bytes, not characters; see nativeAfterTextChanged.
	 */
	public void setMaxLength(int len) {
		maxLength = len;
	}

	/**
	 * Defaults until the first refresh; afterTextChanged, addText and setText update them on the
	 * UI thread.
	 */
	int m_linecount = 1;
	int m_lineheight = 32;

	public int getTextLines() {
		return m_linecount;
	}

	public int getTextLineHeight() {
		return m_lineheight;
	}

	public byte[] getText() {
		String result;
		// While editing, if the last change replaced nothing, the text from before that change (or,
		// before any change, the field's starting text) is returned. After editing ends, the
		// field's text is returned.
		if (savedBefore <= 0 && !isEndEditing) {
			result = originStr;
		} else {
			result = mEditText.getText().toString();
		}
		// bs stays null only if getBytes throws.
		byte[] bs = null;
		try {
			bs = result.getBytes("UTF-8");
		} catch (Exception e) {
		}
		return bs;
	}

	public void addText(final byte[] text) {
		// Asynchronous, so a getText made right after may not see the added text; the bytes are
		// decoded with the default charset.
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mEditText.setText(mEditText.getText().toString() + new String(text));
				m_linecount = mEditText.getLineCount();
				m_lineheight = mEditText.getLineHeight();					
			}
		});
	}

	public void setText(final byte[] text) {
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Listeners are detached outside show(), so this reaches native only while the
				// input is showing.
				mEditText.setText(new String(text));
				m_linecount = mEditText.getLineCount();
				m_lineheight = mEditText.getLineHeight();
			}
		});
	}

	public void setCursorPosition(final int pos) {
		if (mEditText != null) {
			// Asynchronous; the caller does not wait for the selection to change.
			GameActivity.gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mEditText.setSelection(pos);

				}
			});
		}
	}

	public int getCursorPosition() {
		// Reads the live selection directly on the calling thread, not through the UI thread.
		return this.mEditText.getSelectionStart();
	}

	/**
	 * Returns the start of the last edit or the value set by setMCursorPosition, not the live
	 * selection.
	 */
	public int getMCursorPosition() {
		DebugUtil.LogVerbose(TAG, "getMCursorPosition: " + mCursorPosition);
		return mCursorPosition;
	}

	public void setMCursorPosition(int pos) {
		mCursorPosition = pos;
	}

	public void release() {
	}

	/**
	 * Both callers run it on the UI thread. Detaching the listeners keeps later programmatic text
	 * changes from reaching native.
	 */
	private void releaseSelf() {
		isShowing = false;
		mEditText.clearFocus();
		mEditText.setEnabled(false);
		mEditText.setOnFocusChangeListener(null);
		mEditText.setOnKeyListener(null);
		mEditText.setOnEditorActionListener(null);
		mEditText.removeTextChangedListener(this);
		mEditText.setVisibility(View.INVISIBLE);
	}

	public static void copyStr(String text) {
		// Requires init() to have set clipManager.
		clipManager.setText(text);
	}

	/**
	 * releaseJNI is queued on the GL thread while the rest runs at once on the caller. The statics
	 * are nulled, so init() must run again before any new TextInput.
	 */
	public static void purge() {
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				releaseJNI();
			}
		});

		if (keyboardTimerTask != null) {
			keyboardTimerTask.cancel();
			keyboardTimerTask = null;
		}
		if (keyboardTimer != null) {
			try{
				keyboardTimer.cancel();
			} catch (Exception e) {
				//do nothing
			}

			try{
				keyboardTimer.purge();
			} catch (Exception e) {
				//do nothing
			}

			keyboardTimer = null;
		}

		if (mEditText != null) {
			GameActivity.gameActivity.getGameLayout().removeView(
					mEditText);
			mEditText = null;
		}

		imeManager = null;
		clipManager = null;

	}

}
