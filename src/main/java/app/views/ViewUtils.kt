package app.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.guide.Palette
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The view helpers the screens build their views in code with: sizes in dp, text views, rows and
 * columns, layout params, backgrounds, the soft keyboard, clock and day formats, initials and the
 * focus scale.
 *
 * The forms that end in an `Int` mask take the caller's default flags: a set bit means "use the
 * default" for that argument (see each member).
 */
object ViewUtils {

    /** Tags that say how a stream is encoded or how sharp it is; the provider's other labels weigh half. */
    private val STRONG_TAGS = setOf("uhd", "fhd", "hd", "sd", "hevc", "h264", "raw", "50fps", "60fps")

    /**
     * A stream variant's tags for ranking, each with its weight: the tags VariantScorer.TAG_PATTERN
     * finds in its name ("4K" counts as uhd, "H.265"/"x265" as hevc, "x264" as h264) and the codec
     * it was last seen playing with.
     */
    @JvmStatic
    fun variantTags(item: app.catalog.ChannelItem, codec: String?): ArrayList<Pair<String, Double>> {
        val tags = LinkedHashMap<String, Double>()
        for (match in app.player2.VariantScorer.TAG_PATTERN.findAll(item.display ?: "")) {
            val tag = when (val t = match.value.lowercase(Locale.ROOT).replace(" ", "").replace(".", "")) {
                "4k" -> "uhd"
                "h265", "x265" -> "hevc"
                "x264" -> "h264"
                else -> t
            }
            tags.putIfAbsent(tag, if (tag in STRONG_TAGS) 1.0 else 0.5)
        }
        if (!codec.isNullOrEmpty()) tags.putIfAbsent(codec.lowercase(Locale.ROOT), 1.0)
        return tags.mapTo(ArrayList()) { Pair(it.key, it.value) }
    }

    /** [value] dp in pixels for [context]'s screen, rounded. */
    @JvmStatic
    fun dp(context: Context, value: Number): Int =
        (value.toFloat() * context.resources.displayMetrics.density + 0.5f).toInt()

    /** [value] dp in pixels for the screen [view] is on (views that draw themselves). */
    @JvmStatic
    fun dp(view: View, value: Number): Int = dp(view.context, value)

    /** [value] dp in pixels for [context]'s screen (dp), under the name the channel rows use. */
    @JvmStatic
    fun dpToPx(context: Context, value: Number): Int = dp(context, value)

    /**
     * A text view of [size] sp in [color] (0: primary text colour), at most [maxLines] lines
     * ending in an ellipsis (0: no limit), showing [text]. Mask bits: 2 colour, 8 lines and
     * 16 text take their defaults.
     */
    @JvmStatic
    fun textView(
        context: Context,
        size: Float,
        color: Int = 0,
        maxLines: Int = 0,
        text: CharSequence? = null,
        mask: Int = 0
    ): TextView {
        val view = TextView(context)
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        val textColor = if (mask and 2 != 0 || color == 0) Palette.TEXT_PRIMARY else color
        view.setTextColor(textColor)
        val lines = if (mask and 8 != 0) 0 else maxLines
        if (lines > 0) {
            view.maxLines = lines
            view.ellipsize = TextUtils.TruncateAt.END
        }
        view.includeFontPadding = false
        if (mask and 16 == 0 && text != null) view.text = text
        return view
    }

