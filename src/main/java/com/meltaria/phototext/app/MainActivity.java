/*
 * Builds a photo-with-text editor screen: it shows an image from the launch intent or the gallery
 * picker, overlays a TextStickerView whose outlined text comes from a dialog or two child screens,
 * cycles text styles with a presets button, and saves the composed layout as a JPEG. onCreate
 * wires the buttons and views, then calls readIntent before loadImage, because loadImage reads the
 * uri and path that readIntent sets. Text flows from onActivityResult into stickerView.strokeText,
 * and the sticker is then placed in backgroundLayout, which is the view confirmSave snapshots.
 * propertyChangeIndex is the shared style counter: onClick advances it, onSaveInstanceState stores
 * it and onRestoreInstanceState reapplies the matching style.
 */
package com.meltaria.phototext.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.meltaria.phototext.on.photo.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Replaced by a new instance on every loadInterstitialAd call; onCreate makes the first call,
     * so the isLoaded checks elsewhere run on a non-null object once onCreate has finished.
     */
    private InterstitialAd interstitialAd;

    /**
     * Holds the last "result" extra returned by the keyboard or frame screen.
     */
    public String recognizedText;
    private b.c.a_2 listPanel;
    /**
     * Set in onCreate and used to open the font asset, so every font-loading path depends on
     * onCreate having run first.
     */
    Context appContext;
    RelativeLayout backgroundLayout;
    // textsticker
    TextStickerView stickerView;
    /**
     * Tapping this layer deselects every sticker through refreshDrawings.
     */
    FrameLayout clickLayer;
    /**
     * bitmap holder
     */
    ImageView photoView;
    /**
     * All five buttons use this activity as their listener and are told apart by view id in
     * onClick.
     */
    private FloatingActionButton saveButton, galleryButton, editTextButton, addFrameButton, presetsButton;
    Intent launchIntent;
    Matrix matrix = new Matrix(), savedMatrix = new Matrix();
    PointF x = new PointF(), y = new PointF();
    Boolean emailPass = false;
    Uri selectedUri;
    /**
     * Zero means no preset yet; each presets tap raises it, and values 1 to 15 select a named
     * style while any higher value selects the blue style and resets the counter to 0.
     */
    int propertyChangeIndex = 0;
    /**
     * Gates loadImage, which loads only when this is non-empty, even though only launchUri is
     * passed to Glide.
     */
    String path = "";
    Uri launchUri = null;
    /**
     * Request codes tell the results apart in onActivityResult; the gallery uses the literal 100,
     * so these two must stay distinct from 100 and from each other.
     */
    int keyboardActRequestCode = 23;
    int frameActRequestCode = 25;


    /**
     * Loads the banner ad declared in the layout; called once from onCreate.
     */
    private void loadAd() {
        AdView mAdView = (AdView) findViewById(R.id.adviewad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Accepts two intent forms: with both "uri" and "path" extras, both are taken as given; with
     * only "uri", path is derived from the Uri's path part. With neither, launchUri stays null and
     * path stays empty, which makes loadImage do nothing.
     */
    private void readIntent() {
        launchIntent = getIntent();
        if (launchIntent != null && launchIntent.hasExtra("uri") && launchIntent.hasExtra("path")) {
            // The extra comes back as Object and is cast to Uri, so an extra of another type would
            // throw ClassCastException here.
            launchUri = (Uri) launchIntent.getExtras().get("uri");
            path = launchIntent.getStringExtra("path");
        } else if (launchIntent != null) {
            if (launchIntent.hasExtra("uri")) {
                launchUri = (Uri) launchIntent.getExtras().get("uri");
                if (launchUri != null) {
                    path = launchUri.getPath();
                }
            }
        }
    }


    /*
    --------------------------------------------------
     ---load the image passed in the launch intent
     --------------------------------------------------
     */
    private void loadImage() {
        if (launchUri != null && path != null && !path.isEmpty()) {
            // The placeholder, cross-fade and cache settings are applied to the same builder
            // before into() starts the load into photoView.
            DrawableRequestBuilder<Uri> request = Glide.with(MainActivity.this)
                    .load(launchUri);
            request.placeholder(R.drawable.ic_launcher);
            request.crossFade();
            request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            request.into(photoView);
        }
    }

    /**
     * Shows a dialog with an EditText; OK applies the typed text with the custom font and stroke
     * width 8 and puts the sticker into backgroundLayout, while Cancel only closes the dialog.
     */
    public void CustomEditTxtDialog(View v) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Photex");

        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated against the content root with attachToRoot false, so layout parameters resolve
        // against that parent while the dialog, not the root, becomes the view's parent.
        final View dialogView = inflater.inflate(R.layout.edit_text_layout, (ViewGroup) MainActivity.this.findViewById(android.R.id.content), false);

        // Set up the input
        final EditText input = (EditText) dialogView.findViewById(R.id.input);

        alert.setView(dialogView);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // The font is read from assets on every confirmation, which needs appContext from
                // onCreate.
                Typeface tf = Typeface.createFromAsset(appContext.getAssets(), "fonts/jameelNaltaleq.ttf");
                stickerView.strokeText.setStrokeWidth(8f);
                stickerView.strokeText.setText(input.getText().toString());
                stickerView.strokeText.setTypeface(tf);
                // Removes the sticker's stickerFrame from backgroundLayout and then adds the
                // sticker view itself, so the text sits inside the layout that confirmSave
                // captures.
                backgroundLayout.removeView(stickerView.stickerFrame);
                backgroundLayout.addView(stickerView);
            }
        });
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }


    // Maroon text, white outline, no shadow
    public void applyMaroonShadowStyle() {
        // Styles set only some properties and leave the rest as the previous style set them; this
        // one also zeroes the shadow layer with a transparent colour, clearing a shadow left by an
        // earlier style.
        stickerView.strokeText.setTextColor(Color.parseColor("#800000"));
        stickerView.strokeText.setStrokeColor(Color.parseColor("#ffffff"));
        stickerView.strokeText.setStrokeWidth(8f);
        stickerView.strokeText.setBackgroundColor(Color.TRANSPARENT);
        // Apply shadow to the text
        float shadowRadius = 0f;
        float shadowDx = 0f;
        float shadowDy = 0f;
        int shadowColor = Color.TRANSPARENT; // Transparent for no shadow
        stickerView.strokeText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    /**
     * Same colours and stroke width as applyNavyOutlineStyle; it is reached at presets step 10
     * instead of step 3.
     */
    public void applyNavyStyle() {
        stickerView.strokeText.setTextColor(Color.parseColor("#0000A0")); // Navy color
        stickerView.strokeText.setStrokeColor(Color.parseColor("#ffffff")); // white Color
        stickerView.strokeText.setStrokeWidth(8f);
    }


    /**
     * Leaves stroke width and shadow untouched, so only the transparent stroke colour hides the
     * outline.
     */
    public void applyWhitePlainStyle() {
        stickerView.strokeText.setTextColor(Color.parseColor("#ffffff")); // Set text color to white
        stickerView.strokeText.setStrokeColor(Color.TRANSPARENT); // Transparent stroke color
        stickerView.strokeText.setBackgroundColor(Color.TRANSPARENT); // Transparent background
    }

    public void applyBlackPlainStyle() {
        stickerView.strokeText.setTextColor(Color.parseColor("#000000")); // Set text color to black
        stickerView.strokeText.setStrokeColor(Color.TRANSPARENT); // Transparent stroke color
        stickerView.strokeText.setBackgroundColor(Color.TRANSPARENT); // Transparent background
    }

    /**
     * Reached at presets step 13 and sets a black outline again after the transparent strokes of
     * steps 11 and 12.
     */
    public void applyOrangeStyle() {
        // Orange style
        stickerView.strokeText.setTextColor(Color.parseColor("#F39C12")); // Orange color
        stickerView.strokeText.setStrokeColor(Color.parseColor("#000000")); // Black color
        stickerView.strokeText.setStrokeWidth(8f);
    }

    /**
     * Leaves stroke width unchanged; the transparent stroke colour is what hides the outline.
     */
    public void applyYellowStyle() {
        // Yellow style
        stickerView.strokeText.setTextColor(Color.parseColor("#F4D03F")); // Yellow color
        stickerView.strokeText.setStrokeColor(Color.TRANSPARENT); // No stroke
    }

    /**
     * Changes only the text colour; in the preset cycle it follows applyYellowStyle, so the stroke
     * stays transparent. Reached directly through a restore, it keeps whatever stroke the sticker
     * already had.
     */
    public void applyRedStyle() {
        // Red style
        stickerView.strokeText.setTextColor(Color.parseColor("#E74C3C")); // Red color
    }

    /**
     * Also the fallback style: onClick uses it for any count above 15 and onRestoreInstanceState
     * for any saved value outside 1 to 15, including 0.
     */
    public void applyBlueStyle() {
        // Blue style
        stickerView.strokeText.setTextColor(Color.parseColor("#5DADE2")); // Blue color
    }


    public void applyWhiteMaroonOutlineStyle() {
        stickerView.strokeText.setTextColor(Color.parseColor("#ffffff")); // White
        stickerView.strokeText.setStrokeColor(Color.parseColor("#800000")); // Maroon
        stickerView.strokeText.setStrokeWidth(8f);
    }

    public void applyNavyOutlineStyle() {
        stickerView.strokeText.setTextColor(Color.parseColor("#0000A0")); // Navy
        stickerView.strokeText.setStrokeColor(Color.parseColor("#ffffff")); // white
        stickerView.strokeText.setStrokeWidth(8f);
    }

    public void applyWhiteBlackOutlineStyle() {
        stickerView.strokeText.setTextColor(Color.parseColor("#ffffff")); // White
        stickerView.strokeText.setStrokeColor(Color.parseColor("#000000")); // Black
        stickerView.strokeText.setStrokeWidth(8f);
    }

    /**
     * Sets the same values as applyWhiteBlackOutlineStyle, so presets steps 4 and 5 look
     * identical.
     */
    public void applyBlackOutlineWhiteTextStyle() {
        stickerView.strokeText.setTextColor(Color.parseColor("#ffffff")); // White
        stickerView.strokeText.setStrokeColor(Color.parseColor("#000000")); // Black
        stickerView.strokeText.setStrokeWidth(8f);
    }

    /**
     * Presets step 6; the shadow it sets stays until a later style clears it, as
     * applyWhiteShadowlessStyle does at step 7.
     */
    public void applyOrangeShadowStyle() {
        stickerView.strokeText.setTextColor(Color.parseColor("#FFA500")); // Orange
        stickerView.strokeText.setStrokeColor(Color.parseColor("#000000")); // Black
        stickerView.strokeText.setStrokeWidth(8f);

        // Apply shadow to the text
        float shadowRadius = 0f;
        float shadowDx = 2f;
        float shadowDy = 4f;
        int shadowColor = Color.parseColor("#808080"); // Grey shadow color
        stickerView.strokeText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    public void applyWhiteShadowlessStyle() {
        stickerView.strokeText.setTextColor(Color.parseColor("#ffffff")); // White
        stickerView.strokeText.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT); // No shadow
        stickerView.strokeText.setStrokeColor(Color.parseColor("#000000")); // Black stroke
        stickerView.strokeText.setStrokeWidth(8f);
    }

    /*
    --------------------------------------------------
     ---results from the gallery picker, keyboard and frame screens
     --------------------------------------------------
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored; every branch reads data, which the code
        // assumes is present for RESULT_OK.
        if (resultCode == RESULT_OK) {
            // Gallery pick: the chosen Uri is shown in photoView and kept in selectedUri, which
            // onSaveInstanceState stores under "uri".
            if(requestCode==100) {
                selectedUri = data.getData();
                if (selectedUri != null) {
                    String filePath = getPathFromUri(selectedUri);
                    DrawableRequestBuilder<Uri> request = Glide.with(MainActivity.this)
                            .load(selectedUri);
                    request.placeholder(R.drawable.ic_launcher);
                    request.crossFade();
                    request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                    request.into(photoView);
                    // The ad is shown only if loaded, and loadInterstitialAd then starts a fresh
                    // request whether or not it was shown.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                    loadInterstitialAd();
                }
            }
            else if (requestCode == keyboardActRequestCode) {
                // Keyboard result: same handling as the text dialog, with stroke width 8 and the
                // custom font.
                recognizedText = data.getStringExtra("result");
                if (!recognizedText.equals(null)) {
                    Typeface tf = Typeface.createFromAsset(appContext.getAssets(), "fonts/jameelNaltaleq.ttf");
                    stickerView.strokeText.setStrokeWidth(8f);
                    stickerView.strokeText.setText(recognizedText);
                    stickerView.strokeText.setTypeface(tf);
                    backgroundLayout.removeView(stickerView.stickerFrame);
                    backgroundLayout.addView(stickerView);
                }
            } else if (requestCode == frameActRequestCode) {
                recognizedText = data.getStringExtra("result");
                // Hyphens mark line breaks, so a result of "first-second" is shown as "first" and
                // "second" on two lines.
                recognizedText = recognizedText.replace("-", "\n");
                if (!recognizedText.equals(null)) {
                    Typeface tf = Typeface.createFromAsset(appContext.getAssets(), "fonts/jameelNaltaleq.ttf");
                    // Frame text uses a thinner stroke of 4 and a fixed text size of 20, unlike
                    // the keyboard path.
                    stickerView.strokeText.setStrokeWidth(4f);
                    stickerView.strokeText.setText(recognizedText);
                    stickerView.strokeText.setTextSize(20);
                    stickerView.strokeText.setTypeface(tf);
                    backgroundLayout.removeView(stickerView.stickerFrame);
                    backgroundLayout.addView(stickerView);
                    // The maroon style is applied directly and propertyChangeIndex is left as it
                    // was, so the next presets tap continues from the previous count.
                    applyMaroonShadowStyle();
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                    loadInterstitialAd();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
     ---------------------------------------------------------
      ---button handling / sticker style switcher
      --------------------------------------------------------
      */

    @Override
    public void onClick(View view) {

        // Routes every button through one switch on the clicked view's id.
        switch (view.getId()) {
            case R.id.gallery_btn:
                openGallery();
                break;
            case R.id.save:
                confirmSave();
                break;
            case R.id.add_frame:
                // Opens ShairiTabs, whose "result" extra arrives in the frameActRequestCode branch
                // of onActivityResult.
                Intent tabs = new Intent(this, ShairiTabs.class);
                startActivityForResult(tabs, frameActRequestCode);
                break;
            case R.id.edit_text:
                // Opens KeyboardMain, whose "result" extra arrives in the keyboardActRequestCode
                // branch.
                Intent keybrd = new Intent(this, KeyboardMain.class);
                startActivityForResult(keybrd, keyboardActRequestCode);
                break;
            case R.id.presets:
                // The presets button does nothing until the sticker holds non-empty text, so the
                // counter only moves when there is text to restyle.
                if (stickerView.strokeText.getText().toString() != null && !stickerView.strokeText.getText().toString().equals("")) {
                    propertyChangeIndex = propertyChangeIndex + 1;
                    if (propertyChangeIndex == 1) {
                        applyMaroonShadowStyle();
                    } else if (propertyChangeIndex == 2) {
                        applyWhiteMaroonOutlineStyle();
                    } else if (propertyChangeIndex == 3) {
                        applyNavyOutlineStyle();
                    } else if (propertyChangeIndex == 4) {
                        applyWhiteBlackOutlineStyle();
                    } else if (propertyChangeIndex == 5) {
                        applyBlackOutlineWhiteTextStyle();
                        // Ads are offered at steps 5 and 10 and at the wrap step, so one full
                        // cycle of 16 taps reaches three ad checks.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                        loadInterstitialAd();
                    } else if (propertyChangeIndex == 6) {
                        applyOrangeShadowStyle();
                    } else if (propertyChangeIndex == 7) {
                        applyWhiteShadowlessStyle();
                    } else if (propertyChangeIndex == 8) {
                        applyMaroonOutlineStyle();
                    } else if (propertyChangeIndex == 9) {
                        applyWhiteNoStrokeStyle();
                    } else if (propertyChangeIndex == 10) {
                        applyNavyStyle();
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                        loadInterstitialAd();
                    } else if (propertyChangeIndex == 11) {
                        applyWhitePlainStyle();
                    } else if (propertyChangeIndex == 12) {
                        applyBlackPlainStyle();
                    } else if (propertyChangeIndex == 13) {
                        applyOrangeStyle();
                    } else if (propertyChangeIndex == 14) {
                        applyYellowStyle();
                    } else if (propertyChangeIndex == 15) {
                        applyRedStyle();
                    } else {
                        applyBlueStyle();
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                        loadInterstitialAd();
                        // Resetting to 0 means the next tap gives 1, so the cycle runs 1 to 15,
                        // then blue, then starts over.
                        propertyChangeIndex = 0;
                    }

                }
            default:
                break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_act);
        loadAd();
        editTextButton = (FloatingActionButton) findViewById(R.id.edit_text);
        addFrameButton = (FloatingActionButton) findViewById(R.id.add_frame);
        presetsButton = (FloatingActionButton) findViewById(R.id.presets);
        galleryButton = (FloatingActionButton) findViewById(R.id.gallery_btn);
        saveButton = (FloatingActionButton) findViewById(R.id.save);

        Animation fabOpen = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        Animation fabClose = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        Animation rotateForward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        Animation rotateBackward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);


        editTextButton.setOnClickListener(this);
        addFrameButton.setOnClickListener(this);
        presetsButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Requests the first interstitial before any click or result handler can call isLoaded on
        // it.
        loadInterstitialAd();
        // Must run before any font loading, which reads assets through this context.
        appContext = getBaseContext();
        backgroundLayout = (RelativeLayout) findViewById(R.id.layBg);
        // The sticker is created here but joins backgroundLayout only once text arrives from the
        // dialog or a child screen.
        stickerView = new TextStickerView(this);
        clickLayer = (FrameLayout) findViewById(R.id.framClick);
        photoView = (ImageView) findViewById(R.id.personimg);
        listPanel = new b.c.a_2(this);
        listPanel.a(R.layout.list);
        Resources res = getResources();
        String[] theTitles = res.getStringArray(R.array.title);
        String[] theDescriptions = res.getStringArray(R.array.description);

        // Order matters: readIntent fills launchUri and path, which loadImage then checks.
        readIntent();
        loadImage();
        clickLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDrawings();
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the keys written by onSaveInstanceState: "textval", "txtsize", "property" and
        // "uri".
        if (savedInstanceState != null) {
            String textValue = savedInstanceState.getString("textval");
            int savedTextSize = savedInstanceState.getInt("txtsize");
            if (!textValue.equals(null) && !textValue.equals("")) {
                Typeface tf = Typeface.createFromAsset(appContext.getAssets(), "fonts/jameelNaltaleq.ttf");
                stickerView.strokeText.setStrokeWidth(8f);
                // Sizes of 20 or less are not reapplied; a saved 24 sets text size 24, the label
                // "24" and the seek bar to 24, while a saved 18 leaves all three as they are.
                if (savedTextSize > 20) {
                    stickerView.strokeText.setTextSize(savedTextSize);
                    stickerView.sizeLabel.setText(String.valueOf(savedTextSize));
                    stickerView.sizeSeekBar.setProgress(savedTextSize);
                }
                stickerView.strokeText.setText(textValue);
                stickerView.strokeText.setTypeface(tf);
                backgroundLayout.removeView(stickerView.stickerFrame);
                backgroundLayout.addView(stickerView);
            }
            // Only the single saved style method runs, so properties that style does not set keep
            // their current values rather than what the cycle had built up before that step.
            int prop = savedInstanceState.getInt("property");
            if (prop == 1) {
                applyMaroonShadowStyle();
            } else if (prop == 2) {
                applyWhiteMaroonOutlineStyle();
            } else if (prop == 3) {
                applyNavyOutlineStyle();
            } else if (prop == 4) {
                applyWhiteBlackOutlineStyle();
            } else if (prop == 5) {
                applyBlackOutlineWhiteTextStyle();
            } else if (prop == 6) {
                applyOrangeShadowStyle();
            } else if (prop == 7) {
                applyWhiteShadowlessStyle();
            } else if (prop == 8) {
                applyMaroonOutlineStyle();
            } else if (prop == 9) {
                applyWhiteNoStrokeStyle();
            } else if (prop == 10) {
                applyNavyStyle();
            } else if (prop == 11) {
                applyWhitePlainStyle();
            } else if (prop == 12) {
                applyBlackPlainStyle();
            } else if (prop == 13) {
                applyOrangeStyle();
            } else if (prop == 14) {
                applyYellowStyle();
            } else if (prop == 15) {
                applyRedStyle();
            } else {
                applyBlueStyle();
            }
            // Only a gallery-picked image is saved under "uri"; a launch-intent image is reloaded
            // by onCreate, which reads the launch intent again.
            Uri restoredUri = (Uri) savedInstanceState.getParcelable("uri");
            if (restoredUri != null) {
                DrawableRequestBuilder<Uri> request = Glide.with(MainActivity.this)
                        .load(restoredUri);
                request.placeholder(R.drawable.ic_launcher);
                request.crossFade();
                request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                request.into(photoView);
                // Kept in selectedUri so a later save of state stores it again.
                selectedUri = restoredUri;
            }
            // Resyncing the counter makes the next presets tap continue from the restored style.
            propertyChangeIndex = prop;
            stickerView.textSize = savedTextSize;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The text is always stored, even when empty; the restore path skips empty text.
        String textValue = stickerView.strokeText.getText().toString();
        outState.putString("textval", textValue);
        // text font size
        outState.putInt("txtsize", stickerView.textSize);
        // style
        outState.putInt("property", propertyChangeIndex);
        // image
        if (selectedUri != null) {
            // selectedUri is set only by a gallery pick or a restore, so this key is absent
            // otherwise.
            outState.putParcelable("uri", selectedUri);
        }
    }

    /**
     * Presets step 8; same colours and width as applyMaroonShadowStyle but without touching the
     * shadow.
     */
    public void applyMaroonOutlineStyle() {
        stickerView.strokeText.setTextColor(Color.parseColor("#800000")); // Maroon
        stickerView.strokeText.setStrokeColor(Color.parseColor("#ffffff")); // White
        stickerView.strokeText.setStrokeWidth(8f);
    }

    /**
     * Presets step 9; leaves stroke width unchanged and hides the outline by colour alone.
     */
    public void applyWhiteNoStrokeStyle() {
        stickerView.strokeText.setTextColor(Color.parseColor("#ffffff")); // White
        stickerView.strokeText.setStrokeColor(Color.TRANSPARENT); // No stroke
    }

    /**
     * reset all text sticker
     */
    public void refreshDrawings() {
        // ** Applying to all existing layouts
        for (int i = 0; i < backgroundLayout.getChildCount(); i++) {
            // Only direct children are checked, so a TextStickerView nested deeper is not
            // deselected.
            if (backgroundLayout.getChildAt(i) instanceof TextStickerView) {
                ((TextStickerView) backgroundLayout.getChildAt(i)).deselect();
            }
        }
    }

    /*
      ****
      Gallery btn
     ****
     */
    void openGallery() {
        // Asks any app that handles ACTION_GET_CONTENT for an image, through a chooser; the result
        // returns with request code 100.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 100);
    }

    /*
     ***
     Confirm initial saving
     ***
     */
    public void confirmSave() {
        // Deselects every sticker before the dialog, so the snapshot taken on Yes shows stickers
        // in their deselected state.
        refreshDrawings();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Save drawing");
        alertDialogBuilder.setMessage("Save drawing to device Gallery?");
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                backgroundLayout.setDrawingCacheEnabled(true);
                backgroundLayout.buildDrawingCache(true);
                // The cache bitmap is copied before the cache is disabled, because disabling the
                // drawing cache destroys the cached bitmap.
                Bitmap bitmap = Bitmap.createBitmap(backgroundLayout.getDrawingCache());
                backgroundLayout.setDrawingCacheEnabled(false);
                saveBitmap(bitmap);
                // After a save the add-frame button stays disabled for the rest of this activity's
                // life.
                addFrameButton.setEnabled(false);

            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Each call builds a new InterstitialAd with the unit id from resources and drops the previous
     * instance, so only the newest request can be shown.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * get file path from uri
     */
    public String getPathFromUri(Uri contentUri) {
        // Returns null when the provider gives no cursor, an empty cursor, or no DATA column;
        // otherwise it returns the stored file path.
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            // providers without a file path have no data column
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0) {
                res = cursor.getString(column_index);
            }
        }
        // The cursor is closed on both remaining paths; only the null-cursor case returns before
        // this.
        cursor.close();
        return res;
    }

    public void saveBitmap(Bitmap b) {
        // Files go into a ShairiPhotos folder under the external storage root, created on first
        // save.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/ShairiPhotos/");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        // The millisecond clock gives each file a distinct name of the form Shairi_ followed by
        // the current time in milliseconds, then .jpg.
        String fname = "Shairi_" + System.currentTimeMillis() + ".jpg";
        File file = new File(myDir, fname);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as JPEG at quality 100, the highest setting.
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            // The MediaStore row and the toast follow only a written file; it is closed either way.
            addToMediaStore(file);
            Toast.makeText(getApplicationContext(), "Post save into Gallery", Toast.LENGTH_SHORT).show();

        } catch (FileNotFoundException e) {
            // A failed write is only logged under the tag "GREC"; the user sees no toast in that
            // case.
            Log.e("GREC", e.getMessage(), e);

        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }
        // The ad check and reload run whether or not the file was written.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        loadInterstitialAd();

    }

    /**
     * Inserts a MediaStore row with the file's absolute path and JPEG type, so gallery apps can
     * list the saved image.
     */
    private void addToMediaStore(File imageFile) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, imageFile.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
    }


}
