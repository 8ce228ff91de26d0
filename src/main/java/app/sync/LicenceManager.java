package app.sync;

import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.net.Services;
import app.player2.ChannelActionCoroutine;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The premium licence of this TV: the trial the licence server grants to a new install, a licence
 * key activated on the server (lic_* in the "licence" preferences), the store's plans, and the
 * checkout a phone pays for. The tier is PREMIUM only with a key the server accepted; the trial
 * runs until the end the server gave; otherwise FREE.
 */
public final class LicenceManager {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    public static final Regex UUID_PATTERN = new Regex("[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}");
    /** The licence server; the "lic_server" preference points it elsewhere. */
    public static final String DEFAULT_BASE_URL = "https://licence.example";

    public final SharedPreferences prefs;
    public final String deviceId;
    public final String instanceName;
    /** Sent as X-Key: the checkout and the trial belong to this device. */
    public final String apiKey;
    public final Function0 clock;
    public final Lazy httpClient;
    public final MutableStateFlow<LicenceState> state;
    public volatile StoreConfig config;

    public LicenceManager(SharedPreferences prefs, String deviceId, String deviceName) {
        this.prefs = prefs;
        this.deviceId = deviceId;
        this.instanceName = deviceName;
        this.apiKey = deviceId;
        this.clock = () -> System.currentTimeMillis();
        this.httpClient = LazyKt.lazy(Services::primaryValue);
        this.state = StateFlowKt.MutableStateFlow(currentState());
    }