    /** A horizontal LinearLayout. */
    @JvmStatic
    fun row(context: Context): LinearLayout = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }

    /** A vertical LinearLayout. */
    @JvmStatic
    fun column(context: Context): LinearLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    /** LinearLayout params; width defaults to MATCH_PARENT, height to WRAP_CONTENT. */
    @JvmStatic
    fun linearParams(width: Int = -1, height: Int = -2): LinearLayout.LayoutParams =
        LinearLayout.LayoutParams(width, height)

    /** [linearParams] with mask bits: 1 width and 2 height take their defaults. */
    @JvmStatic
    fun linearParams(width: Int, height: Int, mask: Int): LinearLayout.LayoutParams =
        LinearLayout.LayoutParams(if (mask and 1 != 0) -1 else width, if (mask and 2 != 0) -2 else height)

    /** FrameLayout params; both sides default to MATCH_PARENT. */
    @JvmStatic
    fun frameParams(width: Int = -1, height: Int = -1): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(width, height)

    /** [frameParams] with mask bits: 1 width and 2 height take their defaults. */
    @JvmStatic
    fun frameParams(width: Int, height: Int, mask: Int): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(if (mask and 1 != 0) -1 else width, if (mask and 2 != 0) -1 else height)

    /**
     * A rounded fill of [corner] dp in [color] (0: the panel colour). Mask bit 2 takes the default
     * colour.
     */
    @JvmStatic
    fun roundedBackground(context: Context, corner: Int = 12, color: Int = 0, mask: Int = 0): GradientDrawable =
        roundedBackground(
            if (mask and 2 != 0 || color == 0) Palette.PANEL_BACKGROUND else color,
            dp(context, corner).toFloat(), 0, 0
        )

    /** A rounded fill of [fill] with a [radius] px corner and a [strokeWidth] px [strokeColor] edge. */
    @JvmStatic
    fun roundedBackground(fill: Int, radius: Float, strokeWidth: Int, strokeColor: Int): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius
            setColor(fill)
            if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
        }

    /** A rounded background for focusable buttons and chips: accent when focused, a faint fill otherwise. */
    @JvmStatic
    fun buttonBackground(context: Context, corner: Int): Drawable = filledBackground(context, Palette.HOVER_FILL, corner)

    /** A rounded fill of [color] with a [corner] dp corner (the add-playlist form's buttons and tabs): accent when focused, a glow when selected. */
    @JvmStatic
    fun filledBackground(context: Context, color: Int, corner: Int): Drawable {
        val radius = dp(context, corner).toFloat()
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_focused), roundedBackground(Palette.ACCENT_DEEP_BLUE, radius, 0, 0))
            addState(intArrayOf(android.R.attr.state_selected), roundedBackground(Palette.ACCENT_BLUE_GLOW, radius, 0, 0))
            addState(intArrayOf(android.R.attr.state_pressed), roundedBackground(Palette.PRESSED_FILL, radius, 0, 0))
            addState(intArrayOf(), roundedBackground(color, radius, 0, 0))
        }
    }

    /** The background of a text field: a dark fill with an edge that turns accent when focused. */
    @JvmStatic
    fun inputBackground(context: Context): Drawable {
        val radius = dp(context, 10).toFloat()
        val edge = dp(context, 2)
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_focused), roundedBackground(Palette.PRESSED_FILL, radius, edge, Palette.ACCENT_BLUE))
            addState(intArrayOf(), roundedBackground(Palette.HOVER_FILL, radius, dp(context, 1), Palette.BORDER))
        }
    }

    /** Focuses [view] and asks for the soft keyboard on it. */
    @JvmStatic
    fun showKeyboard(view: View) {
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** The local clock time ("HH:mm") of [seconds] since the epoch. */
    @JvmStatic
    fun formatTime(seconds: Long): String =
        SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(seconds * 1000))

    /** The local day ("EEE d MMM") of [seconds] since the epoch. */
    @JvmStatic
    fun formatDay(seconds: Long): String =
        SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(Date(seconds * 1000))

    @JvmStatic fun clock(seconds: Long): String = formatTime(seconds)

    @JvmStatic fun dayLabel(seconds: Long): String = formatDay(seconds)

    @JvmStatic fun formatDate(seconds: Long): String = formatDay(seconds)

    /** A vertical LinearLayout (the guide's details stack and drawer). */
    @JvmStatic fun linearLayout(context: Context): LinearLayout = column(context)

    @JvmStatic fun horizontalLayout(context: Context): LinearLayout = row(context)

    /** The rounded panel fill behind a screen's columns; see [roundedBackground]. */
    @JvmStatic fun panelBackground(context: Context, corner: Int, color: Int, mask: Int): GradientDrawable =
        roundedBackground(context, corner, color, mask)

    /** Shows [view] or takes it out of the layout (GONE). */
    @JvmStatic fun setShown(view: View, shown: Boolean) {
        view.visibility = if (shown) View.VISIBLE else View.GONE
    }

    /** Up to two initials of [name]'s words, upper case ("BBC One" → "BO"); "?" for a blank name. */
    @JvmStatic
    fun initialsOf(name: String?): String {
        val words = name.orEmpty().split(' ', '-', '_', '.', '|', ':').filter { it.any(Char::isLetterOrDigit) }
        if (words.isEmpty()) return "?"
        val letters = if (words.size == 1) {
            words[0].filter(Char::isLetterOrDigit).take(2)
        } else {
            "${words[0].first(Char::isLetterOrDigit)}${words[1].first(Char::isLetterOrDigit)}"
        }
        return letters.uppercase(Locale.getDefault())
    }

    /** A line on a refresh: what it is doing and its step ("Channels (2 of 5) · Sports"), its error, or "" when idle. */
    @JvmStatic
    fun describeSync(state: app.sync.SyncState?): String = when (state) {
        is app.sync.SyncRunning -> "${state.what} (${state.step} of ${state.steps})" + if (state.detail.isNotEmpty()) " \u00b7 ${state.detail}" else ""
        is app.sync.SyncFailed -> state.message
        else -> ""
    }

    /** A diagnosis as a caption: its verdict, then one line per check ("state label: detail"). */
    @JvmStatic
    fun formatDiagnosis(diagnosis: app.sync.Diagnosis): String =
        (listOf(diagnosis.verdict) + diagnosis.checks.map { app.guide.LabelMapper(5).invoke(it).toString() }).joinToString("\n")

    /**
     * Scales [view] to [scale] and lifts it while it has focus (FocusScaleListener), and tells
     * [onFocus] of each change.
     */
    @JvmStatic
    fun focusScale(view: View, scale: Float, onFocus: ((Boolean) -> Unit)?) {
        view.onFocusChangeListener = app.guide.FocusScaleListener(scale, onFocus)
    }

    /** focusScale under the names the card adapters use (ProgramCardAdapter, TileAdapter). */
    @JvmStatic
    fun addFocusScale(view: View, scale: Float, onFocus: ((Boolean) -> Unit)?) = focusScale(view, scale, onFocus)

    @JvmStatic
    fun scaleOnFocus(view: View, scale: Float, onFocus: ((Boolean) -> Unit)?) = focusScale(view, scale, onFocus)

    /**
     * Writes the buffered variants of one channel ([rows] of app.catalog.CheckRow, in stream sort
     * order) as one channel row with the next id of [channelId], points each stream at it, and
     * empties [rows]. The channel takes its name from the lead variant: not a backup, then the
     * best quality the display shows (4K leads only on a 4K display, [info]), then sort order.
     */
    @JvmStatic
    fun writeRows(
        rows: java.util.ArrayList<Any?>,
        channelId: kotlin.jvm.internal.Ref.LongRef,
        channelInsert: app.storage.Statement,
        streamUpdate: app.storage.Statement,
        info: app.catalog.ChannelInfo,
    ) {
        if (rows.isEmpty()) return
        val variants = rows.map { it as app.catalog.CheckRow }
        val shown = { quality: Int -> if (quality >= 4 && !info.fourK) -1 else quality }
        val lead = variants.sortedWith(
            compareBy<app.catalog.CheckRow>({ it.backup }, { -shown(it.quality) }, { it.sort })
        ).first()
        val id = channelId.element
        channelId.element = id + 1
        channelInsert.bindAll(
            id, lead.groupKey, lead.display, lead.search,
            lead.icon ?: variants.firstNotNullOfOrNull { it.icon },
            lead.epgId?.takeIf { it.isNotEmpty() } ?: variants.firstNotNullOfOrNull { it.epgId?.takeIf { e -> e.isNotEmpty() } },
            variants.maxOf { it.archiveDays }, lead.quality,
            variants.size, variants.minOf { it.sort },
        )
        channelInsert.execute()
        for (variant in variants) {
            streamUpdate.bindAll(id, variant.streamId)
            streamUpdate.execute()
        }
        rows.clear()
    }

    /** Whether a category [name] reads as adult content (the same pattern the film catalogue hides by). */
    @JvmStatic
    fun matchesAdult(name: String?): Boolean = name != null && app.vod.VodRepository.adultPattern.containsMatchIn(name)

    /** A settings choice: its stored [value] and the [label] shown for it. */
    @JvmStatic
    fun pair(value: String, label: String): Pair<String, String> = Pair(value, label)

    /**
     * A blurred copy of [source]: three box-blur passes of [radius] px each way, which come close to
     * a Gaussian blur. The source stays as it is.
     */
    @JvmStatic
    fun blur(source: android.graphics.Bitmap, radius: Int): android.graphics.Bitmap {
        val width = source.width
        val height = source.height
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)
        val r = radius.coerceIn(1, maxOf(1, maxOf(width, height) / 2))
        val scratch = IntArray(pixels.size)
        repeat(3) {
            boxBlur(pixels, scratch, width, height, r, true)
            boxBlur(scratch, pixels, width, height, r, false)
        }
        return android.graphics.Bitmap.createBitmap(pixels, width, height, android.graphics.Bitmap.Config.ARGB_8888)
    }

    /** One box-blur pass from [src] into [dst], along the rows when [horizontal], else down the columns. */
    private fun boxBlur(src: IntArray, dst: IntArray, width: Int, height: Int, radius: Int, horizontal: Boolean) {
        val lines = if (horizontal) height else width
        val length = if (horizontal) width else height
        val window = radius * 2 + 1
        for (line in 0 until lines) {
            val base = if (horizontal) line * width else line
            val step = if (horizontal) 1 else width
            var a = 0; var red = 0; var green = 0; var blue = 0
            // The window starts centred on the first pixel, with the edge pixels repeated outside.
            for (i in -radius..radius) {
                val c = src[base + i.coerceIn(0, length - 1) * step]
                a += c ushr 24; red += (c shr 16) and 0xFF; green += (c shr 8) and 0xFF; blue += c and 0xFF
            }
            for (i in 0 until length) {
                dst[base + i * step] = ((a / window) shl 24) or ((red / window) shl 16) or ((green / window) shl 8) or (blue / window)
                val out = src[base + (i - radius).coerceIn(0, length - 1) * step]
                val inc = src[base + (i + radius + 1).coerceIn(0, length - 1) * step]
                a += (inc ushr 24) - (out ushr 24)
                red += ((inc shr 16) and 0xFF) - ((out shr 16) and 0xFF)
                green += ((inc shr 8) and 0xFF) - ((out shr 8) and 0xFF)
                blue += (inc and 0xFF) - (out and 0xFF)
            }
        }
    }
}
