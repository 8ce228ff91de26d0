package guide;

import app.catalog.ChannelRecord;
import app.epg.Programme;

/** Told by the programme grid which channel and programme have the focus. */
public interface GuideListener {
    void onChannelFocused(ChannelRecord channel, Programme programme);
}
