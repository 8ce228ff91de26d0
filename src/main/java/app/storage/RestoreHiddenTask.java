package app.storage;

/**
 * Kind 0 shows a hidden channel again for the account and answers whether it was hidden.
 */
public final class RestoreHiddenTask implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final long accountId;
    public final LocalStore store;
    public final String favKey;

    public RestoreHiddenTask(int kind, long accountId, LocalStore store, String favKey) {
        this.kind = kind;
        this.accountId = accountId;
        this.store = store;
        this.favKey = favKey;
    }

    @Override
    public final Object invoke() {
        boolean wasHidden = this.store.hiddenChannelKeys(this.accountId).contains(this.favKey);
        this.store.setChannelHidden(this.accountId, this.favKey, false);
        return Boolean.valueOf(wasHidden);
    }
}
