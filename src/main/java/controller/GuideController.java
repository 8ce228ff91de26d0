package controller;

import app.catalog.ChannelRecord;
import app.epg.Programme;
import com.jaltavio.app.ui.MainActivity;
import guide.GuideListener;
import kotlin.jvm.functions.Function2;

/**
 * The programme grid's listener: holds the activity the grid's keys act on and hands each focus
 * change to onFocus (the guide screen's details pane).
 */
public final class GuideController implements GuideListener {
    public final MainActivity activity;
    public final Function2 onFocus;

    public GuideController(MainActivity activity, Function2 onFocus) {
        this.activity = activity;
        this.onFocus = onFocus;
    }

    @Override
    public final void onChannelFocused(ChannelRecord channel, Programme programme) {
        onFocus.invoke(channel, programme);
    }
}
