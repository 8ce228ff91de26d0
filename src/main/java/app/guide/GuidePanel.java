/*
 * Builds the guide screen's view tree in the constructor: a top band with channel and programme
 * details beside a framed 16:9 box, the GuidePreview grid below it, and a channel-group drawer
 * laid over the left side that starts GONE. showGroups fills the drawer's rows and hint and
 * records the selected group id. showDrawer picks a row from that id, shows the drawer and focuses
 * the row, with focusRow retrying while the row's view is not yet shown, and hideDrawer sends
 * focus back to the grid. bindProgramme fills the detail texts from a channel record and optional
 * programme data, with times measured against the current clock in seconds.
 */
package app.guide;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.player.FocusList;

import app.catalog.ChannelRecord;
import app.epg.Programme;
import app.epg.ProgrammeDetails;
import app.util.ScrollRunnable;
import app.views.ViewUtils;

import com.jaltavio.app.ui.MainActivity;
import guide.GuidePreview;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The guide screen: details of the focused channel and programme above the
 * preview, and a channel-group drawer shown over the left side.
 */
public final class GuidePanel {

    public final FrameLayout root;
    public final MainActivity activity;
    /**
     * The same MainActivity as activity, used where the code needs a Context for sizes.
     */
    public final MainActivity context;

    /**
     * preview, channelList, getGuideView(), getGrid() and getChannelList() all give this one
     * GuidePreview instance.
     */
    public final GuidePreview preview;
    /** The guide grid under the name the menu handlers focus (preview). */
    public final GuidePreview channelList;

    /** The guide's grid view (the preview). */
    public final GuidePreview getGuideView() {
        return preview;
    }

    /** The channel grid of the guide (the preview). */
    public final GuidePreview getGrid() {
        return preview;
    }

    // ---------------- group drawer ----------------
    /**
     * The channel-group drawer, hidden until showDrawer().
     */
    public final LinearLayout drawerLayout;

    public final TextView channelTitle;
    public final ImageView logo;
    public final TextView programTitle;
    public final TextView timeText;
    public final TextView descriptionText;
    public final TextView infoText;
    public final TextView groupText;
    public final TextView titleText;
    public final TextView emptyText;
    public final TextView hintText;
    /**
     * The drawer's row list, backed by groupAdapter; showDrawer and focusRow move focus inside it.
     */
    public final FocusList groupList;
    /**
     * Rows of the group drawer, in display order.
     */
    public final ItemListAdapter groupAdapter;

    // layout geometry shared by the details and the video frame
    public final int videoHeight;
    /**
     * 16:9 width derived from videoHeight in the constructor.
     */
    public final int videoWidth;
    /**
     * Left edge of the video box, chosen so its right edge sits one margin in from the screen's
     * right edge.
     */
    public final int videoX;
    public final int padding;

    /**
     * The drawer position that showDrawer last chose; focusRow only acts while its position still
     * equals this, so a later showDrawer stops retries still pending for an older position.
     */
    public int focusIndex;
    /**
     * Id of the group row to focus when the drawer opens.
     */
    public long selectedId;

