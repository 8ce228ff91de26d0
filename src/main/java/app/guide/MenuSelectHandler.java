package app.guide;

import com.jaltavio.app.ui.MainActivity;

import app.catalog.ChannelRecord;
import app.epg.Programme;

/**
 * Handles a picked option from a programme menu for one channel and programme. Mode 0 offers
 * remind or watch. Any other mode offers start-from-beginning or live.
 */
public final class MenuSelectHandler implements q3.l_2 {
    public final int mode;
    public final MainActivity activity;
    public final ChannelRecord callback;
    public final Programme argument;

    public MenuSelectHandler(MainActivity mainActivity, ChannelRecord channelRecord, Programme programme, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.callback = channelRecord;
        this.argument = programme;
    }

    @Override // q3.l_2
    public final Object a(Object obj) {
        switch (this.mode) {
            case 0:
                MenuOption menuOption = (MenuOption) obj;
                r3.h.e(menuOption, "o");
                MainActivity activity = this.activity;
                OverlayView overlay = activity.overlay;
                if (overlay == null) {
                    r3.h.i("overlay");
                    throw null;
                }
                // The overlay is hidden before any action runs, so playback or a reminder starts
                // with the menu already gone.
                overlay.hide();
                String optionId = menuOption.optionId;
                boolean z = r3.h.a(optionId, "remind");
                ChannelRecord channelRecord = this.callback;
                // An optionId other than "remind" or "watch" only closes the overlay.
                if (z) {
                    activity.setReminder(channelRecord, this.argument);
                } else if (r3.h.a(optionId, "watch")) {
                    MainActivity.playChannel(activity, channelRecord, true, null, 12);
                }
                // While on the guide, focus goes back to the preview so the remote keeps a target
                // after the overlay closes.
                if (activity.currentScreen == Screen.GUIDE) {
                    GuideScreen2 guideScreen2 = activity.guideScreen;
                    if (guideScreen2 != null) {
                        guideScreen2.preview.requestFocus();
                    } else {
                        r3.h.i("guideScreen");
                        throw null;
                    }
                }
                return e3.g_2.a;
            default:
                MenuOption menuOption2 = (MenuOption) obj;
                r3.h.e(menuOption2, "o");
                MainActivity activity2 = this.activity;
                OverlayView overlay2 = activity2.overlay;
                if (overlay2 == null) {
                    r3.h.i("overlay");
                    throw null;
                }
                overlay2.hide();
                boolean equals = r3.h.a(menuOption2.optionId, "start");
                ChannelRecord channelRecord2 = this.callback;
                Programme programme = this.argument;
                // Any option other than "start" plays the channel live.
                if (equals) {
                    activity2.playFromStart(channelRecord2, programme);
                } else {
                    MainActivity.playChannel(activity2, channelRecord2, true, null, 12);
                }
                return e3.g_2.a;
        }
    }
}
