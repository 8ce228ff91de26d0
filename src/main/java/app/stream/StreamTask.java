package app.stream;

import android.view.KeyEvent;

import java.net.ServerSocket;
import java.net.Socket;

import app.remote.PhoneRemoteServer;

/**
 * The phone remote's two background steps, by kind: 10 accepts connections on the server socket
 * and hands each to the server's executor; 12 (on the UI thread) presses a key on the TV.
 */
public final class StreamTask implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public StreamTask(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 10) {
            ServerSocket server = (ServerSocket) this.first;
            PhoneRemoteServer remote = (PhoneRemoteServer) this.second;
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    remote.executor.execute(() -> remote.handleClient(socket));
                } catch (Exception e) {
                    if (server.isClosed()) {
                        return;
                    }
                    android.util.Log.w("PhoneRemote", "accept failed: " + e.getMessage());
                }
            }
        } else {
            PhoneRemoteServer remote = (PhoneRemoteServer) this.first;
            int code = ((Number) this.second).intValue();
            remote.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            remote.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }
}
