/*
 * Extends the platform KeyboardView in two ways: it paints drawables over some keys, and a long
 * press on a full-stop key opens a popup of twenty buttons. Touching a popup button inserts that
 * button's String tag at the cursor of the EditText held by KeyboardMain. Releasing the button
 * turns off the shift, caps and alt states kept in the KeyboardMain singleton and closes the
 * popup. The popup view, window and buttons are rebuilt by initPopup on every long press, so they
 * can only be used after one has happened.
 */
package com.meltaria.phototext.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.meltaria.phototext.on.photo.R;

import java.util.List;

public class CustomKeyboardView extends KeyboardView  {

    /**
     * Static, so all instances share one popup; each initPopup call replaces both references.
     */
    public static View popupView;
    public static PopupWindow popupWindow;

    Rect popupBounds;
    /**
     * Twenty slots, one per punch1..punch20 button; bindPunchButtons fills them.
     */
    private Button[] punchButtons = new Button[20];

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initPopup(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);

        popupView = inflater.inflate(R.layout.popup, null);
        popupWindow = new PopupWindow(popupView);

        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // PopupWindow needs a non-null background before outside touches can close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());


        // The freshly inflated view has not been laid out yet, so getWidth and getHeight return 0
        // and the rect stays 0,0,0,0.
        popupBounds = new Rect();
        popupBounds.right=popupBounds.left+popupView.getWidth();
        popupBounds.bottom=popupBounds.top+ popupView.getHeight();

