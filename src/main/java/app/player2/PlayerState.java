package app.player2;

// What the live player shows: the base of its states (Idle, Starting, Playing, Reconnecting,
// WaitingForNetwork, ChannelFailed), held in LivePlayer.uiEvents.
public abstract class PlayerState {
}
