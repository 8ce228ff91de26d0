/*
 * Gathers what leaves or returns to the TV. readLogTail and readEnd read the log files under
 * logLock, which the log thread also holds while writing. upload posts text to uploadUrl and
 * returns the code from the JSON reply. toJson and parse are a round trip: rows are written as
 * arrays in LocalStore.tableColumns order, and each setting carries a type tag that parse and
 * restore map back to the matching SharedPreferences type. readPlaylists chains parse and restore,
 * but only into an install that has no account rows.
 */
package app.sync;

import android.content.SharedPreferences;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.catalog.Backup;
import app.net.Services;
import app.network.AppSettings;
import app.storage.LocalStore;
import app.xtream.LoginInfo;
import app.xtream.UserInfo;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * What leaves the TV or comes back to it: the app log (files/logs/app.log and app.log.1, written
 * by the log thread App starts), uploads of logs and crash reports (answered with a support
 * code), the backup JSON of the user's tables and settings, and playlist details a phone sent.
 */
public final class BackupTransfer {
    public static final String DEFAULT_UPLOAD_URL = "https://crash-reports.example/logs/upload";
    public static final String FORMAT = "nimbus-backup";

    /** Set once per process, when App starts the log thread. */
    public static volatile boolean started;
    /**
     * Stays null until the log thread sets it, and readLogTail returns an empty string until then.
     */
    public static volatile File logDir;
    /** Guards logStream, the log thread's open app.log. */
    public static final Object logLock = new Object();
    /**
     * Flushed under logLock before reading, so lines still buffered by the log thread show up in
     * the tail.
     */
    public static OutputStream logStream;

    private BackupTransfer() {
    }

    /** The last maxChars characters of the app log (the rotated file first, then the current one). */
    public static String readLogTail(int maxChars) {
        File dir = logDir;
        if (dir == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        synchronized (logLock) {
            try {
                if (logStream != null) {
                    logStream.flush();
                }
            } catch (IOException ignored) {
            }
            // One UTF-8 character takes at most four bytes, so reading maxChars*4 bytes always
            // covers maxChars characters. The long multiplication keeps large maxChars from
            // overflowing. For example, maxChars 1000 gives a budget of 4000 bytes; if app.log
            // holds 2500 bytes, the last 1500 bytes of app.log.1 are prepended.
            long budget = maxChars * 4L;
            File current = new File(dir, "app.log");
            long currentLength = current.length();
            if (currentLength < budget) {
                sb.append(readEnd(new File(dir, "app.log.1"), budget - currentLength));
            }
            sb.append(readEnd(current, budget));
        }
        // The bytes read can decode to more characters than asked for, so only the last maxChars
        // are kept.
        return sb.length() <= maxChars ? sb.toString() : sb.substring(sb.length() - maxChars);
    }

    private static String readEnd(File file, long maxBytes) {
        if (!file.isFile()) {
            return "";
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // A file shorter than maxBytes starts at 0 and is read whole.
            long start = Math.max(0L, raf.length() - maxBytes);
            byte[] bytes = new byte[(int) (raf.length() - start)];
            raf.seek(start);
            raf.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A file that fails to read adds nothing, so the tail is built from whatever could be
            // read.
            return "";
        }
    }

    /** The account line Settings shows for an Xtream login: status, expiry and connections. */
    public static String describeLogin(LoginInfo info) {
        UserInfo user = info.user;
        StringBuilder sb = new StringBuilder();
        String status = user.status;
        // A missing or empty status from the server is shown as "Active".
        sb.append(status == null || status.isEmpty() ? "Active" : status);
        Long expDate = user.expDate;
        // expDate is in Unix seconds, so it is multiplied by 1000 for Date. Null or 0 means the
        // account has no end date.
        if (expDate != null && expDate.longValue() > 0) {
            sb.append(" \u00b7 until ").append(new SimpleDateFormat("d MMM yyyy", Locale.UK).format(new Date(expDate.longValue() * 1000L)));
        } else {
            sb.append(" \u00b7 no end date");
        }
        // The connections part appears only when the server gave a maximum, and a missing active
        // count counts as 0. For example, activeCons null with maxConnections 1 gives "0 of 1
        // connection".
        if (user.maxConnections != null) {
            int active = user.activeCons == null ? 0 : user.activeCons.intValue();
            sb.append(" \u00b7 ").append(active).append(" of ").append(user.maxConnections).append(user.maxConnections.intValue() == 1 ? " connection" : " connections");
        }
        return sb.toString();
    }

    /** Playlist details a phone sent through the pairing relay. */
    public static StreamDetails readDetails(JSONObject d) {
        // optBoolean and optString give false and "" for missing keys, so an incomplete message
        // still builds details.
        return new StreamDetails(d.optBoolean("m3u"), d.optString("name"), d.optString("server"), d.optString("backups"),
                d.optString("user"), d.optString("pass"), d.optString("link"), d.optString("guide"), 0);
    }

    public static String uploadUrl() {
        SettingsStore settings = AppSettings.settings();
        // Falls back to the default address when the settings store is not available yet or has no
        // "upload_url".
        return settings == null ? DEFAULT_UPLOAD_URL : settings.prefs.getString("upload_url", DEFAULT_UPLOAD_URL);
    }

    /** Posts a log or crash report; returns the support code the server answers with. */
    public static String upload(String kind, String text) throws IOException {
        Request request = new Request.Builder().url(uploadUrl()).header("X-Kind", kind)
                .post(RequestBody.create(text, MediaType.get("text/plain; charset=utf-8"))).build();
        try (Response response = ((OkHttpClient) Services.primaryValue()).newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("upload server said HTTP " + response.code());
            }
            // A reply without "code" yields "", which is treated as a failure like a non-2xx
            // status.
            String code = new JSONObject(response.body().string()).optString("code");
            if (code.isEmpty()) {
                throw new IOException("no support code in the reply");
            }
            return code;
        } catch (JSONException e) {
            throw new IOException("upload server: " + e.getMessage());
        }
    }

