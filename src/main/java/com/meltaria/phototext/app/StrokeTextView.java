/*
 * Draws a text outline by stroking the view's own text layout before TextView paints its normal
 * text. The outline colour and width are set through two setters, and each of them requests a
 * redraw.
 */
package com.meltaria.phototext.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * A TextView that draws an outline of strokeColor and strokeWidth under its text.
 */
public class StrokeTextView extends TextView {

    private int strokeColor = Color.BLACK;
    /**
     * Zero by default, so no outline is drawn until setStrokeWidth gives a positive width.
     */
    private float strokeWidth = 0f;

    public StrokeTextView(Context context) {
        super(context);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        // Room around the glyphs, so the outline is not cut at the view's edges.
        setPadding((int) width, (int) width, (int) width, (int) width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is the text layout drawn once with a stroking paint; super then fills the
        // text over it in the text colour.
        if (strokeWidth > 0 && Color.alpha(strokeColor) != 0 && getLayout() != null) {
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.save();
            // Moves the origin to where TextView places its layout, so the outline lines up with
            // the filled glyphs.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            getLayout().draw(canvas);
            canvas.restore();
            // Switches the shared paint back to FILL; without it super would draw the text as a
            // second outline.
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }
}
