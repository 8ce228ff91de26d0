/*
 * Click listener in which kind picks both the action and the type that target is cast to. Kind 0
 * scrolls a DetailPanel to its selected episode. Kind 1 returns a HomeScreen's activity to the
 * live channel now playing. Any other kind calls Backup.handleClick. A target that does not match
 * its kind throws ClassCastException on click.
 */
package app.guide;

import android.view.View;

import app.catalog.ChannelRecord;
import app.player2.LivePlayer;
import com.jaltavio.app.ui.MainActivity;
import key.octal.main.Backup;

import kotlin.jvm.internal.Intrinsics;

public final class ViewClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((DetailPanel) this.target).scrollToSelectedEpisode();
                break;
            case 1:
                HomeScreen homeScreen = (HomeScreen) this.target;
                MainActivity mainActivity = homeScreen.activity;
                LivePlayer player = mainActivity.player;
                // player is a late-initialized property, so a click before it is set throws
                // UninitializedPropertyAccessException.
                if (player == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("player");
                    throw null;
                }
                ChannelRecord channel = player.currentChannel;
                // With no current channel, the click does nothing.
                if (channel != null) {
                    // The section is switched to HOME and refreshed before the channel is played.
                    mainActivity.currentSection = NavSection.HOME;
                    mainActivity.refreshSection();
                    mainActivity.playChannel(channel);
                    break;
                }
                break;
            default:
                ((Backup) this.target).handleClick();
                break;
        }
    }
}
