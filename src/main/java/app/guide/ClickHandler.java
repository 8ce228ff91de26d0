/*
 * Routes a click to one AddPlaylistView action picked by the action code fixed at construction.
 * Code 0 submits the Xtream form. Codes 1 and 2 switch M3U mode off or on and then focus the
 * server field. Any other code goes back through the host activity.
 */
package app.guide;

import android.view.View;

public final class ClickHandler implements View.OnClickListener {
    public final int action;
    public final AddPlaylistView owner;

    public ClickHandler(AddPlaylistView owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.owner.submitXtream();
                return;
            case 1: {
                AddPlaylistView addPlaylist = this.owner;
                // The mode is switched before the server field requests focus.
                addPlaylist.setM3uMode(false);
                addPlaylist.serverInput.requestFocus();
                return;
            }
            case 2: {
                AddPlaylistView addPlaylist = this.owner;
                addPlaylist.setM3uMode(true);
                addPlaylist.serverInput.requestFocus();
                return;
            }
            // Any code other than 0, 1 or 2, negative ones included, ends up here.
            default:
                this.owner.hostActivity.goBack();
                return;
        }
    }
}
