/*
 * Runs licence work as a coroutine body for a LicenceManager, with kind picking one of four jobs
 * that share the manager's SharedPreferences. Kind 0 is the periodic check: it may start a trial,
 * may revalidate a stored key, then refreshes the manager's state. Kind 1 deactivates this
 * device's key on the server and clears the stored licence, returning null on success or a message
 * on failure. Kind 2 fetches configuration. Any other kind posts to /licence/new and returns a
 * BuySession. No branch suspends, and the HTTP call in the last branch blocks the calling thread.
 */
package app.sync;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;

import org.json.JSONObject;

import app.net.Services;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class LicenceTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public final LicenceManager manager;

    public LicenceTask(LicenceManager licenceManager, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.manager = licenceManager;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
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
    public final Object invoke(Object obj, Object obj2) {
        // Makes a fresh task with create and runs it at once with Unit as the resumed value. The
        // receiving instance itself is never run.
        return ((LicenceTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            Unit unit = Unit.INSTANCE;
            LicenceManager licenceManager = this.manager;
            switch (this.kind) {
                case 0: {
                    // throwOnFailure rethrows only if the coroutine was resumed with a failure.
                    // With the Unit passed from invoke it does nothing.
                    ResultKt.throwOnFailure(obj);
                    Function0 clock = licenceManager.clock;
                    SharedPreferences sharedPreferences = licenceManager.prefs;
                    long trialEnds = sharedPreferences.getLong("lic_trial_ends", 0L);
                    // The trial path is taken when no key is stored or when a problem is recorded
                    // against the stored key. A missing lic_trial_ends reads as 0, and 0 always
                    // lets startTrial run.
                    if (sharedPreferences.getString("lic_key", null) == null || sharedPreferences.getString("lic_problem", null) != null) {
                        // Skip the trial check once the trial ended more than a day ago.
                        if (trialEnds == 0 || ((Number) clock.invoke()).longValue() + sharedPreferences.getLong("lic_offset", 0L) < trialEnds + 86400000) {
                            try {
                                LicenceManager.startTrial(licenceManager);
                            } catch (Exception e) {
                                // Failures are logged and swallowed, so revalidation and
                                // refreshState still run.
                                Log.w("Licence", "trial check: " + e.getMessage());
                            }
                        }
                    }
                    // Preferences are read again here, so a key or problem written by the trial
                    // step is seen. The limit is three times the one-day margin above. Unlike the
                    // trial check, this uses the raw clock without lic_offset. A missing
                    // lic_checked compares as 0.
                    if (sharedPreferences.getString("lic_key", null) != null && sharedPreferences.getString("lic_problem", null) == null && ((Number) clock.invoke()).longValue() - sharedPreferences.getLong("lic_checked", 0L) > 259200000) {
                        try {
                            licenceManager.revalidate();
                        } catch (Exception e) {
                            Log.w("Licence", "licence check: " + e.getMessage());
                        }
                    }
                    // Runs on every pass, whatever the two checks did and whether or not they
                    // failed.
                    licenceManager.refreshState();
                    return unit;
                }
                case 1: {
                    ResultKt.throwOnFailure(obj);
                    String licenceKey = licenceManager.prefs.getString("lic_key", null);
                    // With no key there is nothing to remove, and null is the success value.
                    if (licenceKey == null) {
                        return null;
                    }
                    String instanceId = licenceManager.prefs.getString("lic_instance", null);
                    try {
                        // Without a stored instance id the server call is skipped, and only the
                        // local licence data is cleared.
                        if (instanceId != null) {
                            JSONObject reply = licenceManager.postKeyAction("deactivate", new Pair("license_key", licenceKey), new Pair("instance_id", instanceId));
                            // A reply that lacks deactivated true is only logged; the local
                            // licence is still removed.
                            if (!reply.optBoolean("deactivated")) {
                                Log.w("Licence", "deactivate: " + reply.optString("error"));
                            }
                        }
                        // apply writes to disk asynchronously, but the in-memory preferences
                        // already lack these keys when refreshState runs below.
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
                    ResultKt.throwOnFailure(obj);
                    licenceManager.fetchConfig();
                    return unit;
                default: {
                    ResultKt.throwOnFailure(obj);
                    Request.Builder requestBuilder = new Request.Builder();
                    // The URL is built from the manager's base URL on every call. The API key goes
                    // in the X-Key header, and an empty JSON object is sent as the body.
                    requestBuilder.url(licenceManager.getBaseUrl() + "/licence/new");
                    requestBuilder.header("X-Key", licenceManager.apiKey);
                    requestBuilder.method("POST", RequestBody.create("{}", LicenceManager.JSON_MEDIA_TYPE));
                    Request request = requestBuilder.build();
                    OkHttpClient httpClient = Services.primaryValue();
                    // execute blocks until a response arrives. A network error throws here, before
                    // the try, so there is then no response to close.
                    Response response = httpClient.newCall(request).execute();
                    BuySession buySession;
                    try {
                        // Any status outside 200 to 299 becomes an IOException carrying the code,
                        // such as "licence server said HTTP 503".
                        if (!response.isSuccessful()) {
                            throw new IOException("licence server said HTTP " + response.code());
                        }
                        // getString throws JSONException when code, token or path is missing. That
                        // exception also reaches the catch, which closes the response.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        String code = jsonObject.getString("code");
                        String token = jsonObject.getString("token");
                        // The path from the reply is appended to the base URL, so the server's
                        // path must be relative to that base.
                        buySession = new BuySession(code, token, licenceManager.getBaseUrl() + jsonObject.getString("path"));
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(response, e);
                        throw e;
                    }
                    // The response is closed here only on success. On failure it goes to closeFinally
                    // together with the exception before the rethrow.
                    response.close();
                    return buySession;
                }
            }
        } catch (Throwable thrown) {
            // Every throwable from the branches, checked ones included, leaves unchanged through
            // rethrow.
            throw rethrow(thrown);
        }
    }

    // Lets checked exceptions pass through without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as it is. The
        // method never returns; its RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
