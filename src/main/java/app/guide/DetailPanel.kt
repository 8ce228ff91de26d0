package app.guide

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.player.FocusList
import app.storage.PlaybackProgress
import app.views.ViewUtils
import app.vod.Episode
import app.vod.MovieInfo
import app.vod.SeriesInfo
import app.vod.VodItem
import app.vod.VodKind
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.math.min

/**
 * The hero header of the page: backdrop, the poster + the title / meta / overview / action block,
 * and for a series an inline season strip with an episode grid below it.
 */
@SuppressLint("SetTextI18n")
class DetailPanel(@JvmField val context: MainActivity) {

    /** The activity the panel is shown in (context). */
    @JvmField val host: MainActivity = context

    @JvmField val root: FrameLayout = FrameLayout(context)
    /**
     * SupervisorJob keeps one failed load from cancelling the scope, so later loads still run.
     * Results arrive on the main thread.
     */
    @JvmField val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val backdrop = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val poster = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val title = ViewUtils.textView(context, 34f, maxLines = 2).apply { typeface = Typefaces.medium }
    @JvmField val meta = ViewUtils.textView(context, 16f, Palette.ACCENT_BLUE)
    @JvmField val overview = ViewUtils.textView(context, 16f, Palette.TEXT_PRIMARY, maxLines = 6).apply { setLineSpacing(0f, 1.15f) }
    @JvmField val tags = ViewUtils.textView(context, 14f, Palette.TEXT_SECONDARY, maxLines = 2)
    @JvmField val chips = ViewUtils.row(context)
    @JvmField val actionHint = ViewUtils.textView(context, 14f, Palette.TEXT_SECONDARY)

    // Inline episode browser (series only).
    @JvmField val seasonRow = FocusList(context)
    // Episode cards in a vertical-scrolling grid below the season strip.
    @JvmField val episodeGrid = FocusHelper.createRowList(context)
    private val episodesPane = ViewUtils.column(context)
    private val textColumn = ViewUtils.column(context)
    // Vertical page column laid over the backdrop + scrims: poster/copy on top, episodes below.
    private val contentColumn = ViewUtils.column(context)
    @JvmField val seasonAdapter = EpisodeSeasonAdapter(this, 1)
    // Episode card size: 4 cards across the row, each 16:9.
    @JvmField val cardWidth = (context.resources.displayMetrics.widthPixels - ViewUtils.dp(context, 112)) / 4 - ViewUtils.dp(context, 16)
    @JvmField val cardHeight = cardWidth * 9 / 16
    @JvmField val episodeAdapter = EpisodeSeasonAdapter(this, 0)

    @JvmField var item: VodItem? = null
    @JvmField var movie: MovieInfo? = null
    @JvmField var series: SeriesInfo? = null
    @JvmField var selectedSeason = 1
    // Playback progress for this item, keyed by [VodItem.key] or by "e:<episode id>"; lets us show
    // "Resume" instead of "Play" and a "left" / "Watched" stamp on episodes.
    @JvmField var progress: Map<String, PlaybackProgress> = emptyMap()

    /** True when the selected item is in My List; drives the My List action. */
    @JvmField var inList = false

    /** Compact preview mode: poster, tags and actions hidden, the copy shrunk. */
    private var compact = false
    var summary = ""

