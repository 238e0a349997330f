/*
 * Drives the keyboard screen under Robolectric the way the app reaches it: MainActivity's text
 * button starts it for a result. Each test presses keys through the keyboard view's action
 * listener, then checks the edit text, the layout on show, the popups and dialogs, the stored
 * preferences and the result sent back. Helpers compare layouts by their list of first key codes,
 * so a layout counts as shown when the view's keyboard has the same codes as the XML file. A
 * shadow counts system key clicks, and the count is reset before every test because it is static.
 */
package com.meltaria.phototext.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.meltaria.phototext.on.photo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardMainTest.ClickShadow.class)
public class KeyboardMainTest {

    /** Counts system key clicks, which Robolectric's AudioManager shadow does not record. */
    @Implements(AudioManager.class)
    public static class ClickShadow extends ShadowAudioManager {
        /**
         * Static, so the shadow instance and the tests share one count; reset() zeroes it before
         * each test.
         */
        static int clicks;

        @Implementation
        protected void playSoundEffect(int effect, float volume) {
            if (effect == AudioManager.FX_KEY_CLICK) clicks++;
        }
    }

    MainActivity main;
    Intent started;
    KeyboardMain kb;
    CustomKeyboardView view;
    EditText et;

    @Before
    public void reset() {
        ClickShadow.clicks = 0;
    }

    /** Opens the keyboard as the app does: MainActivity's text button, then the started intent. */
    void open() {
        // Builds a fresh MainActivity and keyboard each time, so only preferences and static
        // fields carry over between opens.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        startKeyboard();
    }

    void startKeyboard() {
        main.findViewById(R.id.edit_text).performClick();
        // The keyboard is built from the very intent MainActivity started, so it sees the same
        // extras.
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        kb = Robolectric.buildActivity(KeyboardMain.class, started).setup().get();
        view = kb.findViewById(R.id.keyboardView);
        // Read again after each start, from a static field of KeyboardMain.
        et = KeyboardMain.mainEditText;
    }

    KeyboardView.OnKeyboardActionListener listener() {
        // Fetched by reflection because the getter on KeyboardView is not public.
        return ReflectionHelpers.callInstanceMethod(view, "getOnKeyboardActionListener");
    }

    /** Presses a key of the keyboard on show. */
    void key(int code) {
        // Fails first when the code is not on the shown layout, so a test cannot press a key that
        // is not on screen. It then replays press, key and release in the order KeyboardView sends
        // them.
        find(code);
        listener().onPress(code);
        listener().onKey(code, null);
        listener().onRelease(code);
    }

    Keyboard.Key find(int code) {
        for (Keyboard.Key k : view.getKeyboard().getKeys()) if (k.codes[0] == code) return k;
        throw new AssertionError("no key " + code);
    }

    List<Integer> codes(Keyboard k) {
        List<Integer> c = new ArrayList<>();
        for (Keyboard.Key key : k.getKeys()) c.add(key.codes[0]);
        return c;
    }

    List<Integer> file(int xml) {
        // Inflates the XML file afresh with the keyboard activity as context, which gives the
        // layout the file defines, whatever state the view is in.
        return codes(new Keyboard(kb, xml));
    }

    void shows(int xml) {
        assertEquals(file(xml), codes(view.getKeyboard()));
    }

    void choose(int id) {
        key(-1);
        assertTrue(kb.languagePopup.isShowing());
        // Key -1 opens the language popup, and the chosen entry is clicked inside the popup's own
        // content view.
        kb.languagePopup.getContentView().findViewById(id).performClick();
    }

