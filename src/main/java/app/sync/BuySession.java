/*
 * An immutable value that holds a buy session's code, token and URL, with equality, hashing and a
 * text form over all three fields.
 */
package app.sync;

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
        return kotlin.jvm.internal.Intrinsics.areEqual(this.code, buySession.code) && kotlin.jvm.internal.Intrinsics.areEqual(this.token, buySession.token) && kotlin.jvm.internal.Intrinsics.areEqual(this.url, buySession.url);
   }

    public final int hashCode() {
        // Folds the code and token hashes with factor 31 through Strings.hashString, then adds the
        // URL's hash, so sessions that are equal also hash alike.
        return this.url.hashCode() + app.stream.Strings.hashString(this.code.hashCode() * 31, 31, this.token);
    }

    public final String toString() {
        return app.stream.Strings.finish(app.stream.Strings.builderOf("BuySession(code=", this.code, ", token=", this.token, ", url="), this.url, ")");
    }
}
