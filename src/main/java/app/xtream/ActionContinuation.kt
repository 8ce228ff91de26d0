/*
 * Runs one of fourteen UI-started actions, plus a login fallback, as a suspend function, with the
 * action chosen by an integer kind fixed at construction. Each constructor fills a different
 * subset of four untyped slots, and invoke casts those slots back to the types its branch expects.
 * Most branches do blocking storage or network work on Dispatchers.IO, then return to the caller's
 * context to update views, toasts or activity state. Several branches re-check the screen,
 * selection or shown item after suspending, because the UI may have moved on while they waited.
 */
package app.xtream

import android.util.Log
import app.catalog.ChannelRecord
import app.network.AppSettings
import app.epg.EpgStore
import app.epg.Programme
import app.guide.DetailPanel
import app.guide.GridEntry
import app.guide.GuideMatch
import app.guide.GuideRows
import app.guide.HomeScreen
import app.guide.LoginScreen
import app.guide.Palette
import app.guide.PremiumPanel
import app.guide.Screen
import app.guide.Views
import app.guide.VodEntry
import app.guide.VodInfoScreen
import app.player2.CatchupInfo
import app.player2.IdleState
import app.player2.PausedState
import app.player2.PlayRequest
import app.remote.PhoneRemoteServer
import app.sync.ApiRequest
import app.sync.LicenceManager
import app.sync.LoginJson
import app.sync.BuyCodeExpiredException
import app.sync.SyncIdle
import app.sync.Updater
import app.sync.UpdateChecker
import app.util.Ui
import app.vod.VodItem
import app.vod.VodKind
import com.jaltavio.app.ui.MainActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Suspend actions started from the UI. [kind] selects the action; the captured
 * values it works on sit in [holder], [subject], [target] and [extra].
 */
