/*
 * Implements one Function1 callback that serves many screens: the constructor stores a case number
 * and three captured objects, and invoke switches on that number to cast those objects and its
 * single argument to the types the branch expects. Focus branches take a Boolean focus flag and
 * move the guide, episode or hero selection to the focused card. Menu branches take the chosen
 * MenuOption and dispatch on its optionId to MainActivity actions or to coroutines launched in the
 * activity's profileStore scope. Most menu branches first dismiss the channel overlay's option
 * panel, which must already be initialised or Kotlin's uninitialised-property exception is thrown.
 */
package app.guide;

import android.os.Handler;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;

import app.catalog.ChannelRecord;
import app.catalog.TitleParser;
import app.epg.EpgStore;
import app.epg.Programme;
import app.network.AppSettings;
import app.player2.BandwidthSample;
import app.player2.VodPlayer;
import app.storage.GroupRecord;
import app.storage.PlaybackProgress;
import app.sync.MoveChannelCoroutine;
import app.sync.SettingsStore;
import app.tracks.TrackInfo;
import app.vod.Episode;
import app.vod.VodItem;
import app.xtream.Account;
import app.xtream.ActionContinuation;
import com.jaltavio.app.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * Shared callback for card focus changes and option menus; {@code caseIndex} selects
 * which handler runs and how the three captured objects are read.
 */