    public GuidePanel(MainActivity activityRef) {
        activity = activityRef;
        context = activityRef;
        FrameLayout frameLayout = new FrameLayout(activityRef);
        root = frameLayout;
        DisplayMetrics displayMetrics = activityRef.getResources().getDisplayMetrics();
        int margin = ViewUtils.dp(activityRef, 20);
        // The top band takes 37% of the screen height. With a 1080 px screen and a 40 px margin:
        // topHeight 399, videoHeight 399 - 80 = 319, videoWidth 319 * 16 / 9 = 567, and on a 1920
        // px wide screen videoX = 1920 - 567 - 40 = 1313.
        int topHeight = (int) (displayMetrics.heightPixels * 0.37f);
        videoHeight = topHeight - (margin * 2);
        int width = (videoHeight * 16) / 9;
        videoWidth = width;
        videoX = (displayMetrics.widthPixels - width) - margin;
        padding = margin;
        GuidePreview preview = new GuidePreview(activityRef, activityRef.getLogoCache());
        this.preview = preview;
        this.channelList = preview;
        // The grid's keys act on the activity; its focus fills the details stack.
        preview.setListener(new controller.GuideController(activityRef, new GuideFocusHandler(activityRef)));
        // Its programmes, read a page of rows at a time from the accounts' guides; a page that lands redraws it.
        preview.setData(new ChannelPager(new CancelHandler(activityRef, 1)));
        // The details stack.
        channelTitle = ViewUtils.textView(
                activityRef, 17.0f, Palette.TEXT_SECONDARY, 0, null, 28);
        programTitle = ViewUtils.textView(
                activityRef, 24.0f, 0, 0, null, 26);
        timeText = ViewUtils.textView(
                activityRef, 16.0f, Palette.ACCENT_BLUE, 0, null, 28);
        descriptionText = ViewUtils.textView(
                activityRef, 15.0f, Palette.TEXT_SECONDARY, 2, null, 20);
        infoText = ViewUtils.textView(
                activityRef, 14.0f, Palette.TEXT_MUTED, 0, null, 28);
        ImageView imageView = new ImageView(activityRef);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        logo = imageView;
        groupText = ViewUtils.textView(
                activityRef, 14.0f, Palette.WARNING_AMBER, 0, null,
                28);
        titleText = ViewUtils.textView(
                activityRef, 14.0f, Palette.TEXT_MUTED, 0, null, 28);
        TextView textView = ViewUtils.textView(
                activityRef, 14.0f, Palette.TEXT_SECONDARY, 0, null,
                28);
        // emptyText is placed inside the video frame further down, not in the details stack.
        textView.setGravity(17);
        emptyText = textView;
        drawerLayout = ViewUtils.linearLayout(activityRef);
        hintText = ViewUtils.textView(
                activityRef, 12.0f, Palette.TEXT_MUTED, 2,
                "Hold OK on a group to hide it  ·  ▶ or OK back to the guide  ·  ◀ or Back for the menu", 4);
        FocusList focusList = FocusHelper.createRowList(activityRef);
        groupList = focusList;
        // One adapter with three GuideItemHandler callbacks on this panel, told apart only by
        // their 0, 1 and 2 arguments.
        ItemListAdapter itemListAdapter = new ItemListAdapter(
                new GuideItemHandler(this, 0),
                new GuideItemHandler(this, 1),
                new GuideItemHandler(this, 2), 32);
        groupAdapter = itemListAdapter;
        // Until showGroups stores a real id, showDrawer searches for Long.MIN_VALUE and normally
        // falls through to its heading fallback.
        selectedId = Long.MIN_VALUE;
        FrameLayout topFrame = new FrameLayout(activityRef);
        LinearLayout details = ViewUtils.linearLayout(activityRef);
        // The 84 dp term is shared with the footer padding, the preview's left margin and the
        // drawer's left margin, so every block starts past the same 84 dp band on the left.
        details.setPadding(
                ViewUtils.dp(activityRef, 22) + ViewUtils.dp(activityRef, 84),
                ViewUtils.dp(activityRef, 16), margin, 0);
        LinearLayout headerRow = ViewUtils.horizontalLayout(activityRef);
        headerRow.setGravity(16);
        LinearLayout.LayoutParams logoParams = ViewUtils.linearParams(ViewUtils.dp(activityRef, 64), ViewUtils.dp(activityRef, 38), 4);
        logoParams.rightMargin = ViewUtils.dp(activityRef, 12);
        headerRow.addView(imageView, logoParams);
        headerRow.addView(channelTitle, new LinearLayout.LayoutParams(0, -2, 1.0f));
        details.addView(
                headerRow, ViewUtils.linearParams(0, 0, 7));
        programTitle.setTypeface(Typefaces.medium);
        LinearLayout.LayoutParams titleParams = ViewUtils.linearParams(0, 0, 7);
        titleParams.topMargin = ViewUtils.dp(activityRef, 8);
        details.addView(programTitle, titleParams);
        LinearLayout timeRow = ViewUtils.horizontalLayout(activityRef);
        timeRow.addView(timeText,
                ViewUtils.linearParams(-2, 0, 6));
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        infoParams.leftMargin = ViewUtils.dp(activityRef, 14);
        timeRow.addView(infoText, infoParams);
        LinearLayout.LayoutParams timeRowParams = ViewUtils.linearParams(0, 0, 7);
        timeRowParams.topMargin = ViewUtils.dp(activityRef, 4);
        details.addView(timeRow, timeRowParams);
        LinearLayout.LayoutParams descriptionParams = ViewUtils.linearParams(0, 0, 7);
        descriptionParams.topMargin = ViewUtils.dp(activityRef, 8);
        details.addView(descriptionText, descriptionParams);
        // The details end 8 dp before videoX so they do not run into the video box. They leave 30
        // dp at the bottom of the top band, where the 24 dp footerRow is added.
        topFrame.addView(details, ViewUtils.frameParams(videoX - ViewUtils.dp(activityRef, 8), topHeight - ViewUtils.dp(activityRef, 30), 4));
        // Framed area to the right of the details, sized to the video's 16:9 box.
        FrameLayout videoFrame = new FrameLayout(activityRef);
        videoFrame.setBackground(ViewUtils.roundedBackground(
                0, 0.0f, ViewUtils.dp(activityRef, 2), Color.parseColor("#40FFFFFF")));
        videoFrame.addView(textView, ViewUtils.frameParams(0, 0, 7));
        FrameLayout.LayoutParams videoParams = ViewUtils.frameParams(
                videoWidth, videoHeight, 4);
        // Margins place the box at (videoX, margin), so its right edge lands at screen width minus
        // margin, matching the derivation of videoX.
        videoParams.leftMargin = videoX;
        videoParams.topMargin = margin;
        topFrame.addView(videoFrame, videoParams);
        LinearLayout footerRow = ViewUtils.horizontalLayout(activityRef);
        footerRow.setGravity(16);
        footerRow.setPadding(
                ViewUtils.dp(activityRef, 22) + ViewUtils.dp(activityRef, 84),
                0, margin, 0);
        footerRow.addView(titleText,
                ViewUtils.linearParams(-2, 0, 6));
        LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        groupParams.leftMargin = ViewUtils.dp(activityRef, 16);
        footerRow.addView(groupText, groupParams);
        // The footer is videoX wide, so it stops where the video box begins.
        topFrame.addView(
                footerRow, new FrameLayout.LayoutParams(videoX, ViewUtils.dp(activityRef, 24), 80));
        LinearLayout column = ViewUtils.linearLayout(activityRef);
        column.addView(topFrame,
                ViewUtils.linearParams(-1, topHeight, 4));
        // Zero height with weight 1 lets the grid take all the height left under the topHeight
        // band.
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        previewParams.leftMargin = ViewUtils.dp(activityRef, 10) + ViewUtils.dp(activityRef, 84);
        previewParams.rightMargin = ViewUtils.dp(activityRef, 12);
        previewParams.bottomMargin = ViewUtils.dp(activityRef, 8);
        column.addView(preview, previewParams);
        frameLayout.addView(column, ViewUtils.frameParams(0, 0, 7));
        LinearLayout drawer = drawerLayout;
        drawer.setBackground(new RoundedDrawable(
                Color.parseColor("#F00B111C"), 0.0f,
                Palette.HAIRLINE, ViewUtils.dp(
                activityRef, 1), true));
        drawer.setPadding(ViewUtils.dp(activityRef, 12), ViewUtils.dp(activityRef, 16), ViewUtils.dp(activityRef, 12), ViewUtils.dp(activityRef, 16));
        TextView drawerTitle = ViewUtils.textView(
                activityRef, 20.0f, 0, 0,
                "Channel groups", 10);
        drawerTitle.setTypeface(Typefaces.medium);
        drawerTitle.setPadding(ViewUtils.dp(activityRef, 14), 0, 0, ViewUtils.dp(activityRef, 10));
        drawer.addView(drawerTitle, ViewUtils.linearParams(0, 0, 7));
        focusList.setAdapter(itemListAdapter);
        drawer.addView(
                focusList,
                new LinearLayout.LayoutParams(-1, 0, 1.0f));
        TextView hint = hintText;
        hint.setPadding(ViewUtils.dp(activityRef, 14), ViewUtils.dp(activityRef, 8), 0,
                0);
        drawer.addView(hint, ViewUtils.linearParams(0, 0, 7));
        // The drawer starts GONE (8) and is only shown by showDrawer.
        drawer.setVisibility(8);
        // 380 dp wide and full height (-1), offset 84 dp from the left so it sits beside the same
        // left band as the content.
        FrameLayout.LayoutParams drawerParams = ViewUtils.frameParams(ViewUtils.dp(activityRef, 380), -1, 4);
        drawerParams.leftMargin = ViewUtils.dp(activityRef, 84);
        frameLayout.addView(drawer, drawerParams);
    }

