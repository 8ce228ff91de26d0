package app.stream;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.jaltavio.app.ui.MainActivity;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/* Unknown library class, used only by a task left out of the build (see run()).
import app.stream.c_2;
*/
import app.guide.DispatchAdapter;
import app.guide.GuideNavigator;
import app.guide.KeyboardAwareEditText;
import app.guide.MainActivityHandler;
import app.guide.OptionBar;
import app.guide.Palette;
import app.guide.PinPadOverlay;
import app.guide.PlayerOverlay;
import app.guide.SidebarView;
import app.player2.PlaybackState;
import app.player2.TimeshiftBuffer;
import app.remote.PhoneRemoteServer;
import app.storage.Database;
import app.sync.BackupTransfer;
import app.net.NetworkMonitor;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
/* Media3 internals, used only by the tasks left out of the build (see run()).
import r.e0_2;
import w.g1_2;
import w.k0_2;
import y.o0_2;
*/

// Runs one of several small tasks, chosen by taskId, on the given target.
public final class TaskRunnable implements Runnable {
    public final int taskId;
    public final Object target;

    public TaskRunnable(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    /**
     * The marker argument is ignored. Only the task id and the player core are kept.
     */
    /* The constructors of the Media3-internal tasks (see run()), out of the build with them.
    public TaskRunnable(k0_2 playerCore, int marker) {
        this.taskId = 21;
        this.target = playerCore;
    }
    */

    /**
     * Only the message is kept as the target. The player core argument is not stored.
     */
    /* The constructors of the Media3-internal tasks (see run()), out of the build with them.
    public TaskRunnable(k0_2 playerCore, g1_2 playerMessage) {
        this.taskId = 22;
        this.target = playerMessage;
    }
    */

    // Mirrors this process's logcat output into app.log, rotating it to app.log.1.
    private final void writeAppLog() {
        try {
            File dir = (File) this.target;
            File file = new File(dir, "app.log");
            long length;
            int attempt;
            String lastStamp;
            // Every use of BackupTransfer.logStream in this method happens under logLock, and each
            // use is null-checked.
            synchronized (BackupTransfer.logLock) {
                String startedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).format(new Date());
                String header = "\n==== app started " + startedAt + " \u00b7 0.9.0 ====\n";
                Charset charset = Charsets.UTF_8;
                FileOutputStream headerStream = new FileOutputStream(file, true);
                try {
                    headerStream.write(header.getBytes(charset));
                } catch (Throwable e) {
                    CloseableKt.closeFinally(headerStream, e);
                    throw e;
                }
                headerStream.close();
                // The starting size includes earlier runs and the header, so the rotation limit
                // counts the whole file, not just this session.
                length = file.length();
                BackupTransfer.logStream = new BufferedOutputStream(new FileOutputStream(file, true), 65536);
                attempt = 0;
                lastStamp = null;
            }
            // At most 50 reader passes run, each followed by a reconnect marker and a 1 s pause.
            // An interrupt during the pause ends the task, and after 50 passes it returns
            // normally.
            while (attempt < 50) {
                String resumeStamp = null;
                Process started = null;
                BufferedReader bufferedReader = null;
                try {
                    resumeStamp = lastStamp;
                    ArrayList command = CollectionsKt.arrayListOf(new String[]{"logcat", "-v", "threadtime",
                            "--pid=" + android.os.Process.myPid()});
                    if (lastStamp != null) {
                        // Continue from the last line already written
                        CollectionsKt.addAll(command, (Iterable) ArraysKt.asList(new String[]{"-T", lastStamp}));
                    }
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    started = process;
                    InputStream inputStream = process.getInputStream();
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
                    String latestStamp = lastStamp;
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            process.destroy();
                            // A clean end of stream resumes from the newest written stamp on the
                            // next pass.
                            lastStamp = latestStamp;
                            break;
                        }
                        // threadtime lines begin with an 18-character "MM-dd HH:mm:ss.SSS" timestamp
                        String stamp;
                        // Example stamp "03-14 09:26:53.589" has '-' at 2, ' ' at 5, ':' at 8 and
                        // '.' at 14. Lines without one get a null stamp, are always written, and
                        // never move the resume point.
                        if (readLine.length() >= 18 && readLine.charAt(2) == '-' && readLine.charAt(5) == ' '
                                && readLine.charAt(8) == ':' && readLine.charAt(14) == '.') {
                            stamp = readLine.substring(0, 18);
                        } else {
                            stamp = null;
                        }
                        // Lines stamped at or before lastStamp were already written before the
                        // reader restarted with -T, so they are skipped. The fixed-width stamp
                        // sorts as a string in time order.
                        if (lastStamp != null && stamp != null && stamp.compareTo(lastStamp) <= 0) {
                            continue;
                        }
                        if (!StringsKt.contains(readLine, "read: unexpected EOF", false)) {
                            if (stamp != null) {
                                latestStamp = stamp;
                                // This keeps resumeStamp at the last written stamp, so the catch
                                // block keeps the progress made before an exception instead of
                                // replaying from the previous start.
                                resumeStamp = latestStamp;
                            }
                            synchronized (BackupTransfer.logLock) {
                                byte[] bytes = (readLine + "\n").getBytes(Charsets.UTF_8);
                                OutputStream outputStream = BackupTransfer.logStream;
                                if (outputStream != null) {
                                    outputStream.write(bytes);
                                }
                                length += (long) bytes.length;
                                // Flushing only when no more input is buffered writes a burst in
                                // one go, while a quiet log still reaches the file promptly.
                                if (!bufferedReader.ready()) {
                                    OutputStream pendingStream = BackupTransfer.logStream;
                                    if (pendingStream != null) {
                                        pendingStream.flush();
                                    }
                                }
                                // Rotation happens past 4194304 bytes (4 * 1024 * 1024). The
                                // stream is closed before the rename and the old app.log.1 deleted
                                // first, so only one earlier file is kept. Writing then continues
                                // into a fresh app.log.
                                if (length > 4194304L) {
                                    OutputStream outputStream2 = BackupTransfer.logStream;
                                    if (outputStream2 != null) {
                                        outputStream2.close();
                                    }
                                    new File(dir, "app.log.1").delete();
                                    file.renameTo(new File(dir, "app.log.1"));
                                    file = new File(dir, "app.log");
                                    BackupTransfer.logStream = new BufferedOutputStream(new FileOutputStream(file, true), 65536);
                                    length = 0L;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    lastStamp = resumeStamp;
                    Log.w("AppLog", "app log reader stopped", e);
                } finally {
                    if (started != null) {
                        started.destroy();
                    }
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (Exception closeError) {
                        }
                    }
                }
                attempt++;
                synchronized (BackupTransfer.logLock) {
                    OutputStream outputStream3 = BackupTransfer.logStream;
                    if (outputStream3 != null) {
                        String reconnectedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).format(new Date());
                        outputStream3.write(("---- log reader reconnected " + reconnectedAt + " ----\n").getBytes(Charsets.UTF_8));
                    }
                    OutputStream outputStream4 = BackupTransfer.logStream;
                    if (outputStream4 != null) {
                        outputStream4.flush();
                    }
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        } catch (Throwable thrown) {
            // run() cannot declare checked exceptions, so I/O failures escape unchanged as
            // unchecked throws.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void run() {
        int task = this.taskId;
        Object obj = this.target;
        switch (task) {
            /* Library tasks inlined here by the build tools (an unknown one, and Media3's codec callback flush): no code
               of the app posts them, and the Media3 stand-in has none of the internals they reach, so they stay out of
               the build in this comment.
            case 0:
                ((c_2) obj).w();
                return;
            case 1:
                d0.i_2 codecCallback = (d0.i_2) obj;
                // Changes to l, the call to a() and the store into n all happen under
                // codecCallback.a. The nested lock on the same object is reentrant, so it cannot
                // deadlock. Once l drops below zero, an IllegalStateException is stored rather
                // than calling a(), and nothing happens while m is set.
                synchronized (codecCallback.a) {
                    if (!codecCallback.m) {
                        long pendingFlushes = codecCallback.l -= 1L;
                        if (pendingFlushes <= 0L) {
                            if (pendingFlushes < 0L) {
                                IllegalStateException flushError = new IllegalStateException();
                                synchronized (codecCallback.a) {
                                    codecCallback.n = flushError;
                                }
                            } else {
                                codecCallback.a();
                            }
                        }
                    }
                }
                return;
            */
            case 2:
                writeAppLog();
                return;
            case 3:
                // Any exception from close is swallowed, so this task never throws.
                try {
                    ((Database) obj).close();
                    return;
                } catch (Exception closeError) {
                    return;
                }
            /* Media3's own internal tasks, inlined here by the build tools: no code of the app posts them, and the
               Media3 stand-in has none of the internals they reach, so they stay out of the build in this comment.
            case 4:
                j0.p_2 trackSelector = (j0.p_2) obj;
                if (trackSelector.f.A && Build.VERSION.SDK_INT >= 32) {
                    j4.h spatializer = trackSelector.h;
                    if (spatializer != null && spatializer.h_2) {
                        k0_2 invalidationListener = trackSelector.a;
                        if (invalidationListener != null) {
                            invalidationListener.n.b(10, null).b();
                        }
                    }
                }
                return;
            */
            case 5:
                NetworkMonitor networkWatcher = (NetworkMonitor) obj;
                Network network = null;
                // If the active network cannot be read, it stays null and is reported as not
                // available.
                try {
                    network = ((ConnectivityManager) networkWatcher.connectivityManager).getActiveNetwork();
                } catch (Exception networkError) {
                }
                networkWatcher.notifyChanged(network, network != null);
                return;
            /* Media3's own internal tasks, inlined here by the build tools: no code of the app posts them, and the
               Media3 stand-in has none of the internals they reach, so they stay out of the build in this comment.
            case 6:
                ((n0.e_2) obj).i.d();
                return;
            case 7:
                ((n0.w_2) obj).m--;
                return;
            case 8:
                n0.c0_2 frameCallback = (n0.c0_2) obj;
                frameCallback.a.postVsyncCallback(frameCallback);
                return;
            */
            case 9:
                TimeshiftBuffer timeshiftBuffer = (TimeshiftBuffer) obj;
                // The report is made only while playback is not OFF and a provider is attached at
                // run time.
                if (timeshiftBuffer.state != TimeshiftBuffer.RecordState.OFF) {
                    MainActivityHandler provider = timeshiftBuffer.provider;
                    if (provider != null) {
                        provider.invoke("unsupported");
                    }
                }
                return;
            /* Media3's own internal tasks, inlined here by the build tools: no code of the app posts them, and the
               Media3 stand-in has none of the internals they reach, so they stay out of the build in this comment.
            case 10:
                j4.h receiverHolder = (j4.h) obj;
                ((Context) receiverHolder.i).unregisterReceiver((p.a_2) receiverHolder.j);
                return;
            case 11:
                p.a_2 receiver = (p.a_2) obj;
                if (receiver.c.h_2) {
                    receiver.a.a.I(3, false);
                }
                return;
            */
            case 12:
                MainActivity activity = ((PhoneRemoteServer) obj).activity;
                activity.showMessage("Backup restored. Updating channels, guide, films and series\u2026");
                return;
            case 13:
                GuideNavigator guideNavigator = (GuideNavigator) obj;
                guideNavigator.scrollToGroup(guideNavigator.selectedIndex, false);
                return;
            case 14:
                ((OptionBar) obj).hide();
                return;
            case 15:
                KeyboardAwareEditText keyboardAwareEditText = (KeyboardAwareEditText) obj;
                // The callback fires only while the field is still on screen.
                if (keyboardAwareEditText.isShown()) {
                    kotlin.jvm.functions.Function0 callback = keyboardAwareEditText.onKeyboardClosed;
                    if (callback != null) {
                        callback.invoke();
                    }
                }
                return;
            case 16:
                SidebarView.updateExpansionFromFocus((SidebarView) obj);
                return;
            case 17:
                PinPadOverlay pinPadOverlay = (PinPadOverlay) obj;
                pinPadOverlay.messageView.setTextColor(Palette.TEXT_SECONDARY);
                return;
            case 18:
                PlayerOverlay playerOverlay = (PlayerOverlay) obj;
                // The fade applies only if the controls are still hidden when this runs. It takes
                // 200 ms.
                if (!playerOverlay.controlsVisible) {
                    playerOverlay.controlsBar.animate().alpha(0.0f).setDuration(200L).start();
                }
                return;
            /* Media3's own internal tasks, inlined here by the build tools: no code of the app posts them, and the
               Media3 stand-in has none of the internals they reach, so they stay out of the build in this comment.
            case 19:
                r.p_2 networkTypeObserver = (r.p_2) obj;
                k0.g_2 bandwidthListener = (k0.g_2) networkTypeObserver.a.get();
                if (bandwidthListener != null) {
                    int networkType = networkTypeObserver.c.b();
                    k0.h bandwidthMeter = bandwidthListener.a;
                    synchronized (bandwidthMeter) {
                        int previousType = bandwidthMeter.o;
                        // Work runs only when the previous type is 0 or f is set, and when either
                        // the type changed or the country is still unresolved.
                        if ((previousType == 0 || bandwidthMeter.f) && (previousType != networkType || bandwidthMeter.p == null)) {
                            bandwidthMeter.o = networkType;
                            // Types 0, 1 and 8 record the new type but skip the country lookup,
                            // the estimate refresh and the counter reset.
                            if (networkType != 1 && networkType != 0 && networkType != 8) {
                                if (bandwidthMeter.p == null) {
                                    Context countryContext = bandwidthMeter.b;
                                    String country;
                                    TelephonyManager telephonyManager;
                                    String networkCountryIso;
                                    // The network's country is preferred, falling back to the
                                    // default locale's country when there is no context, no
                                    // TelephonyManager or an empty ISO code.
                                    if (countryContext != null
                                            && (telephonyManager = (TelephonyManager) countryContext.getSystemService("phone")) != null
                                            && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                                        country = r2.a_2.P(networkCountryIso);
                                    } else {
                                        country = r2.a_2.P(Locale.getDefault().getCountry());
                                    }
                                    bandwidthMeter.p = country;
                                }
                                bandwidthMeter.m = bandwidthMeter.i(networkType);
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                // The elapsed time since i is passed only when h > 0, otherwise 0.
                                // After this, the interval counters and the percentile samples
                                // restart from empty.
                                bandwidthMeter.k(bandwidthMeter.h > 0 ? (int) (elapsedRealtime - bandwidthMeter.i) : 0,
                                        bandwidthMeter.j, bandwidthMeter.m);
                                bandwidthMeter.i = elapsedRealtime;
                                bandwidthMeter.j = 0L;
                                bandwidthMeter.l = 0L;
                                bandwidthMeter.k = 0L;
                                k0.t_2 percentile = bandwidthMeter.g;
                                percentile.a.clear();
                                percentile.c = -1;
                                percentile.d = 0;
                                percentile.e = 0;
                            }
                        }
                    }
                }
                return;
            case 20:
                w.d0_2 player = (w.d0_2) obj;
                b2.b_2 audioSession = player.C;
                Context context = player.e;
                int generateAudioSessionId = p.h.r(context).generateAudioSessionId();
                // A result of -1 is stored as session id 0, and nothing is sent when the id is
                // unchanged.
                if (generateAudioSessionId == -1) {
                    generateAudioSessionId = 0;
                }
                if (((Integer) audioSession.i()).intValue() != generateAudioSessionId) {
                    Integer sessionId = Integer.valueOf(generateAudioSessionId);
                    audioSession.f = sessionId;
                    r.b_2 sessionUpdate = new r.b_2(audioSession, sessionId, 0);
                    e0_2 listenerHandler = (e0_2) audioSession.c;
                    // The listener update is posted only while that handler's looper thread is
                    // still alive.
                    if (listenerHandler.a.getLooper().getThread().isAlive()) {
                        listenerHandler.d(sessionUpdate);
                    }
                    e0_2 internalHandler = player.l.n;
                    Handler handler = internalHandler.a;
                    r.d0_2 systemMessage = e0_2.c();
                    Message message = handler.obtainMessage(40, generateAudioSessionId, 0);
                    systemMessage.a = message;
                    // Putting message 40 at the front of the queue makes it run ahead of work
                    // already queued on the internal handler.
                    handler.sendMessageAtFrontOfQueue(message);
                    systemMessage.a();
                }
                return;
            case 21:
                x.f_2 analytics = ((k0_2) obj).D;
                analytics.K(analytics.F(), 1034, new DispatchAdapter(25));
                return;
            case 22:
                g1_2 playerMessage = (g1_2) obj;
                try {
                    // Synchronizes with the message's state before delivering it
                    synchronized (playerMessage) {
                    }
                    try {
                        playerMessage.a.b(playerMessage.c, playerMessage.d);
                    } finally {
                        // The message is marked processed even when delivery throws.
                        playerMessage.a(true);
                    }
                    return;
                } catch (w.k_2 deliveryError) {
                    r.a_2.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", deliveryError);
                    // A w.k_2 failure is logged and then rethrown unchecked, because run() cannot
                    // throw it.
                    throw new RuntimeException(deliveryError);
                }
            case 23:
                x.f_2 analyticsCollector = (x.f_2) obj;
                analyticsCollector.K(analyticsCollector.F(), 1028, new x.d_2(2));
                analyticsCollector.f.d();
                return;
            case 24:
                ((y.e_2) obj).c();
                return;
            case 25:
                r.n_2 listeners = (r.n_2) obj;
                // On any thread other than listeners.a, this task does nothing.
                if (Thread.currentThread() == listeners.a) {
                    listeners.e(-1, new y.x_2(1));
                }
                return;
            // Every task id not listed above lands here, including negative ones. Once d0 reaches
            // 300000, the flag is set and d0 restarts at 0.
            default:
                y.k0_2 audioSink = (y.k0_2) obj;
                if (audioSink.d0 >= 300000L) {
                    ((o0_2) audioSink.n.a).e1 = true;
                    audioSink.d0 = 0L;
                }
                return;
            */
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
