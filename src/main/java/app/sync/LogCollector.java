package app.sync;

import java.util.regex.Pattern;

/** The app log to send to support, with logins and playlist links blanked out. */
public final class LogCollector {
    private static final Pattern LOGIN = Pattern.compile("(?i)\\b(username|password|user|pass|token|key)=[^&\\s\"]*");
    private static final Pattern LINK = Pattern.compile("(?i)\\b(https?|rtmp|rtsp)://([^/\\s:@\"]+@)?([^/\\s:\"]+)(:\\d+)?[^\\s\"]*");

    private LogCollector() {
    }

    public static String collect(int maxChars) {
        return blank(BackupTransfer.readLogTail(maxChars));
    }

    public static String blank(String log) {
        String text = LOGIN.matcher(log).replaceAll("$1=***");
        return LINK.matcher(text).replaceAll("$1://$3$4/***");
    }
}