    /**
     * Focuses the drawer row at a position, retrying while its view is not
     * yet attached and shown.
     */
    public static final void focusRow(GuidePanel guidePanel, int position, int retries) {
        // Nothing happens unless the drawer is VISIBLE (0) and focusIndex still equals position; a
        // false check also ends any retry chain.
        boolean drawerVisible = guidePanel.drawerLayout.getVisibility() == 0;
        FocusList focusList = guidePanel.groupList;
        if (drawerVisible && guidePanel.focusIndex == position) {
            RecyclerView.ViewHolder holder = focusList.findViewHolderForAdapterPosition(position);
            View view = holder != null ? holder.itemView : null;
            // A holder can exist before its view is attached or shown, so all three conditions are
            // checked before requesting focus.
            if (view != null && view.isAttachedToWindow() && view.isShown()) {
                if (view.isFocused()) {
                    return;
                }
                view.requestFocus();
            } else if (retries > 0) {
                // Tries again in 50 ms through a FocusRunnable that carries the same retries count
                // and position; with retries at 0 it gives up.
                focusList.postDelayed(new FocusRunnable(retries, position, 1, guidePanel), 50L);
            }
        }
    }

    /**
     * Closes the group drawer and returns focus to the preview.
     */
    public final void hideDrawer() {
        // GONE (8) frees the drawer's space and takes it out of focus search before the grid takes
        // focus back.
        drawerLayout.setVisibility(8);
        preview.requestFocus();
    }

