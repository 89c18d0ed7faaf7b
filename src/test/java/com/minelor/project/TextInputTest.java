/*
 * Exercises TextInput, whose instances all drive one shared static EditText. Edits, the start and
 * end of editing and keyboard hiding show up as engine lines. Each test resets that shared view
 * and starts a game first. The tests then check text in and out as UTF-8 bytes, layout scaled by
 * DeviceInfo, the clipboard, keyboard type mapping, max length, and that password text stays out
 * of stdout.
 */
package com.minelor.project;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.RelativeLayout;

import com.minelor.engine.utils.input.TextInput;
import com.minelor.engine.utils.system.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest {

	@Before
	public void setUp() throws Exception {
		TextInput.mEditText = null; // the shared view of an earlier game that was never destroyed
		Game.start();
	}

	/**
	 * Builds the input with text "ab" and shows it through Game.fromEngine, returning it to the
	 * test thread.
	 */
	private static TextInput shown(final String type, final String keyboard) throws Exception {
		return Game.fromEngine(() -> {
			TextInput t = new TextInput("in", type, keyboard, "ab".getBytes(), 10, 20, 100, 30, true, 255, 20, 0);
			t.show();
			return t;
		});
	}

	/** Show, getText, edits to the engine, set/add text, line height, position, size, clipboard, hide. */
	@Test
	public void textInputEditsReachEngine() throws Exception {
		final TextInput t = shown("TextField", "");
		Game.awaitEngine("TextInput.jniBeginEditing()");
		assertEquals(View.VISIBLE, TextInput.mEditText.getVisibility());
		assertArrayEquals("ab".getBytes(), t.getText());
		TextInput.mEditText.append("c");
		// The change line holds the new text, the start and the count of inserted characters:
		// appending "c" to "ab" gives (abc, 2, 1).
		Game.awaitEngine("TextInput.jniChangeCharacter(abc, 2, 1)");
		Game.awaitEngine("TextInput.jniDidChange()");
		t.setText("xy".getBytes());
		t.addText("z".getBytes());
		Game.runFor(50);
		assertEquals(TextInput.mEditText.getLineHeight(), t.getTextLineHeight());
		TextInput.mEditText.append("\u00e9");
		assertEquals("xyz\u00e9", TextInput.mEditText.getText().toString());

		Game.fromEngine(() -> {
			t.setSize(100, 40);
			t.setPos(10, 20);
			return null;
		});
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) TextInput.mEditText.getLayoutParams();
		// Position and size are in stage units; the layout multiplies them by the DeviceInfo
		// scales and truncates to int.
		assertEquals((int) (10 * DeviceInfo.getWidthScale()), lp.leftMargin);
		assertEquals((int) (20 * DeviceInfo.getHeightScale()), lp.topMargin);
		assertEquals((int) (100 * DeviceInfo.getWidthScale()), lp.width);

		TextInput.copyStr("copied");
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied", clip.getText().toString());

		Game.fromEngine(() -> {
			t.hide();
			return null;
		});
		Game.awaitEngine("TextInput.jniEndEditing()");
		Game.awaitEngine("TextInput.jniNotifyKeyboardHidden()");
		// Hiding leaves the view INVISIBLE, not GONE, and its final text comes back as UTF-8, so
		// "xyzé" is 5 bytes.
		assertEquals(View.INVISIBLE, TextInput.mEditText.getVisibility());
		assertArrayEquals("xyz\u00e9".getBytes(StandardCharsets.UTF_8), t.getText());
	}

	/** Rules: keyboard type names to InputType (multi-line for TextView); max length restores the text; typed text stays out of the log. */
	@Test
	public void keyboardTypesAndMaxLength() throws Exception {
		int text = InputType.TYPE_CLASS_TEXT;
		String[] names = { "NumberPad", "PhonePad", "URL", "Password", "EmailAddress", "Unknown", null };
		int[] types = { InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE,
				text | InputType.TYPE_TEXT_VARIATION_URI, text | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				text | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, text, text };
		for (int i = 0; i < names.length; i++) {
			// Built without show; each construction reconfigures the shared static EditText, which
			// is read right after.
			new TextInput("in", "TextField", names[i], new byte[0], 0, 0, 10, 10, true, 255, 20, 0);
			assertEquals(names[i], types[i], TextInput.mEditText.getInputType());
		}
		new TextInput("in", "TextView", "NumberPad", new byte[0], 0, 0, 10, 10, true, 255, 20, 0);
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
				TextInput.mEditText.getInputType());

		final TextInput t = shown("TextView", "");
		// "ab" plus "c" meets the limit of 3; appending "d" is reported as a change but then
		// reverted to "abc", with no did-change line.
		t.setMaxLength(3);
		TextInput.mEditText.append("c");
		Game.awaitEngine("TextInput.jniDidChange()");
		int before = Game.engine().size();
		TextInput.mEditText.append("d");
		assertEquals("abc", TextInput.mEditText.getText().toString());
		List<String> engine = Game.engine();
		String after = engine.subList(before, engine.size()).toString();
		assertTrue(after, after.contains("TextInput.jniChangeCharacter(abcd, 3, 1)"));
		assertFalse(after, after.contains("TextInput.jniDidChange()"));
		Game.fromEngine(() -> {
			t.hide();
			return null;
		});

		final TextInput secret = shown("TextField", "Password");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures stdout while the password is typed and restores it in finally, so the check
		// sees only what was printed meanwhile.
		System.setOut(new PrintStream(printed, true));
		try {
			TextInput.mEditText.append("zebra42");
			Game.awaitEngine("TextInput.jniChangeCharacter(abzebra42, 2, 7)");
		} finally {
			System.setOut(out);
		}
		assertFalse(printed.toString(), printed.toString().contains("zebra42"));
		Game.fromEngine(() -> {
			secret.hide();
			return null;
		});
	}
}