        bindPunchButtons();
    }

    private void bindPunchButtons(){
        // If any id is missing from the layout, its slot stays null and the loop below throws a
        // NullPointerException.
        punchButtons[0] = popupView.findViewById(R.id.punch1);
        punchButtons[1] = popupView.findViewById(R.id.punch2);
        punchButtons[2] = popupView.findViewById(R.id.punch3);
        punchButtons[3] = popupView.findViewById(R.id.punch4);
        punchButtons[4] = popupView.findViewById(R.id.punch5);
        punchButtons[5] = popupView.findViewById(R.id.punch6);
        punchButtons[6] = popupView.findViewById(R.id.punch7);
        punchButtons[7] = popupView.findViewById(R.id.punch8);
        punchButtons[8] = popupView.findViewById(R.id.punch9);
        punchButtons[9] = popupView.findViewById(R.id.punch10);
        punchButtons[10] = popupView.findViewById(R.id.punch11);
        punchButtons[11] = popupView.findViewById(R.id.punch12);
        punchButtons[12] = popupView.findViewById(R.id.punch13);
        punchButtons[13] = popupView.findViewById(R.id.punch14);
        punchButtons[14] = popupView.findViewById(R.id.punch15);
        punchButtons[15] = popupView.findViewById(R.id.punch16);
        punchButtons[16] = popupView.findViewById(R.id.punch17);
        punchButtons[17] = popupView.findViewById(R.id.punch18);
        punchButtons[18] = popupView.findViewById(R.id.punch19);
        punchButtons[19] = popupView.findViewById(R.id.punch20);

        for (int i=0; i< punchButtons.length; i++){
            // The unit is scaled pixels, the TextView default.
            punchButtons[i].setTextSize(20);
            punchButtons[i].setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    // Masking removes the pointer index, so a second finger's ACTION_POINTER_DOWN
                    // and ACTION_POINTER_UP match the cases below.
                    int action = motionEvent.getAction()&MotionEvent.ACTION_MASK;
                    switch (action){
                        default: return false;

                        case MotionEvent.ACTION_DOWN:
                            v.setPressed(true);
                            // The tag is inserted on touch-down, not on release. Returning true
                            // claims the gesture so the matching up event reaches this listener.
                            insertTagAtCursor(v);
                            return true;

                        case MotionEvent.ACTION_POINTER_DOWN:
                            v.setPressed(true);
                            insertTagAtCursor(v);
                            return true;

                        case MotionEvent.ACTION_UP:
                            // This is the same modifier reset as runKeyActions: caps goes through
                            // handleCaps, plain shift through handleShift, then alt is cleared.
                            if (KeyboardMain.getInstance().shiftOn){
                                if (KeyboardMain.getInstance().capsOn){
                                    KeyboardMain.getInstance().handleCaps();
                                }
                                else {KeyboardMain.getInstance().handleShift();}
                            }
                            if (KeyboardMain.getInstance().altOn){
                                KeyboardMain.getInstance().handleAlt();
                            }

                            v.setPressed(false);
                            popupWindow.dismiss();
                            // покидаем окно

                            return true;

                        case MotionEvent.ACTION_POINTER_UP:

                            if (KeyboardMain.getInstance().shiftOn){
                                if (KeyboardMain.getInstance().capsOn){
                                    KeyboardMain.getInstance().handleCaps();
                                }
                                else {KeyboardMain.getInstance().handleShift();}
                            }
                            if (KeyboardMain.getInstance().altOn){
                                KeyboardMain.getInstance().handleAlt();
                            }

                            v.setPressed(false);
                            popupWindow.dismiss();

                            return true;
                    }
                }
            });
        }
    }

    // Inserts the button's tag text at the cursor of the keyboard's input field
    private void insertTagAtCursor(View view){
        // getSelectionEnd returns -1 when the field has no selection, and then nothing is
        // inserted.
        int cursorStart = KeyboardMain.mainEditText.getSelectionEnd();
        if(cursorStart >=0){
            String textToInsert = (String) view.getTag();
            // The text is split at the selection end, so any selected text stays in place rather
            // than being replaced. For example, "ab|cd" with tag "," gives "ab,cd".
            String beforeStr = KeyboardMain.mainEditText.getText().toString().substring(0, KeyboardMain.mainEditText.getSelectionEnd());
            String afterStr = KeyboardMain.mainEditText.getText().toString().substring(KeyboardMain.mainEditText.getSelectionEnd(),KeyboardMain.mainEditText.getText().length());
            beforeStr += textToInsert.concat(afterStr);
            KeyboardMain.mainEditText.setText(beforeStr);
            // The cursor moves one character past its old position, from 2 to 3 in the example
            // above. It ends right after the tag only when the tag is a single character.
            KeyboardMain.mainEditText.setSelection(cursorStart + 1);
         }
    }

    private void runKeyActions(){
        if (KeyboardMain.getInstance().shiftOn){
            if (KeyboardMain.getInstance().capsOn){
                KeyboardMain.getInstance().handleCaps();
            }
            else {KeyboardMain.getInstance().handleShift();}
        }
        if (KeyboardMain.getInstance().altOn){
            KeyboardMain.getInstance().handleAlt();
        }
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setTextSize(40);
        paint.setColor(Color.BLACK);

        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (Keyboard.Key key : keys){

            // If a key's first code is -1 or -1000, its drawable is painted over the default key
            // and stretched to the key's bounds. For example, x=10, y=0, width 50 and height 60
            // give the bounds 10,0,60,60.
            if (key.codes[0]==-1){
                Drawable drawable = getResources().getDrawable(R.drawable.key_b_btn);
                drawable.setBounds(key.x, key.y, key.x+key.width, key.y+key.height);
                drawable.draw(canvas);
            }

            if (key.codes[0]==-1000){
                Drawable drawable = getResources().getDrawable(R.drawable.shift);
                drawable.setBounds(key.x, key.y, key.x+key.width, key.y+key.height);
                drawable.draw(canvas);
            }
        }
    }

    // A long press on '.' or the Arabic full stop (U+06D4) opens the punctuation popup
    @Override
    protected boolean onLongPress(Keyboard.Key key) {
        if (key.codes[0] == ('.') || key.codes[0] == 1748 ) {
            // The popup is built again on every long press, so its buttons are bound again each
            // time.
            initPopup();
            // With BOTTOM gravity a positive y moves the popup up from the bottom edge. Since
            // popupBounds is all zeros, a key 60 px high gives x=-15 and y=65.
            popupWindow.showAtLocation(CustomKeyboardView.popupView, Gravity.BOTTOM, popupBounds.left-15, popupBounds.bottom+key.height+5);
            // Modifiers are cleared as soon as the popup opens, and once more when a button is
            // released.
            runKeyActions();

            // Returning true marks the long press as handled. The else branch returns false
            // without calling the base class implementation.
            return true;
        } else {
            return  false;
        }
    }
}