    /**
     * Label of the first ChannelGroup drawer row whose id matches; non-ChannelGroup rows are
     * skipped, and null means no row matched.
     */
    public final String findGroupName(long id) {
        GuideRow match = null;
        for (GuideRow guideRow : (List<GuideRow>) groupAdapter.items) {
            if (guideRow instanceof ChannelGroup && ((ChannelGroup) guideRow).id == id) {
                match = guideRow;
                break;
            }
        }
        if (match != null) {
            return ((ChannelGroup) match).label;
        }
        return null;
    }

    /**
     * Opens the group drawer and focuses the selected group's row, or else
     * the first heading marked holdsCurrent.
     */
    public final void showDrawer() {
        List<GuideRow> list = (List<GuideRow>) this.groupAdapter.items;
        int rowIndex = -1;
        int position = 0;
        for (GuideRow guideRow : list) {
            // First choice: the ChannelGroup row whose id equals selectedId; position counts every
            // row, of any type, so rowIndex is an adapter position.
            if (guideRow instanceof ChannelGroup && ((ChannelGroup) guideRow).id == selectedId) {
                rowIndex = position;
                break;
            }
            position++;
        }
        if (rowIndex < 0) {
            position = 0;
            for (GuideRow guideRow : list) {
                if (guideRow instanceof ChannelGroup) {
                    ChannelGroup group = (ChannelGroup) guideRow;
                    // Second choice: the first ChannelGroup that is both a heading and
                    // holdsCurrent.
                    if (group.heading && group.holdsCurrent) {
                        rowIndex = position;
                        break;
                    }
                }
                position++;
            }
        }
        if (rowIndex < 0) {
            // With neither match, including an empty list, row 0 is chosen.
            rowIndex = 0;
        }
        focusIndex = rowIndex;
        // The drawer is made visible before focusing, because focusRow's checks and view.isShown()
        // both depend on it.
        drawerLayout.setVisibility(0);
        int i = focusIndex;
        FocusList focusList = this.groupList;
        View focused = focusList.findFocus();
        if (focused != null) {
            // Any focus already inside the list is dropped, so a row left focused from an earlier
            // opening does not keep it.
            focused.clearFocus();
        }
        RecyclerView.LayoutManager layoutManager = focusList.getLayoutManager();
        LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
        if (linearLayoutManager != null) {
            // Scrolls the target row about a third of the way down; a 900 px tall list puts it 300
            // px from the top.
            linearLayoutManager.scrollToPositionWithOffset(i, focusList.getHeight() / 3);
        }
        // The holder is null until the row has been laid out, so this immediate attempt can miss;
        // the posted task below runs after the current work on the list.
        RecyclerView.ViewHolder holder = focusList.findViewHolderForAdapterPosition(i);
        if (holder != null) {
            View view = holder.itemView;
            if (view.isAttachedToWindow()) {
                view.requestFocus();
            }
        }
        focusList.post(new ScrollRunnable(i, 2, this));
    }

