/*
 * Builds the add-playlist screen: a scrollable form on the left for Xtream Codes logins or M3U
 * links, and a column on the right with a QR code for setting things up from a phone. Form values,
 * whether typed or pushed in through handleUpdate, go through submitXtream or submitM3u, which
 * check them, build a candidate Account and launch a coroutine on the view's own scope. The server
 * and backup inputs do double duty: in M3U mode they hold the playlist link and the guide link.
 * That is why setM3uMode relabels them through hintLabels and hides the login fields. Outcomes are
 * reported through showResult and publishMessage, which store them on the phone remote server and,
 * when a phone session is pending, send them back to it.
 */
package app.guide;

import android.graphics.Bitmap;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltavio.app.ui.MainActivity;

import app.network.AppSettings;
import app.remote.PhoneRemoteServer;
import app.sync.PairingConfig;
import app.sync.Session;
import app.sync.StreamDetails;
import app.util.ListAccess;
import app.views.ViewUtils;
import app.xtream.Account;
import app.xtream.AddPlaylistView_submit_state1;
import app.xtream.ParsedLogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class AddPlaylistView {

    /**
     * The same activity is stored twice, as hostActivity and as context; the layout code uses
     * context and the phone-remote code uses hostActivity.
     */
    public final MainActivity hostActivity;
    public final MainActivity context;
    /**
     * Submit coroutines run here. The SupervisorJob means one failed child does not cancel the
     * scope or the jobs that come after it.
     */
    public final kotlinx.coroutines.CoroutineScope scope;

    public final LinearLayout root;
    public final TextView title;
    public final TextView subtitle;
    public final Button xtreamTab;
    public final Button m3uTab;
    public final EditText nameInput;
    public final EditText serverInput;
    public final EditText backupInput;
    public final EditText usernameInput;
    public final EditText passwordInput;
    public final Button connectButton;
    public final Button cancelButton;
    public final TextView statusText;

    public final ImageView qrImage;
    public final TextView qrTitle;
    public final TextView qrHint;

    /**
     * Chooses the submit path; submitXtream hands over to submitM3u whenever this is true.
     */
    public boolean m3uMode;
    /**
     * Maps each EditText to the label TextView above it, so setM3uMode can rename or hide a
     * field's label along with the field.
     */
    public final HashMap hintLabels;
    public final PairingConfig pairing;

    /**
     * The account being edited, or null for a new one. The submit methods copy its id, user agent,
     * guide and format values into the candidate, and use id 0 when it is null.
     */
    public Account account;
    public kotlinx.coroutines.Job pendingJob;
    public boolean pairingActive;
    /**
     * When not null, publishMessage also launches an upload of each result for this session.
     */
    public Session pendingQr;

    public AddPlaylistView(MainActivity mainActivity) {
        this.hostActivity = mainActivity;
        this.context = mainActivity;
        this.root = new LinearLayout(mainActivity);
        // Built before any submit can run, because both submit methods launch on this scope.
        this.scope = kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.SupervisorKt.SupervisorJob(null).plus(AppSettings.dispatcher));

        this.title = ViewUtils.textView(mainActivity, 24.0f, 0, 0, "Add a playlist", 10);
        this.subtitle = ViewUtils.textView(mainActivity, 14.0f, Palette.TEXT_SECONDARY, 2, null, 20);
        this.xtreamTab = createButton("Xtream Codes login");
        this.m3uTab = createButton("M3U playlist link");
        this.hintLabels = new HashMap();
        // The bit flags pick the keyboard: 12 gives a plain text field, 4 gives a URL field, and 8
        // gives the password field with the IME done action.
        this.nameInput = createInput(this, "Name (optional)", "My IPTV", 12);
        this.serverInput = createInput(this, "Server address", "http://provider.example:8080", 4);
        this.backupInput = createInput(this, "Backup servers (optional, separate with commas)", "http://backup1.example:8080, http://backup2.example", 4);
        this.usernameInput = createInput(this, "Username", "", 12);
        this.passwordInput = createInput(this, "Password", "", 8);
        this.connectButton = createButton("Connect");
        this.cancelButton = createButton("Cancel");
        this.statusText = ViewUtils.textView(mainActivity, 16.0f, Palette.TEXT_SECONDARY, 4, null, 20);
        this.qrImage = new ImageView(mainActivity);
        this.qrTitle = ViewUtils.textView(mainActivity, 18.0f, Palette.ACCENT_BLUE, 2, null, 16);
        this.qrHint = ViewUtils.textView(mainActivity, 14.0f, Palette.TEXT_SECONDARY, 4, null, 20);

        // Two columns side by side: the form takes weight 1.4 and the QR column weight 1.0, so the
        // form gets about 58% of the width left after padding.
        this.root.setOrientation(LinearLayout.HORIZONTAL);
        this.root.setPadding(ViewUtils.dp(mainActivity, 56), ViewUtils.dp(mainActivity, 24), ViewUtils.dp(mainActivity, 56), ViewUtils.dp(mainActivity, 16));

        // Left column: manual entry form
        LinearLayout manualColumn = ViewUtils.column(mainActivity);
        manualColumn.addView(this.title, ViewUtils.linearParams(0, 0, 7));
        LinearLayout modeRow = ViewUtils.row(mainActivity);
        modeRow.addView(this.xtreamTab, ViewUtils.linearParams(-2, ViewUtils.dp(mainActivity, 42), 4));
        LinearLayout.LayoutParams m3uParams = ViewUtils.linearParams(-2, ViewUtils.dp(mainActivity, 42), 4);
        m3uParams.leftMargin = ViewUtils.dp(mainActivity, 12);
        modeRow.addView(this.m3uTab, m3uParams);
        LinearLayout.LayoutParams modeParams = ViewUtils.linearParams(0, 0, 7);
        modeParams.topMargin = ViewUtils.dp(mainActivity, 8);
        manualColumn.addView(modeRow, modeParams);
        LinearLayout.LayoutParams subtitleParams = ViewUtils.linearParams(0, 0, 7);
        subtitleParams.topMargin = ViewUtils.dp(mainActivity, 6);
        subtitleParams.bottomMargin = ViewUtils.dp(mainActivity, 6);
        manualColumn.addView(this.subtitle, subtitleParams);

        kotlin.Pair[] labeledInputs = new kotlin.Pair[]{
                new kotlin.Pair("Name", this.nameInput),
                new kotlin.Pair("Server", this.serverInput),
                new kotlin.Pair("Backup servers", this.backupInput),
                new kotlin.Pair("Username", this.usernameInput),
                new kotlin.Pair("Password", this.passwordInput)
        };
        // Each label is registered in hintLabels before its input is added, so the label sits
        // above the field and setM3uMode can find it later.
        for (kotlin.Pair entry : (List<kotlin.Pair>) kotlin.collections.CollectionsKt.listOf(labeledInputs)) {
            String label = (String) entry.getFirst();
            EditText input = (EditText) entry.getSecond();
            TextView labelView = ViewUtils.textView(this.context, 13.0f, Palette.TEXT_SECONDARY, 0, label, 12);
            this.hintLabels.put(input, labelView);
            LinearLayout.LayoutParams labelParams = ViewUtils.linearParams(0, 0, 7);
            labelParams.topMargin = ViewUtils.dp(this.context, 6);
            manualColumn.addView(labelView, labelParams);
            LinearLayout.LayoutParams inputParams = ViewUtils.linearParams(0, 0, 7);
            inputParams.topMargin = ViewUtils.dp(this.context, 2);
            manualColumn.addView(input, inputParams);
        }

        LinearLayout buttonRow = ViewUtils.row(this.context);
        buttonRow.addView(this.connectButton, ViewUtils.linearParams(ViewUtils.dp(this.context, 200), ViewUtils.dp(this.context, 46), 4));
        LinearLayout.LayoutParams cancelParams = ViewUtils.linearParams(ViewUtils.dp(this.context, 160), ViewUtils.dp(this.context, 46), 4);
        cancelParams.leftMargin = ViewUtils.dp(this.context, 16);
        buttonRow.addView(this.cancelButton, cancelParams);
        LinearLayout.LayoutParams buttonRowParams = ViewUtils.linearParams(0, 0, 7);
        buttonRowParams.topMargin = ViewUtils.dp(this.context, 14);
        manualColumn.addView(buttonRow, buttonRowParams);
        LinearLayout.LayoutParams statusParams = ViewUtils.linearParams(0, 0, 7);
        statusParams.topMargin = ViewUtils.dp(this.context, 8);
        manualColumn.addView(this.statusText, statusParams);

        // The form is wrapped in a ScrollView so the lower fields and buttons can still be reached
        // when the screen is short.
        ScrollView scrollView = new ScrollView(this.context);
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(manualColumn);
        // Width 0 with a weight lets the weights share out the row's width; height -1 fills the
        // parent.
        this.root.addView(scrollView, new LinearLayout.LayoutParams(0, -1, 1.4f));

        // Right column: set up from a phone via QR code
        LinearLayout qrColumn = ViewUtils.column(this.context);
        // Gravity 1 centres the QR column's children horizontally; the title and hint below use 17
        // to centre their text both ways.
        qrColumn.setGravity(1);
        qrColumn.setBackground(ViewUtils.roundedBackground(this.context, 18, 0, 6));
        qrColumn.setPadding(ViewUtils.dp(this.context, 24), ViewUtils.dp(this.context, 24), ViewUtils.dp(this.context, 24), ViewUtils.dp(this.context, 24));
        qrColumn.addView(ViewUtils.textView(this.context, 20.0f, 0, 0, "Easier: use your phone", 10), ViewUtils.linearParams(-2, 0, 6));

        LinearLayout.LayoutParams qrParams = ViewUtils.linearParams(ViewUtils.dp(this.context, 220), ViewUtils.dp(this.context, 220), 4);
        qrParams.topMargin = ViewUtils.dp(this.context, 16);
        qrColumn.addView(this.qrImage, qrParams);

        TextView qrTitleView = this.qrTitle;
        qrTitleView.setGravity(17);
        LinearLayout.LayoutParams qrTitleParams = ViewUtils.linearParams(0, 0, 7);
        qrTitleParams.topMargin = ViewUtils.dp(this.context, 14);
        qrColumn.addView(qrTitleView, qrTitleParams);

        TextView qrHintView = this.qrHint;
        qrHintView.setGravity(17);
        LinearLayout.LayoutParams qrHintParams = ViewUtils.linearParams(0, 0, 7);
        qrHintParams.topMargin = ViewUtils.dp(this.context, 10);
        qrColumn.addView(qrHintView, qrHintParams);

        LinearLayout.LayoutParams qrColumnParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        qrColumnParams.leftMargin = ViewUtils.dp(this.context, 40);
        qrColumnParams.topMargin = ViewUtils.dp(this.context, 40);
        this.root.addView(qrColumn, qrColumnParams);

        // The integer picks the action inside ClickHandler, one per button: connect, the two mode
        // tabs, and cancel.
        this.connectButton.setOnClickListener(new ClickHandler(this, 0));
        this.xtreamTab.setOnClickListener(new ClickHandler(this, 1));
        this.m3uTab.setOnClickListener(new ClickHandler(this, 2));
        this.cancelButton.setOnClickListener(new ClickHandler(this, 3));
        this.passwordInput.setOnEditorActionListener(new EditorActionListener(1, this));
        // Created last, after every view is in place; showPairingQr reads its baseUrl.
        this.pairing = new PairingConfig();
    }

    /**
     * Pushes setup details into the form and submits them straight away, by way of fillForm or
     * fillM3uForm, depending on the m3u flag.
     */
    public static final void handleUpdate(AddPlaylistView addPlaylistView, StreamDetails details) {
        String name = details.name;
        if (details.m3u) {
            addPlaylistView.fillM3uForm(name, details.link, details.guide);
        } else {
            addPlaylistView.fillForm(name, details.server, details.backups, details.user, details.pass);
        }
    }

    public static final void showResult(AddPlaylistView addPlaylistView, boolean ok, String message) {
        // Failures get a hint added, and any doubled period is collapsed: "Login failed." becomes
        // "Login failed.. Check…", which then becomes "Login failed. Check…".
        if (!ok) {
            message = kotlin.text.StringsKt.replace(message + ". Check the details and send it again.", "..", ".", false);
        }
        addPlaylistView.publishMessage(message, ok);
    }

    // Flags: bit 4 clear marks the password field (last field, IME "done"); bit 8 clear marks a URL field.
    public static EditText createInput(AddPlaylistView host, String hint, String title, int inputType) {
        // The flags are tested for a clear bit. With 12, both bits are set, so z and z2 are false
        // and the text/no-suggestions type is used. With 8, bit 4 is clear, which gives the
        // visible-password type and the IME done action.
        boolean z = (inputType & 4) == 0;
        boolean z2 = (inputType & 8) == 0;
        MainActivity activity = host.context;
        EditText editText = new EditText(activity);
        // A non-empty example text is preferred as the hint. "Name" shows "My IPTV", and
        // "Username" has an empty example, so it shows "Username".
        editText.setHint(title.length() != 0 ? title : hint);
        editText.setHintTextColor(Palette.TEXT_MUTED);
        editText.setTextColor(Palette.TEXT_PRIMARY);
        editText.setTextSize(16.0f);
        editText.setSingleLine(true);
        editText.setInputType(z ? 145 : (z2 ? 17 : 524289));
        editText.setImeOptions(z ? 6 : 5);
        editText.setBackground(ViewUtils.inputBackground(activity));
        editText.setPadding(ViewUtils.dp(activity, 14), ViewUtils.dp(activity, 8), ViewUtils.dp(activity, 14), ViewUtils.dp(activity, 8));
        return editText;
    }

    /**
     * Every button is made focusable, in touch mode too, so a remote's D-pad can move between
     * them.
     */
    public final Button createButton(String str) {
        MainActivity mainActivity = this.context;
        Button button = new Button(mainActivity);
        button.setText(str);
        button.setAllCaps(false);
        button.setTextSize(18.0f);
        button.setTextColor(-1);
        button.setBackground(ViewUtils.filledBackground(mainActivity, Palette.SUBTLE_FILL, 8));
        button.setFocusable(true);
        button.setFocusableInTouchMode(true);
        return button;
    }

    /**
     * Always uses the error colour; the submit methods reset the colour to secondary before
     * showing progress text.
     */
    public final void showStatus(String str) {
        this.statusText.setTextColor(Palette.ERROR_RED);
        this.statusText.setText(str);
    }

    /**
     * A blank name leaves the name already typed in place. The other four fields are always
     * overwritten, even with blank values, before submitXtream runs its checks.
     */
    public final void fillForm(String name, String server, String backups, String user, String pass) {
        setM3uMode(false);
        if (!kotlin.text.StringsKt.isBlank(name)) {
            this.nameInput.setText(name);
        }
        this.serverInput.setText(server);
        this.backupInput.setText(backups);
        this.usernameInput.setText(user);
        this.passwordInput.setText(pass);
        submitXtream();
    }

    /**
     * The field keeps the link exactly as given, but only the trimmed copy is submitted; the guide
     * link goes into the backup input, which is the guide field in M3U mode.
     */
    public final void fillM3uForm(String name, String link, String guide) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(link, "link");
        setM3uMode(true);
        if (!kotlin.text.StringsKt.isBlank(name)) {
            this.nameInput.setText(name);
        }
        String str = link;
        this.serverInput.setText(str);
        this.backupInput.setText(guide);
        submitM3u(kotlin.text.StringsKt.trim((CharSequence) str).toString());
    }

    /**
     * Only changes labels, hints and visibility; text already typed in the shared server and
     * backup inputs stays as it is.
     */
    public final void setM3uMode(boolean z) {
        this.m3uMode = z;
        this.xtreamTab.setSelected(!z);
        this.m3uTab.setSelected(z);
        this.xtreamTab.setAlpha(z ? 0.55f : 1.0f);
        this.m3uTab.setAlpha(z ? 1.0f : 0.55f);
        this.subtitle.setText(z ? "Paste the M3U link from your provider (from your phone is easiest). The TV guide link is optional; many playlists include one." : "Enter the Xtream Codes details from your provider. Backup servers are tried automatically if the main one fails.");
        TextView textView = (TextView) this.hintLabels.get(this.serverInput);
        if (textView != null) {
            textView.setText(z ? "Playlist link (M3U)" : "Server");
        }
        this.serverInput.setHint(z ? "http://provider.example/playlist.m3u" : "http://provider.example:8080");
        TextView textView2 = (TextView) this.hintLabels.get(this.backupInput);
        if (textView2 != null) {
            textView2.setText(z ? "TV guide link (XMLTV, optional)" : "Backup servers");
        }
        this.backupInput.setHint(z ? "http://provider.example/guide.xml" : "http://backup1.example:8080, http://backup2.example");
        // Login fields and their labels are hidden in M3U mode
        for (View view : (List<EditText>) kotlin.collections.CollectionsKt.listOf(new EditText[]{this.usernameInput, this.passwordInput})) {
            // 8 is GONE, so hidden login fields take no space. Each label copies its input's
            // visibility.
            view.setVisibility(z ? 8 : 0);
            TextView textView3 = (TextView) this.hintLabels.get(view);
            if (textView3 != null) {
                textView3.setVisibility(view.getVisibility());
            }
        }
        // In M3U mode the guide field is the last one visible, so its IME action becomes done (6)
        // instead of next (5).
        this.backupInput.setImeOptions(z ? 6 : 5);
    }

    public final void showPairingQr(Session session) {
        this.hostActivity.getPhoneRemoteServer();
        String url = session.url;
        Bitmap qrBitmap = PhoneRemoteServer.createQrBitmap(ViewUtils.dp(this.context, 220), url);
        this.qrImage.setImageBitmap(qrBitmap);
        PairingConfig pairingConfig = this.pairing;
        String baseUrl = pairingConfig.baseUrl;
        String spacedUrl = kotlin.text.StringsKt.substringAfter(baseUrl, "://", baseUrl) + "\ncode  " + session.code;
        this.qrTitle.setText(spacedUrl);
        this.qrHint.setText("Scan it with your phone's camera, or go to the address above on any phone or computer and type the code. Works on mobile data too.");
    }

    /**
     * lead is put in front of the standard instructions, so callers can add context above them.
     */
    public final void showPhoneSetup(String lead) {
        // With the phone remote switched off there is no server, so no TV page to offer.
        if (this.hostActivity.getPhoneRemoteServer() == null) {
            this.qrImage.setImageDrawable(null);
            this.qrTitle.setText("Phone setup unavailable");
            this.qrHint.setText("Turn on Phone remote in Settings.");
            return;
        }
        String serverUrl = this.hostActivity.getPhoneRemoteServer().getServerUrl();
        if (serverUrl == null) {
            this.qrImage.setImageDrawable(null);
            this.qrTitle.setText("Phone setup unavailable");
            TextView textView = this.qrHint;
            // A null URL with the preference still on (its default is true) means no Wi-Fi address
            // was found. With the preference off, the user is told to turn it on.
            boolean z = AppSettings.settings().prefs.getBoolean("phone_remote", true);
            textView.setText(z ? "Couldn't find this Fire Stick's Wi-Fi address." : "Turn on Phone remote in Settings.");
            return;
        }
        this.hostActivity.getPhoneRemoteServer();
        Bitmap qrBitmap = PhoneRemoteServer.createQrBitmap(ViewUtils.dp(this.context, 220), serverUrl);
        this.qrImage.setImageBitmap(qrBitmap);

        String addressLabel = kotlin.text.StringsKt.trimEnd(kotlin.text.StringsKt.removePrefix(kotlin.text.StringsKt.substringBefore(serverUrl, "?", serverUrl), "http://"), new char[]{'/'});
        // Locale.ROOT keeps the uppercase code the same whatever the device language, for example
        // under Turkish dotted-i rules.
        String access = this.hostActivity.getPhoneRemoteServer().accessCode.toUpperCase(Locale.ROOT);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(access, "toUpperCase(...)");
        this.qrTitle.setText(addressLabel + "\ncode  " + access);
        this.qrHint.setText(lead.concat("Scan the QR code with a phone, or on any phone or computer on the same Wi-Fi go to the address above and type the code. Then fill in the form there.\nIf it won't load while your VPN is on, allow local network access in the VPN app."));
    }

    /**
     * Order matters: the URL is parsed first, so credentials embedded in it can fill blank login
     * fields before those fields are checked.
     */
    public final void submitXtream() {
        if (this.m3uMode) {
            String link = kotlin.text.StringsKt.trim((CharSequence) this.serverInput.getText().toString()).toString();
            submitM3u(link);
            return;
        }
        // A null result means the server text could not be parsed as a login address, so nothing
        // is submitted.
        ParsedLogin parsedLogin = app.xtream.LoginUrlsKt.parseLogin(this.serverInput.getText().toString());
        if (parsedLogin == null) {
            showStatus("Enter the server address, e.g. http://provider.example:8080");
            this.serverInput.requestFocus();
            return;
        }
        String server = parsedLogin.server;
        Editable text = this.usernameInput.getText();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "getText(...)");
        // Values taken from the URL never overwrite credentials the user typed; they only fill
        // empty fields.
        if (kotlin.text.StringsKt.isBlank(text)) {
            String username = parsedLogin.username;
            if (username != null) {
                this.usernameInput.setText(username);
            }
        }
        Editable text2 = this.passwordInput.getText();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text2, "getText(...)");
        if (kotlin.text.StringsKt.isBlank(text2)) {
            String password = parsedLogin.password;
            if (password != null) {
                this.passwordInput.setText(password);
            }
        }
        Editable text3 = this.usernameInput.getText();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text3, "getText(...)");
        if (kotlin.text.StringsKt.isBlank(text3)) {
            showStatus("Enter your username");
            this.usernameInput.requestFocus();
            return;
        }
        Editable text4 = this.passwordInput.getText();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text4, "getText(...)");
        if (kotlin.text.StringsKt.isBlank(text4)) {
            showStatus("Enter your password");
            this.passwordInput.requestFocus();
            return;
        }
        List primaryServers = kotlin.collections.CollectionsKt.listOf(server);
        String backupText = this.backupInput.getText().toString();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(backupText, "text");
        // Backups may be separated by newlines, commas or semicolons. Entries that parseLogin
        // rejects, such as blank pieces between separators, are dropped.
        Iterator it = ((Iterable) kotlin.text.StringsKt.split(backupText, new char[]{'\n', ',', ';'}, false, 0)).iterator();
        ArrayList<String> arrayList = new ArrayList();
        while (it.hasNext()) {
            String backupEntry = (String) it.next();
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(backupEntry, "input");
            ParsedLogin backupLogin = app.xtream.LoginUrlsKt.parseLogin(backupEntry);
            String backupServer = backupLogin != null ? backupLogin.server : null;
            if (backupServer != null) {
                arrayList.add(backupServer);
            }
        }
        // The main server comes first and the list is deduplicated, so a backup equal to the main
        // server is dropped and the main server keeps its place.
        List servers = kotlin.collections.CollectionsKt.distinct(kotlin.collections.CollectionsKt.plus(primaryServers, (Iterable) (Iterable) kotlin.collections.CollectionsKt.distinct(arrayList)));
        Account account = this.account;
        long id = account != null ? account.id : 0L;
        String typedName = kotlin.text.StringsKt.trim((CharSequence) this.nameInput.getText().toString()).toString();
        boolean z = !(typedName.length() == 0);
        String suggested = typedName;
        if (!z) {
            suggested = kotlin.text.StringsKt.substringBefore(kotlin.text.StringsKt.substringAfter(server, "://", server), ":", kotlin.text.StringsKt.substringAfter(server, "://", server));
        }
        String username = kotlin.text.StringsKt.trim((CharSequence) this.usernameInput.getText().toString()).toString();
        // The username is trimmed but the password is kept exactly as typed.
        String password = this.passwordInput.getText().toString();
        String userAgent;
        if (account == null || (userAgent = account.userAgent) == null) {
            userAgent = "";
        }
        String epgUrl;
        if (account == null || (epgUrl = account.epgUrl) == null) {
            epgUrl = "";
        }
        String liveFormat;
        if (account == null || (liveFormat = account.liveFormat) == null) {
            // A new account defaults its live format to "ts"; an existing account keeps its own
            // value.
            liveFormat = "ts";
        }
        Account candidate = new Account(id, suggested, servers, username, password,
                userAgent,
                epgUrl,
                liveFormat,
                (String) null, 256);
        this.statusText.setTextColor(Palette.TEXT_SECONDARY);
        this.statusText.setText("Checking your login…");
        // Disabled before launch so a second press cannot start another check while this one runs.
        this.connectButton.setEnabled(false);
        kotlinx.coroutines.BuildersKt.launch(this.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new AddPlaylistView_submit_state1(candidate, this, account, null, 14));
    }

    /**
     * str must already be trimmed; fillM3uForm and submitXtream both trim before calling.
     */
    public final void submitM3u(String str) {
        if (!kotlin.text.StringsKt.startsWith(str, "file://", false)) {
            Account saved;
            String savedUrl;
            // An empty link reuses a previously saved local playlist file
            if (str.length() == 0 && (saved = this.account) != null && (savedUrl = saved.m3uUrl) != null && kotlin.text.StringsKt.startsWith(savedUrl, "file://", false)) {
                str = this.account.m3uUrl;
            } else if (!kotlin.text.StringsKt.contains(str, "://", false)) {
                if (!(str.length() > 0)) {
                    showStatus("Paste the playlist link, e.g. http://provider.example/playlist.m3u");
                    this.serverInput.requestFocus();
                    return;
                }
                str = "http://".concat(str);
            }
        }
        if (!kotlin.text.StringsKt.startsWith(str, "http://", true) && !kotlin.text.StringsKt.startsWith(str, "https://", true) && !kotlin.text.StringsKt.startsWith(str, "file://", false)) {
            showStatus("The playlist link should start with http:// or https://");
            this.serverInput.requestFocus();
            return;
        }
        String guideUrl = kotlin.text.StringsKt.trim((CharSequence) this.backupInput.getText().toString()).toString();
        Account account = this.account;
        String fallbackName;
        if (kotlin.text.StringsKt.startsWith(str, "file://", false)) {
            fallbackName = "Playlist";
        } else {
            String afterScheme = kotlin.text.StringsKt.substringAfter(str, "://", str);
            String hostPort = kotlin.text.StringsKt.substringBefore(afterScheme, '/', afterScheme);
            fallbackName = kotlin.text.StringsKt.substringBefore(hostPort, ':', hostPort);
        }
        long j = account != null ? account.id : 0L;
        String typedName = kotlin.text.StringsKt.trim((CharSequence) this.nameInput.getText().toString()).toString();
        boolean z = !(typedName.length() == 0);
        String suggested = typedName;
        if (!z) {
            suggested = fallbackName;
        }
        List servers = kotlin.collections.CollectionsKt.listOf(kotlin.text.StringsKt.startsWith(str, "file://", false) ? "file://local" : (kotlin.text.StringsKt.substringBefore(str, "://", str) + "://" + kotlin.text.StringsKt.substringBefore(kotlin.text.StringsKt.substringAfter(str, "://", str), '/', kotlin.text.StringsKt.substringAfter(str, "://", str))));
        String userAgent;
        if (account == null || (userAgent = account.userAgent) == null) {
            userAgent = "";
        }
        // M3U accounts have empty credentials; the guide link is stored in the slot Xtream uses
        // for the EPG, and the full playlist link in the last string slot.
        Account candidate = new Account(j, suggested, servers, "", "",
                userAgent,
                guideUrl, (String) null, str, 128);
        this.statusText.setTextColor(Palette.TEXT_SECONDARY);
        this.statusText.setText("Opening the playlist…");
        this.connectButton.setEnabled(false);
        kotlinx.coroutines.BuildersKt.launch(this.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new AddPlaylistView_submit_state2(candidate, guideUrl, this, account, null));
    }

    /**
     * The outcome is always recorded on the phone remote server; the launch only happens when a
     * phone session is pending.
     */
    public final void publishMessage(String str, boolean z) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "message");
        PhoneRemoteServer phoneRemoteServer = this.hostActivity.getPhoneRemoteServer();
        phoneRemoteServer.setupOk = z;
        phoneRemoteServer.setupMessage = str;
        Session session = this.pendingQr;
        if (session == null) {
            return;
        }
        kotlinx.coroutines.CoroutineScope appScope = AppSettings.profiles;
        // Runs on the shared AppSettings.profiles scope with the IO dispatcher, not on this view's
        // scope.
        kotlinx.coroutines.BuildersKt.launch(appScope, kotlinx.coroutines.Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, new ResultUploadCoroutine(this, session, z, str, null));
    }

    public final MainActivity getActivity() {
        return this.hostActivity;
    }

    /** Shows a message under the form: an error in the error colour, other news as plain text. */
    public final void showMessage(String message, boolean error) {
        // Only errors are recoloured; non-error text keeps whatever colour the status view already
        // has.
        if (error) {
            showStatus(message);
        } else {
            this.statusText.setText(message);
        }
    }

    /**
     * Same as showStatus: red text under the form.
     */
    public final void showError(String message) {
        showStatus(message);
    }

    /** Shows the result on the form's phone session (showResult). */
    public final void report(boolean ok, String message) {
        // Goes through showResult, so failures get the "check the details" suffix before they are
        // published.
        showResult(this, ok, message);
    }

    /**
     * Gives callers the status view so they can change its text or colour directly.
     */
    public final TextView getStatus() {
        return this.statusText;
    }

    /**
     * Returns the same activity as getActivity.
     */
    public final MainActivity getMain() {
        return this.hostActivity;
    }
}
