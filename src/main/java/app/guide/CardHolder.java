package app.guide;

import android.view.View;

/** Holder that only wraps its card view. */
public final class CardHolder extends b2.g1_2 {
    public CardHolder(final View card) {
        super(card);
    }
}
