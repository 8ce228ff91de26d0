/*
 * Routes values from player, settings and menu callbacks to the main activity, with one handler
 * instance per kind chosen at construction. invoke casts the incoming value to the type that kind
 * expects, such as Account, Float, String, a cue list, MenuOption or Diagnosis. It then updates
 * the activity, its overlays or the player. Kinds 0 to 16 each have a branch, and any other kind
 * navigates to a NavSection. Several branches act only while the activity is on the FULL or VOD
 * screen.
 */
package app.guide

import android.content.Intent
import android.net.Uri
import app.network.AppSettings
import app.player2.AudioTrackOption
import app.player2.AvSync
import app.player2.FailedState
import app.player2.Idle
import app.player2.Playing
import app.player2.StartingState
import app.player2.setAudioTrack
import app.sync.Diagnosis
import app.views.ViewUtils
import app.xtream.Account
import com.jaltavio.app.ui.MainActivity

/**
 * A value of a different type from the one its kind expects fails the cast in invoke with
 * ClassCastException.
 */
class MainActivityHandler(
    private val activity: MainActivity,
    private val kind: Int
) : (Any?) -> Unit {
    /** Shows these subtitle cues (invoke; an empty list clears them), as the VOD track menu (TrackSelectionHandler) names it. */
    fun setSubtitles(cues: List<Any?>) = invoke(cues)
    /** The same (an empty list clears the captions), as the VOD menu's "subs" option names it. */
    fun showCaptions(cues: List<Any?>) = setSubtitles(cues)
    /** The same, as the live channel menu's "subs" option names it (the player's hintListener). */
    fun onTracks(cues: List<Any?>) = setSubtitles(cues)

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // Kind 0: an edited account replaces the list entry with the same id, and also
                // replaces the current account when its id matches.
                val updated = value as Account
                val id = updated.id
                val current = activity.currentAccount
                if (current != null && current.id == id) {
                    activity.currentAccount = updated
                }
                activity.accounts = activity.accounts.map { if (it.id == id) updated else it }
            }
            1 -> {
                val rate = value as Float
                // Kind 1: auto frame rate is applied only when the "afr" preference is on and the
                // licence is premium.
                activity.displayModeSwitcher.applyRefreshRate(
                    rate,
                    AppSettings.settings().prefs.getBoolean("afr", false) && AppSettings.licence().isPremium()
                )
                val channel = activity.player.currentChannel
                // With a channel playing full screen and the banner up, its tags are rebuilt after
                // the rate change.
                if (channel != null && activity.screen == Screen.FULL) {
                    if (activity.overlay.isBannerVisible()) {
                        activity.overlay.showTags(activity.tagsFor(channel))
                    }
                }
            }
            2 -> {
                val message = value as String
                // Kind 2: the message shows for 9000 ms, and only on the full-screen player;
                // anywhere else it is dropped.
                if (activity.screen == Screen.FULL) {
                    activity.showToast(9000L, message)
                }
            }
            3 -> {
                val cues = value as List<Nothing>
                val view = activity.overlay.videoView
                // Kind 3: outside full screen the cues are replaced by an empty list, which clears
                // any captions shown.
                val shown = if (activity.screen == Screen.FULL) cues else emptyList()
                view.setCues(shown)
            }
            4 -> {
                val reason = value as String
                // Kind 4: the reason string goes to the activity's log.
                activity.logReason(reason)
            }
            5 -> {
                val option = value as MenuOption
                // Kind 5: the panel and dialog close for every option, and only "remove" does
                // anything more.
                activity.overlay.dismissOptionPanel()
                activity.hideDialog()
                if (option.optionId == "remove") {
                    // Opens the system uninstall screen for this app
                    try {
                        activity.startActivity(
                            Intent(
                                "android.intent.action.DELETE",
                                Uri.parse("package:com.jaltavio.app")
                            ).addFlags(268435456)
                        )
                    } catch (e: Exception) {
                    }
                }
            }
            6 -> {
                val option = value as MenuOption
                activity.overlay.dismissOptionPanel()
                val player = activity.player
                val variantId = option.payload as Long
                val sources = player.sourceList
                if (sources != null) {
                    // Kind 6: the payload is the chosen variant id. When it matches, playback
                    // restarts from that variant's first server, with the finished flag and the
                    // excluded set cleared. An unknown id keeps the current variant.
                    val index = sources.variants.indexOfFirst { it.id == variantId }
                    if (index >= 0) {
                        sources.variantIndex = index
                        sources.serverIndex = 0
                        sources.finished = false
                        sources.excluded.clear()
                    }
                    // The error window is reset whether or not the id matched, and the current
                    // selection restarts.
                    player.errorWindow.reset()
                    val selection = sources.currentSelection()
                    if (selection != null) {
                        val channel = player.currentChannel
                        if (channel != null) {
                            // StartingState, carrying the "Switching quality" text, is emitted
                            // first, and then startPlayback runs.
                            player.uiEvents.tryEmit(
                                StartingState(
                                    channel,
                                    "Switching quality"
                                )
                            )
                        }
                        player.startPlayback(selection)
                    }
                }
            }
            7 -> {
                val option = value as MenuOption
                activity.overlay.dismissOptionPanel()
                val player = activity.player
                val track = option.payload as AudioTrackOption
                // Kind 7: applies the chosen audio track through setAudioTrack with 1. With no
                // player, nothing happens.
                player.player?.let { setAudioTrack(it, track, 1) }
            }
            8 -> {
                val option = value as MenuOption
                activity.overlay.dismissOptionPanel()
                // Kind 8: "off" saves subtitles as disabled, turns text tracks off and clears the
                // shown cues through hintListener. Any other option selects its track with 3.
                val off = (option.optionId == "off")
                val player = activity.player
                if (off) {
                    val exoPlayer = player.player
                    if (exoPlayer != null) {
                        AppSettings.settings().setSubs(false)
                        // Track type 3 is text: clear its overrides and disable it
                        val builder = exoPlayer.trackSelectionParameters.buildUpon()
                        builder.clearOverridesOfType(3)
                        builder.setTrackTypeDisabled(3, true)
                        exoPlayer.trackSelectionParameters = builder.build()
                    }
                    // Runs even without a player, so cues on screen are cleared either way.
                    player.hintListener?.invoke(emptyList<Any>())
                } else {
                    val track = option.payload as AudioTrackOption
                    player.player?.let { setAudioTrack(it, track, 3) }
                }
            }
            9 -> {
                val optionId = (value as MenuOption).optionId
                // Kind 9: "install" starts the update and "later" closes the prompt. Any other id
                // leaves the panel open.
                if (optionId == "install") {
                    activity.overlay.dismissOptionPanel()
                    activity.installUpdate()
                } else if (optionId == "later") {
                    activity.overlay.dismissOptionPanel()
                    activity.hideDialog()
                }
            }
            10 -> {
                val rate = value as Float
                // Kind 10: the same refresh-rate handling as kind 1, but without the tag refresh.
                activity.displayModeSwitcher.applyRefreshRate(
                    rate,
                    AppSettings.settings().prefs.getBoolean("afr", false) && AppSettings.licence().isPremium()
                )
            }
            11 -> {
                val cues = value as List<Nothing>
                // Kind 11: cues go to the VOD surface with no screen check.
                activity.vodOverlay.surfaceView.setCues(cues)
            }
            12 -> {
                val option = value as MenuOption
                val payload = option.payload
                activity.overlay.dismissOptionPanel()
                // Kind 12: "m" counts minutes from now, e.g. payload 30 sets now plus 1,800,000
                // ms. "end" passes its Long payload as is, and "off" passes 0. Any other id only
                // closes the panel.
                when (option.optionId) {
                    "m" -> {
                        activity.setSleepTimer(
                            System.currentTimeMillis() + (payload as Int) * 60000L
                        )
                    }
                    "end" -> {
                        activity.setSleepTimer(payload as Long)
                    }
                    "off" -> {
                        activity.setSleepTimer(0L)
                    }
                }
            }
            13 -> {
                val diagnosis = value as Diagnosis
                // Kind 13: the diagnosis appears as a caption only on the VOD screen, and only
                // while the VOD player is in a failed state.
                if (activity.screen == Screen.VOD) {
                    if (activity.vodPlayer?.eventBus?.value is FailedState) {
                        activity.vodOverlay.showCaption(ViewUtils.formatDiagnosis(diagnosis))
                    }
                }
            }
            14 -> {
                val option = value as MenuOption
                // Kind 14: a payload that isn't an Account is ignored. Otherwise a yes/no menu
                // asks to confirm the removal, and ConfirmHandler handles the answer.
                val account = option.payload as? Account
                if (account != null) {
                    activity.showMenu(
                        "Remove ${account.name}?",
                        listOf(
                            MenuOption(
                                "yes",
                                "Remove it",
                                "Its favourites, My List and history go too", null, null, 0
                            ),
                            MenuOption("no", "Keep it")
                        ),
                        ConfirmHandler(activity, account, 0)
                    )
                }
            }
            15 -> {
                val option = value as MenuOption
                val store = AppSettings.settings()
                val syncMs = option.payload as Int
                // Kind 15: the offset is saved under "sound_sync_ms" and set on AvSync multiplied
                // by 1000, e.g. 120 becomes 120000, before the activity applies it.
                store.prefs.edit().putInt("sound_sync_ms", syncMs).apply()
                AvSync.lastSyncTime = syncMs * 1000L
                activity.applySoundSync()
            }
            16 -> {
                val diagnosis = value as Diagnosis
                val state = activity.player.uiEvents.value
                // Kind 16: a diagnosis counts only while the player is neither Playing nor Idle.
                // It is then stored on the activity and shown at once only in full screen.
                if (state !is Playing && state !is Idle) {
                    val text = ViewUtils.formatDiagnosis(diagnosis)
                    activity.lastDiagnosis = text
                    if (activity.screen == Screen.FULL) {
                        activity.overlay.setDescription(text)
                    }
                }
            }
            else -> {
                // Any other kind takes a NavSection and navigates to it, passing true.
                activity.navigate(value as NavSection, true)
            }
        }
    }
}
