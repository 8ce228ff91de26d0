/*
 * One Function1 class serves many unrelated callbacks, and the int kind picks which branch runs on
 * the argument passed to invoke. The meanings of first and second come from the constructor and
 * depend on kind. Branches cover several kinds of work: removing a posted runnable, classifying
 * bracketed title tags, collecting cursor rows, opening a response body, and applying loaded
 * artwork. The rest act on MainActivity: pausing live playback into a timeshift file, PIN and link
 * prompts, and option and group actions. Every branch returns Unit.INSTANCE except the title-tag
 * branch, which returns a replacement string, the response branch, which returns the mapper's
 * result, and the PIN branch, which returns Boolean.TRUE.
 */
package app.ui.callbacks;

import app.network.AppSettings;
import app.stream.Strings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltavio.app.ui.MainActivity;


import okhttp3.Response;

import app.sync.ChannelActionCoroutine;
import app.sync.Client;
import app.sync.MergeVariantsJob;
import app.sync.SettingsStore;

import app.catalog.TitleParser;

import app.storage.CursorReader;
import app.storage.GroupRecord;

import app.epg.EpgStore;
import app.epg.Programme;

import app.xtream.Account;
import app.xtream.XtreamClient;

import app.player2.LivePlayer;
import app.player2.PlaybackState;
import app.player2.RecordStreamCoroutine;
import app.player2.StreamRequest;
import app.player2.TimeshiftBuffer;

import app.guide.ActivityAction;
import app.guide.ChannelOverlay;
import app.guide.DetailPanel;
import app.guide.FocusHelper;
import app.guide.HeroBrowseView;
import app.guide.HomeScreen;
import app.guide.MenuOption;
import app.guide.PinCallback;
import app.guide.PinPadOverlay;
import app.guide.Screen;
import app.guide.SettingsValueSupplier;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;


import app.views.ViewUtils;




import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.MatchResult;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

// Shared callback: kind selects which action runs for the given argument.
public final class UiActionHandler implements Function1 {
    /**
     * Selects the branch in invoke; any value outside 0 to 13 falls through to the default
     * image-tag branch.
     */
    public final int kind;
    /**
     * Captured context whose type is fixed by kind; invoke casts it without checking, so a
     * mismatched kind and payload fails with ClassCastException.
     */
    public final Object first;
    public final Object second;

