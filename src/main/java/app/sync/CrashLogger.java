/*
 * Uncaught-exception handler that saves a report to a file named by time in dir. It then passes
 * the crash to the fallback handler, if there is one, whether or not the write succeeded.
 */
package app.sync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Writes a crash report with the log tail to a file, then hands the crash to the previous handler. */
@SuppressWarnings("CallToPrintStackTrace")
public final class CrashLogger implements Thread.UncaughtExceptionHandler {
    public final File dir;
    public final Thread.UncaughtExceptionHandler fallback;
    public CrashLogger(final File dir, final Thread.UncaughtExceptionHandler fallback) { this.dir = dir; this.fallback = fallback; }

    @Override public void uncaughtException(final Thread t, final Throwable e) {
        // any failure while writing the report is ignored
        try {
        final StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        final String crash = sw.toString();
        // Milliseconds in the name keep reports apart unless two crashes land in the same
        // millisecond.
        final File f = new File(this.dir, "crash-" + System.currentTimeMillis() + ".txt");
        final String tail = BackupTransfer.readLogTail(400_000);
        // The report has a header line with the thread name and local time, then the stack trace,
        // a separator, and the log tail capped by takeLast at 400,000 characters.
        final String text = "Crash on thread " + t.getName() + " at " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).format(new Date()) + '\n' + crash + '\n' + "---- log before it ----\n" + kotlin.text.StringsKt.takeLast(tail, 400_000);
        final FileOutputStream fos = new FileOutputStream(f);
        try {
            fos.write(text.getBytes(kotlin.text.Charsets.UTF_8));
        } finally { try { fos.close(); } catch (final Throwable ignored) { } }
        } catch (final Throwable ignored) { }
        if (this.fallback != null) this.fallback.uncaughtException(t, e);
    }
}
