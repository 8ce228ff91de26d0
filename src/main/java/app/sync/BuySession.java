package app.sync;

/**
 * Value type. Code and url must be non-null because hashCode calls them directly.
 */
public final class BuySession {
    public final String code;
    public final String token;
    public final String url;

    public BuySession(String str, String str2, String str3) {
        this.code = str;
        this.token = str2;
        this.url = str3;
    }

    public final boolean equals(Object obj) {
        if (this ==obj) {
            return true;
        }
        if (!(obj instanceof BuySession)) {
            return false;
        }
        BuySession buySession = (BuySession) obj;
        return r3.h.a(this.code, buySession.code) && r3.h.a(this.token, buySession.token) && r3.h.a(this.url, buySession.url);
   }

    public final int hashCode() {
        // Token is the only field that hashCode doesn't call directly.
        return this.url.hashCode() + a0.t_2.c(this.code.hashCode() * 31, 31, this.token);
    }

    public final String toString() {
        return a0.t_2.k(a0.t_2.n("BuySession(code=", this.code, ", token=", this.token, ", url="), this.url, ")");
    }
}
