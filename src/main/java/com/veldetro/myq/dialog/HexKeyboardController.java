/*
 * Drives an on-screen hex keyboard for HexEditText fields: the constructor loads the layout into
 * the KeyboardView and registers this object as its key listener. attachField links a field to the
 * controller and records it in order, and that list is what the clear-all key empties. onKey edits
 * whichever EditText has window focus, while show and hide toggle visibility together with the
 * enabled flag that isShowing reports. The hide key notifies an optional OnHideListener on press
 * and hides the keyboard in onKey.
 */
package com.veldetro.myq.dialog;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.veldetro.myq.view.HexEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Adds hex keyboard functionality to HexEditText extension of android.widget.EditText
 */
public class HexKeyboardController implements KeyboardView.OnKeyboardActionListener {
	private final Activity activity;
	private final View rootView;
	/**
	 * Kept in attach order; index 0 takes focus after the clear-all key, so at least one field
	 * must be attached before that key is used.
	 */
	private final List<HexEditText> hexEditTexts;
	private final KeyboardView keyboardView;

	private OnHideListener listener;

	/**
	 * Hex keyboard.
	 *
	 * @param keyboardView view the keyboard attaches to
	 * @param xmlID hex keyboard definition file
	 */
	public HexKeyboardController(Activity activity, View rootView, KeyboardView keyboardView, int xmlID) {
		this.activity = activity;
		this.keyboardView = keyboardView;
		hexEditTexts = new ArrayList<>();
		this.rootView = rootView;
		this.keyboardView.setKeyboard(new Keyboard(activity, xmlID));
		this.keyboardView.setOnKeyboardActionListener(this);
		// Shift is turned on here and nothing in this class turns it off, so onKey upper-cases
		// typed letters.
		this.keyboardView.setShifted(true);
		this.keyboardView.setPreviewEnabled(true);
	}

	/**
	 * Move focus to the field on the left and collapse its selection to the selection end.
	 */
	private void moveFocusToNextField() {
		View focusedView = rootView.findFocus();
		if (focusedView != null) {
			// Searches left from the focused view; if nothing is found, focus stays where it is.
			View next = focusedView.focusSearch(View.FOCUS_LEFT);
			if (next != null) {
				next.requestFocus();
				if (next instanceof EditText) {
					EditText nextEdit = (EditText)next;
					nextEdit.setSelection(nextEdit.getSelectionEnd());
				}
			}
		}
	}

	/** Hide keyboard in activity window. */
	public void hide() {
		this.keyboardView.setVisibility(View.GONE);
		this.keyboardView.setEnabled(false);
	}

	/**
	 * @return true showing.
	 */
	public boolean isShowing() {
		// Reflects visibility because show and hide change both together.
		return this.keyboardView.isEnabled();
	}

	/**
	 * Attach field to controller
	 */
	public void attachField(HexEditText editText) {
		hexEditTexts.add(editText);
		editText.setKeyboard(this);
		// ORs in the no-suggestions flag so the field's existing input type bits remain.
		editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	public void setListener(OnHideListener listener) {
		this.listener = listener;
	}

	public void show(View currentView) {
		keyboardView.setVisibility(View.VISIBLE);
		keyboardView.setEnabled(true);
		if (currentView != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Closes the system soft keyboard for that view's window so it does not show alongside
			// the hex keyboard.
			Objects.requireNonNull(imm).hideSoftInputFromWindow(currentView.getWindowToken(), 0);
		}
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		// Acts on any focused EditText, attached or not; other focused views ignore the key.
		View focusedView = activity.getWindow().getCurrentFocus();

		if (!(focusedView instanceof EditText)) {
			return;
		}

		EditText editText = (EditText) focusedView;
		Editable editable = editText.getText();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();

		switch (primaryCode) {
			case Keyboard.KEYCODE_DELETE:
				// Deletes one character before the selection start: cursor at 3 removes index 2,
				// and a selection of 2..5 loses only index 1.
				if (editable != null && start > 0) {
					editable.delete(start - 1, start);
				} else if (editable != null && start == 0 && end > 0) {
					editable.clear();
				} else if (editable != null && start == 0 && end == 0) {
					// An empty caret at position 0 hands focus to the neighbouring field.
					moveFocusToNextField();
				}
				break;

			// Clear-all key: empties every attached field, then focuses the first one.
			case -6:
				for(EditText hexEdit : hexEditTexts) {
					hexEdit.getText().clear();
				}
				hexEditTexts.get(0).requestFocus();
				break;

			case Keyboard.KEYCODE_MODE_CHANGE:
				hide();
				break;

			default:
				if (keyboardView.isShifted()) {
					// For example code 97 becomes 65, so a typed a is inserted as A; digits pass
					// unchanged.
					primaryCode = Character.toUpperCase(primaryCode);
				}

				if (end > start) {
					// A selection is replaced by the typed character.
					editable.delete(start, end);
				}

				editable.insert(start, Character.toString((char) primaryCode));
				break;
		}
	}

	@Override
	public void onPress(int primaryCode) {
		if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
			// Preview is turned off while the hide key is held; onRelease turns it back on after
			// any key.
			keyboardView.setPreviewEnabled(false);
			if (listener != null) {
				listener.onHidePressed();
			}
		}
	}

	@Override
	public void onRelease(int primaryCode) {
		keyboardView.setPreviewEnabled(true);
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {}

	@Override
	public void swipeRight() {}

	@Override
	public void swipeDown() {}

	@Override
	public void swipeUp() {}

	public interface OnHideListener {
		void onHidePressed();
	}
}