class ActionContinuation private constructor(
  private val kind: Int,
  private val holder: Any?,
  private val subject: Any?,
  private val target: Any?,
  private val extra: Any?
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {

  /**
   * Fixed to kind 3 (the update check): the status callback goes into target and the activity into
   * extra, leaving holder and subject null.
   */
  constructor(activity: MainActivity, onStatus: ((String) -> Unit)?) : this(3, null, null, onStatus, activity)

  /**
   * Leaves holder and subject null, so it only suits branches that read nothing but target and
   * extra.
   */
  constructor(target: Any?, extra: Any?, kind: Int) : this(kind, null, null, target, extra)

  /**
   * Leaves only holder null; kinds that cast holder would fail with a null cast if built this way.
   */
  constructor(subject: Any?, target: Any?, extra: Any?, kind: Int) : this(kind, null, subject, target, extra)

  /**
   * Fills all four slots; the caller must put each value in the slot its kind's branch casts from,
   * or the cast throws at run time.
   */
  constructor(holder: Any?, subject: Any?, target: Any?, extra: Any?, kind: Int) :
    this(kind, holder, subject, target, extra)

  /** The form the Java callers use: the fifth argument is unused (always null). */
  constructor(holder: Any?, subject: Any?, target: Any?, extra: Any?, unused: Any?, kind: Int) :
    this(kind, holder, subject, target, extra)

  /** Runs the action as a coroutine body (launch, which takes a block that ends in Unit). */
  override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) { invoke(null as Any?) }

  /**
   * Every branch ends in Unit except kind 0, which returns whatever fetch yields; the coroutine
   * entry point above discards the result.
   */
  @Suppress("UNCHECKED_CAST")
  suspend fun invoke(input: Any?): Any? {
    // Any kind outside 0–13 falls through to the login branch at the end.
    return when (kind) {
      0 -> {
        val api = subject as XtreamClient
        // Target turns the input string into the request URL before the fetch, so input must be a
        // non-null String for this kind.
        val url = (target as (String) -> Any?)(input as String) as String
        api.fetch(api.http, url, extra as ApiRequest)
      }
      1 -> {
        val panel = subject as DetailPanel
        val account = target as Account
        val item = extra as VodItem
        // The toggle's returned state, not a local flip, decides the toast text and the buttons,
        // so the panel matches what was stored.
        val inList = withContext(Dispatchers.IO) { AppSettings.vodRepository().toggleMyList(account, item) }
        panel.inMyList = inList
        panel.activity.showToast(2000L, if (panel.inMyList) "\u2605 Added to My List" else "Removed from My List")
        panel.refreshButtons()
        Unit
      }
      2 -> {
        val home = holder as HomeScreen
        val channel = target as ChannelRecord
        // The 200 ms pause lets rapid selection changes settle before the details lookup starts.
        delay(200L)
        val epg = subject as EpgStore
        val programme = extra as Programme
        val details = withContext(Dispatchers.IO) { epg.details(channel, programme) }
        if (details != null) {
          val selected = home.selectedKey
          // only update the line if the same channel is still selected
          if (selected != null && (selected == channel.key() || selected.startsWith(channel.key() + "|"))) {
            // Subtitle and category that are null are dropped, so one present value shows alone,
            // and two are joined with a middle dot.
            home.nowLine.text = listOfNotNull(details.subtitle, details.category).joinToString("  \u00b7  ")
          }
        }
        Unit
      }
      3 -> {
        val onStatus = target as ((String) -> Unit)?
        val activity = extra as MainActivity
        // Each step sets activity.updateStatus first and then calls the optional callback with the
        // same text, so both show the same stage.
        try {
          activity.updateStatus = "Checking\u2026"
          onStatus?.invoke("Checking\u2026")
          val update = withContext(Dispatchers.IO) { UpdateChecker.checkUpdate() }
          if (update == null) {
            activity.updateStatus = "Up to date (0.9.0)"
            onStatus?.invoke("Up to date (0.9.0)")
          } else {
            activity.pendingUpdate = update
            val downloading = "Downloading " + update.versionName + "\u2026"
            activity.updateStatus = downloading
            onStatus?.invoke(downloading)
            // The download finishes before the ready message appears and before the install prompt
            // is shown.
            activity.downloadedApk = Updater.download(activity, update)
            val ready = update.versionName + " ready \u2013 OK to install"
            activity.updateStatus = ready
            onStatus?.invoke(ready)
            activity.promptInstall()
          }
        } catch (e: CancellationException) {
          // Cancellation is rethrown so a cancelled check ends the coroutine instead of being
          // shown as a failed check.
          throw e
        } catch (e: Exception) {
          Log.w("Updater", "update check failed", e)
          // A null exception message falls back to the exception's simple class name.
          val failed = "Couldn't check: " + (e.message ?: e.javaClass.simpleName)
          activity.updateStatus = failed
          onStatus?.invoke(failed)
        } finally {
          // Runs on success, failure and cancellation, so the running flag is always cleared.
          activity.updateCheckRunning = false
        }
        Unit
      }
      4 -> {
        val activity = holder as MainActivity
        val account = subject as Account
        val channel = target as ChannelRecord
        val match = extra as GuideMatch
        withContext(Dispatchers.IO) { AppSettings.localStore().saveGuideMatch(account, channel, match) }
        // While a guide sync is in progress, no new refresh is started; the saved match waits for
        // the next update.
        if (AppSettings.syncManager().guideUpdates.value !is SyncIdle) {
          activity.showToast(4000L, "Saved. It'll be used from the next guide update.")
        } else {
          AppSettings.syncManager().refreshGuide(listOf(account))
          activity.showToast(4000L, "Saved. Updating the TV guide for ${channel.name}\u2026")
        }
        activity.refreshCurrentScreen()
        Unit
      }
      5 -> {
        val activity = holder as MainActivity
        val account = subject as Account
        val channel = target as ChannelRecord
        val accountId = account.id
        withContext(Dispatchers.IO) { AppSettings.localStore().hideChannel(account, channel) }
        val hidden = activity.hiddenChannels[accountId]
        // Builds a new map with a new set rather than changing either in place; an account with no
        // hidden set yet starts from an empty one.
        activity.hiddenChannels = activity.hiddenChannels + (accountId to ((hidden ?: emptySet()) + channel.favKey))
        // Extra may be null, in which case the list reloads without a channel to focus.
        val focus = extra as ChannelRecord?
        activity.reloadChannels(activity.currentGroupId, focus?.key())
        activity.showToast(4000L, channel.name + " hidden. Bring it back in Settings \u203a Live TV \u203a Hidden channels.")
        Unit
      }
      6 -> {
        val now = System.currentTimeMillis() / 1000
        // The now/next data is loaded off the main thread, merged into the shared map in holder,
        // and only then are the guide rows redrawn.
        val channels = target as ArrayList<ChannelRecord>
        val activity = extra as MainActivity
        val nowNext = withContext(Dispatchers.IO) { activity.loadNowNext(channels, now) }
        (holder as MutableMap<Any?, Any?>).putAll(nowNext)
        (subject as GuideRows).refresh()
        Unit
      }
      7 -> {
        val activity = holder as MainActivity
        val entry = subject as GridEntry
        val account = extra as Account
        val added = withContext(Dispatchers.IO) { AppSettings.vodRepository().toggleMyList(account, entry) }
        activity.showToast(
          2000L,
          if (added) "\u2605 Added ${(entry as VodEntry).item.title} to My List" else "Removed from My List"
        )
        val onChanged = target as (VodEntry) -> Unit
        val vodEntry = entry as VodEntry
        // The callback receives a new entry with the same item and progress but the stored My List
        // state.
        onChanged(VodEntry(vodEntry.item, vodEntry.progress, added))
        Unit
      }
      8 -> {
        val activity = holder as MainActivity
        val account = extra as Account
        val programme = target as Programme
        val channel = subject as ChannelRecord
        // A null stream id means the channel has no catch-up, and nothing is played.
        val streamId = withContext(Dispatchers.IO) { activity.catchupStreamId(channel) }
        if (streamId == null) {
          activity.showToast(3500L, "Catch-up isn't available for " + channel.name)
        } else {
          val start = programme.start
          val subtitle = channel.name + "  \u00b7  " + Ui.dayLabel(start) + " " + Ui.clock(start) + "\u2013" +
            Ui.clock(programme.end) + "  \u00b7  catch-up"
          // The account's time zone comes from the preference "tz_" plus the account id and stays
          // null when it is not set.
          val timeZone = AppSettings.settings().prefs.getString("tz_" + account.id, null)
          val catchup = CatchupInfo(streamId, programme.start, programme.end, timeZone)
          val request = PlayRequest(
            url = null,
            title = programme.title,
            subtitle = subtitle,
            logo = channel.logo,
            catchup = catchup,
            accountId = account.id
          )
          // The request carries no URL; playback relies on the catch-up info for stream, start,
          // end and time zone.
          activity.startPlayback(request, 0L, null, null)
        }
        Unit
      }
      9 -> {
        val activity = holder as MainActivity
        val channel = withContext(Dispatchers.IO) {
          activity.findChannel(subject as String, target as String, extra as Account)
        }
        if (channel != null) {
          activity.playChannel(channel, true)
        }
        Unit
      }
      10 -> {
        val home = extra as HomeScreen
        val activity = target as MainActivity
        val current = activity.player.currentChannel
        // Falls back to the last watched channel only when nothing is playing, and that lookup
        // runs on IO.
        val channel = current ?: withContext(Dispatchers.IO) { activity.lastWatchedChannel() }
        // The screen is checked after the lookup, because the user may have left HOME while it
        // ran.
        if (activity.currentScreen != Screen.HOME) {
          return Unit
        }
        if (channel == null || activity.isPreviewBlocked(channel)) {
          // The player is stopped only when a blocked channel came from history; a channel that is
          // already playing is left running.
          if (channel != null && current == null) {
            activity.player.stop()
          }
          Views.setShown(activity.video, false)
          home.showPreview(null, null)
          return Unit
        }
        // preview window in the top right corner
        val bounds = IntArray(4)
        val screenWidth = activity.resources.displayMetrics.widthPixels
        val homeActivity = home.activity
        val previewWidth = Ui.dp(homeActivity, 352)
        val previewHeight = Ui.dp(homeActivity, 198)
        // On a screen 1920 px wide, if Ui.dp returns its argument unchanged, left is 1920 − 28 −
        // 352 = 1540 and top is 30.
        bounds[0] = screenWidth - Ui.dp(homeActivity, 28) - previewWidth
        bounds[1] = Ui.dp(homeActivity, 30)
        bounds[2] = previewWidth
        bounds[3] = previewHeight
        val params = Ui.frameParams(bounds[2], bounds[3])
        params.leftMargin = bounds[0]
        params.topMargin = bounds[1]
        activity.video.layoutParams = params
        Views.setShown(activity.video, true)
        val epg = MainActivity.epgFor(channel.acc)
        val now = System.currentTimeMillis() / 1000
        val programme = if (epg == null) {
          null
        } else {
          withContext(Dispatchers.IO) { epg.programmeAt(channel, now) }
        }
        // The screen is checked again after the programme lookup; if the user left HOME, the
        // preview and player are not touched.
        if (activity.currentScreen == Screen.HOME) {
          home.showPreview(channel, programme)
          val state = activity.player.state.value
          // The same channel paused is resumed; a different channel or an idle player starts
          // playback; the same channel already playing is left alone.
          if (current != null && current.key() == channel.key() && state is PausedState) {
            activity.player.resume()
          } else if (current == null || current.key() != channel.key() || state is IdleState) {
            activity.playChannel(channel, false)
          }
        }
        Unit
      }
      11 -> {
        val activity = holder as MainActivity
        val channel = subject as ChannelRecord
        val account = extra as Account
        val added = withContext(Dispatchers.IO) { AppSettings.localStore().toggleFavourite(account, channel) }
        // The set is rebuilt from the toggle's stored result, so adding a key already present or
        // removing one that is absent changes nothing.
        val favourites = if (added) {
          activity.favouriteKeys + channel.key()
        } else {
          activity.favouriteKeys - channel.key()
        }
        activity.favouriteKeys = favourites
        activity.guideScreen.channelList.setFavourites(favourites)
        activity.showToast(
          2500L,
          if (added) "\u2605 Added ${channel.name} to favourite channels" else "Removed ${channel.name} from favourites"
        )
        val groupId = activity.currentGroupId
        // The list is reloaded, focused on this channel, only when the current group id is -2 and
        // the guide screen is showing.
        if (groupId == -2L && activity.currentScreen == Screen.GUIDE) {
          activity.reloadChannels(groupId, channel.key())
        }
        (target as (() -> Unit)?)?.invoke()
        Unit
      }
      12 -> {
        val licence = extra as LicenceManager
        val panel = target as PremiumPanel
        withContext(Dispatchers.IO) { licence.refreshStatus() }
        // The outer loop restarts checkout with a fresh session whenever a code expires; both
        // loops stop once the panel is hidden.
        checkout@ while (panel.isShowing()) {
          val session = try {
            withContext(Dispatchers.IO) { licence.startCheckout() }
          } catch (e: Exception) {
            panel.statusText.text =
              "Couldn't reach the Nimbra server. Check the internet connection, or enter a licence key."
            return Unit
          }
          val activity = panel.activity
          activity.prepareQrDisplay()
          panel.qrImage.setImageBitmap(PhoneRemoteServer.createQrBitmap(Ui.dp(activity, 220), session.url))
          panel.linkText.text = session.url.substringAfter("://").substringBefore('/') + "\ncode  " + session.code
          panel.statusText.text = "Scan with your phone's camera and pay there: this TV unlocks by itself."
          while (panel.isShowing()) {
            // Each poll runs on IO; an expired code jumps to a new checkout, and other errors are
            // treated as no payment yet.
            val key = try {
              withContext(Dispatchers.IO) { licence.pollPayment(session) }
            } catch (e: BuyCodeExpiredException) {
              // start over with a fresh checkout code
              continue@checkout
            } catch (e: CancellationException) {
              throw e
            } catch (e: Exception) {
              delay(3000L)
              null
            }
            if (key != null) {
              panel.statusText.text = "Payment received. Switching on Premium\u2026"
              // The checkout is finished with the activation result whether it succeeded or not;
              // on failure the error is shown and polling goes on.
              val error = withContext(Dispatchers.IO) { licence.activate(key) }
              withContext(Dispatchers.IO) { licence.finishCheckout(session, error) }
              if (error == null) {
                panel.onUnlocked()
                return Unit
              }
              panel.statusText.text = error
            }
            // An unpaid checkout is asked again after a pause, not at once.
            if (key == null) delay(3000L)
          }
        }
        Unit
      }
      13 -> {
        val item = holder as VodItem
        val account = subject as Account
        val screen = target as VodInfoScreen
        // The 400 ms pause lets fast browsing move past an item before its info is requested.
        delay(400L)
        // Any kind other than MOVIE is looked up as a series.
        val plot = if (item.kind != VodKind.MOVIE) {
          AppSettings.vodRepository().getSeriesInfo(account, item.id)?.plot
        } else {
          AppSettings.vodRepository().getMovieInfo(account, item.id)?.plot
        }
        // ignore the answer if another item is shown by now
        if (screen.shownKey == (extra as VodEntry).item.key() && plot != null && !plot.isBlank()) {
          // The plot is set only when the screen still shows this entry's key and the plot has
          // text.
          screen.plotText.text = plot
        }
        Unit
      }
      else -> {
        val account = subject as Account
        val screen = target as LoginScreen
        val status = screen.statusText
        val connectButton = screen.connectButton
        try {
          val login = AppSettings.syncManager().login(account)
          // The store returns the new account id, which replaces the id in the copy passed on to
          // the activity.
          val accountId = withContext(Dispatchers.IO) { AppSettings.localStore().saveAccount(account) }.toLong()
          val saved = account.copy(id = accountId)
          AppSettings.localStore().saveLogin(accountId, LoginJson.encode(login))
          status.setTextColor(Palette.success)
          status.text = "Connected. Loading channels\u2026"
          screen.report(true, "Connected. Loading channels on the TV\u2026")
          // The second argument is true when extra holds no previous account.
          screen.activity.onAccountConnected(saved, (extra as Account?) == null)
        } catch (e: LoginException) {
          // A login error shows its own message; any other error is prefixed with "Couldn't
          // connect".
          screen.showError(e.message ?: "Login failed")
          screen.report(false, e.message ?: "Login failed")
        } catch (e: Exception) {
          screen.showError("Couldn't connect: " + (e.message ?: e.javaClass.simpleName))
          screen.report(false, "Couldn't connect")
        } finally {
          // The connect button is enabled again on every outcome, including cancellation.
          connectButton.isEnabled = true
        }
        Unit
      }
    }
  }
}
