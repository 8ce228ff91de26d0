/*
 * Builds XMLTV guide request strings from an account's credentials, URL-encoded as UTF-8 form
 * data. Kind 0 turns a base URL into an xmltv.php request, and other kinds rewrite single query
 * pairs. Checked encoding exceptions pass out through rethrow.
 */
package app.sync;

import kotlin.text.StringsKt;

import kotlin.jvm.functions.Function1;

import app.xtream.Account;
import java.net.URLEncoder;
import java.util.Locale;

public final class XmltvUrlBuilder implements Function1 {
    public final int kind;
    public final Account account;
    public XmltvUrlBuilder(final Account account, final int kind) { this.kind = kind; this.account = account; }

    @Override public Object invoke(Object arg) { try { switch (kind) {
        // replaces the value of a "username=" or "password=" pair with the account's, leaves other pairs as they are
        default:
            final String kv = (String) arg;
            // The key is the text before the first '=', or the whole string if there is none,
            // lower-cased. So "UserName=x" matches and becomes "username=" plus the encoded
            // account name, while "foo=1" is returned unchanged.
            final String key = StringsKt.substringBefore(kv, '=', kv).toLowerCase(Locale.ROOT);
            if ("username".equals(key)) {
                return "username=" + URLEncoder.encode(this.account.username, "UTF-8");
            } else return "password".equals(key) ? "password=" + URLEncoder.encode(this.account.password, "UTF-8") : kv;
        case 0:
            final String base = (String) arg;
            return base + "/xmltv.php?username=" + URLEncoder.encode(this.account.username, "UTF-8") + "&password=" + URLEncoder.encode(this.account.password, "UTF-8");
    } } catch (final Throwable thrown) { throw rethrow(thrown); } }

    // passes checked exceptions on unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
