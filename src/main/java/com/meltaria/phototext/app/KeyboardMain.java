/*
 * Runs a full-screen text entry screen whose on-screen keyboard swaps among English, urdu_qwerty,
 * urdu_alp_qwerty and symbol layouts loaded from XML, and returns the typed text to the caller as
 * the "result" extra. onKey is the hub: negative codes pick a layout or open the language popup,
 * delete removes a selection or one character, and any other code is inserted at the cursor,
 * followed by optional click sound and vibration. Settings (sound, vibration, key preview, click
 * sample, last layout) live in default SharedPreferences. The settings controls write them at
 * once, but the in-memory flags reload only when the settings dialog is saved or the activity is
 * created.
 */
package com.meltaria.phototext.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.meltaria.phototext.on.photo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own keyboard, key, click, spinner and checkbox listener, so each handler switches on
 * a key code or a view id.
 */
public class KeyboardMain extends Activity implements
		KeyboardView.OnKeyboardActionListener, View.OnKeyListener,
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Replaced by a new instance on every loadAd call, which onCreate and the done button both
	 * make.
	 */
	private InterstitialAd interstitialAd;

	/**
	 * Static and set in initKeyboardView, so it refers to the text field of the most recently
	 * created activity.
	 */
	static EditText mainEditText;

	private CustomKeyboardView keyboardView;

	/**
	 * The layout on screen; every switch builds a fresh Keyboard from XML rather than reusing an
	 * earlier one.
	 */
	private Keyboard keyboard;

	private SoundPool soundPool;

	/**
	 * Id of the sample loaded by loadSound; it is unloaded before each new load.
	 */
	private int soundId;

	/**
	 * Built anew each time showLanguagePopup runs and null until then, which onBackPressed checks.
	 */
	PopupWindow languagePopup;

	LinearLayout defaultKbLayout;
	LinearLayout englishKbLayout;
	LinearLayout urPhKbLayout;
	LinearLayout urAlphKbLayout;

	/**
	 * Set by the load-complete listener; playSound stays silent until a sample has loaded.
	 */
	boolean soundLoaded = false;
	/**
	 * True when spinner entry 0 is chosen, so keys use the system click instead of the SoundPool
	 * sample.
	 */
	boolean defaultSound = true;

	/**
	 * Only while this is true does typing a capital letter send the keyboard back to eng_qwerty.
	 */
	boolean englishMode = false;
	/**
	 * True while a layout reached by -4 or mode change is held, which blocks the one-shot return
	 * after a capital.
	 */
	boolean shiftOn = false;
	boolean capsOn = false;
	boolean altOn = false;

	Button cancelButton;
	ImageView settingView;
	Button doneButton;

	Spinner soundSpinner;

	SharedPreferences prefs;
	/**
	 * Last layout picked in the language popup: 1 English, 2 urdu_qwerty, 3 urdu_alp_qwerty, and 0
	 * when nothing was saved.
	 */
	int keyboardType;
	SharedPreferences.Editor editor;

	/**
	 * Static handle returned by getInstance.
	 */
	static KeyboardMain instance;
	Vibrator vibrator;

	EditText dialogEditText;

	/**
	 * Cached copies of the stored settings, read in onCreate and again on Save, not when a
	 * checkbox changes.
	 */
	boolean soundEnabled;
	boolean vibrationEnabled;
	boolean previewEnabled;

	float volume;
	/**
	 * Index into soundResIds; it matches the spinner position.
	 */
	int spinnerSelection;

	CheckBox soundCheckBox;
	CheckBox vibCheckBox;
	CheckBox previewCheckBox;

	/**
	 * Indexed by spinner position: entry 0 has no resource and makes loadSound pick the system
	 * click, while positions 1 to 5 map to the raw samples.
	 */
	private int[] soundResIds = {

	0, R.raw.sound001, R.raw.sound002, R.raw.sound003, R.raw.sound004,
			R.raw.sound005

	};

	/**
	 * Order matters: prefs must be read before setKeyboardLayout uses keyboardType,
	 * initKeyboardView must run first so keyboardView exists, and the load listener is set before
	 * loadSound so the first load is seen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.keyboard_main);

		instance = this;

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		soundEnabled = readSoundSetting("key");
		vibrationEnabled = readVibrationSetting("key1");
		previewEnabled = readPreviewSetting("key2");

		keyboardType = prefs.getInt("kb", 0);
		spinnerSelection = prefs.getInt("spinnerSelection", 0);

		settingView = (ImageView) findViewById(R.id.setting);
		settingView.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);

		doneButton = (Button) findViewById(R.id.btn_done);
		doneButton.setOnClickListener(this);

		loadAd();

		initKeyboardView();

		setKeyboardLayout();

		// Hardware volume keys then adjust the music stream, the same stream the pool plays on and
		// playSound measures.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Up to 10 streams at once, so fast typing can layer clicks.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

		soundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						soundLoaded = true;
					}
				});

		loadSound();

	}

	/**
	 * Restores the saved layout over the urdu_qwerty one that initKeyboardView installs; 0 or any
	 * other value keeps that one. Example: kb = 1 shows eng_qwerty and sets englishMode.
	 */
	private void setKeyboardLayout() {

		if (keyboardType == 1) {
			keyboard = new Keyboard(this, R.xml.eng_qwerty);
			keyboardView.setKeyboard(keyboard);
			englishMode = true;
		} else if (keyboardType == 2) {
			keyboard = new Keyboard(this, R.xml.urdu_qwerty);
			keyboardView.setKeyboard(keyboard);
		} else if (keyboardType == 3) {
			keyboard = new Keyboard(this, R.xml.urdu_alp_qwerty);
			keyboardView.setKeyboard(keyboard);
		}

	}

	/**
	 * Returns the activity from the latest onCreate, or null before any has run.
	 */
	public static KeyboardMain getInstance() {
		return instance;
	}

	// One-shot modifiers cleared after a punctuation popup: shift is ended by the -100 key.
	public void handleShift() {
		onKey(-100, null);
	}

	/**
	 * Clears the flag only; no layout is swapped.
	 */
	public void handleCaps() {
		capsOn = false;
	}

	public void handleAlt() {
		altOn = false;
	}

	/**
	 * Binds the keyboard view and the text field, starts on urdu_qwerty with previews off, and
	 * routes hardware keys on the view to onKey(View, ...), which consumes them.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initKeyboardView() {

		keyboardView = (CustomKeyboardView) findViewById(R.id.keyboardView);
		keyboard = new Keyboard(this, R.xml.urdu_qwerty);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyListener(this);
		keyboardView.setOnKeyboardActionListener(this);

		mainEditText = (EditText) findViewById(R.id.mEText);
		mainEditText.setCursorVisible(true);
		mainEditText.getSelectionStart();
		mainEditText.setTextColor(Color.BLACK);
		mainEditText.setTextSize(30);

		// The branch depends on the running API level: from Honeycomb the field keeps a text input
		// type and is made selectable, while older versions get TYPE_NULL and are made focusable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mainEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
			mainEditText.setTextIsSelectable(true);
		} else {
			mainEditText.setRawInputType(InputType.TYPE_NULL);
			mainEditText.setFocusable(true);
		}

	}

	/**
	 * Receives every key of every layout. Example: -4 loads eng_qwerty_shift and sets shiftOn; a
	 * following 65 inserts "A" at the cursor, and since shiftOn is true the shifted layout stays.
	 */
	@Override
	public void onKey(int primaryCode, int[] keyCodes) {

		Editable editable = mainEditText.getText();

		// Insertion point; with a selection, the new character goes before it and the selected
		// text stays.
		int start = mainEditText.getSelectionStart();

		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			// Delete vibrates only when there is text before the cursor and never plays a sound.
			if (vibrationEnabled && start > 0) {
				vibrate();
			}
			deleteCharacter();
		} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
			// KEYCODE_CANCEL switches to eng_qwertyc.
			keyboard = new Keyboard(this, R.xml.eng_qwertyc);
			keyboardView.setKeyboard(keyboard);
		} else if (primaryCode == -4) {
			keyboard = new Keyboard(this, R.xml.eng_qwerty_shift);
			keyboardView.setKeyboard(keyboard);
			shiftOn = true;
		} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
			keyboard = new Keyboard(this, R.xml.eng_sym_qwerty);
			keyboardView.setKeyboard(keyboard);
			shiftOn = true;
		} else if (primaryCode == -1000 || primaryCode == -100) {
			keyboard = new Keyboard(this, R.xml.eng_qwerty);
			keyboardView.setKeyboard(keyboard);
			shiftOn = false;

		} else if (primaryCode == -7) {
			keyboard = new Keyboard(this, R.xml.urdu_qwertyc);
			keyboardView.setKeyboard(keyboard);
		} else if (primaryCode == -8) {
			keyboard = new Keyboard(this, R.xml.urdu_qwerty);
			keyboardView.setKeyboard(keyboard);
		} else if (primaryCode == -1) {
			showLanguagePopup();
		} else if (primaryCode == -9) {
			keyboard = new Keyboard(this, R.xml.urdu_alp_qwertyc);
			keyboardView.setKeyboard(keyboard);
		} else if (primaryCode == -10) {
			keyboard = new Keyboard(this, R.xml.urdu_alp_qwerty);
			keyboardView.setKeyboard(keyboard);
		} else if (primaryCode == -800) {
			keyboard = new Keyboard(this, R.xml.ur_sym_qwerty);
			keyboardView.setKeyboard(keyboard);
		} else if (primaryCode == -900) {
			keyboard = new Keyboard(this, R.xml.ural_sym_qwerty);
			keyboardView.setKeyboard(keyboard);
		} else {

			// Any code not matched above, including 10 and 32, is inserted as a single char at the
			// cursor.
			editable.insert(start, Character.toString((char) primaryCode));

			// One-shot capitals: an A–Z code typed in English mode while shiftOn is false switches
			// back to eng_qwerty after the character is inserted. Layouts reached with -4 or mode
			// change set shiftOn, so they stay until -100, -1000 or a language choice.
			if (primaryCode >= 65 && primaryCode <= 90 && shiftOn == false) {
				if (englishMode == true) {
					keyboard = new Keyboard(this, R.xml.eng_qwerty);
					keyboardView.setKeyboard(keyboard);
				}

			}

			// Feedback follows only inserted characters; defaultSound picks the system click over
			// the loaded sample.
			if (soundEnabled) {
				if (defaultSound) {
					playSystemSound();
				} else {
					playSound();
				}
			}

			if (vibrationEnabled) {
				vibrate();
			}

		}

	}

	/**
	 * Rebuilds the whole text with setText and then restores the cursor. Example: "abc" with the
	 * cursor at 2 and no selection becomes "ac" with the cursor at 1.
	 */
	private void deleteCharacter() {
		// A selection dragged backwards has its start after its end.
		int start = Math.min(mainEditText.getSelectionStart(), mainEditText.getSelectionEnd());
		int end = Math.max(mainEditText.getSelectionStart(), mainEditText.getSelectionEnd());
		String s = mainEditText.getText().toString();
		String replaceText = s.substring(start, end);

		if (!replaceText.isEmpty()) {

			// Example: "hello" with 1..3 selected leaves "hlo" and the cursor at 1.
			String newText = s.substring(0, start) + s.substring(end);

			mainEditText.setText(newText);
			mainEditText.setSelection(start);

		} else {
			if (mainEditText.getText().toString().length() > 0) {

				// With the cursor at 0 this is -1 and nothing is removed.
				int index = mainEditText.getSelectionEnd() - 1;
				if (index >= 0) {

					mainEditText.setText(mainEditText.getText().toString()
							.substring(0, mainEditText.getSelectionEnd() - 1)
							.concat(mainEditText.getText().toString()
									.substring(mainEditText.getSelectionEnd())));
					mainEditText.setSelection(index);
				}
			}
		}
	}

	/**
	 * Preview is switched on per press here and off again in onRelease, and only while
	 * previewEnabled holds.
	 */
	@Override
	public void onPress(int primaryCode) {

		// Show the key preview only for character keys, not for function keys
		if (primaryCode != -1 && primaryCode != -2
				&& primaryCode != -3
				&& primaryCode != -4
				&& primaryCode != -5
				&& primaryCode != -7
				&& primaryCode != -8
				&& primaryCode != 10
				&& primaryCode != -9
				&& primaryCode != -10
				&& primaryCode != -100
				&& primaryCode != -800 && primaryCode != -900
				&& primaryCode != 32
				&& primaryCode != -100
				&& primaryCode != -1000
				&& previewEnabled) {
			keyboardView.setPreviewEnabled(true);
		}
	}

	@Override
	public void onRelease(int primaryCode) {
		// Cleared on every release, so a function key pressed next shows no preview.
		keyboardView.setPreviewEnabled(false);

	}

	/**
	 * Multi-character key output is not handled; only onKey inserts text.
	 */
	@Override
	public void onText(CharSequence text) {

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

	/**
	 * Handles the activity's own buttons and the language popup rows, which showLanguagePopup
	 * wires to this listener.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.setting:
			showSettingsDialog();
			break;

		case R.id.btn_done:

			// Empty text keeps the activity open with a toast; otherwise the text goes back with
			// RESULT_OK.
			String str = mainEditText.getText().toString();
			if (str.equals(null) || str.equals("")) {
				Toast.makeText(instance, "No Text entered", Toast.LENGTH_SHORT)
						.show();
			} else {

				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", str);
				setResult(RESULT_OK, returnIntent);
				finish();

			}

			// The ad check runs after either branch, then a fresh ad is requested.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
			loadAd();

			break;

		case R.id.btn_cancel:

			finish();
			break;

		case R.id.default_kb:
			// Opens the system-keyboard dialog, then closes the popup.
			showInputDialog();
			languagePopup.dismiss();
			break;

		// Each language row swaps the layout, clears shift, saves its number under "kb" for the
		// next onCreate and closes the popup.
		case R.id.english_kb:

			keyboard = new Keyboard(this, R.xml.eng_qwerty);
			keyboardView.setKeyboard(keyboard);
			englishMode = true;
			shiftOn = false;
			editor = prefs.edit();
			editor.putInt("kb", 1);
			editor.commit();
			languagePopup.dismiss();
			break;

		case R.id.urPh_kb:

			keyboard = new Keyboard(this, R.xml.urdu_qwerty);
			keyboardView.setKeyboard(keyboard);
			shiftOn = false;
			editor = prefs.edit();
			editor.putInt("kb", 2);
			editor.commit();
			languagePopup.dismiss();
			break;

		case R.id.urAlph_kb:

			keyboard = new Keyboard(this, R.xml.urdu_alp_qwerty);
			keyboardView.setKeyboard(keyboard);
			shiftOn = false;
			editor = prefs.edit();
			editor.putInt("kb", 3);
			editor.commit();
			languagePopup.dismiss();
			break;

		}

	}

	/**
	 * Moves the current text into a full-screen dialog field typed with the system keyboard, kept
	 * open on outside touches; the hide-keyboard image brings it back, and the dialog's cancel
	 * closes both the dialog and the activity.
	 */
	private void showInputDialog() {

		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.default_keyboard_dialog);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		Button doneBtn = (Button) dialog.findViewById(R.id.dialog_done);
		Button cancelBtn = (Button) dialog.findViewById(R.id.dialoge_cancel);
		ImageView hideKeyboard = (ImageView) dialog
				.findViewById(R.id.btn_hidekeyboard);

		dialogEditText = (EditText) dialog.findViewById(R.id.et_dialouge);

		doneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Toast.makeText(getApplicationContext(), "Temprary Disable",
						Toast.LENGTH_SHORT).show();
				dialog.cancel();

			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();
				finish();
			}
		});

		hideKeyboard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Appends rather than replaces: the main field was emptied when the dialog opened,
				// so this restores the text with its edits.
				mainEditText.append(dialogEditText.getText().toString());
				dialogEditText.setText("");
				dialog.cancel();
			}
		});

		dialog.show();
		// The MATCH_PARENT size is applied once the dialog is showing.
		dialog.getWindow().setAttributes(lp);

		// The text is moved, not copied: the main field is cleared once its content is in the
		// dialog field.
		dialogEditText.append(mainEditText.getText().toString());
		mainEditText.setText("");

		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

	}

	/**
	 * Picks system or sample feedback from spinnerSelection. Example: selection 3 unloads the
	 * previous sample and loads R.raw.sound003 at priority 1; selection 0 only sets defaultSound
	 * and leaves any loaded sample in place.
	 */
	private void loadSound() {

		if (soundResIds[spinnerSelection] == 0) {

			defaultSound = true;

		} else {
			defaultSound = false;
			soundPool.unload(soundId);
			soundId = soundPool.load(getApplication(),
					soundResIds[spinnerSelection], 1);
		}

	}

	/**
	 * Checkbox and spinner changes are stored as they happen; Save then reloads the flags and the
	 * sound from prefs, so closing without Save leaves the running flags as they were until the
	 * next onCreate.
	 */
	private void showSettingsDialog() {
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.setting);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		lp.copyFrom(dialog.getWindow().getAttributes());

		soundSpinner = (Spinner) dialog.findViewById(R.id.spinner1);
		soundSpinner.setOnItemSelectedListener(this);

		// The sound list is clickable only while sound is on; writeSoundSetting keeps this in step
		// when the box is toggled.
		if (!soundEnabled) {
			soundSpinner.setClickable(false);
		} else {
			soundSpinner.setClickable(true);
		}

		// Order must match soundResIds: position 0 is the system click and 1 to 5 are the raw
		// samples.
		List<String> list = new ArrayList<String>();

		list.add("Default Sound");
		list.add("Sound_001");
		list.add("Sound_002");
		list.add("Sound_003");
		list.add("Sound_004");
		list.add("Sound_005");

		final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);

		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		soundSpinner.setAdapter(dataAdapter);

		soundSpinner.setSelection(prefs.getInt("spinnerSelection", 0));

		soundCheckBox = (CheckBox) dialog.findViewById(R.id.sound_);
		soundCheckBox.setChecked(!soundCheckBox.isChecked());
		// The listener is attached after the stored value is set, so this setup does not write
		// back to prefs.
		soundCheckBox.setChecked(readSoundSetting("sound"));
		soundCheckBox.setOnCheckedChangeListener(this);

		vibCheckBox = (CheckBox) dialog.findViewById(R.id.vib_);
		vibCheckBox.setChecked(!vibCheckBox.isChecked());
		vibCheckBox.setChecked(readVibrationSetting("vibration"));
		vibCheckBox.setOnCheckedChangeListener(this);

		previewCheckBox = (CheckBox) dialog.findViewById(R.id.preview_);
		previewCheckBox.setChecked(!previewCheckBox.isChecked());
		previewCheckBox.setChecked(readPreviewSetting("preview"));
		previewCheckBox.setOnCheckedChangeListener(this);

		Button saveButton = (Button) dialog.findViewById(R.id.save);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				prefs = PreferenceManager
						.getDefaultSharedPreferences(KeyboardMain.this);

				soundEnabled = readSoundSetting("key");
				vibrationEnabled = readVibrationSetting("key1");
				previewEnabled = readPreviewSetting("key2");

				// Only switches preview on here; onPress rechecks previewEnabled on each press.
				if (previewEnabled) {
					keyboardView.setPreviewEnabled(true);
				}

				spinnerSelection = prefs.getInt("spinnerSelection", 0);

				if (spinnerSelection == 0)
					defaultSound = true;

				loadSound();
				dialog.dismiss();
			}
		});

		Button defaultButton = (Button) dialog
				.findViewById(R.id.default_button);

		defaultButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reset stores spinner 0 at once; the three setChecked(true) calls below fire
				// onCheckedChanged and store true for each setting.
				SharedPreferences.Editor e = prefs.edit();
				e.putInt("spinnerSelection", 0);
				e.commit();

				dataAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				soundSpinner.setAdapter(dataAdapter);

				soundSpinner.setSelection(prefs.getInt("spinnerSelection", 0));

				vibCheckBox.setChecked(true);
				previewCheckBox.setChecked(true);
				soundCheckBox.setChecked(true);

			}
		});

		dialog.show();
		dialog.getWindow().setAttributes(lp);

	}

	/**
	 * Inflates a new popup on each call and anchors it to the keyboard view; its rows call back
	 * into onClick, which stores the choice and dismisses it.
	 */
	private void showLanguagePopup() {

		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.languages_popup, null);

		languagePopup = new PopupWindow(layout,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);

		languagePopup.setOutsideTouchable(true);

		languagePopup.setBackgroundDrawable(new BitmapDrawable());
		// Placed from the bottom-left corner, offset 25 px across and 20 px up.
		languagePopup.showAtLocation(keyboardView, Gravity.BOTTOM | Gravity.LEFT, 25,
				20);

		defaultKbLayout = (LinearLayout) layout.findViewById(R.id.default_kb);
		englishKbLayout = (LinearLayout) layout.findViewById(R.id.english_kb);
		urPhKbLayout = (LinearLayout) layout.findViewById(R.id.urPh_kb);
		urAlphKbLayout = (LinearLayout) layout.findViewById(R.id.urAlph_kb);

		defaultKbLayout.setOnClickListener(this);
		englishKbLayout.setOnClickListener(this);
		urPhKbLayout.setOnClickListener(this);
		urAlphKbLayout.setOnClickListener(this);

	}

	/**
	 * Plays the loaded sample scaled to the music stream's current level. Example: level 6 of 15
	 * gives 0.4 on both channels, with no loop at normal rate.
	 */
	public void playSound() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float actualVolume = (float) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = (float) audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume = actualVolume / maxVolume;

		if (soundLoaded)
			soundPool.play(soundId, volume, volume, 1, 0, 1f);
	}

	/**
	 * Uses the framework key click at half volume and needs no loaded sample.
	 */
	public void playSystemSound() {
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.5f);
	}

	/**
	 * A 15 ms pulse; the service is fetched on every call.
	 */
	public void vibrate() {
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(15);

	}

	/**
	 * Returning true marks hardware key events on the keyboard view as consumed, so the view does
	 * not act on them itself.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {

		return true;
	}

	/**
	 * Stores the position at once, including when setSelection runs during dialog setup; the sound
	 * itself changes only when Save calls loadSound.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		int s = soundSpinner.getSelectedItemPosition();
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("spinnerSelection", s);
		e.commit();

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and the volume keys go on to the activity's and the window's own handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back first closes a showing language popup; otherwise, or before any popup exists, it leaves
	 * as usual.
	 */
	@Override
	public void onBackPressed() {

		if (languagePopup != null) {
			if (languagePopup.isShowing()) {

				languagePopup.dismiss();

			} else {
				super.onBackPressed();
			}

		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Frees the pool's resources; no key sound can play after this.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}

	/**
	 * Reads "key1", true when nothing was stored.
	 */
	private boolean readVibrationSetting(String vibString) {
		return prefs.getBoolean("key1", true);

	}

	/**
	 * Creates a new InterstitialAd with the unit id from resources and starts an asynchronous
	 * load; onClick checks isLoaded before showing it.
	 */
	public void loadAd() {

		interstitialAd = new InterstitialAd(this);

		interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

	}

	/**
	 * commit writes synchronously before returning, so a following read sees the new value.
	 */
	private void writeVibrationSetting(String vibString, boolean isChecked) {
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("key1", isChecked);
		e.commit();
	}

	/**
	 * Reads "key", true when nothing was stored.
	 */
	private boolean readSoundSetting(String key) {

		return prefs.getBoolean("key", true);

	}

	/**
	 * Also updates the sound list's clickability, so it relies on the settings dialog having set
	 * soundSpinner.
	 */
	private void writeSoundSetting(String soundString, boolean isChecked) {

		if (isChecked) {
			soundSpinner.setClickable(true);
		} else {
			soundSpinner.setClickable(false);
		}

		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("key", isChecked);
		e.commit();
	}

	/**
	 * Reads "key2", true when nothing was stored.
	 */
	private boolean readPreviewSetting(String key) {

		return prefs.getBoolean("key2", true);

	}

	private void writePreviewSetting(String previewString, boolean isChecked) {
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("key2", isChecked);
		e.commit();

	}

	/**
	 * Routes each settings checkbox by id to its writer; the running flags change only when Save
	 * reloads them.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.sound_:
			writeSoundSetting("sound", isChecked);
			break;

		case R.id.vib_:
			writeVibrationSetting("vibration", isChecked);
			break;

		case R.id.preview_:
			writePreviewSetting("preview", isChecked);
			break;

		}

	}

}
