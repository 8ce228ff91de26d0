package app.player;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's D-pad list: a RecyclerView whose rows take focus (FocusHelper builds and drives it).
 */
public class FocusList extends RecyclerView {
    public FocusList(Context context) {
        super(context);
    }
}
