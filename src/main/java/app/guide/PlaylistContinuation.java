package app.guide;

public final class PlaylistContinuation extends k3.c_2 {
    public Object result;
    public int stateBits;
    public final PremiumPanel owner;

    @Override
    public final Object j(Object obj) {
        this.result = obj;
        // Marks a resume in the top bit and re-enters unlock with this continuation.
        this.stateBits |= Integer.MIN_VALUE;
        return PremiumPanel.unlock(this.owner, this);
    }

    public PlaylistContinuation(PremiumPanel owner, k3.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }


}