    void touch(View v, int action) {
        // A single event at (0, 0), sent straight to the view; this is enough for handlers that
        // look only at the action.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** The window a popup was shown over; a parent that is in no window gives none. */
    IBinder token(PopupWindow p) {
        // The popup's root view carries window layout parameters whose token names the window the
        // popup is attached to; tests compare it with the keyboard view's token.
        IBinder t = ((WindowManager.LayoutParams) p.getContentView().getRootView().getLayoutParams()).token;
        assertNotNull(t);
        return t;
    }

    /** A hardware Back press, down then up. */
    void back() {
        // Both halves are sent because Activity handles Back on the key-up.
        kb.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        kb.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    void idle() {
        // Runs the main looper's queued tasks, such as spinner selection callbacks that Android
        // posts instead of calling at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    long vibrated() {
        return shadowOf((Vibrator) kb.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds();
    }

    boolean checked(Dialog d, int id) {
        return ((CheckBox) d.findViewById(id)).isChecked();
    }

    @Test
    public void keyInsertsAtCursorDeleteRemovesSelectionOrCharBefore() {
        open();
        shows(R.xml.urdu_qwerty);
        et.setText("abcdef");
        et.setSelection(1, 3);
        // With bc selected, -5 removes the selection and leaves the cursor at 1. The next -5
        // removes the a before the cursor, and a third press at position 0 changes nothing.
        key(-5);
        assertEquals("adef", et.getText().toString());
        assertEquals(1, et.getSelectionStart());
        key(-5);
        assertEquals("def", et.getText().toString());
        key(-5);
        assertEquals("def", et.getText().toString());
        et.setSelection(1);
        // 1575 inserts ا at cursor 1 and moves the cursor past it, to 2.
        key(1575);
        assertEquals("dاef", et.getText().toString());
        assertEquals(2, et.getSelectionStart());
        // A backward selection from 3 to 1 is removed the same way as a forward one.
        et.setSelection(3, 1);
        key(-5);
        assertEquals("df", et.getText().toString());
    }

    @Test
    public void layoutKeysReachAndLeaveEveryFileCapitalsAndImages() {
        open();
        // Each row pairs a key code with the layout file that pressing it must show.
        int[][] table = {{-3, R.xml.eng_qwertyc}, {-4, R.xml.eng_qwerty_shift}, {-2, R.xml.eng_sym_qwerty},
                {-100, R.xml.eng_qwerty}, {-1000, R.xml.eng_qwerty}, {-7, R.xml.urdu_qwertyc},
                {-8, R.xml.urdu_qwerty}, {-9, R.xml.urdu_alp_qwertyc}, {-10, R.xml.urdu_alp_qwerty},
                {-800, R.xml.ur_sym_qwerty}, {-900, R.xml.ural_sym_qwerty}};
        // From the three layouts of the language popup, the files' own keys reach all ten.
        Map<Integer, List<Integer>> way = new HashMap<>();
        way.put(R.xml.eng_qwerty, asList(R.id.english_kb));
        way.put(R.xml.urdu_qwerty, asList(R.id.urPh_kb));
        way.put(R.xml.urdu_alp_qwerty, asList(R.id.urAlph_kb));
        ArrayDeque<Integer> todo = new ArrayDeque<>(way.keySet());
        while (!todo.isEmpty()) {
            int here = todo.pop();
            List<Integer> w = way.get(here);
            for (int[] row : table) {
                // Only rows whose key the current file contains are tried. For each one the layout
                // is rebuilt from scratch along its route, so earlier presses leave no state.
                if (!file(here).contains(row[0])) continue;
                choose(w.get(0));
                for (int code : w.subList(1, w.size())) key(code);
                shows(here);
                key(row[0]);
                shows(row[1]);
                // A target seen for the first time gets this route plus the key just pressed. For
                // example, from eng_qwerty, reached by english_kb alone, key -3 gives eng_qwertyc
                // the route english_kb, -3.
                if (!way.containsKey(row[1])) {
                    List<Integer> next = new ArrayList<>(w);
                    next.add(row[0]);
                    way.put(row[1], next);
                    todo.add(row[1]);
                }
            }
        }
        // The table's targets name ten distinct files, so every one of them must be reachable.
        assertEquals(10, way.size());
        for (int f : way.keySet()) {
            List<Integer> c = file(f);
            // Every layout has -1, -5, 32 and 10, and the != means each has exactly one of 46 and
            // 1748.
            assertTrue(c.containsAll(asList(-1, -5, 32, 10)) && c.contains(46) != c.contains(1748));
        }

        choose(R.id.english_kb);
        // After -3, typing A returns to eng_qwerty. After -3 then -4, the layout stays on
        // eng_qwerty_shift after B, and both letters arrive as capitals.
        key(-3);
        key(65);
        shows(R.xml.eng_qwerty);
        key(-3);
        key(-4);
        key(66);
        shows(R.xml.eng_qwerty_shift);
        assertEquals("AB", et.getText().toString());

        // Draws the view into a bitmap so the shadow canvas records which drawables were painted,
        // which shows that keys with images draw them.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        String drawn = shadowOf(canvas).getDescription();
        assertTrue(drawn.contains("drawable/key_b_btn"));
        assertTrue(drawn.contains("drawable/shift"));
    }

    @Test
    public void languagePopupSwitchesStoresRestoresAndBackClosesOnlyIt() {
        open();
        // The first Back only closes the popup, and the second finishes the keyboard.
        key(-1);
        assertEquals(view.getWindowToken(), token(kb.languagePopup));
        back();
        assertFalse(kb.languagePopup.isShowing());
        assertFalse(kb.isFinishing());
        back();
        assertTrue(kb.isFinishing());

        // Each row gives the popup entry, the number stored under kb, and the layout that must
        // show both at once and after reopening.
        int[][] choices = {{R.id.english_kb, 1, R.xml.eng_qwerty}, {R.id.urPh_kb, 2, R.xml.urdu_qwerty},
                {R.id.urAlph_kb, 3, R.xml.urdu_alp_qwerty}};
        for (int[] c : choices) {
            open();
            choose(c[0]);
            assertFalse(kb.languagePopup.isShowing());
            shows(c[2]);
            assertEquals(c[1], prefs().getInt("kb", 0));
            open();
            shows(c[2]);
            // englishMode is true only for the English choice, the one stored as 1.
            assertEquals(c[1] == 1, kb.englishMode);
        }
    }

    @Test
    public void defaultKeyboardDialogMovesTextAndItsButtonsWork() {
        open();
        et.setText("abc");
        // Choosing default_kb moves the text into the dialog's own field and empties the
        // keyboard's field.
        choose(R.id.default_kb);
        assertFalse(kb.languagePopup.isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        EditText de = d.findViewById(R.id.et_dialouge);
        assertEquals("abc", de.getText().toString());
        assertEquals("", et.getText().toString());
        // The hide keyboard button returns the text and closes the dialog, done only shows a
        // toast, and cancel finishes the keyboard.
        d.findViewById(R.id.btn_hidekeyboard).performClick();
        assertEquals("abc", et.getText().toString());
        assertFalse(d.isShowing());

        choose(R.id.default_kb);
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_done).performClick();
        assertEquals("Temprary Disable", ShadowToast.getTextOfLatestToast());
        assertFalse(kb.isFinishing());

        choose(R.id.default_kb);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialoge_cancel).performClick();
        assertTrue(kb.isFinishing());
    }

    @Test
    public void longPressOnFullStopOpensPunctuationThatInsertsAndClearsShift() {
        open();
        // Long press on 1748 returns true to report it as handled, and opens a static popup of 20
        // buttons in rows.
        assertTrue(view.onLongPress(find(1748)));
        assertTrue(CustomKeyboardView.popupWindow.isShowing());
        ViewGroup rows = (ViewGroup) CustomKeyboardView.popupView;
        int buttons = 0;
        for (int i = 0; i < rows.getChildCount(); i++) buttons += ((ViewGroup) rows.getChildAt(i)).getChildCount();
        assertEquals(20, buttons);
        et.setText("abc");
        et.setSelection(2);
        View bang = CustomKeyboardView.popupView.findViewById(R.id.punch3);
        // The mark goes in on touch-down, at cursor 2, giving ab!c with the cursor after it.
        // Touch-up closes the popup, and the Urdu layout stays.
        touch(bang, MotionEvent.ACTION_DOWN);
        assertEquals("ab!c", et.getText().toString());
        assertEquals(3, et.getSelectionStart());
        touch(bang, MotionEvent.ACTION_UP);
        assertFalse(CustomKeyboardView.popupWindow.isShowing());
        shows(R.xml.urdu_qwerty);

        choose(R.id.english_kb);
        key(-3);
        // After -3, -4 and -2, shiftOn is still true; inserting a mark from the popup clears it
        // and shows eng_qwerty.
        key(-4);
        assertTrue(view.onLongPress(find(46)));
        key(-2);
        assertTrue(kb.shiftOn);
        bang = CustomKeyboardView.popupView.findViewById(R.id.punch3);
        touch(bang, MotionEvent.ACTION_DOWN);
        touch(bang, MotionEvent.ACTION_UP);
        assertFalse(kb.shiftOn);
        shows(R.xml.eng_qwerty);
        assertFalse(CustomKeyboardView.popupWindow.isShowing());
        // The long press on 44 returns false, so it is left unhandled.
        assertFalse(view.onLongPress(find(44)));
    }

    @Test
    public void settingsShowStoreApplyAndReset() {
        open();
        kb.findViewById(R.id.setting).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner spinner = d.findViewById(R.id.spinner1);
        // Sound, vibration and preview start checked, and the spinner offers six entries.
        assertTrue(checked(d, R.id.sound_) && checked(d, R.id.vib_) && checked(d, R.id.preview_));
        assertEquals(6, spinner.getCount());
        d.findViewById(R.id.vib_).performClick();
        d.findViewById(R.id.preview_).performClick();
        spinner.setSelection(2);
        // The checkboxes write key1 and key2 at once, and the spinner writes spinnerSelection once
        // its posted callback runs. vibrationEnabled changes only on save.
        idle();
        assertFalse(prefs().getBoolean("key1", true));
        assertFalse(prefs().getBoolean("key2", true));
        assertEquals(2, prefs().getInt("spinnerSelection", 0));
        assertTrue(kb.vibrationEnabled);
        d.findViewById(R.id.save).performClick();
        assertFalse(d.isShowing());
        assertFalse(kb.vibrationEnabled || kb.previewEnabled);
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(kb, "soundPool"));
        // Marks sound002 as loaded so the pool can play it. With spinner choice 2, a key plays
        // that sound and makes no system click.
        pool.notifyResourceLoaded(R.raw.sound002, true);
        key(1575);
        assertTrue(pool.wasResourcePlayed(R.raw.sound002));
        assertEquals(0, ClickShadow.clicks);

        kb.findViewById(R.id.setting).performClick();
        d = ShadowDialog.getLatestDialog();
        spinner = d.findViewById(R.id.spinner1);
        idle();
        assertEquals(2, spinner.getSelectedItemPosition());
        assertFalse(checked(d, R.id.vib_));
        // default_button puts back spinner entry 0 with all three boxes checked, and writes the
        // preferences. After save, a key gives one system click.
        d.findViewById(R.id.default_button).performClick();
        idle();
        assertEquals(0, spinner.getSelectedItemPosition());
        assertTrue(checked(d, R.id.sound_) && checked(d, R.id.vib_) && checked(d, R.id.preview_));
        assertTrue(prefs().getBoolean("key1", false) && prefs().getBoolean("key2", false));
        d.findViewById(R.id.save).performClick();
        key(1575);
        assertEquals(1, ClickShadow.clicks);
    }

    @Test
    public void characterKeyClicksVibratesAndPreviews() {
        // With key, key1 and key2 all false there is no preview, no click and no vibration.
        // Clearing the preferences later brings back the defaults.
        prefs().edit().putBoolean("key", false).putBoolean("key1", false).putBoolean("key2", false).commit();
        open();
        listener().onPress(1575);
        assertFalse(view.isPreviewEnabled());
        listener().onKey(1575, null);
        assertEquals(0, ClickShadow.clicks);
        assertEquals(0, vibrated());

        prefs().edit().clear().commit();
        open();
        listener().onPress(1575);
        assertTrue(view.isPreviewEnabled());
        listener().onKey(1575, null);
        // Preview shows from press until release. One character key gives one click and 15 ms of
        // vibration, and -5 shows no preview.
        listener().onRelease(1575);
        assertFalse(view.isPreviewEnabled());
        assertEquals(1, ClickShadow.clicks);
        assertEquals(15, vibrated());
        listener().onPress(-5);
        assertFalse(view.isPreviewEnabled());
    }

    @Test
    public void doneReturnsTextToPhotoEmptyStaysCancelKeepsText() {
        open();
        // Done with empty text only shows a toast. With text it finishes with RESULT_OK, and
        // handing that result to MainActivity sets the sticker's text.
        kb.findViewById(R.id.btn_done).performClick();
        assertEquals("No Text entered", ShadowToast.getTextOfLatestToast());
        assertFalse(kb.isFinishing());
        key(1575);
        key(1576);
        kb.findViewById(R.id.btn_done).performClick();
        ShadowActivity result = shadowOf(kb);
        assertTrue(kb.isFinishing());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        shadowOf(main).receiveResult(started, result.getResultCode(), result.getResultIntent());
        assertEquals("اب", main.stickerView.strokeText.getText().toString());

        startKeyboard();
        key(1578);
        // Cancel finishes too, but its result leaves the sticker's text unchanged.
        kb.findViewById(R.id.btn_cancel).performClick();
        assertTrue(kb.isFinishing());
        result = shadowOf(kb);
        shadowOf(main).receiveResult(started, result.getResultCode(), result.getResultIntent());
        assertEquals("اب", main.stickerView.strokeText.getText().toString());
    }

    /**
     * Choosing a language ends symbol mode. The Urdu long press after -2 on English still shows
     * urdu_qwerty, and -3 then A after choosing English again returns to eng_qwerty.
     */
    @Test
    public void languageChoiceEndsSymbolShift() {
        open();
        choose(R.id.english_kb);
        key(-2);
        choose(R.id.urPh_kb);
        view.onLongPress(find(1748));
        shows(R.xml.urdu_qwerty);
        choose(R.id.english_kb);
        key(-2);
        choose(R.id.english_kb);
        key(-3);
        key(65);
        shows(R.xml.eng_qwerty);
    }
}
