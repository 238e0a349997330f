package b.a.a.o.i;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Stand-in: the image loader's disk cache strategy under its shortened name, handing on to
 * Glide 3.7.0's DiskCacheStrategy.
 */
public enum b_2 {
    SOURCE(DiskCacheStrategy.SOURCE);

    public final DiskCacheStrategy strategy;

    b_2(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }
}
