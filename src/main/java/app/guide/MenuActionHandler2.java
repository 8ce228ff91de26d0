/*
 * Handles a channel's menu and a second, name-based action for the same channel. Kind 0 receives a
 * MenuOption and dispatches on its id: most choices either dismiss the overlay and open another
 * screen, or change the player or settings and then rewrite an overlay row and show a toast. Any
 * other kind takes a name and launches ChannelActionCoroutine on the activity's scope without
 * waiting for it. Both paths return Unit.
 */
package app.guide;

import com.jaltavio.app.ui.MainActivity;

import app.catalog.ChannelRecord;
import app.catalog.ChannelItem;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Triple;
import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import app.tracks.TrackInfo;
import kotlin.jvm.internal.Intrinsics;
import androidx.media3.exoplayer.ExoPlayer;
import app.network.AppSettings;
import app.player2.LivePlayer;
import app.player2.PlaybackAttempt;
import app.player2.StartingState;
import app.player2.VariantSelector;
import app.sync.ChannelActionCoroutine;
import app.sync.SettingsStore;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineStart;

import java.util.List;

public final class MenuActionHandler2 implements Function1 {
   /**
    * 0 means the value passed to invoke is a MenuOption; any other value means it is a String
    * name.
    */
   public final int kind;
   public final MainActivity activity;
   public final ChannelRecord channel;

   public MenuActionHandler2(MainActivity activity, ChannelRecord channel, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.channel = channel;
   }