    /** The user's tables and settings as a backup file. */
    public static String toJson(LocalStore store, SettingsStore settings) {
        try {
            JSONObject tables = new JSONObject();
            // Each column spec's first character is its type ('i' is read as a long) and its name
            // starts at the third character.
            for (Map.Entry entry : (Set<Map.Entry>) LocalStore.tableColumns.entrySet()) {
                List columns = (List) entry.getValue();
                StringBuilder names = new StringBuilder();
                for (Object spec : columns) {
                    names.append(names.length() == 0 ? "" : ",").append(((String) spec).substring(2));
                }
                JSONArray rows = new JSONArray();
                // The SELECT lists columns in spec order, so cursor index i always matches
                // columns.get(i).
                Cursor cursor = store.db.db.rawQuery("SELECT " + names + " FROM " + entry.getKey(), null);
                try {
                    while (cursor.moveToNext()) {
                        JSONArray row = new JSONArray();
                        for (int i = 0; i < columns.size(); i++) {
                            // SQL NULL becomes JSON null. Every column not typed 'i' is read as a
                            // string.
                            if (cursor.isNull(i)) {
                                row.put(JSONObject.NULL);
                            } else if (((String) columns.get(i)).charAt(0) == 'i') {
                                row.put(cursor.getLong(i));
                            } else {
                                row.put(cursor.getString(i));
                            }
                        }
                        rows.put(row);
                    }
                } finally {
                    cursor.close();
                }
                // Rows are stored as bare arrays without column names, so restoring depends on the
                // same column order.
                tables.put((String) entry.getKey(), rows);
            }
            JSONObject prefs = new JSONObject();
            // Each value is wrapped with a type tag so parse can rebuild the exact preference
            // type. Floats are stored as doubles, null values are skipped, and any unrecognised
            // type is written as its string form.
            for (Map.Entry entry : (Set<Map.Entry>) settings.getNonSyncEntries().entrySet()) {
                Object value = entry.getValue();
                JSONObject typed = new JSONObject();
                if (value instanceof Set) {
                    typed.put("type", "set").put("value", new JSONArray((Collection) value));
                } else if (value instanceof Boolean) {
                    typed.put("type", "boolean").put("value", value);
                } else if (value instanceof Integer) {
                    typed.put("type", "int").put("value", value);
                } else if (value instanceof Long) {
                    typed.put("type", "long").put("value", value);
                } else if (value instanceof Float) {
                    typed.put("type", "float").put("value", ((Float) value).doubleValue());
                } else if (value != null) {
                    typed.put("type", "string").put("value", value.toString());
                } else {
                    continue;
                }
                prefs.put((String) entry.getKey(), typed);
            }
            // parse checks only "format" and "tables"; "version" and "created" are written but
            // never read back.
            return new JSONObject().put("format", FORMAT).put("version", 1).put("created", System.currentTimeMillis())
                    .put("tables", tables).put("settings", prefs).toString();
        } catch (JSONException e) {
            // JSONObject.put throws here only for values JSON cannot hold, so the error is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** Reads a backup file; IllegalArgumentException with the user's message when it is none. */
    public static Backup parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            // Any JSON lacking the format marker or a "tables" object is refused with a message
            // meant for the user.
            if (!FORMAT.equals(root.optString("format")) || root.optJSONObject("tables") == null) {
                throw new IllegalArgumentException("That isn't a backup file from this app.");
            }
            JSONObject tables = root.getJSONObject("tables");
            HashMap data = new HashMap();
            for (Iterator it = tables.keys(); it.hasNext(); ) {
                String table = (String) it.next();
                // Tables this app does not know are skipped, so a backup carrying extra tables
                // still loads.
                if (!LocalStore.tableColumns.containsKey(table)) {
                    continue;
                }
                JSONArray rows = tables.getJSONArray(table);
                ArrayList list = new ArrayList(rows.length());
                for (int i = 0; i < rows.length(); i++) {
                    JSONArray row = rows.getJSONArray(i);
                    ArrayList values = new ArrayList(row.length());
                    for (int j = 0; j < row.length(); j++) {
                        // JSON null becomes Java null. Other values stay as the JSON parser typed
                        // them (numbers, strings).
                        values.add(row.isNull(j) ? null : row.get(j));
                    }
                    list.add(values);
                }
                data.put(table, list);
            }
            LinkedHashMap settings = new LinkedHashMap();
            JSONObject prefs = root.optJSONObject("settings");
            // A backup without "settings" iterates nothing and restores tables only.
            for (Iterator it = prefs == null ? new ArrayList().iterator() : prefs.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                JSONObject typed = prefs.getJSONObject(key);
                String type = typed.optString("type");
                Object value;
                if (type.equals("set")) {
                    JSONArray array = typed.getJSONArray("value");
                    HashSet set = new HashSet();
                    for (int i = 0; i < array.length(); i++) {
                        set.add(array.getString(i));
                    }
                    value = set;
                } else if (type.equals("boolean")) {
                    value = typed.getBoolean("value");
                } else if (type.equals("int")) {
                    value = typed.getInt("value");
                } else if (type.equals("long")) {
                    value = typed.getLong("value");
                } else if (type.equals("float")) {
                    // Floats were written as doubles and are narrowed back here.
                    value = (float) typed.getDouble("value");
                } else {
                    value = typed.getString("value");
                }
                settings.put(key, value);
            }
            return new Backup(data, settings);
        } catch (JSONException e) {
            // Every structural JSON error maps to this one message, and readPlaylists embeds it in
            // its own.
            throw new IllegalArgumentException("Couldn't read that file: it isn't a complete backup.");
        }
    }

