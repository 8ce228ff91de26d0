/*
 * A one-argument function whose behaviour is chosen by kind. Several kinds build display text for
 * accounts, health checks, checkmarked strings and plans. Others return an account name or channel
 * field, test or extract a map entry's key, pass the argument through, test for null, or return
 * null or Unit.
 */
package app.guide;

import app.xtream.Account;
import app.catalog.ChannelRecord;
import app.sync.HealthCheck;
import app.sync.Plan;

import java.util.Map;

public final class LabelMapper implements kotlin.jvm.functions.Function1 {
    public final int kind;

    public LabelMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object o) {
        switch (kind) {
            case 0:
                return null;
            case 1:
                return ((ChannelRecord) o).acc;
            case 2:
                {
                    Account account = (Account) o;
                    // Gives, for example, "name (id)", with ", M3U" added inside the parentheses
                    // for an account that has an M3U URL.
                    return account.name + " (" + account.id + (account.hasM3uUrl() ? ", M3U" : "") + ")";
                }
            case 3:
                return null;
            case 4:
                return ((Account) o).name;
            case 5:
                {
                    HealthCheck check = (HealthCheck) o;
                    return check.state + " " + check.label + ": " + check.detail;
                }
            case 6:
                return "\u2713  ".concat((String) o);
            case 7:
                {
                    Plan plan = (Plan) o;
                    int devices = plan.devices;
                    // Pluralises the device count: 1 gives "1 TV" and 3 gives "3 TVs".
                    return plan.price + " \u00b7 " + (devices == 1 ? "1 TV" : devices + " TVs");
                }
            case 8:
                // Returns a Boolean that is true only for an entry keyed "Other".
                return kotlin.jvm.internal.Intrinsics.areEqual(((Map.Entry) o).getKey(), "Other");
            case 9:
                return (Comparable) ((Map.Entry) o).getKey();
            case 10:
            case 11:
                return kotlin.Unit.INSTANCE;
            case 12:
                return ((Account) o).name;
            case 13:
                return o;
            case 14:
                return o == null;
            default:
                // Casts the argument to Job when it is one, and returns null for anything else,
                // including null.
                return o instanceof kotlinx.coroutines.Job ? (kotlinx.coroutines.Job) o : null;
        }
    }
}