    init {
        root.setBackgroundColor(Palette.SCRIM_BLACK)

        root.addView(backdrop, ViewUtils.frameParams())
        // Left-to-right gradient so the text column always reads over the backdrop.
        View(context).apply {
            background = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(Color.parseColor("#FA070B12"), Color.parseColor("#D9070B12"), Color.parseColor("#59070B12")),
            )
        }.also { root.addView(it, ViewUtils.frameParams()) }
        // Bottom fade.
        View(context).apply {
            background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(Color.TRANSPARENT, Color.parseColor("#F2070B12")),
            )
        }.also { root.addView(it, ViewUtils.frameParams()) }

        // Poster + copy on top, the episode browser below.
        contentColumn.setPadding(ViewUtils.dp(context, 56), ViewUtils.dp(context, 40), ViewUtils.dp(context, 56), 0)
        // Children are left unclipped so focused actions scaled by focusScale can draw past their
        // parents' bounds. The 4 dp chip padding gives them room.
        contentColumn.clipChildren = false
        ViewUtils.row(context).apply {
            clipChildren = false
            poster.background = ViewUtils.roundedBackground(context, corner = 14)
            // Clipping to the background outline rounds the poster image to the same 14 dp
            // corners.
            poster.clipToOutline = true
            poster.outlineProvider = ViewOutlineProvider.BACKGROUND
            addView(poster, ViewUtils.linearParams(ViewUtils.dp(context, 170), ViewUtils.dp(context, 255)))
            textColumn.clipChildren = false
            chips.clipChildren = false
            chips.setPadding(ViewUtils.dp(context, 4), ViewUtils.dp(context, 4), 0, ViewUtils.dp(context, 4))
            chips.clipToPadding = false
            textColumn.setPadding(ViewUtils.dp(context, 30), 0, 0, 0)
            textColumn.addView(title, ViewUtils.linearParams())
            textColumn.addView(meta, ViewUtils.linearParams().apply { topMargin = ViewUtils.dp(context, 8) })
            textColumn.addView(overview, ViewUtils.linearParams().apply { topMargin = ViewUtils.dp(context, 14) })
            textColumn.addView(tags, ViewUtils.linearParams().apply { topMargin = ViewUtils.dp(context, 10) })
            // The actions row sits at the bottom of the copy.
            textColumn.addView(chips, ViewUtils.linearParams().apply { topMargin = ViewUtils.dp(context, 20) })
            // Hint line under the actions.
            textColumn.addView(actionHint, ViewUtils.linearParams().apply {
                topMargin = ViewUtils.dp(context, 4)
                leftMargin = ViewUtils.dp(context, 6)
            })
            // Zero width with weight 1 lets the text column take all the width left beside the 170
            // dp poster.
            addView(textColumn, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }.also { contentColumn.addView(it, ViewUtils.linearParams()) }

        // Season pills on top, episode grid below.
        seasonRow.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = seasonAdapter
            itemAnimator = null
        }.also { episodesPane.addView(it, ViewUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp(context, 44))) }
        episodeGrid.apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = episodeAdapter
            itemAnimator = null
            // The padding is scroll space, so cards scroll under it instead of being clipped at
            // it.
            clipToPadding = false
            clipChildren = false
            setPadding(ViewUtils.dp(context, 2), ViewUtils.dp(context, 6), ViewUtils.dp(context, 2), ViewUtils.dp(context, 24))
        }
        episodesPane.addView(episodeGrid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f).apply { topMargin = ViewUtils.dp(context, 4) })
        // Zero height with weight 1 lets the episode pane fill the height below the copy. The grid
        // inside does the same.
        contentColumn.addView(episodesPane, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f).apply { topMargin = ViewUtils.dp(context, 18) })
        root.clipChildren = false
        root.addView(contentColumn, ViewUtils.frameParams())

        // Focus in the episode browser collapses the copy; focus elsewhere in the panel expands it.
        root.viewTreeObserver.addOnGlobalFocusChangeListener { _, newFocus ->
            if (newFocus != null && isInside(newFocus, root)) setCompact(isInside(newFocus, episodesPane))
        }
        summary = ""
    }

    @JvmField val activity: MainActivity = context

    fun getMovie(): MovieInfo? = movie

    /** Shows [item]'s own title, year, rating, genre, plot and poster while its details load (openDetails). */
    fun bindItem(item: VodItem) {
        setCompact(false)
        title.text = item.name
        summary = listOfNotNull(item.year?.toString(), item.rating.takeIf { it > 0 }?.let { "★ %.1f".format(it) }, item.genre).joinToString("   ·   ")
        meta.text = summary
        overview.text = item.plot.orEmpty()
        tags.text = ""
        poster.setImageDrawable(null)
        backdrop.setImageDrawable(null)
        item.image?.let { loadPoster(it, highQuality = true) }
        item.backdrop?.let { loadPoster(it, highQuality = false) }
    }

    var inMyList: Boolean
        get() = inList
        set(value) { inList = value }

    fun refreshButtons() = refreshActions()

    /** The names the episode menu's job (OpenPlaylistCoroutine) gives the episode list and its parts. */
    val list get() = episodeGrid
    val adapter get() = episodeAdapter
    val main: MainActivity get() = context

    fun updateState() = refreshActions()

    fun showDetails(episode: Episode) = bindEpisode(episode)

    /** Rebuilds the action row, keeping focus on the same slot if an action had it. */
    fun refreshActions() {
        val focused = (0 until chips.childCount).firstOrNull { chips.getChildAt(it).hasFocus() }
        rebuildActions()
        if (focused != null) {
            // The rebuild can drop actions, for example the history action after clearing
            // progress, so the old slot is clamped to the last child. With no children the index
            // is -1, getChildAt returns null and nothing is focused.
            chips.getChildAt(min(focused, chips.childCount - 1))?.requestFocus()
        }
    }

    /** Compact preview mode: hide poster/tags/actions and shrink the title and overview. */
    fun setCompact(value: Boolean) {
        // The global focus listener calls this on every focus move inside the panel, so repeated
        // calls with the same value do nothing.
        if (value == compact) return
        compact = value
        val seriesType = item?.kind == VodKind.SERIES
        FocusHelper.setVisible(poster, !value)
        FocusHelper.setVisible(tags, !value)
        FocusHelper.setVisible(chips, !value)
        FocusHelper.setVisible(actionHint, !value)
        title.textSize = if (value) 22f else 34f
        title.maxLines = if (value) 1 else 2
        overview.maxLines = if (value) 2 else if (seriesType) 3 else 6
        context.apply {
            contentColumn.setPadding(
                ViewUtils.dp(this, 56), ViewUtils.dp(this, if (value) 22 else 40),
                ViewUtils.dp(this, 56), 0,
            )
            textColumn.setPadding(ViewUtils.dp(this, if (value) 0 else 30), 0, 0, 0)
        }
        (episodesPane.layoutParams as LinearLayout.LayoutParams).topMargin = ViewUtils.dp(context, if (value) 10 else 18)
        episodesPane.requestLayout()
        // Leaving compact mode restores the item's summary line and plot.
        if (!value) {
            item?.let {
                val currentSeries = series
                meta.text = summary
                overview.text = currentSeries?.plot ?: it.plot.orEmpty()
            }
        }
    }

    fun rebuildActions() {
        chips.removeAllViews()
        actionHint.text = ""
        // The row and hint are cleared before the null check, so with no item the row stays empty.
        val item = item ?: return
        // The trailer URL of the movie or series, if any.
        var trailer: String? = null
        val hasHistory: Boolean
        when (item.kind) {
            VodKind.MOVIE -> {
                // Resume (with the position in its label) plus "Start over" when there is a
                // saved position past the first 10 seconds; otherwise a plain Play.
                val inProgress = progress[item.key()]
                    ?.takeIf { !it.isFinished && it.position > 10_000 }
                if (inProgress != null) {
                    addAction(IconType.PLAY, "Resume ${Durations.format(inProgress.position)}", primary = false) {
                        context.playVod(item, movie, inProgress.position)
                    }
                    addAction(IconType.RESTART, "Start over", primary = false) {
                        context.playVod(item, movie, 0L)
                    }
                } else {
                    addAction(IconType.PLAY, "Play", primary = false) { context.playVod(item, movie, 0L) }
                }
                trailer = movie?.trailer
                // A movie has history only under its own key. A series counts any saved episode
                // entry.
                hasHistory = progress.containsKey(item.key())
            }
            else -> {
                val next = pickEpisode()
                if (next != null) {
                    val playInfo = progress["e:${next.id}"]?.takeIf { !it.isFinished && it.position > 10_000 }
                    val verb = if (playInfo != null) "Resume" else "Play"
                    addAction(
                        IconType.PLAY,
                        "$verb S${next.season} E${next.number}${playInfo?.let { " · ${Durations.format(it.position)}" }.orEmpty()}",
                        primary = false,
                    ) { playEpisode(next) }
                }
                trailer = series?.trailer
                hasHistory = progress.isNotEmpty()
            }
        }
        if (trailer != null) addAction(IconType.TRAILER, "Trailer", primary = true) { TrailerPlayer(context, root).play(trailer) }
        // OK adds the item to My List when it's not saved yet and removes it when it is.
        addAction(
            kind = if (inList) IconType.CHECK else IconType.STAR,
            text = if (inList) "In My List · OK to remove" else "Add to My List", primary = true,
        ) {
            // toggle returns the new membership, which picks the icon and label on rebuild.
            inList = MyListStore.toggle(item)
            refreshActions()
        }
        if (hasHistory) {
            addAction(IconType.REMOVE, "Remove from history · forgets where you got to", primary = true) {
                // Reads the item at click time rather than the one captured when the row was
                // built.
                this.item?.let { Repo.forgetHistory(listOf(it)) }
                // Clearing local progress makes the rebuild show Play instead of Resume and drop
                // this action.
                progress = emptyMap()
                refreshActions()
            }
        }
    }

    fun addAction(kind: IconType, text: String, primary: Boolean, onClick: () -> Unit) {
        val actionContext = context
        val action = ViewUtils.row(actionContext).apply {
            gravity = Gravity.CENTER
            isFocusable = true
            isFocusableInTouchMode = true
            background = ViewUtils.buttonBackground(actionContext, if (primary) 25 else 24)
            contentDescription = text
            setOnClickListener { onClick() }
        }
        val icon = ImageView(actionContext).apply {
            setImageDrawable(IconDrawable(kind, Color.WHITE, ViewUtils.dp(actionContext, 20)))
        }
        if (primary) {
            action.addView(icon, ViewUtils.linearParams(ViewUtils.dp(actionContext, 22), ViewUtils.dp(actionContext, 22)))
            // Primary actions are icon-only, so their label appears in the hint line while
            // focused. Secondary actions show their own text and clear the hint instead.
            ViewUtils.focusScale(action, 1.08f) { focused -> actionHint.text = if (focused) text else "" }
            chips.addView(action, ViewUtils.linearParams(ViewUtils.dp(actionContext, 50), ViewUtils.dp(actionContext, 50)).apply {
                rightMargin = ViewUtils.dp(actionContext, 12)
            })
        } else {
            action.setPadding(ViewUtils.dp(actionContext, 18), 0, ViewUtils.dp(actionContext, 22), 0)
            action.addView(icon, ViewUtils.linearParams(ViewUtils.dp(actionContext, 20), ViewUtils.dp(actionContext, 20)).apply { rightMargin = ViewUtils.dp(actionContext, 10) })
            action.addView(ViewUtils.textView(actionContext, 17f, Color.WHITE, text = text).apply { typeface = Typefaces.medium }, ViewUtils.linearParams(ViewGroup.LayoutParams.WRAP_CONTENT))
            ViewUtils.focusScale(action, 1.05f) { focused -> if (focused) actionHint.text = "" }
            chips.addView(action, ViewUtils.linearParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.dp(actionContext, 50)).apply { rightMargin = ViewUtils.dp(actionContext, 14) })
        }
    }

    fun showActions() {
        setCompact(false)
        chips.getChildAt(0)?.requestFocus()
    }

    /** Scrolls the episode grid so the selected (or default first) episode is visible. */
    fun scrollToSelectedEpisode() {
        val episodes = episodeAdapter.items
        if (episodes.isEmpty()) return
        val selected = pickEpisode()
        // A null pick or an episode not in this grid gives -1, which falls back to index 0.
        val target = episodes.indexOfFirst { selected != null && (it as Episode).id == selected.id }
        val index = if (target >= 0) target else 0
        FocusHelper.centerItem(episodeGrid, index)
    }

    fun scrollToSelectedSeason() {
        // A season missing from the strip falls back to the first pill.
        val index = seasonAdapter.items.indexOf(selectedSeason).takeIf { it >= 0 } ?: 0
        seasonRow.scrollToPosition(index)
        // Re-center after layout so the selected season lands in view even when it starts off-screen.
        seasonRow.post { FocusHelper.centerItem(seasonRow, index) }
    }

    /** Focuses the season pill at [position], retrying every 32 ms up to [retries] times until it is attached. */
    fun focusSeason(position: Int, retries: Int) {
        val holder = seasonRow.findViewHolderForAdapterPosition(position)
        if (holder != null) {
            val view = holder.itemView
            // A holder can exist before its view is attached, and focus requested then would be
            // lost, so it waits. With 10 retries it gives up silently after about 320 ms.
            if (view.isAttachedToWindow) {
                view.requestFocus()
                return
            }
        }
        if (retries > 0) {
            seasonRow.postDelayed({ focusSeason(position, retries - 1) }, 32L)
        }
    }

    /** Loads the stream details of the current item in the background. */
    fun loadStream(quiet: Boolean) {
        val item = item ?: return
        // Without a matching account nothing is loaded.
        val account = context.accountById(item.acc) ?: return
        scope.launch {
            DetailLoader(this@DetailPanel, item, quiet, account).loadDetail()
        }
    }

    /** Loads [url] into the poster-sized frame, or at half the screen size for the backdrop. */
    fun loadPoster(url: String?, highQuality: Boolean) {
        // A null url clears only the backdrop. The poster keeps whatever image it had.
        if (url == null) {
            backdrop.setImageDrawable(null)
            return
        }
        // On a 1920x1080 screen the backdrop is requested at 960x540. The poster matches its
        // 170x255 dp frame.
        val width = if (highQuality) ViewUtils.dp(context, 170) else context.resources.displayMetrics.widthPixels / 2
        val height = if (highQuality) ViewUtils.dp(context, 255) else context.resources.displayMetrics.heightPixels / 2
        context.logoCache.load(url, width, height) { image ->
            (if (highQuality) poster else backdrop).setImageBitmap(image)
        }
    }

    /**
     * The episode Play / Resume targets: the most recently watched episode, or the one after it
     * when that one is finished; with no progress at all, the first episode.
     */
    fun pickEpisode(): Episode? {
        val current = series ?: return null
        // Episodes are flattened season by season in key order, so indexOf plus one crosses into
        // the next season.
        val all = current.seasons.entries.sortedBy { it.key as Int }.flatMap { it.value as List<Episode> }
        val watched = all.mapNotNull { episode -> progress["e:${episode.id}"]?.let { episode to it } }
        // With no saved progress for any episode this falls back to the first episode, or null
        // when the series has no episodes. On equal timestamps maxByOrNull keeps the earlier
        // episode in the list.
        val latest = watched.maxByOrNull { it.second.updated } ?: return all.firstOrNull()
        val episode = latest.first
        if (latest.second.isFinished) {
            // The latest episode is finished, so step to the one after it. If it was the last
            // episode there is no next one, and the finished episode itself is returned.
            all.getOrNull(all.indexOf(episode) + 1)?.let { return it }
        }
        return episode
    }

    /** Plays [episode], resuming at its saved position when there is one past the first 10 seconds. */
    fun playEpisode(episode: Episode) {
        val current = item ?: return
        val resumeAt = progress["e:${episode.id}"]?.takeIf { !it.isFinished && it.position > 10_000 }?.position
        context.playEpisode(current, episode, resumeAt ?: 0L)
    }

    @SuppressLint("SetTextI18n")
    /** Paints an episode's metadata line and its plot into the compact panel. */
    fun bindEpisode(e: Episode) {
        // Episode details only replace the copy in compact mode. Expanded mode keeps the item's
        // summary and plot.
        if (!compact) return
        val saved = progress["e:${e.id}"]
        val line = listOfNotNull(
            "S${e.season}  E${e.number}",
            e.durationSec?.takeIf { it > 0 }?.let { "${it / 60} min" },
            when {
                saved == null -> null
                saved.isFinished -> "Watched ✓"
                else -> "${Durations.format(saved.duration - saved.position)} left"
            },
        ).joinToString("   ·   ")
        // A blank title falls back to "Episode N".
        meta.text = "$line   ·   ${e.title.ifBlank { "Episode ${e.number}" }}"
        // Falls back from the episode plot to the series plot and then to the item plot.
        overview.text = e.plot?.takeIf { it.isNotBlank() } ?: series?.plot ?: item?.plot.orEmpty()
    }

    companion object {
        @JvmStatic fun isDescendantOf(view: View?, group: ViewGroup): Boolean = isInside(view, group)

        /** bindEpisode in the static form the card focus handler calls (MenuActionHandler). */
        @JvmStatic fun bindEpisode(panel: DetailPanel, episode: Episode) = panel.bindEpisode(episode)

        /** True when [view] is [group] or one of its descendants. */
        @JvmStatic
        fun isInside(view: View?, group: ViewGroup): Boolean {
            var current = view
            while (current != null) {
                if (current === group) return true
                // The walk ends at the first parent that is not a View, which is the root of the
                // hierarchy.
                current = current.parent as? View
            }
            return false
        }
    }
}