    /**
     * Argument order is first, second, kind, unlike the field order.
     */
    public UiActionHandler(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object arg) {
        int kind = this.kind;
        switch (kind) {
            // Same effect as CancelPendingRunnable.dispose: the Throwable argument is ignored and
            // the pending runnable is simply removed from the handler.
            case 0:
                {
                    android.os.Handler level = (android.os.Handler) this.first;
                    Runnable runnable = (Runnable) this.second;
                    Throwable error = (Throwable) arg;
                    level.removeCallbacks(runnable);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    // quality and flags are shared holders, so results build up across every match
                    // the caller feeds in, and this branch never resets them.
                    Ref.IntRef quality = (Ref.IntRef) this.first;
                    Ref.BooleanRef flags = (Ref.BooleanRef) this.second;
                    MatchResult request = (MatchResult) arg;
                    Intrinsics.checkNotNullParameter(request, "m");
                    // Group 1 of the match is the candidate tag text; it is trimmed and then split
                    // on TitleParser's whitespace pattern, and empty pieces are discarded.
                    String s = StringsKt.trim((CharSequence) (String) request.getGroupValues().get(1)).toString();
                    Iterable iterable = (Iterable) TitleParser.whitespacePattern.split(s, 0);
                    ArrayList words = new ArrayList<>();
                    for (Object o1 : iterable) {
                        Object part;
                        Object keep = part = o1;
                        if (((String) part).length() > 0) {
                            words.add(keep);
                        }
                    }
                    // Starts true only when at least one word exists, so an empty group counts as
                    // not all-known and its text is kept.
                    boolean allKnown = !words.isEmpty();
                    int size = words.size();
                    int index = 0;
                    while (index < size) {
                        Object word = words.get(index);
                        index++;
                        String upper = ((String) word).toUpperCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
                        // Case is normalised with Locale.ROOT, and leading or trailing dots,
                        // commas, hyphens and underscores are stripped, so "hd," and "HD" give the
                        // same lookup key.
                        String key = StringsKt.trim(upper, new char[]{'.', ',', '-', '_'});
                        Integer integer = (Integer) ((Map) TitleParser.qualityMap).get(key);
                        if (integer != null) {
                            // Keeps the highest quality value seen, so a later, lower tag cannot
                            // lower an earlier, higher one.
                            quality.element = Math.max(quality.element, integer.intValue());
                            continue;
                        }
                        if (TitleParser.backupTags.contains(key)) {
                            flags.element = true;
                            continue;
                        }
                        // A word that is a codec tag changes nothing; any word in none of the
                        // three tables makes the whole group count as real title text.
                        if (!TitleParser.codecTags.contains(key)) {
                            allKnown = false;
                        }
                    }
                    // If every word was a known tag, the match collapses to a single space;
                    // otherwise the trimmed text is returned with a space on each side, through
                    // Strings.concat.
                    return !allKnown ? Strings.concat(" ", s, " ") : " ";
                }
            case 2:
                {
                    // Appends one mapped row to the caller's list for each cursor row this is
                    // invoked with.
                    ArrayList target = (ArrayList) this.first;
                    Function1 mapper = (Function1) this.second;
                    CursorReader reader = (CursorReader) arg;
                    Intrinsics.checkNotNullParameter(reader, "it");
                    target.add(mapper.invoke(reader));
                    return Unit.INSTANCE;
                }
            case 3:
                {
                    // Columns are read by position: 0 is the channel id, 1 and 2 are start and end
                    // times, and 3 is the text, with empty used when it is missing.
                    EpgStore store = (EpgStore) this.first;
                    Map byChannel = (HashMap) this.second;
                    CursorReader reader = (CursorReader) arg;
                    Intrinsics.checkNotNullParameter(reader, "r");
                    int channelId;
                    // store.timeOffset is added to both the start and the end, so a programme's
                    // length is unchanged by the offset.
                    Programme programme = new Programme(channelId = reader.getInt(0),
                            reader.cursor.getLong(1) + store.timeOffset,
                            reader.cursor.getLong(2) + store.timeOffset,
                            reader.getStringOrEmpty(3));
                    Integer key = channelId;
                    Object list = byChannel.get(key);
                    // The first programme seen for a channel creates its list; later ones append
                    // in cursor order.
                    if (list == null) {
                        list = new ArrayList<>();
                        byChannel.put(key, list);
                    }
                    ((ArrayList) list).add(programme);
                    return Unit.INSTANCE;
                }
            case 4:
                {
                    Function1 mapper = (Function1) this.first;
                    XtreamClient client = (XtreamClient) this.second;
                    Response event = (Response) arg;
                    // Throws NullPointerException here if client is null, before the body is
                    // touched; the mapper then reads the response body's source.
                    client.getClass();
                    return mapper.invoke(event.body().source());
                }
            case 5:
                {
                    DetailPanel panel = (DetailPanel) this.first;
                    String text = (String) this.second;
                    TextView target;
                    // true shows this hint text.
                    if ((Boolean) arg) {
                        target = panel.actionHint;
                        target.setText(text);
                    } else if (Intrinsics.areEqual(panel.actionHint.getText(), text)) {
                        target = panel.actionHint;
                        text = "";
                        target.setText(text);
                    }
                    return Unit.INSTANCE;
                }
            case 6:
                {
                    HomeScreen screen = (HomeScreen) this.first;
                    String url = (String) this.second;
                    Bitmap bitmap = (Bitmap) arg;
                    // Artwork loads complete out of order, so a bitmap is applied only if its url
                    // still matches the screen's current artUrl.
                    String currentUrl = screen.artUrl;
                    ImageView artImage = screen.artImage;
                    if (Intrinsics.areEqual(currentUrl, url)) {
                        if (bitmap == null) {
                            // A failed load fades the old art out rather than leaving it on
                            // screen.
                            artImage.animate().alpha(0.0F).setDuration(220L).start();
                        } else {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            float fWidth = width;
                            float fHeight = height;
                            Rect rect;
                            // Crops to a 1.7777778 width-to-height box: a 1920x800 image is wider,
                            // so cropW is 1422 and the rect spans x 249 to 1671 at full height.
                            if (fWidth / fHeight > 1.7777778F) {
                                int cropW = (int) (fHeight * 1.7777778F);
                                rect = new Rect((width - cropW) / 2, 0, (width + cropW) / 2, height);
                            } else {
                                // A narrower image keeps its full width; for 1000x1000, cropH is
                                // 562 and top is 109, a quarter of the spare 438 rows, so the crop
                                // leans toward the top.
                                int cropH = (int) (fWidth / 1.7777778F);
                                int top = (int) ((height - cropH) * 0.25F);
                                rect = new Rect(0, top, width, cropH + top);
                            }
                            // The crop is drawn into a small 160-wide thumbnail, about 90 high,
                            // with a filtering Paint, which keeps the blur of radius 64 cheap.
                            int thumbH = (int) (160 / 1.7777778F);
                            Bitmap.Config config = Bitmap.Config.ARGB_8888;
                            Bitmap thumb = Bitmap.createBitmap(160, thumbH, config);
                            Intrinsics.checkNotNullExpressionValue(thumb, "createBitmap(...)");
                            new Canvas(thumb).drawBitmap(bitmap, rect, new Rect(0, 0, 160, thumbH), new Paint(2));
                            // The blurred result is copied as a mutable ARGB_8888 bitmap because
                            // the Canvas below draws into it.
                            Bitmap blurred = ViewUtils.blur(thumb, 64).copy(config, true);
                            Canvas canvas = new Canvas(blurred);
                            Paint paint = new Paint();
                            // With DST_IN only the gradients' alpha matters: each pass keeps the
                            // blurred pixels in proportion to the gradient's alpha and fades them
                            // where it is transparent.
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                            float w = blurred.getWidth();
                            float hgt = blurred.getHeight();
                            Shader.TileMode mode;
                            float fullWidth;
                            // The first pass runs left to right with the transparent stop at the
                            // left edge, so the art fades out toward the left.
                            paint.setShader(new LinearGradient(0.0F, 0.0F, fullWidth = w, 0.0F,
                                    new int[]{0, Integer.MIN_VALUE, -16777216}, new float[]{0.0F, 0.4F, 1.0F},
                                    mode = Shader.TileMode.CLAMP));
                            canvas.drawRect(0.0F, 0.0F, fullWidth, hgt, paint);
                            // The second pass runs top to bottom with the transparent stop at the
                            // bottom, so the art also fades out downward.
                            paint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, hgt, new int[]{-16777216, -16777216, 0},
                                    new float[]{0.0F, 0.45F, 1.0F}, mode));
                            canvas.drawRect(0.0F, 0.0F, fullWidth, hgt, paint);
                            artImage.setImageBitmap(blurred);
                            // Alpha is reset to zero before the fade-in, so each new image
                            // animates in from invisible up to 0.62.
                            artImage.setAlpha(0.0F);
                            artImage.animate().alpha(0.62F).setDuration(280L).start();
                            Bitmap sample = Bitmap.createScaledBitmap(bitmap, 8, 8, true);
                            Intrinsics.checkNotNullExpressionValue(sample, "createScaledBitmap(...)");
                            // Weighted average colour: saturated, bright pixels count more.
                            float[] hsv = new float[3];
                            long gSum = 0L;
                            long bSum = 0L;
                            long wSum = 0L;
                            long rSum = 0L;
                            for (int y = 0; y < 8; y++) {
                                for (int x = 0; x < 8; x++) {
                                    int pixel = sample.getPixel(x, y);
                                    Color.colorToHSV(pixel, hsv);
                                    // Weight is saturation times value times 8, plus 1, truncated:
                                    // a grey pixel weighs 1 and a fully saturated, full-bright
                                    // pixel weighs 9, so vivid colours dominate the average.
                                    long weight = (long) (hsv[1] * hsv[2] * 8 + 1);
                                    rSum = Color.red(pixel) * weight + rSum;
                                    gSum += Color.green(pixel) * weight;
                                    bSum += Color.blue(pixel) * weight;
                                    wSum += weight;
                                }
                            }
                            // Recycles the 8x8 sample only if it is a separate bitmap from the
                            // caller's source, so the source is never recycled here.
                            if (!sample.equals(bitmap)) {
                                sample.recycle();
                            }
                            // Because every weight is at least 1, wSum is 64 or more and the
                            // division is safe.
                            Color.colorToHSV(Color.rgb((int) (rSum / wSum), (int) (gSum / wSum), (int) (bSum / wSum)), hsv);
                            // The average's saturation is raised by 1.35 and held between 0.25 and
                            // 0.85, and its brightness is fixed at 0.75: an average saturation of
                            // 0.1 becomes 0.25, and 0.8 becomes 0.85.
                            hsv[1] = RangesKt.coerceIn(hsv[1] * 1.35F, 0.25F, 0.85F);
                            hsv[2] = 0.75F;
                            screen.animateBackground(Color.HSVToColor(hsv));
                        }
                    }
                    return Unit.INSTANCE;
                }
            case 7:
                {
                    MainActivity activity = (MainActivity) this.first;
                    StreamRequest request = (StreamRequest) this.second;
                    Bitmap bitmap = (Bitmap) arg;
                    // The pause still frame is applied only while the full-screen player is
                    // showing; elsewhere the bitmap is ignored.
                    if (activity.screen == Screen.FULL) {
                        // Each lateinit view is checked before use, and an unset one throws
                        // UninitializedPropertyAccessException.
                        ImageView view = activity.pausedStill;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("pausedStill");
                            throw null;
                        }
                        view.setImageBitmap(bitmap);
                        ImageView view1 = activity.pausedStill;
                        if (view1 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("pausedStill");
                            throw null;
                        }
                        FocusHelper.setVisible(view1, true);
                        View view2 = activity.pausedStill;
                        if (view2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("pausedStill");
                            throw null;
                        }
                        // Raising the still first, then the overlay, shift pill and toast, leaves
                        // those controls stacked above the frozen frame.
                        view2.bringToFront();
                        ChannelOverlay overlay = activity.overlay;
                        if (overlay == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("overlay");
                            throw null;
                        }
                        overlay.root.bringToFront();
                        View shiftPillView = activity.shiftPill;
                        if (shiftPillView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("shiftPill");
                            throw null;
                        }
                        shiftPillView.bringToFront();
                        View toastView = activity.toast;
                        if (toastView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("toast");
                            throw null;
                        }
                        toastView.bringToFront();
                        LivePlayer livePlayer = activity.player;
                        if (livePlayer == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("player");
                            throw null;
                        }
                        // The live player is released, and the timeshift buffer takes over the
                        // stream from this point.
                        livePlayer.release();
                        TimeshiftBuffer timeshift = activity.timeshift;
                        if (timeshift == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("timeshift");
                            throw null;
                        }
                        // The buffer is reset and pointed at a fresh paused.ts in its cache
                        // directory, with the byte count zeroed, PAUSED state set and the pause
                        // time taken from elapsedRealtime.
                        timeshift.clear();
                        timeshift.cacheDir.mkdirs();
                        File file = new File(timeshift.cacheDir, "paused.ts");
                        file.delete();
                        timeshift.bufferFile = file;
                        timeshift.currentRequest = request;
                        timeshift.bufferedBytes = 0L;
                        timeshift.bufferFull = false;
                        timeshift.recording = true;
                        timeshift.offset = SystemClock.elapsedRealtime();
                        timeshift.state = TimeshiftBuffer.RecordState.PAUSED;
                        long keep;
                        try {
                            // If free space cannot be read, zero is used, which makes the budget
                            // negative and turns recording off below.
                            keep = new StatFs(timeshift.cacheDir.getPath()).getAvailableBytes();
                        } catch (Exception ignored) {
                            keep = 0L;
                        }
                        // Leave 400 MB free and keep at most 1.5 GB.
                        long min = Math.min(1500000000L, keep - 400000000L);
                        // The budget is free space less 400 MB, capped at 1.5 GB: with 1 GB free
                        // it is 600 MB, logged as 600.
                        Log.i("Timeshift", "paused: keeping the stream (up to " + min / 1000000 + " MB)");
                        // Under 50 MB nothing is recorded; with 440 MB free the budget is only 40
                        // MB, so recording is switched off.
                        if (min < 50000000L) {
                            timeshift.recording = false;
                            Log.w("Timeshift", "not enough space to keep the stream");
                        } else {
                            CoroutineScope scope = timeshift.scope;
                            CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                            // The recording coroutine runs on the IO dispatcher in the buffer's
                            // own scope, and its Job is stored on the buffer.
                            timeshift.job = BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                                    new RecordStreamCoroutine(timeshift, request, file, min, null));
                        }
                        // Removing before posting keeps the hint runnable queued at most once.
                        activity.handler.removeCallbacks(activity.hintRunnable);
                        activity.handler.post(activity.hintRunnable);
                        activity.showToast(4000L,
                                "❚❚ Paused. ▶ carries on from here, for up to about half an hour.  ⏩ goes back to live.");
                        activity.refreshControls();
                    }
                    return Unit.INSTANCE;
                }
            case 8:
                {
                    MainActivity activity = (MainActivity) this.first;
                    Function0 onConfirm = (Function0) this.second;
                    String firstPin = (String) arg;
                    Set keys = MainActivity.keys;
                    Intrinsics.checkNotNullParameter(firstPin, "first");
                    PinPadOverlay pad = activity.pinPad;
                    if (pad == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("pinPad");
                        throw null;
                    }
                    // The first PIN is carried into the confirmation callback so the second entry
                    // can be compared with it; the ActivityAction covers the other path out of the
                    // pad.
                    pad.show("Type the PIN again", "To make sure it's right",
                            new PinCallback(firstPin, activity, onConfirm, 1),
                            new ActivityAction(activity, 9));
                    // Returns TRUE to the pin pad, unlike the other branches, which return Unit.
                    return Boolean.TRUE;
                }
            case 9:
                {
                    MainActivity activity = (MainActivity) this.first;
                    SettingsValueSupplier supplier = (SettingsValueSupplier) this.second;
                    String url = (String) arg;
                    Set keys = MainActivity.keys;
                    Intrinsics.checkNotNullParameter(url, "url");
                    // The scheme check is case-sensitive and runs on the untrimmed text, so a link
                    // with leading spaces or an upper-case scheme is rejected.
                    if (!StringsKt.startsWith(url, "http://", false) && !StringsKt.startsWith(url, "https://", false)) {
                        activity.showToast(5000L, "That doesn't look like a link: it should start with http:// or https://");
                    } else {
                        // Only the trimmed url is saved under extra_guide; the supplier then runs,
                        // and a guide refresh starts for the activity's active accounts.
                        AppSettings.settings().prefs.edit().putString("extra_guide", StringsKt.trim((CharSequence) url).toString()).apply();
                        activity.showToast(4000L, "Getting the extra TV guide…");
                        supplier.invoke();
                        AppSettings.syncManager().refreshGuide(activity.activeAccounts);
                    }
                    return Unit.INSTANCE;
                }
            case 10:
                {
                    MainActivity activity = (MainActivity) this.first;
                    Function1 callback = (Function1) this.second;
                    MenuOption option = (MenuOption) arg;
                    Set keys = MainActivity.keys;
                    Intrinsics.checkNotNullParameter(option, "o");
                    ChannelOverlay overlay = activity.overlay;
                    if (overlay == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                    }
                    // The option panel is dismissed before the callback runs, so a callback that
                    // opens another panel is not closed by this dismissal.
                    overlay.dismissOptionPanel();
                    callback.invoke(option);
                    return Unit.INSTANCE;
                }
            case 11:
                {
                    MainActivity activity = (MainActivity) this.first;
                    GroupRecord group = (GroupRecord) this.second;
                    String name = (String) arg;
                    Set keys = MainActivity.keys;
                    Intrinsics.checkNotNullParameter(name, "name");
                    // The group action runs as a coroutine in the activity scope, carrying the
                    // chosen name and group.
                    BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            new ChannelActionCoroutine(activity, group, name, null, 8));
                    return Unit.INSTANCE;
                }
            case 12:
                {
                    SettingsStore store = (SettingsStore) this.first;
                    Account account = (Account) this.second;
                    boolean booleanValue = (Boolean) arg;
                    // The setting is saved first, so the merge job reads the new value.
                    store.prefs.edit().putBoolean("merge_variants", booleanValue).apply();
                    // Re-merging runs only when there is an account; with none, just the
                    // preference changes.
                    if (account != null) {
                        Client client = AppSettings.getClient();
                        BuildersKt.launch(client.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MergeVariantsJob(client, account, null));
                    }
                    return Unit.INSTANCE;
                }
            case 13:
                {
                    HeroBrowseView view = (HeroBrowseView) this.first;
                    String url = (String) this.second;
                    Bitmap bitmap = (Bitmap) arg;
                    String currentArtUrl = view.heroUrl;
                    ImageView backdrop = view.heroImage;
                    // As with the home art, a bitmap is used only if the view's heroUrl still
                    // matches the url it was requested for.
                    if (Intrinsics.areEqual(currentArtUrl, url)) {
                        if (bitmap == null) {
                            backdrop.animate().alpha(0.0F).setDuration(200L).start();
                        } else {
                            // The hero image is blurred with radius 40 and faded in from zero up
                            // to 0.55; unlike the home art, it gets no crop or gradient.
                            backdrop.setImageBitmap(ViewUtils.blur(bitmap, 40));
                            backdrop.setAlpha(0.0F);
                            backdrop.animate().alpha(0.55F).setDuration(260L).start();
                        }
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    ImageView imageView = (ImageView) this.first;
                    String tag = (String) this.second;
                    Bitmap bitmap = (Bitmap) arg;
                    // The bitmap is set only when the view's tag still equals the requested tag,
                    // which keeps a late load off a view now showing something else; a null bitmap
                    // leaves the current image in place.
                    if (Intrinsics.areEqual(imageView.getTag(), tag) && bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
