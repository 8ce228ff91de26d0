package app.player2;

// The VOD player's state while no title is loaded (at start and after release).
public final class VodIdle extends StopState {

    public static final VodIdle INSTANCE = new VodIdle();
}
