package b.a.a;

import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;

import b.a.a.o.i.b_2;

/**
 * Stand-in: the image loader's request builder under its shortened name. It hands on to
 * Glide 3.7.0: a_8 is placeholder, f_4 crossFade, a_9 diskCacheStrategy and a(ImageView) into.
 */
public class d {

    private DrawableRequestBuilder<?> request;

    d(DrawableRequestBuilder<?> request) {
        this.request = request;
    }

    public d a_8(int placeholderResId) {
        request = request.placeholder(placeholderResId);
        return this;
    }

    public d f_4() {
        request = request.crossFade();
        return this;
    }

    public d a_9(b_2 strategy) {
        request = request.diskCacheStrategy(strategy.strategy);
        return this;
    }

    public void a(ImageView view) {
        request.into(view);
    }
}