    public final String getBaseUrl() {
        String url = this.prefs.getString("lic_server", DEFAULT_BASE_URL);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private long now() {
        return ((Number) this.clock.invoke()).longValue();
    }

    /** Asks the licence server for this device's trial; its answer sets the trial end and the clock offset. */
    public static void startTrial(LicenceManager m) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("device", m.deviceId).put("name", m.instanceName);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        Request request = new Request.Builder().url(m.getBaseUrl() + "/licence/trial").header("X-Key", m.apiKey)
                .post(RequestBody.create(body.toString(), JSON_MEDIA_TYPE)).build();
        try (Response response = ((OkHttpClient) m.httpClient.getValue()).newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("licence server said HTTP " + response.code());
            }
            JSONObject reply = new JSONObject(response.body().string());
            long serverNow = reply.getLong("now");
            m.prefs.edit().putLong("lic_trial_ends", reply.getLong("trial_ends"))
                    .putLong("lic_offset", serverNow - m.now()).apply();
        } catch (org.json.JSONException e) {
            throw new IOException("licence server: " + e.getMessage());
        }
    }

    /** Checks the stored key again; a refusal is recorded as lic_problem. Network failures throw. */
    public final void revalidate() throws IOException {
        String key = this.prefs.getString("lic_key", null);
        if (key == null) {
            return;
        }
        JSONObject reply = postKeyAction("validate", new Pair("license_key", key),
                new Pair("instance_id", this.prefs.getString("lic_instance", "")));
        String problem = reply.optBoolean("valid") ? problemWith(reply) : errorMessage(reply.optString("error"));
        SharedPreferences.Editor editor = this.prefs.edit().putLong("lic_checked", now());
        if (problem == null) {
            editor.remove("lic_problem");
        } else {
            editor.putString("lic_problem", problem);
        }
        editor.apply();
    }

    /** Posts a form to the licence server's key API and returns its JSON reply, refusals included. */
    public final JSONObject postKeyAction(String action, Pair... params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Pair param : params) {
            form.add((String) param.getFirst(), String.valueOf(param.getSecond()));
        }
        Request request = new Request.Builder().url(getBaseUrl() + "/licence/" + action)
                .header("Accept", "application/json").post(form.build()).build();
        try (Response response = ((OkHttpClient) this.httpClient.getValue()).newCall(request).execute()) {
            String text = response.body().string();
            try {
                return new JSONObject(text);
            } catch (org.json.JSONException e) {
                throw new IOException("licence server said HTTP " + response.code());
            }
        }
    }

    /** The user's message for an error the licence server gave. */
    public static String errorMessage(String error) {
        if (error == null || error.trim().isEmpty() || error.equals("null")) {
            return "The licence server didn't accept that key.";
        }
        return "The licence server didn't accept that key: " + error;
    }

    /** Why an accepted reply still gives no Premium (another store or product, a key not active), or null. */
    public final String problemWith(JSONObject reply) {
        StoreConfig store = this.config;
        JSONObject meta = reply.optJSONObject("meta");
        if (store != null && meta != null && (store.storeId != 0 && meta.optLong("store_id") != store.storeId
                || store.productId != 0 && meta.optLong("product_id") != store.productId)) {
            return "That key belongs to another product.";
        }
        JSONObject key = reply.optJSONObject("license_key");
        String status = key == null ? "" : key.optString("status");
        if (status.equals("expired")) {
            return "That licence has expired.";
        }
        if (status.equals("disabled")) {
            return "That licence has been switched off.";
        }
        return null;
    }

    private LicenceState currentState() {
        String key = this.prefs.getString("lic_key", null);
        String problem = this.prefs.getString("lic_problem", null);
        long trialEnds = this.prefs.getLong("lic_trial_ends", 0L);
        AccessTier tier;
        if (key != null && problem == null) {
            tier = AccessTier.PREMIUM;
        } else if (now() + this.prefs.getLong("lic_offset", 0L) < trialEnds) {
            tier = AccessTier.TRIAL;
        } else {
            tier = AccessTier.FREE;
        }
        return new LicenceState(tier, trialEnds, key, this.prefs.getString("lic_plan", null), problem);
    }

    /** Publishes the state the preferences hold now. */
    public final void refreshState() {
        this.state.setValue(currentState());
    }

    public final AccessTier tier() {
        return currentState().access;
    }

    /** True while Premium or its trial is on: what the premium-only features check. */
    public final boolean isPremium() {
        return tier() != AccessTier.FREE;
    }

    /** Whether films and series are offered: a premium feature. */
    public final boolean vodEnabled() {
        return isPremium();
    }

    /** Whether the user's own channel groups are offered: a premium feature. */
    public final boolean myGroupsEnabled() {
        return isPremium();
    }

    public final int trialDaysLeft() {
        long left = this.prefs.getLong("lic_trial_ends", 0L) - now() - this.prefs.getLong("lic_offset", 0L);
        return left <= 0 ? 0 : (int) ((left + 86399999L) / 86400000L);
    }

    /** Reads the store's settings and plans from the licence server. */
    public final StoreConfig fetchConfig() throws IOException {
        Request request = new Request.Builder().url(getBaseUrl() + "/licence/config").build();
        try (Response response = ((OkHttpClient) this.httpClient.getValue()).newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("licence server said HTTP " + response.code());
            }
            JSONObject reply = new JSONObject(response.body().string());
            ArrayList plans = new ArrayList();
            JSONArray array = reply.optJSONArray("plans");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject plan = array.getJSONObject(i);
                plans.add(new Plan(plan.optInt("devices", 1), plan.getString("price")));
            }
            StoreConfig store = new StoreConfig(reply.optLong("store_id"), reply.optLong("product_id"), plans, reply.optBoolean("buying"));
            this.config = store;
            return store;
        } catch (org.json.JSONException e) {
            throw new IOException("licence server: " + e.getMessage());
        }
    }

    /** The store's offer as last read; no plans before the first read. */
    public final StoreConfig offer() {
        StoreConfig store = this.config;
        return store != null ? store : new StoreConfig(0L, 0L, new ArrayList(), false);
    }

    /** The periodic checks (trial, revalidation), then the store's plans. */
    public final void refreshStatus() {
        new LicenceTask(this, null, 0).invokeSuspend(Unit.INSTANCE);
        try {
            new LicenceTask(this, null, 2).invokeSuspend(Unit.INSTANCE);
        } catch (Exception e) {
            android.util.Log.w("Licence", "store config: " + e.getMessage());
        }
    }

    /** Frees this TV's place on the licence; null when done, else the user's message. */
    public final String release() {
        return (String) new LicenceTask(this, null, 1).invokeSuspend(Unit.INSTANCE);
    }

    public final BuySession startCheckout() {
        return (BuySession) new LicenceTask(this, null, 3).invokeSuspend(Unit.INSTANCE);
    }

    /** The key a paid checkout gives, or null while it is unpaid; BuyCodeExpiredException when the code is gone. */
    public final String pollPayment(BuySession session) {
        return (String) new TaskContinuation(this, session, null, 15).invokeSuspend(Unit.INSTANCE);
    }

    /** Activates a key on this TV; null on success, else the user's message. */
    public final String activate(String key) {
        return (String) new TaskContinuation(key, this, null, 1).invokeSuspend(Unit.INSTANCE);
    }

    /** Tells the checkout page how activation went. */
    public final void finishCheckout(BuySession session, String error) {
        new ChannelActionCoroutine(this, session, error, null, 7).invokeSuspend(Unit.INSTANCE);
    }
}
