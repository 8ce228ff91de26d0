package app.player2;

// What the VOD player shows: the base of its states, held in VodPlayer.eventBus.
public abstract class StopState {
}
