package app.guide;

import android.view.View;

/** Holder that only wraps its card view. */
public final class CardHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public CardHolder(final View card) {
        super(card);
    }
}