   @Override
   public final Object invoke(Object value) {
      int kind = this.kind;
      Unit unit = Unit.INSTANCE;
      switch (kind) {
         case 0: {
            MenuOption item = (MenuOption)value;
            Intrinsics.checkNotNullParameter(item, "o");
            String action = item.id;
            MainActivity activity = this.activity;
            ChannelRecord channel = this.channel;
            // One empty list serves as no overlay items, no tracks for the hint listener and no
            // track names for the audio toast.
            List none = CollectionsKt.emptyList();
            // The case numbers are String.hashCode values of the ids, and each case still checks
            // equals, so an id that only shares a hash does nothing; an unknown id falls to
            // default and is ignored.
            switch (action.hashCode()) {
               case 101147:
                  if (action.equals("fav")) {
                     activity.showFavoriteOptions(channel, new OverlayActionCallback(activity, channel, 1));
                  }
                  break;
               case 3321850:
                  if (action.equals("link")) {
                     LivePlayer player = activity.player;
                     if (player == null) {
                        // Reaching the player or overlay before the activity has set it throws
                        // UninitializedPropertyAccessException here rather than a
                        // NullPointerException later.
                        Intrinsics.throwUninitializedPropertyAccessException("player");
                        throw null;
                     }

                     // Plays the next link (the first after the last) only when a selector, a playing channel
                     // and a current attempt all exist. Otherwise it goes straight to refreshing
                     // the overlay.
                     VariantSelector selector = player.sourceList;
                     if (selector != null) {
                        List links = selector.links;
                        ChannelRecord playing = player.currentChannel;
                        if (playing != null) {
                           PlaybackAttempt attempt = selector.nextVariant();
                           if (attempt != null) {
                              ChannelItem link = attempt.link;
                              // Retry, stall, rebuffer and recovery counters and the failed-link
                              // set are cleared before the new link plays, so counts from the
                              // previous link don't carry over to this one.
                              player.retryCount = 0;
                              player.retryPending = false;
                              player.stallWatch.reset();
                              player.failedLinks.clear();
                              player.rebufferCount = 0;
                              player.stallCount = 0;
                              player.recoveryCount = 0;
                              MutableStateFlow state = player.state;
                              // position is 1-based: with three links and the attempt on the
                              // second, the message reads "Link 2 of 3: " plus the description; a
                              // link missing from links gives indexOf -1 and so "Link 0 of 3".
                              int position = links.indexOf(link) + 1;
                              int total = links.size();
                              String label = player.describeLink(link);
                              String message = "Link " + position + " of " + total + ": " + label;
                              // The starting state is published before playAttempt, so observers
                              // see the message before playback work begins.
                              state.setValue(new StartingState(playing, message));
                              player.playAttempt(attempt);
                           }
                        }
                     }

                     // The player is read again, and the overlay refresh below runs whether or not
                     // a new link was played.
                     LivePlayer current = activity.player;
                     if (current == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("player");
                        throw null;
                     }

                     // linkInfo gives (index, count, name), shown for example as "2/3 · name"; a
                     // null result leaves the link row untouched.
                     Triple info = current.linkInfo();
                     if (info != null) {
                        int index = ((Number)info.getFirst()).intValue();
                        int count = ((Number)info.getSecond()).intValue();
                        String name = (String)info.getThird();
                        ChannelOverlay overlay = activity.overlay;
                        if (overlay == null) {
                           Intrinsics.throwUninitializedPropertyAccessException("overlay");
                           throw null;
                        }

                        overlay.setRow("link", "Stream link", index + "/" + count + " · " + name);
                     }

                     ChannelOverlay overlay = activity.overlay;
                     if (overlay == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                     }

                     // Tags are recomputed for the menu's channel, which need not be
                     // player.currentChannel.
                     String tags = activity.channelTags(channel);
                     Intrinsics.checkNotNullParameter(tags, "tags");
                     overlay.tagsView.setText(tags);
                     ChannelOverlay itemsOverlay = activity.overlay;
                     if (itemsOverlay == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                     }

                     itemsOverlay.setItems(none);
                  }
                  break;
               case 3322014:
                  if (action.equals("list")) {
                     activity.showList();
                  }
                  break;
               case 3357525:
                  if (action.equals("more")) {
                     activity.showMore();
                  }
                  break;
               case 3423444:
                  if (action.equals("over")) {
                     ChannelOverlay overlay = activity.overlay;
                     if (overlay == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                     }

                     overlay.dismiss();
                     activity.showOverview(channel);
                  }
                  break;
               case 3449395:
                  if (action.equals("prev")) {
                     ChannelOverlay overlay = activity.overlay;
                     if (overlay == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                     }

                     overlay.dismiss();
                     activity.playPrevious();
                  }
                  break;
               case 3541555:
                  if (action.equals("subs")) {
                     LivePlayer player = activity.player;
                     if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("player");
                        throw null;
                     }

                     ExoPlayer engine = player.player;
                     String label;
                     if (engine != null) {
                        // Without an engine, label stays null and the toast below explains the
                        // missing subtitles instead of updating the row.
                        label = TrackInfo.nextSubtitle(engine);
                        // When cycling reaches "Off", the hint listener is given the empty list as
                        // the track list.
                        if (Intrinsics.areEqual(label, "Off")) {
                           MainActivityHandler callback = player.hintListener;
                           if (callback != null) {
                              callback.onTracks(none);
                           }
                        }
                     } else {
                        label = null;
                     }

                     if (label != null) {
                        ChannelOverlay overlay = activity.overlay;
                        if (overlay == null) {
                           Intrinsics.throwUninitializedPropertyAccessException("overlay");
                           throw null;
                        }

                        overlay.setRow("subs", "Subtitles", label);
                        // The break skips the toast once the row is updated; only a null label
                        // reaches it.
                        break;
                     }

                     activity.showToast(5000L, channel.name.concat(" isn't sending subtitles.\nMost providers leave them out of live channels – a different version of the channel may have them."));
                  }
                  break;
               case 93166550:
                  if (action.equals("audio")) {
                     LivePlayer player = activity.player;
                     if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("player");
                        throw null;
                     }

                     ExoPlayer engine = player.player;
                     String label;
                     if (engine != null) {
                        label = TrackInfo.nextAudio(engine);
                     } else {
                        label = null;
                     }

                     if (label != null) {
                        ChannelOverlay overlay = activity.overlay;
                        if (overlay == null) {
                           Intrinsics.throwUninitializedPropertyAccessException("overlay");
                           throw null;
                        }

                        // The row shows only the part before the first " · ", so a label "English
                        // · AAC" shows "English", while the toast shows the full label.
                        overlay.setRow("audio", "Audio", StringsKt.substringBefore(label, " · ", label));
                        activity.showToast(2500L, "Audio: ".concat(label));
                        break;
                     }

                     String name = channel.name;
                     LivePlayer summaryPlayer = activity.player;
                     if (summaryPlayer == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("player");
                        throw null;
                     }

                     ExoPlayer summaryEngine = summaryPlayer.player;
                     // With no audio track to switch to, the toast is built from the channel name,
                     // a track summary ("–" without an engine) and the names from trackNames with
                     // type 1, or the empty list without an engine.
                     String summary = summaryEngine != null ? TrackInfo.formatSummary(summaryEngine) : "–";
                     LivePlayer tracksPlayer = activity.player;
                     if (tracksPlayer == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("player");
                        throw null;
                     }

                     ExoPlayer tracksEngine = tracksPlayer.player;
                     activity.showToast(4000L, MainActivity.describeMissingAudio(name, summary, tracksEngine != null ? TrackInfo.trackNames(tracksEngine, 1) : none));
                  }
                  break;
               case 98629247:
                  if (action.equals("group")) {
                     ChannelOverlay overlay = activity.overlay;
                     if (overlay == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                     }

                     overlay.dismiss();
                     activity.showGroup(channel);
                  }
                  break;
               case 98712316:
                  if (action.equals("guide")) {
                     ChannelOverlay overlay = activity.overlay;
                     if (overlay == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                     }

                     overlay.dismiss();
                     activity.showGuide();
                  }
                  break;
               case 104817688:
                  if (action.equals("night")) {
                     SettingsStore settings = AppSettings.settings();
                     // The flag is the inverse of the current value; apply() updates the in-memory
                     // preferences at once and writes to disk later, and the row and toast call
                     // isNightMode again instead of reusing enabled.
                     boolean enabled = !AppSettings.settings().isNightMode();
                     settings.prefs.edit().putBoolean("night_mode", enabled).apply();
                     activity.applyNightMode();
                     ChannelOverlay overlay = activity.overlay;
                     if (overlay == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                     }

                     overlay.setRow("night", "Night mode", AppSettings.settings().isNightMode() ? "On" : "Off");
                     activity.showToast(2500L, AppSettings.settings().isNightMode() ? "Night mode on: quieter loud bits, clearer voices" : "Night mode off");
                  }
                  break;
               case 109522647:
                  if (action.equals("sleep")) {
                     activity.showSleepMenu();
                  }
                  break;
               case 1097506319:
                  if (action.equals("restart")) {
                     ChannelOverlay overlay = activity.overlay;
                     if (overlay == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                     }

                     overlay.dismiss();
                     // The overlay is dismissed before the player restarts.
                     LivePlayer player = activity.player;
                     if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("player");
                        throw null;
                     }

                     player.restart();
                  }
                  break;
               default:
                  break;
            }

            return unit;
         }
         default: {
            String name = (String)value;
            // checkNotNullParameter throws if the name is null, before anything is launched.
            Intrinsics.checkNotNullParameter(name, "name");
            MainActivity owner = this.activity;
            CoroutineScope scope = owner.scope;
            // The coroutine gets a null continuation and 9 as its kind, starts in the default mode
            // on the activity's scope, and invoke returns without waiting for it.
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ChannelActionCoroutine(name, this.channel, owner, null, 9));
            return unit;
         }
      }
   }
}
