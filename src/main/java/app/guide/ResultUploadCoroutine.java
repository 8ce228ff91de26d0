/*
 * Coroutine body that reports a result for the AddPlaylistView's pairing session. It posts the
 * session token, the ok flag and the message as JSON to the base URL's /result path and ignores
 * the reply. Any exception while building or sending is caught, so a network failure never reaches
 * the caller.
 */
package app.guide;

import app.network.AppSettings;
import app.net.Services;
import app.sync.PairingConfig;
import app.sync.Session;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class ResultUploadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AddPlaylistView view;
    public final Session session;
    public final boolean ok;
    public final String message;

    public ResultUploadCoroutine(AddPlaylistView addPlaylistView, Session session, boolean z, String str, Continuation c) {
        super(2, c);
        this.view = addPlaylistView;
        this.session = session;
        this.ok = z;
        this.message = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        final AddPlaylistView addPlaylistView = this.view;
        final Session session = this.session;
        final boolean z = this.ok;
        final String str = this.message;
        return new ResultUploadCoroutine(addPlaylistView, session, z, str, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope receiver = (CoroutineScope) obj;
        // The body never suspends, so invoke performs the whole blocking request before it
        // returns.
        ResultUploadCoroutine coroutine = (ResultUploadCoroutine) create(receiver, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        PairingConfig pairing = this.view.pairing;
        boolean ok = this.ok;
        Session session = this.session;
        // Session and message are null-checked before the try block, so a null fails here instead
        // of being swallowed with network errors.
        Intrinsics.checkNotNullParameter(session, "s");
        String message = this.message;
        Intrinsics.checkNotNullParameter(message, "message");
        try {
            // The message is cut to 300 characters by take before it goes into the body.
            String jSONObject = new JSONObject().put("token", session.token).put("ok", ok).put("message", StringsKt.take(message, 300)).toString();
            Intrinsics.checkNotNullExpressionValue(jSONObject, "toString(...)");
            // execute blocks until the response arrives; the response is closed unread, which
            // releases its connection back to the OkHttp client.
            Services.primaryValue().newCall(new Request.Builder().url(pairing.baseUrl + "/result").method("POST", RequestBody.create(jSONObject, PairingConfig.JSON_TYPE)).build()).execute().close();
        } catch (Exception unused) {
        }
        return Unit.INSTANCE;
    }
}