    /**
     * Playlists, favourites and watch history another installed app sent, in the backup format:
     * imported only while this app has no playlist (NoneResult otherwise).
     */
    public static ImportResult readPlaylists(String json, LocalStore store, SettingsStore settings) {
        // A null count is treated like zero, so the import goes ahead.
        Long accounts = store.db.queryLong("SELECT COUNT(*) FROM account");
        if (accounts != null && accounts.longValue() > 0) {
            return NoneResult.INSTANCE;
        }
        Backup backup;
        try {
            backup = parse(json);
        } catch (IllegalArgumentException e) {
            return new FailureReason("Couldn't bring your playlists over (" + e.getMessage() + ").");
        }
        restore(backup, store, settings);
        // The result reports how many account rows the backup carried.
        return new ImportDone(backup.countOf("account"));
    }

    /** Puts a backup's tables (in one transaction) and settings back. */
    public static void restore(Backup backup, LocalStore store, SettingsStore settings) {
        // All tables are written in one transaction through DispatchTask before any setting is
        // touched.
        store.db.runInTransaction(new DispatchTask(backup.data, store, 1));
        SharedPreferences.Editor editor = settings.prefs.edit();
        for (Map.Entry entry : (Set<Map.Entry>) backup.settings.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Set) {
                editor.putStringSet(key, (Set) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                // Every other value is cast to String; parse only produces the tagged types or
                // strings.
                editor.putString(key, (String) value);
            }
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }
}
