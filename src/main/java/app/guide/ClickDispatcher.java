/*
 * Routes clicks for three kinds of views through one listener class; kind selects how target and
 * argument are cast and used. Kind 0 drives the sidebar, kind 1 forwards a key string to the PIN
 * pad, and any other kind reports a list item selection.
 */
package app.guide;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ClickDispatcher(Object view, Object nav, int kind) {
        this.kind = kind;
        this.target = view;
        this.argument = nav;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int kind = this.kind;
        Object target = this.target;
        Object argument = this.argument;
        switch (kind) {
            case 0:
                SidebarView sb = (SidebarView) target;
                NavSection nav = (NavSection) argument;
                // The sidebar's current section is set before its state callback is notified, so
                // listeners already see the new selection.
                sb.setCurrent(nav);
                sb.state.invoke(nav);
                return;
            case 1:
                ((PinPadOverlay) target).onKey((String) argument);
                return;
            default:
                ItemHolder holder = (ItemHolder) target;
                ItemListAdapter adapter = (ItemListAdapter) argument;
                // getBindingAdapterPosition returns -1 when the holder is no longer bound, so the
                // check stops a get(-1) on the adapter's items.
                int pos = holder.getBindingAdapterPosition();
                if (pos >= 0) {
                    adapter.onSelect.invoke(adapter.items.get(pos), pos);
                }
        }
    }
}
