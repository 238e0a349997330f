/*
 * Tests the main photo screen under Robolectric: the launcher entry, loading a picture through
 * Glide from an intent or from the gallery, the keyboard, verse and dialog results that fill the
 * text sticker, preset styles, dragging and resizing, saving, and recreation. Results are fed back
 * by catching the activity the screen started and handing a result to the screen as Android would.
 * Glide's static instance is cleared around every test, and picture checks poll the main looper
 * until Glide's drawable arrives.
 */
package com.meltaria.phototext.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.meltaria.phototext.on.photo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The photo's width on Robolectric's default screen: Glide's fitCenter keeps a picture this wide as it is. */
    private static final int W = 320;
    /**
     * Kept from start() so a test can recreate the same activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    @After
    public void resetGlide() throws Exception {
        // Clears Glide's private static instance before and after each test, so no test reuses one
        // built for an earlier application.
        field(Glide.class, "glide").set(null, null);
    }

    @Test
    public void launcherOpensMainScreenWithFiveButtons() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.meltaria.phototext.on.photo");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<ResolveInfo> found = pm.queryIntentActivities(launcher, 0);
        // The first launcher match must be MainActivity.
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.layBg));
        for (int id : new int[]{R.id.edit_text, R.id.add_frame, R.id.presets, R.id.gallery_btn, R.id.save}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertTrue(activity.findViewById(R.id.personimg) instanceof ImageView);

        // A 320 by 200 picture passed in the uri extra must become the photo at that size, once
        // with a path extra and once without.
        Uri uri = Uri.fromFile(picture(W, 200));
        assertPhoto(start(new Intent().putExtra("uri", uri).putExtra("path", uri.getPath())), W, 200);
        // A fresh Glide for the second start, so its load does not lean on the first one's state.
        resetGlide();
        assertPhoto(start(new Intent().putExtra("uri", uri)), W, 200);
    }

    @Test
    public void galleryPickLoadsPictureIntoPhoto() throws Exception {
        MainActivity a = start(new Intent());
        // A result without data comes first, and the photo stays empty after ten rounds of idling.
        Intent chooser = answer(a, R.id.gallery_btn, 100, Activity.RESULT_OK, new Intent());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        idle(10);
        assertNull(a.photoView.getDrawable());
        answer(a, R.id.gallery_btn, 100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(W, 100))));
        assertPhoto(a, W, 100);
    }

    @Test
    public void keyboardResultBecomesStickerText() throws Exception {
        MainActivity a = start(new Intent());
        // Request 23 starts KeyboardMain, and the result's "result" extra becomes the sticker's
        // text.
        assertEquals(KeyboardMain.class.getName(), keyboard(a, "first").getComponent().getClassName());
        keyboard(a, "second");
        StrokeTextView t = a.stickerView.strokeText;
        assertEquals("second", t.getText().toString());
        assertSame(a.backgroundLayout, a.stickerView.getParent());
        // The layout still holds two children after two results, so the second result does not add
        // the sticker again.
        assertEquals(2, a.backgroundLayout.getChildCount());
        // Keyboard text gets stroke width 8 and the jameelNaltaleq font.
        assertEquals(8f, field(StrokeTextView.class, "strokeWidth").getFloat(t), 0);
        assertEquals("fonts/jameelNaltaleq.ttf", shadowOf(t.getTypeface()).getFontDescription().getFamilyName());
        // A cancelled keyboard leaves the text as it was.
        answer(a, R.id.edit_text, 23, Activity.RESULT_CANCELED, null);
        assertEquals("second", t.getText().toString());
    }

    @Test
    public void verseShowsOnTwoLinesInMaroon() throws Exception {
        MainActivity a = start(new Intent());
        // Request 25 starts the verse list, and the dash in the returned verse becomes a line
        // break.
        Intent started = answer(a, R.id.add_frame, 25, Activity.RESULT_OK, new Intent().putExtra("result", "one-two"));
        assertEquals(ShairiTabs.class.getName(), started.getComponent().getClassName());
        StrokeTextView t = a.stickerView.strokeText;
        assertEquals("one\ntwo", t.getText().toString());
        assertEquals(20f, t.getTextSize(), 0);
        // Verse text is size 20 and maroon 0xff800000, with a white outline.
        assertEquals(0xff800000, t.getCurrentTextColor());
        assertEquals(Color.WHITE, field(StrokeTextView.class, "strokeColor").getInt(t));
        assertSame(a.backgroundLayout, a.stickerView.getParent());
    }

    @Test
    public void presetsStepThroughSixteenStylesThenWrap() throws Exception {
        MainActivity a = start(new Intent());
        View presets = a.findViewById(R.id.presets);
        StrokeTextView t = a.stickerView.strokeText;
        // A click before any text leaves the index at 0 and the colour white.
        presets.performClick();
        assertEquals(0, a.propertyChangeIndex);
        assertEquals(Color.WHITE, t.getCurrentTextColor());
        keyboard(a, "styled");
        // Expected text and outline colours after each of the 17 clicks. -1 is white and 0 is a
        // transparent outline; entry 16 repeats entry 0 because the index wraps after 16.
        int[] text = {0xff800000, -1, 0xff0000a0, -1, -1, 0xffffa500, -1, 0xff800000, -1, 0xff0000a0,
                -1, 0xff000000, 0xfff39c12, 0xfff4d03f, 0xffe74c3c, 0xff5dade2, 0xff800000};
        int[] stroke = {-1, 0xff800000, -1, 0xff000000, 0xff000000, 0xff000000, 0xff000000, -1, 0, -1,
                0, 0, 0xff000000, 0, 0, 0, -1};
        for (int i = 0; i < 17; i++) {
            presets.performClick();
            // The index after click i is (i + 1) % 16, so the 16th click brings it back to 0 and
            // the 17th to 1.
            assertEquals((i + 1) % 16, a.propertyChangeIndex);
            assertEquals(text[i], t.getCurrentTextColor());
            assertEquals(stroke[i], field(StrokeTextView.class, "strokeColor").getInt(t));
        }
    }

    @Test
    public void tapOnPhotoOpensTextDialog() {
        MainActivity a = start(new Intent());
        // A tap on the photo opens an input dialog. OK sets the text and places the sticker;
        // Cancel leaves it.
        typeInDialog(a, "typed", AlertDialog.BUTTON_POSITIVE);
        assertEquals("typed", a.stickerView.strokeText.getText().toString());
        assertSame(a.backgroundLayout, a.stickerView.getParent());
        typeInDialog(a, "other", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("typed", a.stickerView.strokeText.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveWritesPictureOfPhotoAreaOnYes() throws Exception {
        MainActivity a = start(new Intent());
        keyboard(a, "saved");
        // Selects the sticker first, so the test can see the save hide its size bar.
        touch(a, a.stickerView, MotionEvent.ACTION_DOWN, 0, 0);
        File dir = new File(Environment.getExternalStorageDirectory(), "ShairiPhotos");
        a.findViewById(R.id.save).performClick();
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        // Answering No saves nothing and creates no folder.
        assertFalse(dir.exists());
        // A plain file in the folder's place makes the folder impossible to create, so Yes then
        // shows no toast and inserts nothing.
        assertTrue(dir.createNewFile());
        a.findViewById(R.id.save).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(a.getContentResolver()).getInsertStatements().isEmpty());
        assertTrue(dir.delete());

        a.findViewById(R.id.save).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // The sticker was deselected before the picture was taken.
        assertEquals(View.GONE, a.stickerView.sizeSeekBar.getVisibility());
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // One file, named Shairi_ plus digits plus .jpg.
        assertTrue(files[0].getName().matches("Shairi_\\d+\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        int w = a.backgroundLayout.getWidth(), h = a.backgroundLayout.getHeight();
        Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        a.backgroundLayout.draw(new Canvas(shown));
        assertEquals(w, saved.getWidth());
        assertEquals(h, saved.getHeight());
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                for (int shift = 0; shift < 24; shift += 8) {
                    // Each colour channel of each pixel must be within 8 of the on-screen drawing,
                    // which leaves room for JPEG loss. Shifts 0, 8 and 16 cover blue, green and
                    // red.
                    assertEquals(shown.getPixel(x, y) >> shift & 255, saved.getPixel(x, y) >> shift & 255, 8);
                }
            }
        }
        assertEquals("Post save into Gallery", ShadowToast.getTextOfLatestToast());
        // Saving also shows a toast, disables add_frame and records the file's path in a
        // MediaStore insert.
        assertFalse(a.findViewById(R.id.add_frame).isEnabled());
        ContentValues row = shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(files[0].getAbsolutePath(), row.getAsString(MediaStore.Images.ImageColumns.DATA));
    }

    @Test
    public void stickerSelectsMovesResizesAndDeselects() {
        MainActivity a = start(new Intent());
        keyboard(a, "drag");
        TextStickerView s = a.stickerView;
        float x = s.getX(), y = s.getY();
        touch(a, s, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(View.VISIBLE, s.sizeSeekBar.getVisibility());
        assertEquals(View.VISIBLE, s.sizeLabel.getVisibility());
        // A move 30 right and 15 down shifts the sticker by the same amounts.
        touch(a, s, MotionEvent.ACTION_MOVE, 30, 15);
        assertEquals(x + 30, s.getX(), 0);
        assertEquals(y + 15, s.getY(), 0);
        // Progress 35 sets the text size, the label and textSize; a click on clickLayer then hides
        // the controls.
        s.sizeSeekBar.setProgress(35);
        assertEquals(35f, s.strokeText.getTextSize(), 0);
        assertEquals("35", s.sizeLabel.getText().toString());
        assertEquals(35, s.textSize);
        a.clickLayer.performClick();
        assertEquals(View.GONE, s.sizeSeekBar.getVisibility());
        assertEquals(View.GONE, s.sizeLabel.getVisibility());
    }

    @Test
    public void recreationBringsBackTextSizeStyleAndPicture() throws Exception {
        MainActivity a = start(new Intent());
        keyboard(a, "kept");
        // Size 30, three preset clicks and a gallery picture must survive recreate. On the new
        // instance that gives index 3 and colour 0xff0000a0.
        a.stickerView.sizeSeekBar.setProgress(30);
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.presets).performClick();
        }
        answer(a, R.id.gallery_btn, 100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(W, 160))));
        controller.recreate();
        MainActivity b = controller.get();
        assertNotSame(a, b);
        StrokeTextView t = b.stickerView.strokeText;
        assertEquals("kept", t.getText().toString());
        assertSame(b.backgroundLayout, b.stickerView.getParent());
        assertEquals(30f, t.getTextSize(), 0);
        assertEquals(30, b.stickerView.textSize);
        assertEquals(3, b.propertyChangeIndex);
        assertEquals(0xff0000a0, t.getCurrentTextColor());
        assertPhoto(b, W, 160);
    }

    /** Each row of the verse screen that add_frame starts, then Back; each result goes back to the main screen. */
    @Test
    public void verseListReturnsTappedVerseOrCancelled() {
        MainActivity a = start(new Intent());
        String[] titles = a.getResources().getStringArray(R.array.title);
        String[] verses = a.getResources().getStringArray(R.array.description);
        // One pass per row, then one extra pass that presses Back instead.
        for (int i = 0; i <= titles.length; i++) {
            a.findViewById(R.id.add_frame).performClick();
            Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
            ShairiTabs tabs = Robolectric.buildActivity(ShairiTabs.class, started).setup().get();
            ListView list = tabs.getListView();
            assertEquals(titles.length, list.getCount());
            if (i < titles.length) {
                assertEquals(titles[i], list.getItemAtPosition(i));
                list.performItemClick(list.getChildAt(i), i, i);
            } else {
                tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            assertTrue(tabs.isFinishing());
            int code = shadowOf(tabs).getResultCode();
            Intent result = shadowOf(tabs).getResultIntent();
            assertEquals(i < titles.length ? Activity.RESULT_OK : Activity.RESULT_CANCELED, code);
            // On the Back pass the sticker keeps the verse from the last row, verses[titles.length
            // - 1].
            String verse = verses[Math.min(i, titles.length - 1)];
            if (i < titles.length) {
                assertEquals(verse, result.getStringExtra("result"));
            }
            shadowOf(a).receiveResult(started, code, result);
            // Each "-" in a verse shows as a line break.
            assertEquals(verse.replace("-", "\n"), a.stickerView.strokeText.getText().toString());
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private MainActivity start(Intent extras) {
        // Adds MAIN and LAUNCHER to the given intent, so the activity sees a launcher start with
        // the test's extras included.
        Intent launcher = extras.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        return controller.get();
    }

    /** Clicks the button, checks the request code and hands back the result as Android would. */
    private static Intent answer(MainActivity a, int button, int request, int code, Intent data) {
        a.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Fails unless the click started an activity with the expected request code.
        assertEquals(request, started.requestCode);
        shadowOf(a).receiveResult(started.intent, code, data);
        return started.intent;
    }

    private static Intent keyboard(MainActivity a, String text) {
        return answer(a, R.id.edit_text, 23, Activity.RESULT_OK, new Intent().putExtra("result", text));
    }

    private static File picture(int w, int h) throws Exception {
        File f = File.createTempFile("pic", ".png");
        f.deleteOnExit();
        // A black RGB PNG of the given size, deleted when the JVM exits.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets Glide's background threads finish decoding before the next round of
            // the main queue.
            Thread.sleep(20);
        }
    }

    /** Waits for Glide to put the picture (or its cross-fade) into the photo and checks its size. */
    private static void assertPhoto(MainActivity a, int w, int h) throws InterruptedException {
        Drawable d = null;
        // Up to 200 rounds of about 20 ms each. A cross-fade shows as a TransitionDrawable whose
        // layer 1 is the new picture.
        for (int i = 0; i < 200 && !(d instanceof GlideDrawable); i++) {
            idle(1);
            d = a.photoView.getDrawable();
            if (d instanceof TransitionDrawable) {
                d = ((TransitionDrawable) d).getDrawable(1);
            }
        }
        assertEquals(w, d.getIntrinsicWidth());
        assertEquals(h, d.getIntrinsicHeight());
    }

    private static void clickDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idles so the click's posted work runs before the dialog is checked as closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static void typeInDialog(MainActivity a, String text, int button) {
        a.photoView.performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input)).setText(text);
        clickDialog(button);
    }

    /** Touches the screen 5 px inside the view's top left corner, moved by dx, dy. */
    private static void touch(MainActivity a, View v, int action, int dx, int dy) {
        // Idles first so layout is done and the view's position is current. The event goes through
        // the decor view at window coordinates 5 px inside the view, so normal hit testing
        // delivers it.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        a.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, at[0] + 5 + dx, at[1] + 5 + dy, 0));
    }
}
