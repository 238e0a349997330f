package b.a.a;

import android.app.Activity;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Stand-in: the image loader's request manager under its shortened name. It hands on to
 * Glide 3.7.0 (Glide.with, RequestManager.load).
 */
public class h {

    private final RequestManager manager;

    private h(RequestManager manager) {
        this.manager = manager;
    }

    public static h a(Activity activity) {
        return new h(Glide.with(activity));
    }

    public d a(Uri uri) {
        return new d(manager.load(uri));
    }
}
