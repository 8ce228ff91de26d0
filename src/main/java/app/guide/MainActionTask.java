/*
 * Performs one of many small MainActivity jobs, picked by an action code fixed at construction, so
 * one Runnable type can be posted to a Handler or run directly for each job. Most codes call a
 * single activity method. The larger cases run the sleep timer, jump to a typed channel number,
 * apply a pending relative seek in VOD, send a synthetic key press, and look for an older
 * installed package to hand over to. The task reads and writes activity fields and views directly,
 * so it has to run on the thread that owns those views.
 */
package app.guide;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltavio.app.ui.MainActivity;

import app.network.AppSettings;

import app.sync.SettingsStore;

import app.catalog.ChannelRecord;

import app.player2.Idle;
import app.player2.LivePlayer;
import app.player2.PlaybackState;
import app.player2.TimeshiftBuffer;
import app.player2.VodPlayer;

import java.util.Collection;
import java.util.Iterator;

/** Runs one of MainActivity's deferred actions, selected by {@code action}. */
public final class MainActionTask implements Runnable {
    /**
     * Codes 0 to 23 each have their own case in run, and any other value launches a
     * CrashReportUploader.
     */
    public final int action;
    public final MainActivity activity;

    public MainActionTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                MainActivity activity = this.activity;
                activity.setLoading(false, null);
                return;
            }
            case 1: {
                HomeScreen homeScreen = this.activity.homeScreen;
                // homeScreen can be null, and in that case the loading indicator is left alone.
                if (homeScreen != null) {
                    homeScreen.showLoading(false);
                }
                return;
            }
            case 2: {
                MainActivity activity = this.activity;
                activity.navigate(NavSection.SETTINGS, true);
                return;
            }
            case 3: {
                MainActivity activity = this.activity;
                SettingsStore settings = AppSettings.settings();
                // This runs only while no accounts are stored locally and the "asked_old_app" flag
                // is unset. The flag is set only when the intent is about to be sent, so if the
                // other package is absent or too old, the check repeats on later runs.
                if (AppSettings.localStore().accounts().isEmpty() && !settings.isDone("asked_old_app")) {
                    Long versionCode = null;
                    try {
                        // getPackageInfo throws NameNotFoundException when the package is not
                        // installed, which leaves versionCode null. API 28 and later read the long
                        // version code; older levels widen the int versionCode.
                        PackageInfo oldApp = activity.getPackageManager().getPackageInfo("com.jaltavio.app", 0);
                        versionCode = Build.VERSION.SDK_INT >= 28 ? oldApp.getLongVersionCode()
                                : (long) oldApp.versionCode;
                    } catch (PackageManager.NameNotFoundException notInstalled) {
                    }
                    // Only an old app new enough to understand the hand-over intent is asked.
                    if (versionCode != null && versionCode >= 36L) {
                        // The flag is set before startActivity, so a failed start is only logged
                        // and is not tried again.
                        settings.markDone("asked_old_app");
                        try {
                            activity.startActivity(new Intent("com.jaltavio.app.SEND_TO_NIMBUS").setClassName("com.jaltavio.app", "com.jaltavio.app.ui.MainActivity").addFlags(268435456));
                            Log.i("Move", "asked the old app");
                        } catch (Exception e) {
                            Log.w("Move", "couldn't ask the old app: " + e.getMessage());
                        }
                    }
                }
                return;
            }
            case 4: {
                MainActivity activity = this.activity;
                activity.updatePillShownAt = 0L;
                View updatePill = activity.updatePill;
                updatePill.setVisibility(8);
                return;
            }
            case 5: {
                // Simulates a MENU key press (down + up).
                final MainActivity activity = this.activity;
                KeyEvent menuDown = new KeyEvent(0, 82);
                // dispatchingSyntheticKey is true only while each dispatchKeyEvent call is
                // running, and is reset to false between the down and the up event.
                activity.dispatchingSyntheticKey = true;
                try {
                    activity.dispatchKeyEvent(menuDown);
                    activity.dispatchingSyntheticKey = false;
                    KeyEvent menuUp = new KeyEvent(1, 82);
                    activity.dispatchingSyntheticKey = true;
                    try {
                        activity.dispatchKeyEvent(menuUp);
                        return;
                    } finally {
                        activity.dispatchingSyntheticKey = false;
                    }
                } catch (Throwable th) {
                    activity.dispatchingSyntheticKey = false;
                    throw th;
                }
            }
            case 6: {
                View toast = this.activity.toast;
                toast.setVisibility(8);
                return;
            }
            case 7: {
                MainActivity activity = this.activity;
                activity.refreshUi();
                return;
            }
            case 8: {
                MainActivity activity = this.activity;
                VodPlayer player = activity.vodPlayer;
                if (player != null) {
                    // pendingSeekMs is an offset from the current position: 30000 at position
                    // 120000 seeks to 150000. It is reset to 0 even when there is no player, so it
                    // cannot carry over to a later seek.
                    long seek = activity.pendingSeekMs;
                    if (seek != 0L) {
                        player.seekTo(player.currentPositionMs() + seek);
                    }
                }
                activity.pendingSeekMs = 0L;
                PlayerOverlay vodOverlay = activity.vodOverlay;
                vodOverlay.showBanner(null);
                return;
            }
            case 9: {
                // Sleep timer: stops playback at the deadline and warns a minute before it.
                final MainActivity activity = this.activity;
                final Handler handler = activity.handler;
                // sleepAt of 0 means no timer is set, and the task then does nothing and does not
                // post itself again.
                if (activity.sleepAt != 0L) {
                    long left = activity.sleepAt - System.currentTimeMillis();
                    // Any time within one second of the deadline counts as reaching it.
                    if (left <= 1000L) {
                        final MainActionTask pendingTask = activity.pendingTask;
                        // The timer state is cleared first, so nothing is rescheduled after this
                        // stop.
                        activity.sleepAt = 0L;
                        activity.sleepWarned = false;
                        TimeshiftBuffer timeshiftBuffer = activity.timeshift;
                        // When timeshift is enabled, its buffer is cleared and onTimeshiftCleared
                        // is called before playback stops.
                        if (timeshiftBuffer.isEnabled()) {
                            TimeshiftBuffer timeshiftBuffer2 = activity.timeshift;
                            timeshiftBuffer2.clear();
                            activity.onTimeshiftCleared();
                        }
                        Log.i("Sleep", "sleep timer: stopping playback");
                        activity.asleep = true;
                        if (activity.screen == Screen.VOD) {
                            // The VOD screen is closed first, then the live player is stopped, so
                            // both playback paths end here.
                            activity.closeVod();
                        }
                        LivePlayer livePlayer = activity.player;
                        livePlayer.stop();
                        // pendingTask is removed from the handler and then run at once instead of
                        // at its posted time.
                        handler.removeCallbacks(pendingTask);
                        pendingTask.run();
                        TextView asleep = activity.asleepView;
                        FocusHelper.setVisible(asleep, true);
                        View asleep2 = activity.asleepView;
                        // bringToFront puts asleepView above its siblings in the same parent.
                        asleep2.bringToFront();
                        activity.updateScreenState();
                    } else {
                        // Between 61 s before the deadline and the deadline itself, the warning
                        // toast is shown once, and sleepWarned stops it from repeating.
                        if (left <= 61000L && !activity.sleepWarned) {
                            activity.sleepWarned = true;
                            activity.showToast(60000L, "Going to sleep in a minute. Press any button to keep watching.");
                        }
                        final MainActionTask sleepTimerTask = activity.sleepTimerTask;
                        // Before the warning, the next check aims at one minute before the
                        // deadline but is at least 1 s away. With 300000 ms left it waits 240000
                        // ms, and with 61500 ms left it waits 1500 ms. After the warning it waits
                        // the full remaining time.
                        if (!activity.sleepWarned) {
                            left -= 60000L;
                            if (left < 1000L) {
                                left = 1000L;
                            }
                        }
                        // The timer posts itself again through activity.sleepTimerTask, so each
                        // run schedules the next until the deadline branch clears sleepAt.
                        handler.postDelayed(sleepTimerTask, left);
                    }
                }
                return;
            }
            case 10: {
                MainActivity activity = this.activity;
                // typedNumber is parsed as an int and cleared whatever the result. Empty or
                // non-numeric text gives null, so no search runs and the "No channel" toast is
                // shown.
                Number number = kotlin.text.StringsKt.toIntOrNull(activity.typedNumber);
                activity.typedNumber = "";
                ChannelRecord channel = null;
                if (number != null) {
                    final int num = number.intValue();
                    Collection filtered = (Collection) activity.filteredChannels;
                    // The filtered channel list is searched first, or the full list when the
                    // filter is empty; the first channel whose num matches wins.
                    Iterator it = ((Iterable) (filtered.isEmpty() ? activity.channels : filtered)).iterator();
                    while (it.hasNext()) {
                        ChannelRecord candidate = (ChannelRecord) it.next();
                        if (candidate.num == num) {
                            channel = candidate;
                            break;
                        }
                    }
                    // A second search over the full list finds numbers outside the current filter.
                    // For example, typing 105 while filtered to a group without channel 105 still
                    // finds it if it exists anywhere.
                    if (channel == null) {
                        Iterator it2 = ((Iterable) activity.channels).iterator();
                        while (it2.hasNext()) {
                            ChannelRecord candidate = (ChannelRecord) it2.next();
                            if (candidate.num == num) {
                                channel = candidate;
                                break;
                            }
                        }
                    }
                }
                if (channel != null) {
                    MainActivity.playChannel(activity, channel, true, null, 12);
                } else {
                    activity.showToast(3500L, "No channel " + number);
                }
                return;
            }
            case 11: {
                MainActivity activity = this.activity;
                activity.reloadContent();
                return;
            }
            case 12: {
                final MainActivity activity = this.activity;
                activity.reloadContent();
                return;
            }
            case 13: {
                final MainActivity activity = this.activity;
                activity.updateScreenState();
                return;
            }
            case 14: {
                MainActivity activity = this.activity;
                LivePlayer player = activity.player;
                // Playback is retried only when the player's latest UI event is Idle, and any
                // other state is left alone.
                if (player.uiEvents.getValue() instanceof Idle) {
                    MainActivity.retryPlayback(activity);
                }
                return;
            }
            case 15: {
                MainActivity activity = this.activity;
                // refreshHome runs only while the home screen is the current screen.
                if (activity.screen == Screen.HOME) {
                    activity.refreshHome();
                }
                return;
            }
            case 16: {
                final MainActivity activity = this.activity;
                activity.reloadContent();
                return;
            }
            case 17: {
                final MainActivity activity = this.activity;
                activity.showToast(8000L, "Welcome to Lumiview! You've got 7 days of Premium, free: films, series, several playlists and more.");
                return;
            }
            case 18: {
                final MainActivity context = this.activity;
                context.showNotice("Your 7-day trial of Lumiview Premium has ended. Live TV and the guide stay free.", null);
                return;
            }
            case 19: {
                Activity context = this.activity;
                context.recreate();
                return;
            }
            case 20: {
                MainActivity activity = this.activity;
                if (activity.foreground) {
                    activity.refreshForeground();
                }
                return;
            }
            case 21: {
                final MainActivity activity = this.activity;
                TimeshiftBuffer timeshiftBuffer = activity.timeshift;
                // pausedStill is hidden only once timeshift has reached PLAYING; in any other
                // state it keeps its visibility.
                if (timeshiftBuffer.state == TimeshiftBuffer.RecordState.PLAYING) {
                    ImageView imageView = activity.pausedStill;
                    FocusHelper.setVisible(imageView, false);
                }
                return;
            }
            case 22: {
                final MainActivity activity = this.activity;
                Long versionCode = null;
                try {
                    PackageInfo oldApp = activity.getPackageManager().getPackageInfo("com.jaltavio.app", 0);
                    versionCode = Build.VERSION.SDK_INT >= 28 ? oldApp.getLongVersionCode()
                            : (long) oldApp.versionCode;
                } catch (PackageManager.NameNotFoundException notInstalled) {
                }
                // Any installed version of the other package qualifies here, unlike action 3,
                // which requires version 36 or higher.
                if (versionCode != null) {
                    Screen mode = activity.screen;
                    // The options panel is offered only outside the FULL, VOD and SETUP screens
                    // and when no option panel is already open. Otherwise the message falls back
                    // to a toast shown with 8000 ms.
                    if (mode != Screen.FULL && mode != Screen.VOD && mode != Screen.SETUP) {
                        final ChannelOverlay channelOverlay = activity.overlay;
                        if (!channelOverlay.isOptionPanelShowing()) {
                            ChannelOverlay oldOverlay = activity.overlay;
                            // The user's choice goes to a MainActivityHandler with code 5 for this
                            // activity.
                            oldOverlay.showOptions("Everything is in Lumiview. Remove the old FireStick IPTV app?", kotlin.collections.CollectionsKt.listOf(new MenuOption[]{new MenuOption("remove", "Remove it", "you confirm on the next screen", null, null, 24), new MenuOption("keep", "Keep it for now", null, null, null, 28)}), null, new MainActivityHandler(activity, 5));
                            return;
                        }
                    }
                    activity.showToast(8000L, "You can remove the old FireStick IPTV app now: everything is in Lumiview.");
                }
                return;
            }
            case 23: {
                final MainActivity activity = this.activity;
                activity.runDeferredChecks();
                return;
            }
            default: {
                MainActivity activity = this.activity;
                kotlinx.coroutines.CoroutineScope scope = activity.scope;
                // The job is launched on the IO dispatcher in the activity's coroutine scope, so
                // run returns without waiting for it.
                kotlinx.coroutines.BuildersKt.launch(scope, kotlinx.coroutines.Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, new CrashReportUploader(activity, null, 2));
                return;
            }
        }
    }
}
