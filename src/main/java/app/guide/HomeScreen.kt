package app.guide

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.views.ViewUtils
import app.sync.SupportHelper
import app.player.KeyComparator
import app.xtream.ActionContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.network.AppSettings
import app.stream.ConnectionSpec
import app.storage.LocalStore
import app.storage.PlaybackProgress
import app.catalog.ChannelRecord
import app.epg.Programme
import app.vod.VodItem as VodRow
import app.vod.VodKind
import app.ui.callbacks.UiActionHandler
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.Job
import java.util.ArrayList

/**
 * Holds the home screen's hero panel (kicker, title, two meta lines, action hints, artwork), the
 * live preview frame and the row navigator, and keeps them in step as items gain focus. All views
 * are built in the init block. Long-running work goes through one coroutine scope.
 */
class HomeScreen(@JvmField val activity: MainActivity) : VodInfoScreen, FocusHighlight {

    companion object {
        /**
         * The row keys in display order; the same list is handed to GuideNavigator in init and
         * exposed as ROWS.
         */
        @JvmField val sectionKeys = listOf("cw", "recent", "list", "sport", "newm", "news")
        /** The home rows in their order (sectionKeys). */
        @JvmField val ROWS: List<String> = sectionKeys

        /** Builds one home row: runs the task that adds it to the rows. */
        @JvmStatic fun buildRow(key: String, task: () -> Any?): Any? = task()

        /**
         * A fixed set of category ids.
         */
        @JvmField val sportCategoryIds = setOf(19, 20, 21, 22)
        /**
         * Case-insensitive; short tokens such as f1, ufc or nba carry word boundaries so they
         * match only as whole words, while longer names like football match anywhere in the text.
         */
        @JvmField val sportPattern = Regex(
            "(?i)sport|football|soccer|\\bf1\\b|formula|racing|motor|golf|cricket|rugby|tennis|boxing|" +
            "\\bufc\\b|\\bwwe\\b|\\bnba\\b|\\bnfl\\b|\\bnhl\\b|\\bmlb\\b|dazn|eurosport|\\bppv\\b|" +
            "premier league|\\bespn\\b|\\btnt\\b"
        )
        /**
         * Anchored with ^ so a title matches only when it begins with one of these phrases; "Off
         * air tonight" matches, "Tonight: off air" does not.
         */
        @JvmField val offAirPattern = Regex(
            "(?i)^(off air|no (event|programme|program|information|info)|to be announced|\\btba\\b|tbc|" +
            "closedown|coming up|channel off|event (will )?start|stay tuned|programme? information|sign off)"
        )
        /**
         * Matches live, a lone v, vs or vs., grand prix and final; final has no boundary, so
         * finals or semifinal also match.
         */
        @JvmField val liveEventPattern = Regex("(?i)\\blive\\b|\\bv\\b|\\bvs\\.?\\b|grand prix|final")

        // Ranking score: seconds until the programme starts, pulled forward for live-looking titles and pinned channels.
        @JvmStatic fun remainingSeconds(now: Long, pinned: Set<String>, candidate: Pair<ChannelRecord, Programme>): Long {
            val programme = candidate.second
            // A programme already under way scores 0 rather than a negative wait. For example, a
            // start 3 h away gives 10800; a live-looking title lowers it to -3600; a pinned
            // channel lowers it further to -10800. Lower scores therefore mean more urgent.
            var seconds = if (programme.start <= now) 0L else programme.start - now
            val title = programme.title
            if (liveEventPattern.containsMatchIn(title)) {
                seconds -= 4 * 3600
            }
            // Pinned membership is tested by the channel's favoriteKey(), so the pinned set must
            // hold keys in that same form.
            if (candidate.first.favoriteKey() in pinned) {
                seconds -= 2 * 3600
            }
            return seconds
        }
        /**
         * Collects recent titles from every listed account, leaving out the categories the store
         * marks hidden, and returns at most 24 of them.
         */
        @JvmStatic fun searchLibrary(ids: List<Long>, store: LocalStore, kind: VodKind, query: String): List<VodRow> {
            val matches = ArrayList<VodRow>()
            for (id in ids) {
                // The kind is the same on every pass, so each id reads from the same directory
                // set, either movies or series.
                val repository = if (kind == VodKind.MOVIE) AppSettings.vodRepository().movieDirs
                                 else AppSettings.vodRepository().seriesDirs
                // An id whose repository fails to open contributes nothing, and the loop moves on
                // to the next id.
                val items = repository.open(id)?.let { repository ->
                    val hidden = store.hiddenCategoryKeys(id) as Set<String>
                    // Only hidden keys that begin with query (case-sensitive) are kept, and the
                    // prefix is stripped. For example, query "m:" with hidden {"m:12","s:3"} gives
                    // {"12"}.
                    val excluded = hidden.filter { it.startsWith(query, ignoreCase = false) }
                        .map { it.removePrefix(query) }
                        .toSet()
                    // Each account yields up to 24 recent items outside the excluded categories;
                    // the adult-content setting is passed along with them.
                    repository.listRecentExcluding(24, repository.listCategoryIds(excluded, SupportHelper.isAdultHidden()))
                } ?: emptyList<VodRow>()
                matches.addAll(items as List<VodRow>)
            }
            // The merged results from all accounts are ordered by KeyComparator(7) before the cut
            // to 24, so the cap applies across accounts rather than per account.
            return matches.sortedWith(KeyComparator(7)).take(24)
        }

        /**
         * Wraps a row task so that an Exception is logged under tag "Home" and swallowed, letting
         * the other rows still build; Errors are not caught.
         */
        @JvmStatic fun runRowSafely(name: String, action: () -> Unit) {
            try {
                action()
            } catch (error: Exception) {
                Log.w("Home", "row " + name + " failed", error)
            }
        }

        /**
         * Produces hint text such as "OK  Details      Hold OK  Add to My List". Each key is
         * tinted TEXT_PRIMARY, while labels keep the view's own colour.
         */
        @JvmStatic fun buildActionText(vararg pairs: Pair<String, String>): SpannableStringBuilder {
            val text = SpannableStringBuilder()
            for ((key, label) in pairs) {
                // A six-space gap goes before every pair except the first.
                if (text.isNotEmpty()) {
                    text.append("      ")
                }
                val start = text.length
                text.append(key)
                val accent = ForegroundColorSpan(Palette.TEXT_PRIMARY)
                text.setSpan(accent, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text.append("  ").append(label)
            }
            return text
        }

        /**
         * Wraps catalogue rows as VodItems, attaching each one's saved progress and its My List
         * state.
         */
        @JvmStatic fun buildRowItems(items: List<VodRow>, pinned: HashSet<String>): List<VodItem> {
            val resume = HashMap<String, PlaybackProgress>()
            // Progress is fetched once per account, in a single batch for all of that account's
            // keys, rather than once per item.
            for ((accountId, accountItems) in items.groupBy { it.acc }) {
                AppSettings.localStore().progressByKeys(accountId, accountItems.map { it.key() }).values
                    .forEach { (it as PlaybackProgress).let { p -> resume["$accountId/${p.key}"] = p } }
            }
            return items.map { VodItem(it, resume[it.scopedKey()], it.scopedKey() in pinned) }
        }
    }

    private val contextActivity: MainActivity = activity

    @JvmField val root: FrameLayout

    /**
     * A radial glow whose centre starts near the top-right; showPreview moves the centre, and
     * GradientColorListener retints it during animateBackground.
     */
    private val background = GradientDrawable().apply {
        gradientType = GradientDrawable.RADIAL_GRADIENT
        setGradientCenter(0.85f, 0.10f)
        gradientRadius = ViewUtils.dp(activity, 620).toFloat()
        // The glow fades from the tinted start colour to transparent at the edge.
        colors = intArrayOf(Color.parseColor("#402C6BD6"), Color.TRANSPARENT)
    }
    private val artwork: ImageView
    private val kicker: TextView
    private val titleView: TextView
    private val metaLine1: TextView
    private val metaLine2: TextView
    private val hint: TextView
    private val actions: TextView
    private val rowsContainer: LinearLayout
    @JvmField val previewFrame: FrameLayout
    private val also: TextView
    private val previewNow: TextView
    /**
     * Owns the rows' scroll view and key handling; onKeyDown forwards to it.
     */
    @JvmField val rows: GuideNavigator
    @JvmField var pendingRow: HomeReadyCallback? = null
    /** The status line over the live preview (previewNow), as the player's state handler writes it. */
    @JvmField val bannerCaptionView: TextView

    /**
     * The colour the background was last animated towards, compared in animateBackground to skip
     * repeat requests.
     */
    private var accent = Color.parseColor("#2C6BD6")
    private var animator: ValueAnimator? = null
    @JvmField var artUrl: String? = null
    /**
     * The image key the hero artwork currently shows, stored in artUrl; bindItem compares against
     * it to avoid reloading the same image.
     */
    private var art: String?
        get() = artUrl
        set(value) { artUrl = value }
    /**
     * Set from the bound item's subtitle, or to "preview" by showWatching; shownKey and
     * selectedKey both read it.
     */
    private var heroKey: String? = null
    private var previewChannel: ChannelRecord? = null
    private var previewProgramme: Programme? = null
    /**
     * SupervisorJob keeps one failed child, such as an art load, from cancelling the scope and the
     * other children.
     */
    private val scope = CoroutineScope(SupervisorJob() + AppSettings.dispatcher)
    /**
     * The running feed refresh; showLoading cancels it before starting a new one.
     */
    private var query: Job? = null
    /**
     * The latest artwork job from loadItemArt or loadChannelArt; each call overwrites it, and
     * bindItem cancels it first.
     */
    private var artwork_Job: Job? = null
    /** The key of the item the hero shows (heroKey). */
    override val shownKey: String? get() = heroKey
    /**
     * Same value as shownKey.
     */
    val selectedKey: String? get() = heroKey
    /** The hero's second line: a film's plot, a programme's subtitle and category. */
    override val plotText: TextView get() = metaLine2
    /**
     * Same view as plotText.
     */
    val nowLine: TextView get() = metaLine2
    /** The hero's backdrop gradient, tinted from the artwork. */
    internal val gradientBackground: GradientDrawable get() = background
    /**
     * Finds the account the item belongs to; a null lookup returns before anything is launched.
     */
    internal fun loadItemArt(item: MediaItem) {
        val account = when (item) {
            is VodItem -> activity.accountById(item.item.acc)
            is ResumeItem -> activity.accountById(item.progress.acc)
            else -> activity.currentAccount
        } ?: return
        // The coroutine runs ActionContinuation only for a VodItem.
        artwork_Job = scope.launch { if (item is VodItem) ActionContinuation(item.item, account, this@HomeScreen, item, 13).invoke(null) }
    }

    internal fun loadChannelArt(channel: ChannelRecord, programme: Programme) {
        // Channels whose account has no EPG configuration get no art job.
        val config = MainActivity.epgFor(channel.acc) ?: return
        artwork_Job = scope.launch { ActionContinuation(this@HomeScreen, config, channel, programme, 2).invoke(null) }
    }

    /** Runs once the rows are in (pendingRow). */
    var onReady: HomeReadyCallback?
        get() = pendingRow
        set(value) { pendingRow = value }

    fun load(restoreProgressFocus: Boolean) = showLoading(restoreProgressFocus)

    /** Refills the home rows (showLoading). */
    fun invalidateFeed(restoreProgressFocus: Boolean) = showLoading(restoreProgressFocus)

    /** showLoading with nothing to restore when restoreProgressFocus is null. */
    fun showLoading(restoreProgressFocus: Boolean?, unused: Any?) = showLoading(restoreProgressFocus == true)

    /**
     * Does nothing without a current account. With content ready it restarts the refresh for every
     * account; otherwise it shows a placeholder, but only while no row groups are visible.
     */
    fun showLoading(restoreProgressFocus: Boolean) {
        if (activity.currentAccount == null) return
        if (activity.contentReady) {
            val accountIds = activity.accounts.map { it.id }
            // Cancelling first keeps an older refresh from finishing after, and overwriting, a
            // newer one.
            query?.cancel()
            query = scope.launch { HomeRefreshCoroutine(this@HomeScreen, restoreProgressFocus, accountIds, 0).run() }
            return
        }
        if (rows.visibleGroups.isEmpty()) {
            kicker.text = "ONE MOMENT"
            titleView.text = "Opening your channels…"
            metaLine1.text = ""
            metaLine2.text = ""
            actions.text = ""
            val home: FrameLayout = root
            // Focus is taken when a restore is asked for, or when the root does not already hold
            // it.
            if (restoreProgressFocus || !home.hasFocus()) home.requestFocus()
        }
    }

    /**
     * A null channel hides the preview. A non-null channel shows it, narrows the text column from
     * 540 dp to 440 dp and moves the glow to the left.
     */
    internal fun showPreview(channel: ChannelRecord?, programme: Programme?) {
        previewChannel = channel
        previewProgramme = programme
        val showing = channel != null
        FocusHelper.setVisible(previewFrame, showing)
        val rowWidth = (if (showing) 440 else 540)
        val params = rowsContainer.layoutParams as FrameLayout.LayoutParams
        params.width = ViewUtils.dp(this.contextActivity, rowWidth)
        rowsContainer.requestLayout()
        val background = background
        if (showing) {
            artwork.animate().alpha(0f).setDuration(150).start()
            // Clearing art means the next bindItem after the preview closes sees a changed key and
            // reloads the artwork; while the preview is visible, bindItem leaves the art
            // untouched.
            art = null
            background.setGradientCenter(0.30f, 0.05f)
        } else background.setGradientCenter(0.85f, 0.10f)
        if (channel != null) {
            val text = SpannableStringBuilder()
            val dotStart = text.length
            text.append("● LIVE  ")
            val red = ForegroundColorSpan(Color.parseColor("#FF5A5F"))
            // The span covers only the first character, so only the dot is red.
            text.setSpan(red, dotStart, dotStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.append(channel.name)
            if (programme != null) text.append("  ·  ").append(programme.title)
            also.text = text
            // Refreshes the hero only when the preview already holds focus; otherwise it waits for
            // FocusRefreshListener.
            if (previewFrame.hasFocus()) showWatching()
        }
    }

    internal fun showWelcome() {
        kicker.text = "WELCOME"
        titleView.text = "Halovu"
        metaLine1.text = ""
        metaLine2.text = "Your channels, TV guide, films and series appear here once they've downloaded."
        actions.text = ""
        val status = ViewUtils.describeSync(AppSettings.syncManager().updates.value)
        // A non-empty sync status line shows the "getting ready" text; otherwise the first-use
        // guidance appears.
        hint.text = if (status.isNotEmpty()) "Getting everything ready…\n$status"
                    else "Nothing here yet.\n\nPress ◀ for the menu: Live TV, Movies, Series.\nHold OK on a film or channel to add it to My List or your favourites."
        hint.visibility = View.VISIBLE
    }

    /** Hides the welcome text once there are rows to show. */
    internal fun hideWelcome() {
        hint.visibility = View.GONE
    }

    /**
     * Fills the hero for the focused item according to its type, then starts or fades the artwork.
     * label becomes the upper-case kicker.
     */
    fun bindItem(item: MediaItem, label: String) {
        heroKey = item.subtitle
        kicker.text = label.uppercase()
        titleView.text = item.title
        artwork_Job?.cancel()
        // In seconds, because it is compared with programme.start further down.
        val now = System.currentTimeMillis() / 1000
        when (item) {
            is ResumeItem -> {
                val progress = item.progress
                // null when there is no season, and listOfNotNull then drops it from the line.
                val season = progress.season?.let { "Series " + it + ", episode " + progress.episode }
                val remainingLabel = when {
                    progress.isFinished && progress.seriesId != null -> "Next episode"
                    // For example, duration 3600 and position 1200 formats 2400 with " left"; a
                    // finished series episode instead offers the next episode.
                    progress.duration > 0L                           -> Durations.format(progress.duration - progress.position) + " left"
                    else                                             -> "Stopped at " + Durations.format(progress.position)
                }
                metaLine1.text = listOfNotNull(season, remainingLabel).joinToString("   ·   ")
                metaLine2.text = ""
                val primaryLabel = if (progress.isFinished && progress.seriesId != null) "Play next episode" else "Resume"
                actions.text = buildActionText(
                    Pair("OK",     primaryLabel),
                    Pair("Hold OK", "More options"),
                )
                loadItemArt(item)
            }
            is VodItem -> {
                val catalog = item.item
                val overview: String? = catalog.plot
                val type = if (catalog.kind == VodKind.MOVIE) "Film" else "Series"
                val yearStr = catalog.year?.toString()
                // Zero or negative ratings are dropped. 7.46 becomes "★ 7.5", using the default
                // locale's decimal sign.
                val ratingStr = catalog.rating.takeIf { it > 0.0 }?.let { "%.1f".format(it).let { s -> "★ $s" } }
                metaLine1.text = listOfNotNull(type, yearStr, ratingStr, catalog.genre).joinToString("   ·   ")
                metaLine2.text = overview ?: ""
                val secondaryLabel = if (item.inList) "Remove from My List" else "Add to My List"
                actions.text = buildActionText(
                    Pair("OK",     "Details"),
                    Pair("Hold OK", secondaryLabel),
                )
                // Extra art loading starts only when the catalogue has no plot.
                if (overview == null) loadItemArt(item)
            }
            is LiveItem -> {
                val ch = item.channel
                val programme = item.now
                metaLine1.text = if (programme != null) {
                    val from = ViewUtils.formatTime(programme.start)
                    val to = ViewUtils.formatTime(programme.stop)
                    "On now   $from–$to   ·   ${programme.title}"
                } else "Channel ${ch.num}"
                metaLine2.text = ""
                actions.text = buildActionText(
                    Pair("OK",     "Watch"),
                    Pair("Hold OK", "Options"),
                )
                if (programme != null) loadChannelArt(ch, programme)
            }
            is ShowItem -> {
                val ch = item.channel
                val programme = item.programme
                // A programme that has started counts as live, which switches both the status text
                // and the OK action.
                val live = programme.start <= now
                val status = if (live) "LIVE NOW" else "Starts " + ViewUtils.formatTime(programme.start)
                metaLine1.text = status + "   ·   " + ch.name +
                        "   ·   " + ViewUtils.formatTime(programme.start) + "–" + ViewUtils.formatTime(programme.stop)
                metaLine2.text = ""
                val secondaryLabel = if (live) "Watch now" else "Remind me"
                actions.text = buildActionText(
                    Pair("OK",     secondaryLabel),
                    Pair("Hold OK", "Options"),
                )
                loadChannelArt(ch, programme)
            }
        }
        // The image key: the backdrop, falling back to the name, for films and series; the title
        // for resume items; null for channel items.
        val wanted = when (item) {
            is VodItem    -> item.item.backdrop ?: item.item.name
            is ResumeItem -> item.progress.title
            else          -> null
        }
        // While the live preview shows, the artwork stays hidden and art is not updated.
        if (previewFrame.visibility == View.VISIBLE) return
        if (wanted == art) return
        art = wanted
        // Nothing to show: fade out the artwork and return the glow to the default blue.
        if (wanted == null) {
            artwork.animate().alpha(0f).setDuration(220).start()
            animateBackground(Color.parseColor("#2C6BD6"))
            return
        }
        // The image is requested at 240×360 dp; UiActionHandler receives the result for this key.
        activity.logoCache.load(wanted, ViewUtils.dp(this.contextActivity, 240), ViewUtils.dp(this.contextActivity, 360), UiActionHandler(this, wanted, 6))
    }

    /**
     * Needs a previewChannel set by showPreview; without one it returns with the hero unchanged.
     */
    fun showWatching() {
        val channel = previewChannel ?: return
        // A fixed key, so shownKey reports the preview rather than a row item.
        heroKey = "preview"
        kicker.text = "WATCHING"
        titleView.text = channel.name
        val programme = previewProgramme
        metaLine1.text = if (programme != null) {
            "On now   ${ViewUtils.formatTime(programme.start)}–${ViewUtils.formatTime(programme.stop)}   ·   ${programme.title}"
        } else "Live TV"
        metaLine2.text = ""
        actions.text = buildActionText(
            Pair("OK", "Full screen"),
            Pair("▼",  "Back to the rows"),
        )
        if (programme != null) loadChannelArt(channel, programme)
    }

    /** D-pad keys move between and along the home rows. */
    fun onKeyDown(e: android.view.KeyEvent): Boolean = rows.onKeyDown(e)

    /**
     * Starts from the previous target rather than the colour currently on screen.
     */
    fun animateBackground(color: Int) {
        if (color == accent) return
        animator?.cancel()
        val previous = accent
        // The new target is recorded before the animation runs, so a repeat call with the same
        // colour during the 420 ms returns at once.
        accent = color
        animator = ValueAnimator.ofObject(ArgbEvaluator(), previous, color).apply {
            duration = 420
            addUpdateListener(GradientColorListener(this@HomeScreen))
            start()
        }
    }


    // ── UI construction ──────────────────────────────────────────────────

    init {
        root = FrameLayout(activity)
        root.isFocusable = true
        root.isFocusableInTouchMode = true
        // Children get focus first; the root takes it only when no descendant accepts it.
        root.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        val backdrop = View(activity)
        artwork = ImageView(activity).apply {
            scaleType = ImageView.ScaleType.FIT_XY
            alpha = 0f
        }
        kicker = ViewUtils.textView(activity, 13f, Palette.ACCENT_BLUE, 0, null, 28).apply {
            typeface = Typefaces.medium
            letterSpacing = 0.12f
        }
        titleView = ViewUtils.textView(activity, 36f, 0, 1, null, 22).apply {
            typeface = Typefaces.medium
        }
        metaLine1 = ViewUtils.textView(activity, 16f, Palette.TEXT_PRIMARY, 0, null, 28)
        metaLine2 = ViewUtils.textView(activity, 15f, Palette.TEXT_SECONDARY, 3, null, 20)
        actions = ViewUtils.textView(activity, 14f, Palette.TEXT_MUTED, 0, null, 28)
        val badge = ViewUtils.textView(activity, 14f, Palette.WARNING_AMBER, 0, null, 28).apply {
            background = ViewUtils.roundedBackground(activity, 16, Color.parseColor("#CC0B111C"), 4)
            setPadding(ViewUtils.dp(activity, 14), ViewUtils.dp(activity, 7), ViewUtils.dp(activity, 14), ViewUtils.dp(activity, 7))
            visibility = View.GONE
        }
        hint = ViewUtils.textView(activity, 18f, Palette.TEXT_SECONDARY, 6, null, 20).apply {
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        // Receives the same key list as ROWS.
        rows = GuideNavigator(activity, sectionKeys, ConnectionSpec(25, this))
        rowsContainer = ViewUtils.column(activity)
        previewFrame = FrameLayout(activity).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            background = ViewUtils.roundedBackground(0, ViewUtils.dp(activity, 10).toFloat(), ViewUtils.dp(activity, 1), Color.parseColor("#40FFFFFF"))
            foreground = FocusHighlightDrawable(activity)
            visibility = View.GONE
        }
        also = ViewUtils.textView(activity, 13f, Color.WHITE, 1, null, 20).apply {
            typeface = Typefaces.medium
            setPadding(ViewUtils.dp(activity, 10), ViewUtils.dp(activity, 14), ViewUtils.dp(activity, 10), ViewUtils.dp(activity, 7))
            background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.TRANSPARENT, Color.parseColor("#D9000000")))
        }
        previewNow = ViewUtils.textView(activity, 14f, Palette.TEXT_SECONDARY, 2, null, 20).apply {
            gravity = Gravity.CENTER
        }
        // Same view as previewNow, under a second name.
        bannerCaptionView = previewNow
        backdrop.background = background
        root.addView(backdrop, ViewUtils.frameParams(0, 0, 7))
        val preview_left = ViewUtils.dp(activity, 640)
        val preview_top = ViewUtils.dp(activity, 360)
        // Artwork is 640×360 dp, pinned to the top-right corner behind the text.
        root.addView(artwork, FrameLayout.LayoutParams(preview_left, preview_top, Gravity.END or Gravity.TOP))
        val left = ViewUtils.dp(activity, 84)
        // The text column starts 84 + 34 = 118 dp from the left.
        val text_left = left + ViewUtils.dp(activity, 34)
        rowsContainer.addView(kicker, ViewUtils.linearParams(0, 0, 7))
        rowsContainer.addView(titleView, ViewUtils.linearParams(0, 0, 7).also { it.topMargin = ViewUtils.dp(activity, 8) })
        rowsContainer.addView(metaLine1, ViewUtils.linearParams(0, 0, 7).also { it.topMargin = ViewUtils.dp(activity, 8) })
        rowsContainer.addView(metaLine2, ViewUtils.linearParams(0, 0, 7).also { it.topMargin = ViewUtils.dp(activity, 8) })
        rowsContainer.addView(actions, ViewUtils.linearParams(0, 0, 7).also { it.topMargin = ViewUtils.dp(activity, 10) })
        val preview_width = ViewUtils.dp(activity, 540)
        val preview_height = ViewUtils.dp(activity, 196)
        // The hero text column is 540×196 dp; showPreview later changes only its width.
        root.addView(rowsContainer, FrameLayout.LayoutParams(preview_width, preview_height, Gravity.TOP).apply {
            leftMargin = text_left
            topMargin = ViewUtils.dp(activity, 34)
        })
        previewFrame.addView(previewNow, ViewUtils.frameParams(-1, -1, 4))
        previewFrame.addView(also, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        previewFrame.onFocusChangeListener = FocusRefreshListener(this)
        previewFrame.setOnClickListener(ViewClickHandler(1, this))
        val photo_left = ViewUtils.dp(activity, 352)
        val photo_top = ViewUtils.dp(activity, 198)
        // The preview frame is 352×198 dp at the top-right, inset 30 dp from the top and 28 dp
        // from the right.
        root.addView(previewFrame, FrameLayout.LayoutParams(photo_left, photo_top, Gravity.END or Gravity.TOP).apply {
            topMargin = ViewUtils.dp(activity, 30)
            rightMargin = ViewUtils.dp(activity, 28)
        })
        root.addView(badge, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.TOP).apply {
            topMargin = ViewUtils.dp(activity, 22)
            rightMargin = ViewUtils.dp(activity, 26)
        })
        // The rows start 10 dp left of the text column (108 dp) and 246 dp down, below the hero.
        val row_width = text_left - ViewUtils.dp(activity, 10)
        val row_height = ViewUtils.dp(activity, 246)
        root.addView(rows.scrollView, ViewUtils.frameParams(0, 0, 7).apply {
            leftMargin = row_width
            topMargin = row_height
        })
        val left_margin = ViewUtils.dp(activity, 620)
        val top_margin = ViewUtils.dp(activity, 84)
        // The hint is 620 dp wide and centred, shifted right by 84 / 2 = 42 dp and down 90 dp.
        root.addView(hint, FrameLayout.LayoutParams(left_margin, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply {
            leftMargin = top_margin / 2
            topMargin = ViewUtils.dp(activity, 90)
        })
    }

    /** The artwork image (artwork), under the name the art loader's callback reads. */
    @JvmField val artImage: ImageView = artwork
}
