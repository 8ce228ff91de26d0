package app.remote;

import java.util.Map;

import app.guide.AddPlaylistView;
import app.sync.StreamDetails;

/**
 * A playlist sent from the phone's page (UI thread): kind 0 an Xtream login, 1 an M3U link. It
 * fills the TV's Add playlist form and submits it; the form reports back through setupMessage and
 * setupOk.
 */
public final class SetupTask implements Runnable {
    public final PhoneRemoteServer server;
    public final Map form;
    public final int kind;

    public SetupTask(PhoneRemoteServer server, Map form, int kind) {
        this.server = server;
        this.form = form;
        this.kind = kind;
    }

    private String field(String name) {
        Object value = this.form.get(name);
        return value == null ? "" : value.toString().trim();
    }

    @Override
    public final void run() {
        AddPlaylistView view = this.server.activity.setupPanel;
        if (view == null) {
            this.server.setupMessage = "Open Add playlist on the TV, then send it again.";
            this.server.setupOk = false;
            return;
        }
        StreamDetails details = new StreamDetails(this.kind == 1, field("name"), field("server"), field("backups"),
                field("user"), field("pass"), field("link"), field("guide"), 0);
        AddPlaylistView.handleUpdate(view, details);
    }
}
