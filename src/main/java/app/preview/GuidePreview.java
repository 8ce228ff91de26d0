package app.preview;

import java.io.File;

import app.guide.AddPlaylistView;
import app.remote.PhoneRemoteServer;

/**
 * An M3U file uploaded from the phone (UI thread, kind 2): opened as a playlist from its local
 * file through the TV's Add playlist form, with the name and guide link sent with it.
 */
public final class GuidePreview implements Runnable {
    public final PhoneRemoteServer server;
    public final String name;
    public final File file;
    public final String guide;
    public final int kind;

    public GuidePreview(PhoneRemoteServer server, String name, File file, String guide, int kind) {
        this.server = server;
        this.name = name;
        this.file = file;
        this.guide = guide;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AddPlaylistView view = this.server.activity.setupPanel;
        if (view == null) {
            this.server.setupMessage = "Open Add playlist on the TV, then send the file again.";
            this.server.setupOk = false;
            return;
        }
        view.fillM3uForm(this.name, "file://" + this.file.getAbsolutePath(), this.guide);
    }
}
