package app.player;

import androidx.recyclerview.widget.RecyclerView;

import app.guide.ItemHolder;

/** The base of the adapters whose rows are InfoRows held by an ItemHolder. */
public abstract class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
}