    /**
     * Fills the drawer, shows the selected group's name and picks the hint
     * that fits the rows.
     */
    public final void showGroups(long groupId, String selectedName, ArrayList<GuideRow> rows) {
        // Stored for the next showDrawer, which opens on this group's row.
        selectedId = groupId;
        groupAdapter.setItems(rows);
        titleText.setText(selectedName);
        if (!rows.isEmpty()) {
            Iterator<GuideRow> it = rows.iterator();
            while (it.hasNext()) {
                GuideRow next = it.next();
                // Any heading row switches the hint to the folding text; otherwise, including for
                // an empty list, the default hint below is set.
                if ((next instanceof ChannelGroup) && ((ChannelGroup) next).heading) {
                    final TextView textView = hintText;
                    // Heading rows can be folded, so the hint mentions that.
                    textView.setText("OK on a playlist's name folds or unfolds it  ·  hold OK on a group to hide it  ·  ▶ back to the guide");
                    return;
                }
            }
        }
        TextView hint = hintText;
        hint.setText("Hold OK on a group to hide it  ·  ▶ or OK back to the guide  " +
                "·  ◀ or Back for the menu");
    }

    /**
     * Shows the channel and, when known, its programme and programme details.
     */
    public final void bindProgramme(ChannelRecord channelRecord, Programme programme,
                                    ProgrammeDetails programmeDetails) {
        int number = channelRecord.num;
        String strName = channelRecord.name;
        // Two spaces separate the number and the name, e.g. 101 and "News" give "101  News".
        channelTitle.setText(number + "  " + strName);
        LogoCache logoCache = activity.getLogoCache();
        String icon = channelRecord.icon;
        MainActivity mainActivity = context;
        ImageView imageView = this.logo;
        FocusHelper.loadPoster(imageView, logoCache,
                icon, strName, ViewUtils.dp(mainActivity, 64), ViewUtils.dp(mainActivity, 38));
        // Without a programme, the channel name stands in as the title, and the time line only
        // mentions versions when there are more than one, e.g. 3 gives "3 versions available".
        if (programme == null) {
            programTitle.setText(strName);
            int variants = channelRecord.variants;
            timeText.setText(variants > 1 ? variants + " versions available" : "");
            descriptionText.setText("No programme information.");
            infoText.setText("");
            return;
        }
        long stop = programme.stop;
        long start = programme.start;
        programTitle.setText(programme.title);
        // Clock time in seconds, so start and stop are compared as seconds; duration is their
        // difference in whole minutes.
        long now = System.currentTimeMillis() / 1000;
        long duration = (stop - start) / 60;
        StringBuilder sb = new StringBuilder();
        // Add the date when the programme starts more than 12 hours away.
        if (start > now + 43200 || start < now - 43200) {
            sb.append(ViewUtils.formatDate(start) + "  ");
        }
        sb.append(ViewUtils.formatTime(start) + " – " + ViewUtils.formatTime(stop));
        // Airing now shows the minutes left: stop - now = 1500 s gives "25 min left".
        if (now < stop && start <= now) {
            sb.append("  ·  " + ((stop - now) / 60) + " min left");
        } else if (start > now) {
            long untilStart = start - now;
            // A future start under an hour shows minutes only; 5400 s gives "1 h 30 min".
            sb.append("  ·  starts in " + (untilStart < 3600 ? (untilStart / 60) + " min" : (untilStart / 3600) + " h " + ((untilStart % 3600) / 60) + " min"));
        } else {
            // A programme that has already ended shows its total length instead.
            sb.append("  ·  " + duration + " min");
        }
        timeText.setText(sb.toString());
        String description;
        if (programmeDetails == null || (description = programmeDetails.desc) == null) {
            // No details at all leaves the description empty; details without desc show "No
            // description.".
            description = programmeDetails == null ? "" : "No description.";
        }
        descriptionText.setText(description);
        // Joins the non-null subtitle, episode, category and archive hint with "  ·  "; a limit of
        // -1 means nothing is cut, so only a category "News" gives "News".
        infoText.setText(kotlin.collections.CollectionsKt.joinToString(kotlin.collections.ArraysKt.filterNotNull(new String[]{programmeDetails != null ? programmeDetails.subtitle : null,
                programmeDetails != null ? programmeDetails.episode : null,
                programmeDetails != null ? programmeDetails.category : null,
                channelRecord.archiveDays > 0 ? "⏪ ⏩ earlier programmes" : null}), "  ·  ", "", "", -1, "...", null));
    }

    /** Reloads the channels of the group on screen, with their guide rows. */
    public final void reload() {
        // Asks the activity to reload the channels of its current group id.
        activity.reloadChannels(activity.currentGroupId, null);
    }

    /** The channel list with its guide rows (the preview grid). */
    public final GuidePreview getChannelList() {
        return preview;
    }
}
