package app.guide

import app.player.FocusList

/** Scrolls the list to a row and focuses it (FocusHelper.centerItem), as the category loader (ChannelLoader2) names it. */
fun scrollToPosition(list: FocusList, position: Int) = FocusHelper.centerItem(list, position)
