package b.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Stand-in: a panel under its shortened name; a(int) inflates that layout into itself.
 */
public class a_2 extends FrameLayout {

    public a_2(Context context) {
        super(context);
    }

    public void a(int layoutResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
    }
}
