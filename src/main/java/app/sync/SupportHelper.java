package app.sync;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.AppSettings;
import okhttp3.HttpUrl;

/** Support helpers: update descriptions and APK checks, crash files, the parental PIN and hidden items. */
public final class SupportHelper {
    /** True once the PIN was entered, until the app leaves. */
    public static volatile boolean pinUnlocked;

    private SupportHelper() {
    }

    /** Reads an update description; the APK link may be relative to the description's URL. */
    public static UpdateInfo parseUpdateJson(String body, String url) throws IOException {
        try {
            JSONObject json = new JSONObject(body);
            String apk = json.getString("apkUrl");
            HttpUrl base = HttpUrl.parse(url);
            HttpUrl resolved = base == null ? null : base.resolve(apk);
            String sha256 = json.optString("sha256", "");
            return new UpdateInfo(json.getInt("versionCode"), json.getString("versionName"),
                    resolved != null ? resolved.toString() : apk, sha256.isEmpty() ? null : sha256, json.optString("notes", ""));
        } catch (JSONException e) {
            throw new IOException("update description: " + e.getMessage());
        }
    }

    /** The file's SHA-256 matches the description's, and the APK is this package at the announced version. */
    public static boolean verifyApk(Context context, File file, UpdateInfo info, String packageName) {
        try {
            if (info.sha256 != null && !info.sha256.equalsIgnoreCase(sha256(file))) {
                return false;
            }
            PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
            return archive != null && packageName.equals(archive.packageName) && archive.versionCode == info.versionCode;
        } catch (IOException e) {
            return false;
        }
    }

    public static String sha256(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) {
                digest.update(buf, 0, n);
            }
            return hex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Crash reports CrashLogger wrote (files/crashes), newest first. */
    public static List crashFiles(Context context) {
        File[] files = new File(context.getFilesDir(), "crashes").listFiles((dir, name) -> name.startsWith("crash-") && name.endsWith(".txt"));
        ArrayList list = new ArrayList(files == null ? new ArrayList() : Arrays.asList(files));
        list.sort((a, b) -> Long.compare(((File) b).lastModified(), ((File) a).lastModified()));
        return list;
    }

    /** Adult categories stay hidden while "hide_adult" is on (the default) and the PIN has not been entered. */
    public static boolean isAdultHidden() {
        // Hidden ("Hide adult categories"), or locked behind the PIN ("Lock adult content", once a PIN is set), until the PIN is given.
        return (AppSettings.settings().prefs.getBoolean("hide_adult", true) || AppSettings.settings().prefs.getBoolean("lock_adult", true) && isPinSet()) && !pinUnlocked;
    }

    /** Films and episodes hidden from the rows of this account. */
    public static Set getHiddenItemKeys(long accountId) {
        Set keys = AppSettings.settings().prefs.getStringSet("hidden_items_" + accountId, null);
        return keys == null ? new HashSet() : new HashSet(keys);
    }

    public static boolean isPinSet() {
        return !AppSettings.settings().getPinHash().isEmpty();
    }

    /** SHA-256 of the PIN, as lowercase hex: only this is stored. */
    public static String hash(String pin) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(pin.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
