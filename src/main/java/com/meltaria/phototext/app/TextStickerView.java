/*
 * Builds a vertical stack of an outlined text, a size bar and a size label. The bar's listener
 * keeps textSize, the text size and the label in step. Touch handling shows the two controls on a
 * press and moves the whole view by the distance the finger travels.
 */
package com.meltaria.phototext.app;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A text sticker over the photo: a touch selects it and shows its size bar and size label, a drag
 * moves it, and deselect hides the two again.
 */
public class TextStickerView extends LinearLayout {

    StrokeTextView strokeText;
    SeekBar sizeSeekBar;
    TextView sizeLabel;
    /**
     * Starts at 20 and is copied into the bar's progress and the label, so all three begin equal;
     * after that only the bar's listener changes it.
     */
    int textSize = 20;
    /**
     * The view that MainActivity puts into its background layout: the sticker itself.
     */
    View stickerFrame = this;

    private float lastX, lastY;

    public TextStickerView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        strokeText = new StrokeTextView(context);
        strokeText.setTextColor(Color.WHITE);
        strokeText.setTextSize(textSize);
        addView(strokeText);

        sizeSeekBar = new SeekBar(context);
        sizeSeekBar.setMax(100);
        sizeSeekBar.setProgress(textSize);
        addView(sizeSeekBar, new LayoutParams(400, LayoutParams.WRAP_CONTENT));

        sizeLabel = new TextView(context);
        sizeLabel.setText(String.valueOf(textSize));
        addView(sizeLabel);

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSize = progress;
                strokeText.setTextSize(progress);
                sizeLabel.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Hides the controls from the start, so they show only after the first touch.
        deselect();
    }

    public void deselect() {
        sizeSeekBar.setVisibility(GONE);
        sizeLabel.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                sizeSeekBar.setVisibility(VISIBLE);
                sizeLabel.setVisibility(VISIBLE);
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Returning true claims the gesture, so the later MOVE events come to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Uses raw screen coordinates because the view itself moves. A down at raw (100,
                // 50) and a move to (130, 65) shift it by 30 and 15, and the new point becomes the
                // base for the next move.
                setX(getX() + event.getRawX() - lastX);
                setY(getY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
