package app.guide;

/**
 * A row of the guide's group drawer: a channel group (ChannelGroup) or an action (MenuAction).
 */
public abstract class GuideRow {
}
