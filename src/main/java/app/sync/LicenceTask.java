package app.sync;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;

import org.json.JSONObject;

import app.net.Services;
import e3.Unit;
import p.ListAccess;
import q3.Function2;

/**
 * kind 0 runs the periodic licence checks. kind 1 releases the licence from this device. kind 2
 * calls fetchConfig. Any other kind posts a request and returns a BuySession.
 */
public final class LicenceTask extends k3.i_2 implements Function2 {
    public final int kind;
    public final LicenceManager manager;

    public LicenceTask(LicenceManager licenceManager, i3.c_2 continuation, int kind) {
        super(continuation);
        this.kind = kind;
        this.manager = licenceManager;
    }

    @Override
    public final i3.c_2 a(i3.c_2 continuation, Object obj) {
        switch (this.kind) {
            case 0:
                return new LicenceTask(this.manager, continuation, 0);
            case 1:
                return new LicenceTask(this.manager, continuation, 1);
            case 2:
                return new LicenceTask(this.manager, continuation, 2);
            default:
                return new LicenceTask(this.manager, continuation, 3);
        }
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        return ((LicenceTask) a((i3.c_2) obj2, (x3.u_2) obj)).j(Unit.INSTANCE);
    }

    @Override
    public final Object j(Object obj) {
        try {
            Unit unit = Unit.INSTANCE;
            LicenceManager licenceManager = this.manager;
            switch (this.kind) {
                case 0: {
                    ListAccess.W(obj);
                    q3.a_2 clock = licenceManager.clock;
                    SharedPreferences sharedPreferences = licenceManager.prefs;
                    long trialEnds = sharedPreferences.getLong("lic_trial_ends", 0L);
                    // The trial is checked only while there is no key, or while a problem is
                    // recorded against the key.
                    if (sharedPreferences.getString("lic_key", null) == null || sharedPreferences.getString("lic_problem", null) != null) {
                        // Skip the trial check once the trial ended more than a day ago.
                        if (trialEnds == 0 || ((Number) clock.b()).longValue() + sharedPreferences.getLong("lic_offset", 0L) < trialEnds + 86400000) {
                            try {
                                LicenceManager.startTrial(licenceManager);
                            } catch (Exception e) {
                                Log.w("Licence", "trial check: " + e.getMessage());
                            }
                        }
                    }
                    // A key with no recorded problem is revalidated only when lic_checked is more
                    // than three days old (259,200,000 ms).
                    if (sharedPreferences.getString("lic_key", null) != null && sharedPreferences.getString("lic_problem", null) == null && ((Number) clock.b()).longValue() - sharedPreferences.getLong("lic_checked", 0L) > 259200000) {
                        try {
                            licenceManager.revalidate();
                        } catch (Exception e) {
                            Log.w("Licence", "licence check: " + e.getMessage());
                        }
                    }
                    // Both checks above log their failures instead of throwing, so refreshState
                    // runs in every case.
                    licenceManager.refreshState();
                    return unit;
                }
                case 1: {
                    ListAccess.W(obj);
                    String licenceKey = licenceManager.prefs.getString("lic_key", null);
                    // null means success or nothing to remove. A non-null return is a message
                    // meant for the user.
                    if (licenceKey == null) {
                        return null;
                    }
                    String instanceId = licenceManager.prefs.getString("lic_instance", null);
                    try {
                        // With no stored instance id, nothing is sent to the server, and only the
                        // local licence data is cleared.
                        if (instanceId != null) {
                            JSONObject reply = licenceManager.postKeyAction("deactivate", new e3.a_2("license_key", licenceKey), new e3.a_2("instance_id", instanceId));
                            // A reply without "deactivated" is only logged. The local licence data
                            // is still removed.
                            if (!reply.optBoolean("deactivated")) {
                                Log.w("Licence", "deactivate: " + reply.optString("error"));
                            }
                        }
                        // This is reached only if the request did not throw. On a network failure
                        // the licence stays stored, and the caller gets the message string
                        // instead.
                        licenceManager.prefs.edit().remove("lic_key").remove("lic_instance").remove("lic_plan").remove("lic_checked").remove("lic_problem").apply();
                        Log.i("Licence", "licence removed from this TV");
                        licenceManager.refreshState();
                        return null;
                    } catch (Exception e) {
                        Log.w("Licence", "deactivate: " + e.getMessage());
                        return "Couldn't reach the licence server. Check the internet connection and try again.";
                    }
                }
                case 2:
                    ListAccess.W(obj);
                    licenceManager.fetchConfig();
                    return unit;
                default: {
                    ListAccess.W(obj);
                    f4.a0_2 requestBuilder = new f4.a0_2();
                    requestBuilder.g(licenceManager.getBaseUrl() + "/licence/new");
                    requestBuilder.b("X-Key", licenceManager.apiKey);
                    int defaults = f4.c0_2.a;
                    // The body is an empty JSON object, and the X-Key header carries apiKey.
                    requestBuilder.e("POST", f4.b_2.e("{}", LicenceManager.JSON_MEDIA_TYPE));
                    d0.m_2 request = new d0.m_2(requestBuilder);
                    f4.y_2 httpClient = Services.primaryValue();
                    f4.e0_2 response = new j4.p_2(httpClient, request).e();
                    BuySession buySession;
                    try {
                        if (!response.w) {
                            throw new IOException("licence server said HTTP " + response.k);
                        }
                        // A missing code, token or path makes getString throw, and that goes
                        // through the same catch as a bad HTTP status.
                        JSONObject jsonObject = new JSONObject(response.n.n());
                        String code = jsonObject.getString("code");
                        String token = jsonObject.getString("token");
                        buySession = new BuySession(code, token, licenceManager.getBaseUrl() + jsonObject.getString("path"));
                    } catch (Throwable e) {
                        q4.g_2.g(response, e);
                        throw e;
                    }
                    // The response is closed here only on success. On failure it goes to q4.g_2.g
                    // together with the exception before the rethrow.
                    response.close();
                    return buySession;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Lets checked exceptions pass through without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
