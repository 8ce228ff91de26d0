/*
 * Handles the choice made in a channel options menu for one channel and programme. Both modes
 * first close the overlay's option panel and then act on the chosen optionId. Mode 0 toggles a
 * reminder on "remind" or starts playback on "watch", then gives focus back to the guide preview
 * when the guide screen is showing. Any other mode plays the programme from its start on "start"
 * and plays the channel for every other id.
 */
package app.guide;

import com.jaltavio.app.ui.MainActivity;

import app.catalog.ChannelRecord;
import app.epg.Programme;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MenuSelectHandler implements Function1 {
    public final int mode;
    public final MainActivity activity;
    /**
     * Despite its name, this field holds the channel that the chosen action applies to.
     */
    public final ChannelRecord callback;
    public final Programme argument;

    public MenuSelectHandler(MainActivity mainActivity, ChannelRecord channelRecord, Programme programme, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.callback = channelRecord;
        this.argument = programme;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                MenuOption menuOption = (MenuOption) obj;
                Intrinsics.checkNotNullParameter(menuOption, "o");
                MainActivity activity = this.activity;
                ChannelOverlay overlay = activity.overlay;
                // overlay and guideScreen are late-initialised: if either is still unset, the call
                // throws UninitializedPropertyAccessException instead of returning.
                if (overlay == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                overlay.dismissOptionPanel();
                String optionId = menuOption.optionId;
                boolean z = Intrinsics.areEqual(optionId, "remind");
                ChannelRecord channelRecord = this.callback;
                // Ids other than "remind" and "watch" only close the panel.
                if (z) {
                    activity.toggleReminder(channelRecord, this.argument);
                } else if (Intrinsics.areEqual(optionId, "watch")) {
                    activity.playChannel(channelRecord, true, 0L, null);
                }
                // Focus goes back to the preview only on the guide screen; on other screens focus
                // is left where the panel left it.
                if (activity.screen == Screen.GUIDE) {
                    GuidePanel guideScreen2 = activity.guideScreen;
                    if (guideScreen2 != null) {
                        guideScreen2.preview.requestFocus();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("guideScreen");
                        throw null;
                    }
                }
                return Unit.INSTANCE;
            default:
                MenuOption menuOption2 = (MenuOption) obj;
                Intrinsics.checkNotNullParameter(menuOption2, "o");
                MainActivity activity2 = this.activity;
                ChannelOverlay overlay2 = activity2.overlay;
                if (overlay2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                overlay2.dismissOptionPanel();
                boolean equals = Intrinsics.areEqual(menuOption2.optionId, "start");
                ChannelRecord channelRecord2 = this.callback;
                Programme programme = this.argument;
                if (equals) {
                    activity2.playFromStart(channelRecord2, programme);
                } else {
                    // Every id other than "start" falls through to playChannel with the same
                    // arguments that mode 0 uses for "watch".
                    activity2.playChannel(channelRecord2, true, 0L, null);
                }
                return Unit.INSTANCE;
        }
    }
}
