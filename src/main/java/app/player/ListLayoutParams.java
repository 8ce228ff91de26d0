package app.player;

import androidx.recyclerview.widget.RecyclerView;

/** The layout params of a row or card inside a list. */
public class ListLayoutParams extends RecyclerView.LayoutParams {
    public ListLayoutParams(int width, int height) {
        super(width, height);
    }
}