public final class MenuActionHandler implements Function1 {
    /**
     * Chooses the branch in invoke. The same number also fixes the runtime types the three
     * captured objects must have, so a wrong pairing fails with ClassCastException at the branch's
     * first cast.
     */
    public final int caseIndex;
    /**
     * Captured objects, read in invoke as first, second and third and cast per branch. For
     * example, in case 0 they are the card holder, the guide navigator and the row adapter.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Stores the objects in order and the case number last; callers must pass the objects in the
     * order the target branch reads them.
     */
    public MenuActionHandler(Object obj, Object obj2, Object obj3, int i5) {
        this.caseIndex = i5;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    /**
     * Reads the argument as a Boolean focus flag in cases 0 and 1 and the default, and as a
     * MenuOption in every other case. The locals below copy the fields once so each branch can
     * cast them.
     */
    @Override
    public final Object invoke(Object obj) {
        int i5 = this.caseIndex;
        Unit unit = Unit.INSTANCE;
        Object obj3 = this.third;
        Object obj2 = this.second;
        Object obj4 = this.first;
        switch (i5) {
            // Guide row card focus: updates the remembered position, the selected group and the
            // shown item.
            case 0:
                CardHolder cardHolder = (CardHolder) obj4;
                GuideNavigator guideNavigator = (GuideNavigator) obj2;
                ProgramCardAdapter programCardAdapter = (ProgramCardAdapter) obj3;
                boolean booleanValue = ((Boolean) obj).booleanValue();
                // getAdapterPosition is negative when the holder has no bound position, so an
                // unbound holder, like a focus loss, leaves the guide untouched.
                int iSelectedIndex = cardHolder.getAdapterPosition();
                if (booleanValue && iSelectedIndex >= 0) {
                    // Remembers the focused card under the row's key. Example: focusing card 3 in
                    // a row whose group sits at visible index 2, while index 0 is selected, stores
                    // 3 under that key, sets selectedIndex to 2 and scrolls there.
                    guideNavigator.positions.put(programCardAdapter.settings.key, iSelectedIndex);
                    int iIndexOf = guideNavigator.getVisibleGroups().indexOf(programCardAdapter.settings);
                    // If the row's group is not in the visible list, indexOf gives -1; the
                    // selection and scroll are then left alone, but the item is still shown below.
                    if (iIndexOf >= 0 && iIndexOf != guideNavigator.selectedIndex) {
                        guideNavigator.selectedIndex = iIndexOf;
                        guideNavigator.scrollToGroup(iIndexOf, true);
                    }
                    // The position indexes the adapter's items, so that list must match what the
                    // holder was bound from. The row's label goes along with the item.
                    guideNavigator.showItem((MediaItem) ((List) programCardAdapter.items).get(iSelectedIndex), programCardAdapter.settings.label);
                }
                return unit;
            // Episode card focus in the detail panel.
            case 1:
                CardHolder cardHolder2 = (CardHolder) obj4;
                DetailPanel detailPanel = (DetailPanel) obj2;
                EpisodeSeasonAdapter episodeSeasonAdapter = (EpisodeSeasonAdapter) obj3;
                if (((Boolean) obj).booleanValue()) {
                    // A negative position is turned into null so the episode bind is skipped.
                    Integer numValueOf = cardHolder2.getAdapterPosition();
                    if (numValueOf.intValue() < 0) {
                        numValueOf = null;
                    }
                    if (numValueOf != null) {
                        DetailPanel.bindEpisode(detailPanel, (Episode) episodeSeasonAdapter.items.get(numValueOf.intValue()));
                    }
                }
                return unit;
            // Live channel option menu.
            case 2:
                MainActivity mainActivity = (MainActivity) obj4;
                MediaItem channelItem = (MediaItem) obj2;
                Account account = (Account) obj3;
                MenuOption menuOption = (MenuOption) obj;
                Set set = MainActivity.TAGS;
                // Kotlin null check on the chosen option; a null argument throws here.
                Intrinsics.checkNotNullParameter(menuOption, "o");
                ChannelOverlay channelOverlay = mainActivity.overlay;
                // The overlay must be initialised before this menu is used; otherwise the
                // uninitialised-property exception is thrown and nothing runs.
                if (channelOverlay == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                // The panel is closed before the option is handled, so an id not listed below only
                // closes it.
                channelOverlay.dismissOptionPanel();
                switch (menuOption.optionId) {
                    case "fav":
                        // The casts to LiveItem mean the item must be a live entry for these
                        // options; "forget" passes the item as it is.
                        mainActivity.toggleFavorite(((LiveItem) channelItem).channel, null);
                        // On the home screen, the refresh runs as a MainActionTask posted after
                        // 300 ms instead of at once. On other screens the screen is refreshed
                        // directly.
                        if (mainActivity.screen == Screen.HOME) {
                            mainActivity.handler.postDelayed(new MainActionTask(mainActivity, 1), 300L);
                            return unit;
                        }
                        mainActivity.refreshScreen();
                        return unit;
                    case "over":
                        // returnKind is set from lastKind before the overlay opens, the same step
                        // the programme "over" and the player's "live" paths take.
                        mainActivity.returnKind = mainActivity.lastKind;
                        mainActivity.openOverlay(((LiveItem) channelItem).channel);
                        return unit;
                    case "group":
                        mainActivity.selectGroup(((LiveItem) channelItem).channel);
                        return unit;
                    case "forget":
                        // Runs the forget work in the profileStore scope. ChannelActionCoroutine's
                        // last number differs per call site: 10 here, 3 and 5 further down.
                        BuildersKt.launch(mainActivity.profileStore, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new app.sync.ChannelActionCoroutine(mainActivity, account, channelItem, null, 10));
                        return unit;
                    case "watch":
                        MainActivity.play(mainActivity, ((LiveItem) channelItem).channel, true, null, 12);
                        return unit;
                }
                return unit;
            // Programme option menu; the item must be a ShowItem, and the captured Programme is
            // the one acted on.
            case 3:
                MainActivity mainActivity2 = (MainActivity) obj4;
                MediaItem channelItem2 = (MediaItem) obj2;
                Programme programme = (Programme) obj3;
                MenuOption menuOption2 = (MenuOption) obj;
                Set set2 = MainActivity.TAGS;
                Intrinsics.checkNotNullParameter(menuOption2, "o");
                ChannelOverlay channelOverlay2 = mainActivity2.overlay;
                if (channelOverlay2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                channelOverlay2.dismissOptionPanel();
                String str = menuOption2.optionId;
                int iHashCode = str.hashCode();
                // The string's hash picks a branch and equals confirms it, so an id that only
                // shares a hash does nothing.
                if (iHashCode != -934616827) {
                    if (iHashCode != 3423444) {
                        if (iHashCode == 112903375 && str.equals("watch")) {
                            MainActivity.play(mainActivity2, ((ShowItem) channelItem2).channel, true, null, 12);
                        }
                    } else if (str.equals("over")) {
                        mainActivity2.returnKind = mainActivity2.lastKind;
                        mainActivity2.openProgrammeOverlay(((ShowItem) channelItem2).channel, programme);
                    }
                } else if (str.equals("remind")) {
                    // Toggling the reminder is followed by a full screen refresh.
                    mainActivity2.toggleReminder(((ShowItem) channelItem2).channel, programme);
                    mainActivity2.refreshScreen();
                }
                return unit;
            // Continue-watching menu for a saved PlaybackProgress.
            case 4:
                MainActivity mainActivity3 = (MainActivity) obj4;
                PlaybackProgress playbackProgress = (PlaybackProgress) obj2;
                Account account2 = (Account) obj3;
                MenuOption menuOption3 = (MenuOption) obj;
                Set set3 = MainActivity.TAGS;
                Intrinsics.checkNotNullParameter(menuOption3, "o");
                ChannelOverlay channelOverlay3 = mainActivity3.overlay;
                CoroutineScope profileStore = mainActivity3.profileStore;
                if (channelOverlay3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                channelOverlay3.dismissOptionPanel();
                switch (menuOption3.optionId) {
                    case "start":
                        // "start" and "resume" both play from the same saved record; the flag is
                        // true for start and false for resume.
                        mainActivity3.playProgress(playbackProgress, true);
                        return unit;
                    case "resume":
                        mainActivity3.playProgress(playbackProgress, false);
                        return unit;
                    case "details":
                        // "details" and "remove" launch the same OpenTitleCoroutine, told apart
                        // only by its last number, 0 or 1.
                        BuildersKt.launch(profileStore, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OpenTitleCoroutine(mainActivity3, playbackProgress, account2, null, 0));
                        return unit;
                    case "remove":
                        BuildersKt.launch(profileStore, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OpenTitleCoroutine(mainActivity3, playbackProgress, account2, null, 1));
                        return unit;
                    default:
                        return unit;
                }
            // Player menu for the current title. This branch leaves the channel overlay alone.
            // Only "episodes" and "restart" close the player's menu panel themselves, and most
            // other options rewrite their own menu row with updateItem so the new state shows.
            case 5:
                VodPlayer vodPlayer = (VodPlayer) obj4;
                MainActivity mainActivity9 = (MainActivity) obj2;
                VodItem vodItem = (VodItem) obj3;
                MenuOption menuOption9 = (MenuOption) obj;
                Set set8 = MainActivity.TAGS;
                Intrinsics.checkNotNullParameter(menuOption9, "o");
                String str9 = menuOption9.optionId;
                int iHashCode2 = str9.hashCode();
                // Empty list used both to clear on-screen captions and as the audio track names
                // when there is no player.
                List emptyList = CollectionsKt.emptyList();
                String offLabel = "Off";
                switch (iHashCode2) {
                    case -632946216:
                        if (str9.equals("episodes")) {
                            PlayerOverlay vodOverlay = mainActivity9.vodOverlay;
                            if (vodOverlay == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vodOverlay");
                                throw null;
                            }
                            vodOverlay.menuPanel.close();
                            // With no current title, the menu just closes.
                            if (vodItem != null) {
                                mainActivity9.hideOverlays();
                                DetailPanel detailPanel2 = mainActivity9.detailPanel;
                                if (detailPanel2 != null) {
                                    VodItem shownItem = detailPanel2.item;
                                    // The episode list for this title is already open.
                                    if (shownItem != null && shownItem.id == vodItem.id) {
                                        // The player covers that page (its episode was played from it): the player closes, its place
                                        // kept, and the page is shown again.
                                        if (mainActivity9.screen == Screen.VOD) mainActivity9.closeVod();
                                        // Details are opened only when not already on the DETAIL
                                        // screen. The break skips the openDetails call after this
                                        // block, so the page is not opened twice.
                                        if (mainActivity9.screen != Screen.DETAIL) mainActivity9.openDetails(vodItem);
                                        break;
                                    }
                                }
                                // Reached when there is no detail panel, no title in it, or a
                                // different title: the title's details open fresh.
                                mainActivity9.openDetails(vodItem);
                            }
                        }
                        break;
                    case -577741570:
                        if (str9.equals("picture")) {
                            AspectRatioFrame video = mainActivity9.video;
                            if (video == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("video");
                                throw null;
                            }
                            // Cycles the mode 0→1→2→0; for example, mode 2 becomes (2+1)%3 = 0.
                            video.setMode((video.getMode() + 1) % 3);
                            PlayerOverlay vodOverlay = mainActivity9.vodOverlay;
                            if (vodOverlay == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vodOverlay");
                                throw null;
                            }
                            // Labels are indexed by mode (0 Fit, 1 Fill, 2 Stretch) and read after
                            // the change, so the row names the new mode.
                            List modeNames = ArraysKt.asList(new String[]{"Fit", "Fill", "Stretch"});
                            AspectRatioFrame video2 = mainActivity9.video;
                            if (video2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("video");
                                throw null;
                            }
                            vodOverlay.updateItem("picture", "Picture", (String) modeNames.get(video2.getMode()));
                        }
                        break;
                    case 3237038:
                        if (str9.equals("info")) {
                            // A second press hides the info and stops; the text is rebuilt on
                            // every show.
                            boolean infoShown = mainActivity9.infoShown;
                            MainActionTask infoHideRunnable = mainActivity9.infoHideRunnable;
                            Handler handler = mainActivity9.handler;
                            if (infoShown) {
                                mainActivity9.hideInfo();
                                break;
                            }
                            mainActivity9.infoShown = true;
                            PlayerOverlay vodOverlay = mainActivity9.vodOverlay;
                            if (vodOverlay == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vodOverlay");
                                throw null;
                            }
                            AtomicInteger connectAttempts = vodPlayer.connectAttempts;
                            BandwidthSample bandwidth = vodPlayer.bandwidth;
                            ExoPlayer player = vodPlayer.player;
                            String infoText;
                            if (player == null) {
                                infoText = "Not playing";
                            } else {
                                // The first line is built only when a video format is known:
                                // width×height, then the part of the sample MIME type after '/',
                                // upper-cased, with the container type as fallback. For example,
                                // 1920, 1080 and video/avc give "1920×1080 · AVC"; a type with no
                                // '/' is used whole.
                                Format format = player.getVideoFormat();
                                ArrayList<String> lines = new ArrayList<>();
                                if (format != null) {
                                    StringBuilder formatBuilder = new StringBuilder();
                                    formatBuilder.append(format.width + "\u00d7" + format.height);
                                    String mimeType = format.sampleMimeType;
                                    if (mimeType == null) {
                                        mimeType = format.containerMimeType;
                                    }
                                    if (mimeType != null) {
                                        formatBuilder.append(" \u00b7 ");
                                        formatBuilder.append(StringsKt.substringAfter(mimeType, '/', mimeType).toUpperCase(Locale.ROOT));
                                    }
                                    float frameRate = format.frameRate;
                                    // The frame rate is added only when positive, since Media3
                                    // marks an unknown rate with a negative value.
                                    if (frameRate > 0.0F) {
                                        formatBuilder.append(String.format(" \u00b7 %.2f fps",
                                                Arrays.copyOf(new Object[]{Float.valueOf(frameRate)}, 1)));
                                    }
                                    lines.add(formatBuilder.toString());
                                }
                                // Rates are in bytes per second; shown in megabits.
                                double neededRate = bandwidth.requiredBytesPerSecond();
                                StringBuilder speedBuilder = new StringBuilder();
                                String speedText;
                                // Example: 625,000 bytes a second gives 8×625000/1,000,000 = 5.0
                                // Mbps. Zero or less means there is no estimate yet.
                                if (neededRate > 0.0) {
                                    speedText = "Needs about "
                                            .concat(String.format("%.1f Mbps",
                                            Arrays.copyOf(new Object[]{Double.valueOf(8 * neededRate / 1000000)}, 1)));
                                } else {
                                    speedText = "Speed it needs: not known yet";
                                }
                                speedBuilder.append(speedText);
                                // The provider rate appears only after at least three bandwidth
                                // samples, using the same ×8/1,000,000 conversion; with fewer
                                // samples the line says the provider is keeping up.
                                if (bandwidth.sampleCount >= 3) {
                                    speedBuilder.append(" \u00b7 provider sending "
                                            .concat(String.format("%.1f Mbps",
                                            Arrays.copyOf(new Object[]{Double.valueOf(bandwidth.estimateBps() * 8 / 1000000)}, 1))));
                                } else {
                                    speedBuilder.append(" \u00b7 provider keeping up");
                                }
                                lines.add(speedBuilder.toString());
                                // Seconds ahead = (buffered − current position)/1000, using long
                                // division and clamped at 0, so 12,800 ms ahead shows 12 s. Memory
                                // is bufferMemoryBytes divided by 1,048,576, in whole MB.
                                lines.add("Loaded ahead: " + Math.max(0L, (player.getBufferedPosition() - player.getCurrentPosition()) / 1000)
                                        + " s (up to 50 s, memory " + VodPlayer.bufferMemoryBytes() / 1048576 + " MB)");
                                int stallCount = bandwidth.rebufferCount;
                                // Says "time" only when the count is 1. The reconnect part appears
                                // only after more than one connect attempt and counts attempts
                                // minus one, so 3 attempts read "reconnected 2 times".
                                lines.add("Stopped to buffer: " + stallCount + " time" + (stallCount == 1 ? "" : "s") + (connectAttempts.get() > 1
                                        ? " \u00b7 reconnected " + (connectAttempts.get() - 1) + " time"
                                        + (connectAttempts.get() == 2 ? "" : "s") : ""));
                                // Track types 1 and 3 are Media3's audio and text types; each
                                // describe call gets a label and a fallback text.
                                CollectionsKt.addAll(lines, (Iterable) ArraysKt.asList(new String[]{TrackInfo.describe(player, 1, "Audio", "none"),
                                        TrackInfo.describe(player, 3, "Subtitles", "none in this stream")}));
                                Account playerAccount = vodPlayer.credentials;
                                List servers;
                                int serverCount;
                                // Without credentials or a server list, the count is taken as 1,
                                // so the server line is left out.
                                if (playerAccount != null && (servers = playerAccount.servers) != null) {
                                    serverCount = servers.size();
                                } else {
                                    serverCount = 1;
                                }
                                if (serverCount > 1) {
                                    // The entry at serverIndex in serverUrls is read as a number
                                    // and shown one-based; an index out of range counts as 0.
                                    // Example: entries [2, 0, 1] with serverIndex 0 read "Server 3
                                    // of 3".
                                    Object serverOrder = vodPlayer.serverUrls;
                                    int serverIndex = vodPlayer.serverIndex;
                                    lines.add("Server " + (((Number) (serverIndex >= 0 && serverIndex < ((List) serverOrder).size()
                                            ? ((List) serverOrder).get(serverIndex) : Integer.valueOf(0))).intValue() + 1) + " of "
                                            + serverCount);
                                }
                                String lastError = vodPlayer.lastError();
                                // The last error, when there is one, follows a blank line.
                                if (lastError != null) {
                                    lines.add("");
                                    lines.add(lastError);
                                }
                                // Joined with newlines and a limit of -1, so no part is cut off
                                // for the "..." marker.
                                infoText = CollectionsKt.joinToString(lines, "\n", "", "", -1, "...", null);
                            }
                            vodOverlay.showInfo(infoText);
                            // Removing the pending hide before posting keeps a single 20-second
                            // timer, restarted on each show.
                            handler.removeCallbacks(infoHideRunnable);
                            handler.postDelayed(infoHideRunnable, 20000L);
                        }
                        break;
                    case 3322092:
                        if (str9.equals("live")) {
                            // Returns to live TV only when a channel was played before; otherwise
                            // the option does nothing.
                            ChannelRecord lastChannel = mainActivity9.lastChannel;
                            if (lastChannel == null) {
                                break;
                            }
                            // The player is closed first, and pendingItem is cleared before the
                            // channel plays.
                            mainActivity9.closeVod();
                            mainActivity9.pendingItem = null;
                            mainActivity9.returnKind = mainActivity9.lastKind;
                            MainActivity.play(mainActivity9, lastChannel, true, null, 12);
                        }
                        break;
                    case 3377907:
                        if (str9.equals("next")) {
                            Episode nextEpisode = mainActivity9.nextEpisode;
                            // Needs both a queued next episode and the current title; the episode
                            // starts at position 0.
                            if (nextEpisode != null && vodItem != null) {
                                mainActivity9.playEpisode(vodItem, nextEpisode, 0L);
                            }
                        }
                        break;
                    case 3541555:
                        if (str9.equals("subs")) {
                            ExoPlayer subsPlayer = vodPlayer.player;
                            String subtitleState;
                            if (subsPlayer != null) {
                                // nextSubtitle advances to the next subtitle choice and returns
                                // text for it; the "Off" result is compared exactly.
                                subtitleState = TrackInfo.nextSubtitle(subsPlayer);
                                if (Intrinsics.areEqual(subtitleState, "Off")) {
                                    // Clear any captions still on screen.
                                    MainActivityHandler captionLayer = vodPlayer.trackSwitchState;
                                    if (captionLayer != null) {
                                        captionLayer.showCaptions(emptyList);
                                    }
                                }
                            } else {
                                subtitleState = null;
                            }
                            // The menu row keeps only the text before " · ", so a state "X · Y"
                            // shows "X". With no player, or a null state, a toast says the video
                            // has no subtitles.
                            if (subtitleState != null) {
                                PlayerOverlay vodOverlay = mainActivity9.vodOverlay;
                                if (vodOverlay == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("vodOverlay");
                                    throw null;
                                }
                                vodOverlay.updateItem("subs", "Subtitles", StringsKt.substringBefore(subtitleState, " \u00b7 ", subtitleState));
                                break;
                            }
                            mainActivity9.showToast(4000L,
                                    "This video has no subtitles in it.\n(They come inside the file from the provider; many files have none.)");
                        }
                        break;
                    case 93166550:
                        if (str9.equals("audio")) {
                            ExoPlayer audioPlayer = vodPlayer.player;
                            String audioState;
                            if (audioPlayer != null) {
                                // nextAudio advances to the next audio choice and returns its
                                // text, or null, which leads to the explanatory toast below.
                                audioState = TrackInfo.nextAudio(audioPlayer);
                            } else {
                                audioState = null;
                            }
                            if (audioState != null) {
                                PlayerOverlay vodOverlay = mainActivity9.vodOverlay;
                                if (vodOverlay == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("vodOverlay");
                                    throw null;
                                }
                                // The row keeps the part before " · ", while the toast shows the
                                // full state text.
                                vodOverlay.updateItem("audio", "Audio", StringsKt.substringBefore(audioState, " \u00b7 ", audioState));
                                mainActivity9.showToast(2500L, "Audio: ".concat(audioState));
                                break;
                            }
                            // When no audio choice comes back, the toast reports the format
                            // summary (an en dash without a player) and the audio track names
                            // (none without a player).
                            ExoPlayer summaryPlayer = vodPlayer.player;
                            String formatSummary = summaryPlayer != null ? TrackInfo.formatSummary(summaryPlayer) : "\u2013";
                            ExoPlayer tracksPlayer = vodPlayer.player;
                            mainActivity9.showToast(4000L, MainActivity.trackMessage("This video", formatSummary, tracksPlayer != null ? TrackInfo.trackNames(tracksPlayer, 1) : emptyList));
                        }
                        break;
                    case 104817688:
                        if (str9.equals("night")) {
                            // Flips the stored night_mode flag with apply, then applies the mode.
                            // The row label is read back from settings after that.
                            SettingsStore settingsStore = AppSettings.settings();
                            boolean nightMode = !AppSettings.settings().isNightMode();
                            settingsStore.prefs.edit().putBoolean("night_mode", nightMode).apply();
                            mainActivity9.applyNightMode();
                            PlayerOverlay vodOverlay = mainActivity9.vodOverlay;
                            if (vodOverlay == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vodOverlay");
                                throw null;
                            }
                            vodOverlay.updateItem("night", "Night mode", AppSettings.settings().isNightMode() ? "On" : offLabel);
                        }
                        break;
                    case 106440182:
                        if (str9.equals("pause")) {
                            // The label is read after togglePause: "Play" only when a player
                            // exists and is not set to play when ready; otherwise "Pause",
                            // including when there is no player.
                            vodPlayer.togglePause();
                            PlayerOverlay vodOverlay = mainActivity9.vodOverlay;
                            if (vodOverlay == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vodOverlay");
                                throw null;
                            }
                            ExoPlayer pausePlayer = vodPlayer.player;
                            vodOverlay.updateItem("pause", pausePlayer != null && !pausePlayer.getPlayWhenReady() ? "Play" : "Pause", "");
                        }
                        break;
                    case 1097506319:
                        if (str9.equals("restart")) {
                            PlayerOverlay vodOverlay = mainActivity9.vodOverlay;
                            if (vodOverlay == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vodOverlay");
                                throw null;
                            }
                            vodOverlay.menuPanel.close();
                            // The menu closes first, then playback seeks to the start.
                            vodPlayer.seekTo(0L);
                        }
                        break;
                    default:
                        break;
                }
                return unit;
            // Playlist list menu; it does not touch the channel overlay.
            case 7:
                ArrayList arrayList = (ArrayList) obj4;
                MainActivity mainActivity4 = (MainActivity) obj2;
                Set set4 = (Set) obj3;
                MenuOption menuOption4 = (MenuOption) obj;
                Set set5 = MainActivity.TAGS;
                Intrinsics.checkNotNullParameter(menuOption4, "o");
                String str2 = menuOption4.optionId;
                // "p" entries carry their Account in payload; a payload of any other type is
                // ignored.
                if (Intrinsics.areEqual(str2, "p")) {
                    Object obj5 = menuOption4.payload;
                    Account account3 = obj5 instanceof Account ? (Account) obj5 : null;
                    if (account3 != null) {
                        String str3 = account3.name;
                        // The set holds the ids of playlists that are switched on. Membership
                        // picks the toggle's wording and is passed on to ItemMenuActionHandler
                        // with the account.
                        boolean zContains = set4.contains(account3.id);
                        // Toggle and remove are offered only when there is more than one playlist,
                        // so the last one can only be edited; listOfNotNull drops the missing
                        // entries. With one playlist, the submenu holds just "Edit".
                        mainActivity4.showMenu(str3, CollectionsKt.listOfNotNull(new MenuOption[]{
                                arrayList.size() > 1 ? new MenuOption("toggle", zContains ? "Switch off" : "Switch on", zContains ? "Its channels leave the guide until it's back on" : "Its channels join the guide with the others", null, null, 24) : null,
                                new MenuOption("edit", "Edit " + str3, null, null, null, 28),
                                arrayList.size() > 1 ? new MenuOption("remove", "Remove " + str3, "Deletes its login, favourites, My List and history", null, null, 24) : null}),
                                new ItemMenuActionHandler(mainActivity4, account3, zContains));
                    }
                } else if (Intrinsics.areEqual(str2, "add")) {
                    // With no playlists, adding goes straight to addPlaylist. A further playlist
                    // runs ActivityAction 7 at once for premium licences; otherwise the premium
                    // gate is shown and receives the same action.
                    if (arrayList.isEmpty()) {
                        mainActivity4.addPlaylist(null);
                    } else {
                        ActivityAction activityAction = new ActivityAction(mainActivity4, 7);
                        if (AppSettings.licence().isPremium()) {
                            activityAction.invoke();
                        } else {
                            mainActivity4.showPremiumGate("Several playlists at once is part of Brightwave Plus.", activityAction);
                        }
                    }
                }
                return unit;
            // Group menu. "hide" starts ChannelActionCoroutine with the account and the captured
            // string. Any option, hide included, then reopens the guide drawer, which needs
            // guideScreen initialised or the throw below runs.
            case 6:
                MainActivity mainActivity5 = (MainActivity) obj4;
                Account account4 = (Account) obj2;
                String str4 = (String) obj3;
                MenuOption menuOption5 = (MenuOption) obj;
                Set set6 = MainActivity.TAGS;
                Intrinsics.checkNotNullParameter(menuOption5, "o");
                ChannelOverlay channelOverlay4 = mainActivity5.overlay;
                if (channelOverlay4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                channelOverlay4.dismissOptionPanel();
                if (Intrinsics.areEqual(menuOption5.optionId, "hide")) {
                    BuildersKt.launch(mainActivity5.profileStore, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new app.sync.ChannelActionCoroutine(mainActivity5, account4, str4, null, 3));
                }
                GuidePanel guidePanel = mainActivity5.guideScreen;
                if (guidePanel != null) {
                    guidePanel.showDrawer();
                    return unit;
                }
                Intrinsics.throwUninitializedPropertyAccessException("guideScreen");
                throw null;
            // Channel group menu, without the overlay panel. "new" marks the channel; a "g" entry
            // acts on the GroupRecord in its payload.
            case 9:
                MainActivity mainActivity6 = (MainActivity) obj4;
                ChannelRecord channelRecord = (ChannelRecord) obj2;
                Set set7 = (Set) obj3;
                MenuOption menuOption6 = (MenuOption) obj;
                String str5 = menuOption6.optionId;
                if (Intrinsics.areEqual(str5, "new")) {
                    mainActivity6.markNew(channelRecord);
                } else if (Intrinsics.areEqual(str5, "g")) {
                    Object obj6 = menuOption6.payload;
                    GroupRecord groupRecord = obj6 instanceof GroupRecord ? (GroupRecord) obj6 : null;
                    if (groupRecord != null) {
                        // Whether the group id is already in the set is passed as
                        // GroupToggleCoroutine's flag; "ungroup" in case 10 passes true for the
                        // same flag.
                        boolean zContains2 = set7.contains(groupRecord.id);
                        BuildersKt.launch(mainActivity6.profileStore, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new GroupToggleCoroutine(mainActivity6, zContains2, channelRecord, groupRecord, null));
                    }
                }
                return unit;
            // Closes the panel and hands the whole choice, option included, to ActionContinuation
            // with last argument 4; the option id is not read here.
            case 8:
                MainActivity mainActivity7 = (MainActivity) obj4;
                Account account5 = (Account) obj2;
                ChannelRecord channelRecord2 = (ChannelRecord) obj3;
                MenuOption menuOption7 = (MenuOption) obj;
                ChannelOverlay channelOverlay5 = mainActivity7.overlay;
                if (channelOverlay5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                channelOverlay5.dismissOptionPanel();
                BuildersKt.launch(mainActivity7.profileStore, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActionContinuation(mainActivity7, account5, channelRecord2, menuOption7, null, 4));
                return unit;
            // Channel menu from the guide or channel lists.
            case 10:
                MainActivity mainActivity8 = (MainActivity) obj4;
                ChannelRecord channelRecord3 = (ChannelRecord) obj2;
                GroupRecord groupRecord2 = (GroupRecord) obj3;
                MenuOption menuOption8 = (MenuOption) obj;
                Intrinsics.checkNotNullParameter(menuOption8, "o");
                ChannelOverlay channelOverlay6 = mainActivity8.overlay;
                CoroutineScope profileStore2 = mainActivity8.profileStore;
                if (channelOverlay6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                channelOverlay6.dismissOptionPanel();
                long j5 = channelRecord3.acc;
                // The channel's acc value finds its account. When none is found, only the panel
                // closes and focus is not restored.
                Account accountFindAccount = mainActivity8.findAccount(j5);
                if (accountFindAccount != null) {
                    String str6 = menuOption8.optionId;
                    switch (str6.hashCode()) {
                        case -1268784659:
                            if (str6.equals("forget")) {
                                BuildersKt.launch(profileStore2, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new app.sync.ChannelActionCoroutine(mainActivity8, channelRecord3, accountFindAccount, null, 5));
                            }
                            break;
                        case -288415866:
                            // "ungroup" needs the captured group; without one it does nothing.
                            if (str6.equals("ungroup") && groupRecord2 != null) {
                                BuildersKt.launch(profileStore2, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new GroupToggleCoroutine(mainActivity8, true, channelRecord3, groupRecord2, null));
                            }
                            break;
                        case 3089570:
                            if (str6.equals("down")) {
                                // "up" and "down" launch the same MoveChannelCoroutine, which
                                // receives the option itself to tell them apart.
                                BuildersKt.launch(profileStore2, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MoveChannelCoroutine(menuOption8, mainActivity8, channelRecord3, groupRecord2, accountFindAccount, null));
                            }
                            break;
                        case 3202370:
                            // "hide" looks the account up again and proceeds only if it is still
                            // found.
                            if (str6.equals("hide") && (accountFindAccount = mainActivity8.findAccount(j5)) != null) {
                                // Focus moves to the next channel, or to the previous one when hiding the last.
                                List<ChannelRecord> list = mainActivity8.channels;
                                // Finds the hidden channel's index by favoriteKey, or -1 when it
                                // is absent; that value makes the lookup below land on index 0.
                                Iterator<ChannelRecord> it = list.iterator();
                                int i6 = 0;
                                while (true) {
                                    if (!it.hasNext()) {
                                        i6 = -1;
                                        break;
                                    } else if (Intrinsics.areEqual(it.next().favoriteKey(), channelRecord3.favoriteKey())) {
                                        break;
                                    } else {
                                        i6++;
                                    }
                                }
                                // Example: hiding C in [A, B, C] finds index 2; index 3 is
                                // missing, so the rescan takes index 1, B. Hiding the only channel
                                // leaves null.
                                ChannelRecord channelRecord4 = (ChannelRecord) CollectionsKt.getOrNull(list, i6 + 1);
                                if (channelRecord4 == null) {
                                    int i7 = 0;
                                    Iterator<ChannelRecord> it2 = list.iterator();
                                    while (true) {
                                        if (!it2.hasNext()) {
                                            i7 = -1;
                                            break;
                                        } else if (Intrinsics.areEqual(it2.next().favoriteKey(), channelRecord3.favoriteKey())) {
                                            break;
                                        } else {
                                            i7++;
                                        }
                                    }
                                    channelRecord4 = (ChannelRecord) CollectionsKt.getOrNull(list, i7 - 1);
                                }
                                // The chosen neighbour, possibly null, goes to ActionContinuation
                                // with last argument 5.
                                BuildersKt.launch(profileStore2, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActionContinuation(mainActivity8, accountFindAccount, channelRecord3, channelRecord4, null, 5));
                            }
                            break;
                        case 3443508:
                            if (str6.equals("play")) {
                                MainActivity.play(mainActivity8, channelRecord3, true, null, 12);
                            }
                            break;
                        case 3739:
                            if (str6.equals("up")) {
                                BuildersKt.launch(profileStore2, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MoveChannelCoroutine(menuOption8, mainActivity8, channelRecord3, groupRecord2, accountFindAccount, null));
                            }
                            break;
                        case 101147:
                            if (str6.equals("fav")) {
                                mainActivity8.toggleFavorite(channelRecord3, null);
                            }
                            break;
                        case 3423444:
                            if (str6.equals("over")) {
                                mainActivity8.openOverlay(channelRecord3);
                            }
                            break;
                        case 98629247:
                            if (str6.equals("group")) {
                                mainActivity8.selectGroup(channelRecord3);
                                // "group" returns here, so the refocus below is skipped.
                                return unit;
                            }
                            break;
                        case 98712316:
                            if (str6.equals("guide")) {
                                // Needs the account and an EPG store for acc. Without a store, a
                                // toast says there is no guide yet.
                                String str7 = channelRecord3.name;
                                Account accountFindAccount2 = mainActivity8.findAccount(j5);
                                if (accountFindAccount2 != null) {
                                    EpgStore epgStoreEpgFor = MainActivity.epgFor(j5);
                                    if (epgStoreEpgFor == null) {
                                        mainActivity8.showToast(3000L, "There's no TV guide for " + accountFindAccount2.name + " yet.");
                                    } else {
                                        // The suggested search text is the parsed clean name after
                                        // its first '|', trimmed. For example, "UK| News 24"
                                        // becomes "News 24", and a name with no '|' is used whole.
                                        // TrackMenuHandler receives the channel, store and account
                                        // for the entered name.
                                        String str8 = TitleParser.parseTitle(str7).cleanName;
                                        MainActivity.showInputDialog(mainActivity8, "TV guide for ".concat(str7), "Type part of the channel's name as the TV guide lists it (e.g. \"BBC One\").", "Channel name", StringsKt.trim((CharSequence) StringsKt.substringAfter(str8, '|', str8)).toString(), new TrackMenuHandler(mainActivity8, channelRecord3, epgStoreEpgFor, accountFindAccount2, 1), 96);
                                    }
                                }
                                // Returns before the refocus, so the dialog keeps focus.
                                return unit;
                            }
                            break;
                    }
                    // Other options, handled or unknown, hand focus back to the channel list when
                    // the guide screen is showing.
                    if (mainActivity8.screen == Screen.GUIDE) {
                        GuidePanel guidePanel2 = mainActivity8.guideScreen;
                        if (guidePanel2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("guideScreen");
                            throw null;
                        }
                        guidePanel2.channelList.requestFocus();
                    }
                }
                return unit;
            // Any other case number: hero browse tiles. A focused tile with a bound position
            // becomes rowPosition, and its item is bound to the hero detail with false as the
            // second argument.
            default:
                CardHolder cardHolder3 = (CardHolder) obj4;
                HeroBrowseView heroBrowseView = (HeroBrowseView) obj2;
                TileAdapter tileAdapter = (TileAdapter) obj3;
                if (((Boolean) obj).booleanValue()) {
                    Integer numValueOf2 = cardHolder3.getAdapterPosition();
                    if (numValueOf2.intValue() < 0) {
                        numValueOf2 = null;
                    }
                    if (numValueOf2 != null) {
                        int iIntValue = numValueOf2.intValue();
                        heroBrowseView.rowPosition = iIntValue;
                        heroBrowseView.bindDetail((MediaItem) ((List) tileAdapter.items).get(iIntValue), false);
                    }
                }
                return unit;
        }
    }
}
