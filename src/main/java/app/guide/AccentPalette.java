/*
 * Holds one accent colour scheme as four packed colour ints and defines seven fixed schemes as
 * shared constants. Every constant is parsed once, when the class is first loaded, so callers read
 * plain ints and never parse strings again.
 */
package app.guide;

import android.graphics.Color;

public final class AccentPalette {
    /**
     * Packed colour int as returned by Color.parseColor; the fields are final, so a palette never
     * changes after construction.
     */
    public final int background;
    public final int stroke;
    public final int glow;
    public final int accent;

    public AccentPalette(int background, int stroke, int glow, int accent) {
        this.background = background;
        this.stroke = stroke;
        this.glow = glow;
        this.accent = accent;
    }

    /**
     * In every constant, background and stroke begin with the same two alpha digits and glow with
     * a different pair, while accent has only six digits, which Color.parseColor reads as fully
     * opaque. A malformed string would make parseColor throw during class loading.
     */
    public static final AccentPalette BLUE = new AccentPalette(Color.parseColor("#E63D7BEA"), Color.parseColor("#E67A5CF0"),
            Color.parseColor("#B3D6E9FF"), Color.parseColor("#4DA3FF"));
    public static final AccentPalette TEAL = new AccentPalette(Color.parseColor("#E60F9F94"), Color.parseColor("#E60E8FD6"),
            Color.parseColor("#B3C9FBF4"), Color.parseColor("#2DD4BF"));
    public static final AccentPalette ROSE = new AccentPalette(Color.parseColor("#E6E1365A"), Color.parseColor("#E6C2378F"),
            Color.parseColor("#B3FFD3DD"), Color.parseColor("#FB7185"));
    public static final AccentPalette AMBER = new AccentPalette(Color.parseColor("#E6D9840B"), Color.parseColor("#E6E2551B"),
            Color.parseColor("#B3FFE7C2"), Color.parseColor("#FBBF24"));
    public static final AccentPalette VIOLET = new AccentPalette(Color.parseColor("#E67C4DEB"), Color.parseColor("#E6B226C9"),
            Color.parseColor("#B3E9D8FF"), Color.parseColor("#A78BFA"));
    public static final AccentPalette PINK = new AccentPalette(Color.parseColor("#E6DB3F8E"), Color.parseColor("#E6E85D6E"),
            Color.parseColor("#B3FFD6EA"), Color.parseColor("#F472B6"));
    public static final AccentPalette GREEN = new AccentPalette(Color.parseColor("#E60E9F6E"), Color.parseColor("#E6229E4A"),
            Color.parseColor("#B3CBF7DF"), Color.parseColor("#34D399"));
}
