/*
 * Acts as its own OnKeyboardActionListener and turns each key event into one of three listener
 * calls: delete, switch keyboard, or insert text. The inserted text is the pressed key's label
 * when the current keyboard has one; otherwise it is the code read as a character. Both
 * constructors switch key previews off.
 */
package com.garrilin.czbbbstore.view;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The plate keyboard: a KeyboardView that reports its keys as text to an IOnKeyboardListener.
 * A key with the code {@link Keyboard#KEYCODE_DELETE} (-5) deletes, a key with the code
 * {@link Keyboard#KEYCODE_MODE_CHANGE} (-2) switches keyboards; any other key inserts its label
 * (or its output text).
 */
public class XKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener {

	public interface IOnKeyboardListener {
		void onInsertKeyEvent(String text);

		void onDeleteKeyEvent();

		void onConvertEeyEvent();
	}

	private IOnKeyboardListener listener;

	public XKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnKeyboardActionListener(this);
		setPreviewEnabled(false);
	}

	public XKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOnKeyboardActionListener(this);
		setPreviewEnabled(false);
	}

	public void setIOnKeyboardListener(IOnKeyboardListener listener) {
		this.listener = listener;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		if (listener == null) {
			return;
		}
		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			listener.onDeleteKeyEvent();
		} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
			listener.onConvertEeyEvent();
		} else if (primaryCode > 0) {
			// Any other code that is zero or negative, such as other Keyboard special codes,
			// produces no call at all.
			listener.onInsertKeyEvent(labelOf(primaryCode));
		}
	}

	private String labelOf(int code) {
		Keyboard keyboard = getKeyboard();
		if (keyboard != null) {
			for (Keyboard.Key key : keyboard.getKeys()) {
				// Only a key's first code is matched, and the first match in key order wins. A key
				// with no label is skipped, so an icon key with code 65 falls through and yields
				// "A".
				if (key.codes != null && key.codes.length > 0 && key.codes[0] == code && key.label != null) {
					return key.label.toString();
				}
			}
		}
		return String.valueOf((char) code);
	}

	@Override
	public void onText(CharSequence text) {
		if (listener != null && text != null) {
			listener.onInsertKeyEvent(text.toString());
		}
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}
