package app.guide;

import android.graphics.Typeface;

public abstract class Typefaces {
    /**
     * Created once at class load and shared by every view that uses it.
     */
    public static final Typeface medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    static {
        /* Also created at class load; only the medium face is kept. */
        Typeface.create("sans-serif-light", Typeface.NORMAL);
        Typeface.create("sans-serif", Typeface.NORMAL);
    }
}
