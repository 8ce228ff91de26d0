/*
 * Builds and drives a playback overlay stacked in one FrameLayout. The video cue view is at the
 * bottom, with a banner at the foot of the screen, a status and description column at top-left, a
 * clock at top-right, a channel list panel on the left and an option panel on the right. The
 * constructor creates and lays out each view once, with every panel and text box hidden; later
 * calls only toggle visibility and refill text and adapters. Opening the group list closes the
 * options and banner, and opening options closes the group list and banner. The banner will not
 * appear while either panel is open. A main-looper Handler schedules the banner's auto-hide and
 * the clock refresh.
 */
package app.guide;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltavio.app.ui.MainActivity;

import app.catalog.ChannelRecord;
import app.epg.Programme;
import app.player.FocusList;
import app.player.PlaybackRunnable;
import app.player2.ChannelFailed;
import app.player2.Idle;
import app.player2.PlayerState;
import app.player2.Playing;
import app.player2.ReconnectingState;
import app.player2.StartingState;
import app.player2.WaitingForNetworkState;
import app.stream.Strings;
import kotlin.ranges.RangesKt;
import app.views.ViewUtils;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Overlay drawn over playback: the channel info banner with programme progress,
 * the channel list of a group, the option panel, a status line, a description
 * box and a clock.
 */
public final class ChannelOverlay
{
    /**
     * Both names hold the same activity reference, assigned together in the constructor.
     */
    public final MainActivity activity, hostActivity;
    public final FrameLayout root;
    public final CueOverlayView videoView;
    public final LinearLayout bannerPanel, groupPanel, optionPanel, tagContainer;
    public final ImageView logo;
    public final TextView channelNumber, channelName, tagsView, programmeTitle, programmeTime, nextProgramme, groupTitle, optionTitle, description, statusText, timeView;
    public final ProgressBar progressBar;
    /**
     * groupList shows channelAdapter and optionList shows optionAdapter; the constructor attaches
     * each adapter to its list.
     */
    public final FocusList groupList, optionList;
    public final ItemListAdapter channelAdapter, optionAdapter;
    public final OptionBar optionBar;
    public final Handler handler;
    /**
     * Delayed task posted by showChannel, and cancelled by hideBanner and by each new showChannel,
     * so at most one is queued.
     */
    public final AdapterRefresher hideRunnable;
    /**
     * Run at once by setTimeVisible(true), and removed from the handler queue on every
     * setTimeVisible call.
     */
    public final PlaybackRunnable refreshRunnable;
    /**
     * Last channel passed to showChannel. Its id is compared to tell a real channel change from a
     * refresh of the same channel.
     */
    public ChannelRecord currentChannel;
    /**
     * Callback handed to the most recent showOptions call; each call replaces it.
     */
    public Function1 selectCallback;
    /** The callback of the option list as its rows read it (ChannelRowHandler): the same as selectCallback. */
    public Function1 groupListener;
    /**
     * Channels of the group last opened with showGroup; an empty list until the first call.
     */
    public List channels;
    public final HashMap cache = new HashMap();
    /**
     * Mirrors the clock's visibility as last set by setTimeVisible.
     */
    public boolean infoVisible;
    /**
     * View that held focus when the option panel opened. It is held weakly so a removed view can
     * still be collected, and dismissOptionPanel clears it.
     */
    public WeakReference lastFocused;

    public ChannelOverlay(MainActivity activityRef)
    {
        activity = hostActivity = activityRef;
        root = new FrameLayout(activity);
        // Bound to the main looper, so the posted hide and refresh tasks run on the UI thread that
        // owns these views.
        handler = new Handler(Looper.getMainLooper());

        bannerPanel = ViewUtils.column(activity);
        logo = new ImageView(activity); logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        channelNumber = ViewUtils.textView(activity, 28f, Palette.TEXT_SECONDARY, 0, null, 24);
        channelName = ViewUtils.textView(activity, 24f, 0, 0, null, 26);
        tagsView = ViewUtils.textView(activity, 14f, Palette.ACCENT_BLUE, 0, null, 28);
        tagContainer = ViewUtils.row(activity); tagContainer.setGravity(android.view.Gravity.CENTER_VERTICAL);
        programmeTitle = ViewUtils.textView(activity, 20f, 0, 0, null, 30);
        programmeTime = ViewUtils.textView(activity, 15f, Palette.TEXT_SECONDARY, 0, null, 28);
        // Max of 1000 lets showChannel express elapsed time in thousandths of the programme's
        // length.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal); progressBar.setMax(1000);
        nextProgramme = ViewUtils.textView(activity, 15f, Palette.TEXT_SECONDARY, 0, null, 28);
        statusText = ViewUtils.textView(activity, 16f, Palette.TEXT_PRIMARY, 10, null, 20);
        description = ViewUtils.textView(activity, 15f, Palette.TEXT_SECONDARY, 14, null, 20);
        groupPanel = ViewUtils.column(activity); groupTitle = ViewUtils.textView(activity, 18f, Palette.TEXT_SECONDARY, 0, null, 24);
        groupList = FocusHelper.createRowList(activity);
        channels = kotlin.collections.CollectionsKt.emptyList();
        channelAdapter = new ItemListAdapter(true, true, new ChannelRowHandler(this,0), new ChannelRowHandler(this,1), new ChannelRowHandler(this,2), new ChannelRowHandler(this,3));
        optionBar = new OptionBar(activity, new OverlayHideAction(this,0)); videoView = new CueOverlayView(activity);
        optionPanel = ViewUtils.column(activity);
        optionTitle = ViewUtils.textView(activity, 18f, Palette.TEXT_SECONDARY, 0, null, 24);
        optionList = FocusHelper.createRowList(activity);
        optionAdapter = new ItemListAdapter(new DispatchAdapter(0), new ChannelRowHandler(this,4), null, 48);
        timeView = ViewUtils.textView(activity, 13f, Palette.TEXT_PRIMARY, 0, null, 20);
        hideRunnable = new AdapterRefresher(this,1); refreshRunnable = new PlaybackRunnable(5, this);

        // Added first, so FrameLayout draws it beneath every later layer.
        root.addView(videoView, ViewUtils.frameParams(0,0,7));
        // Ambient scrim for the info banner
        bannerPanel.setBackgroundColor(Palette.OVERLAY_SCRIM);
        bannerPanel.setPadding(ViewUtils.dp(activity,36),ViewUtils.dp(activity,18),ViewUtils.dp(activity,36),ViewUtils.dp(activity,22));
        LinearLayout channelRow = ViewUtils.row(activity); channelRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams numberParams = ViewUtils.linearParams(LinearLayout.LayoutParams.WRAP_CONTENT,0,6); numberParams.rightMargin = ViewUtils.dp(activity,16);
        channelRow.addView(channelNumber, numberParams);
        LinearLayout.LayoutParams logoParams = ViewUtils.linearParams(ViewUtils.dp(activity,84),ViewUtils.dp(activity,50),4); logoParams.rightMargin = ViewUtils.dp(activity,16);
        channelRow.addView(logo, logoParams);
        ViewGroup textColumn = ViewUtils.column(activity); textColumn.addView(channelName, ViewUtils.linearParams(0,0,7));
        LinearLayout labelsRow = ViewUtils.row(activity); labelsRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams channelParams = ViewUtils.linearParams(LinearLayout.LayoutParams.WRAP_CONTENT,0,6); labelsRow.addView(tagsView, channelParams);
        LinearLayout.LayoutParams tagsParams = ViewUtils.linearParams(LinearLayout.LayoutParams.WRAP_CONTENT,0,6); tagsParams.leftMargin = ViewUtils.dp(activity,14); labelsRow.addView(tagContainer, tagsParams);
        LinearLayout.LayoutParams labelsLine = ViewUtils.linearParams(0,0,7); labelsLine.topMargin = ViewUtils.dp(activity,4); textColumn.addView(labelsRow, labelsLine);
        // Zero width with weight 1 gives the text column whatever width the number and the logo
        // leave.
        channelRow.addView(textColumn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bannerPanel.addView(channelRow, ViewUtils.linearParams(0,0,7));

        LinearLayout programmeRow = ViewUtils.row(activity); programmeRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
        // Weighted the same way, so the title takes the free width and the time is pushed to the
        // row's end.
        programmeRow.addView(programmeTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        programmeRow.addView(programmeTime, ViewUtils.linearParams(LinearLayout.LayoutParams.WRAP_CONTENT,0,6));
        LinearLayout.LayoutParams programmeLine = ViewUtils.linearParams(0,0,7); programmeLine.topMargin = ViewUtils.dp(activity,14);
        bannerPanel.addView(programmeRow, programmeLine);
        LinearLayout.LayoutParams progressParams = ViewUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewUtils.dp(activity,6),4);
        progressParams.topMargin = ViewUtils.dp(activity,8);
        bannerPanel.addView(progressBar, progressParams);
        LinearLayout.LayoutParams nextParams = ViewUtils.linearParams(0,0,7);
        nextParams.topMargin = ViewUtils.dp(activity,8);
        bannerPanel.addView(nextProgramme, nextParams);
        LinearLayout.LayoutParams optionParams = ViewUtils.linearParams(0,0,7);
        optionParams.topMargin = ViewUtils.dp(activity,16);
        // The option bar lives inside the banner. Its scroll view's visibility is what
        // isBannerShowing checks on top of the banner's own.
        bannerPanel.addView(optionBar.scrollView, optionParams);
        bannerPanel.setVisibility(View.GONE);

        // Gravity 80 is Gravity.BOTTOM, so the full-width banner sits at the foot of the screen.
        root.addView(bannerPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 80));
        statusText.setBackground(ViewUtils.roundedBackground(Palette.OVERLAY_SCRIM, ViewUtils.dp(activity,8), 0, 0));
        statusText.setPadding(ViewUtils.dp(activity,18),ViewUtils.dp(activity,12),ViewUtils.dp(activity,18),ViewUtils.dp(activity,12));
        statusText.setVisibility(View.GONE);
        description.setBackground(ViewUtils.roundedBackground(activity, 10, 0xE6070B12, 4));
        description.setPadding(ViewUtils.dp(activity,18),ViewUtils.dp(activity,12),ViewUtils.dp(activity,18),ViewUtils.dp(activity,12));
        description.setLineSpacing(0, 1.15f); description.setVisibility(View.GONE);
        ViewGroup infoColumn = ViewUtils.column(activity);
        infoColumn.addView(statusText, ViewUtils.linearParams(0,0,7));
        LinearLayout.LayoutParams descriptionLine = ViewUtils.linearParams(0,0,7);
        descriptionLine.topMargin = ViewUtils.dp(activity,8);
        infoColumn.addView(description, descriptionLine);
        // Status line above description in one 700 dp column pinned top-left. Both start GONE, so
        // the column shows nothing until setStatusText or setDescription fills one.
        FrameLayout.LayoutParams infoParams = new FrameLayout.LayoutParams(ViewUtils.dp(activity,700), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.START);
        infoParams.leftMargin = ViewUtils.dp(activity,36); infoParams.topMargin = ViewUtils.dp(activity,30); root.addView(infoColumn, infoParams);

        timeView.setBackground(ViewUtils.roundedBackground(Palette.OVERLAY_SCRIM, ViewUtils.dp(activity,8), 0, 0));
        timeView.setPadding(ViewUtils.dp(activity,14),ViewUtils.dp(activity,10),ViewUtils.dp(activity,14),ViewUtils.dp(activity,10));
        timeView.setTypeface(Typeface.MONOSPACE); timeView.setVisibility(View.GONE);
        // Clock pinned to the top-end corner with 30 dp margins, opposite the info column.
        FrameLayout.LayoutParams clockParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.END);
        clockParams.rightMargin = ViewUtils.dp(activity,30); clockParams.topMargin = ViewUtils.dp(activity,30); root.addView(timeView, clockParams);

        groupPanel.setBackground(new RoundedDrawable(Color.parseColor("#F20B111C"),0,Palette.HAIRLINE,ViewUtils.dp(activity,1), true));
        groupPanel.setPadding(ViewUtils.dp(activity,14),ViewUtils.dp(activity,20),ViewUtils.dp(activity,14),ViewUtils.dp(activity,14));
        groupTitle.setPadding(ViewUtils.dp(activity,14),0,0,ViewUtils.dp(activity,10));
        groupPanel.addView(groupTitle, ViewUtils.linearParams(0,0,7));
        groupList.setAdapter(channelAdapter);
        // Zero height with weight 1 lets the list fill whatever height the title and hint leave in
        // the full-height panel.
        groupPanel.addView(groupList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView groupHint = ViewUtils.textView(activity,12f,Palette.TEXT_MUTED,0,"\u25c0 \u25b6 other groups   \u00b7   Hold OK: favourite",12);
        groupHint.setPadding(ViewUtils.dp(activity,14),ViewUtils.dp(activity,8),0,0);
        groupPanel.addView(groupHint, ViewUtils.linearParams(0,0,7));
        groupPanel.setVisibility(View.GONE);
        // The group panel takes 470 dp on the start edge; the option panel is placed on the
        // opposite edge at 440 dp.
        root.addView(groupPanel, new FrameLayout.LayoutParams(ViewUtils.dp(activity,470), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));

        optionPanel.setBackground(new RoundedDrawable(Color.parseColor("#F20B111C"),0,Palette.HAIRLINE,ViewUtils.dp(activity,1), true));
        optionPanel.setPadding(ViewUtils.dp(activity,14),ViewUtils.dp(activity,20),ViewUtils.dp(activity,14),ViewUtils.dp(activity,14));
        optionTitle.setPadding(ViewUtils.dp(activity,14),0,0,ViewUtils.dp(activity,10));
        optionPanel.addView(optionTitle, ViewUtils.linearParams(0,0,7));
        optionList.setAdapter(optionAdapter);
        optionPanel.addView(optionList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        optionPanel.setVisibility(View.GONE);
        root.addView(optionPanel, new FrameLayout.LayoutParams(ViewUtils.dp(activity,440), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public void hideBanner()
    {
        // Cancel the pending auto-hide before hiding the banner
        handler.removeCallbacks(hideRunnable);
        // Hiding the option bar also makes isBannerShowing false, so the next showChannel
        // schedules its auto-hide again.
        stopPreview();
        bannerPanel.setVisibility(View.GONE);
    }

    public void hideGroupPanel() { groupPanel.setVisibility(View.GONE); }
    
    public boolean isGroupPanelShowing()
    {
        return groupPanel.getVisibility() == View.VISIBLE;
    }
    
    public boolean isOptionPanelShowing()
    {
        return optionPanel.getVisibility() == View.VISIBLE;
    }
    
    public void stopPreview() { optionBar.hide(); }
    
    /**
     * Shows or hides the clock and keeps infoVisible in step with it.
     */
    public void setTimeVisible(boolean visible)
    {
        infoVisible = visible;
        timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Any queued refresh is dropped first. Hiding therefore stops it, and showing starts from
        // one immediate run rather than adding to a run already queued.
        handler.removeCallbacks(refreshRunnable);
        if (visible) refreshRunnable.run();
    }
    
    /**
     * Fills the banner for a channel and its current and next programme, then shows it. Programme
     * start and stop are compared with the clock in seconds.
     */
    public static void showChannel(ChannelOverlay overlay, ChannelRecord ch, Programme cur, Programme next,
                                   String tags, java.util.List badges)
    {
        // The banner never covers an open list or option panel; the call is ignored and
        // currentChannel stays as it was.
        if (overlay.isGroupPanelShowing() || overlay.isOptionPanelShowing()) return;
        // The option bar is closed only on the first call or when the channel id changes;
        // re-showing the same channel leaves it as it is.
        if (overlay.currentChannel == null || overlay.currentChannel.id != ch.id) overlay.stopPreview();
        overlay.currentChannel = ch;
        overlay.channelNumber.setText(String.valueOf(ch.num));
        // A suffix is appended when the activity's favourites set contains this channel's
        // favourite key.
        overlay.channelName.setText(ch.name.concat(((Set) overlay.activity.favorites).contains(ch.favoriteKey()) ? "  \u2605" : ""));
        overlay.tagsView.setText(tags);
        overlay.showTags(badges);
        FocusHelper.loadPoster(overlay.logo, overlay.activity.getLogoCache(), ch.icon, ch.name, ViewUtils.dp(overlay.hostActivity,84), ViewUtils.dp(overlay.hostActivity,50));
        long now = System.currentTimeMillis()/1000;
        if (cur != null) {
            long duration = cur.stop - cur.start;
            overlay.programmeTitle.setText(cur.title);
            overlay.programmeTime.setText(ViewUtils.formatTime(cur.start) + " \u2013 " + ViewUtils.formatTime(cur.stop));
            // Elapsed fraction scaled to 0..1000. Example: start 1000, stop 4600, now 1900 gives
            // 900/3600 = 0.25, so progress is 250. Before the start it clamps to 0, and after the
            // stop to 1000.
            overlay.progressBar.setProgress(RangesKt.coerceIn((int)((float)(now - cur.start)/duration*1000), 0, 1000));
            overlay.progressBar.setVisibility(View.VISIBLE);
        } else {
            overlay.programmeTitle.setText("No programme information");
            overlay.programmeTime.setText("");
            // INVISIBLE rather than GONE keeps the bar's space, so the banner's height does not
            // change between channels with and without guide data.
            overlay.progressBar.setVisibility(View.INVISIBLE);
        }
        String nextText = next != null ? "Next  " + ViewUtils.formatTime(next.start) + "  " + next.title : "";
        overlay.nextProgramme.setText(nextText);
        // Without a next programme, the line is removed from the layout entirely.
        overlay.nextProgramme.setVisibility(next != null ? View.VISIBLE : View.GONE);
        overlay.bannerPanel.setVisibility(View.VISIBLE);
        overlay.handler.removeCallbacks(overlay.hideRunnable);
        // The banner was just made visible, so this depends only on the option bar. With the bar
        // open, the banner stays until hidden; otherwise it hides after 5000 ms.
        if (!overlay.isBannerShowing()) overlay.handler.postDelayed(overlay.hideRunnable, 5000);
    }
    
    public void showTags(java.util.List tags)
    {
        // Old badges are removed first, so each call shows exactly the given tags; an empty list
        // leaves the row empty.
        tagContainer.removeAllViews();
        for (String tag : (java.util.List<String>) tags) {
            TextView badge = ViewUtils.textView(hostActivity, 12f, 0xFFFFFFFF, 0, tag, 12);
            badge.setTypeface(Typefaces.medium);
            badge.setLetterSpacing(0.04f);
            badge.setPadding(ViewUtils.dp(hostActivity,8),ViewUtils.dp(hostActivity,2),ViewUtils.dp(hostActivity,8),ViewUtils.dp(hostActivity,2));
            // Each badge gets its own rounded outline drawable built here rather than a shared
            // one.
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(ViewUtils.dp(hostActivity,5));
            shape.setStroke(ViewUtils.dp(hostActivity,1), 0x80FFFFFF);
            shape.setColor(0x26FFFFFF);
            badge.setBackground(shape);
            LinearLayout.LayoutParams badgeParams = ViewUtils.linearParams(LinearLayout.LayoutParams.WRAP_CONTENT,0,6);
            badgeParams.rightMargin = ViewUtils.dp(hostActivity,6);
            tagContainer.addView(badge, badgeParams);
        }
    }
    
    public void setDescription(CharSequence text)
    {
        // null hides the box, while an empty string still shows it with no text.
        description.setText(text != null ? text : "");
        description.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
    
    /**
     * Maps a player state to a status message and colour, then shows or hides the status line
     * through setStatusText.
     */
    public void showStatus(PlayerState state)
    {
        String message = null;
        int color = Palette.TEXT_PRIMARY;
        if (state instanceof StartingState) {
            message = ((StartingState)state).note;
            // An empty starting note hides the line instead of showing an empty box.
            if (message.length() == 0) message = null;
        } else if (state instanceof Playing || state.equals(Idle.instance)) {
            // Playing and idle both clear the status line.
            message = null;
        } else if (state instanceof ReconnectingState) {
            // The reconnect note is shown in amber; a null note hides the line, as setStatusText
            // treats null.
            message = ((ReconnectingState)state).note;
            color = Palette.WARNING_AMBER;
        } else if (state instanceof WaitingForNetworkState) {
            message = "No network. Waiting for Wi-Fi / VPN to come back\u2026";
            color = Palette.WARNING_AMBER;
        } else if (state instanceof ChannelFailed) {
            // The failure message gets a retry hint appended and is shown in red.
            message = Strings.append(((ChannelFailed)state).message, "\nPress OK to retry, or change channel.");
            color = Palette.ERROR_RED;
        } else { throw new NoWhenBranchMatchedException(); }
        setStatusText(color, message);
    }
    
    public void setStatusText(int color, String text)
    {
        // Hiding leaves the old text and colour in the view; the next non-null call replaces them.
        if (text == null) {
            statusText.setVisibility(View.GONE);
        } else { statusText.setText(text); statusText.setTextColor(color); statusText.setVisibility(View.VISIBLE); }
    }
    
    /**
     * True only when both the banner and its option bar are visible; isBannerVisible checks the
     * banner alone.
     */
    public boolean isBannerShowing() { return bannerPanel.getVisibility() == View.VISIBLE && optionBar.scrollView.getVisibility() == View.VISIBLE; }
    
    public void showGroup(String title, java.util.List channels, ChannelRecord current)
    {
        // Closing the option panel first gives back the focus it saved, and the banner is hidden
        // so only the list remains on screen.
        dismissOptionPanel();
        hideBanner();
        groupTitle.setText("\u2039  " + title + "  \u203a");
        this.channels = channels;
        channelAdapter.setItems(channels);
        groupPanel.setVisibility(View.VISIBLE);
        // Looks up the current channel by id. Example: current at position 3 centres row 3, while
        // a null or absent current keeps -1, which is clamped to 0 so the first row is centred.
        int selectedIndex = -1;
        int iterIndex = 0;
        for (ChannelRecord chan : (java.util.List<ChannelRecord>) channels) {
            if (current != null && chan.id == current.id) { selectedIndex = iterIndex; break; }
            iterIndex++;
        }
        int target = Math.max(0, selectedIndex);
        FocusHelper.centerItem(groupList, target);
    }
    
    public boolean isBannerVisible() { return bannerPanel.getVisibility() == View.VISIBLE; }

    /** True while a group's channel list is open (isGroupPanelShowing), as the group stepper (showGuideFor) asks. */
    public boolean isShowing() { return isGroupPanelShowing(); }

    /** Lists another group's channels in the open panel (showGroup), as the group stepper (showGuideFor) names it. */
    public void showGuide(String title, Object channels, ChannelRecord current) { showGroup(title, (java.util.List) channels, current); }
    
    /**
     * Returns true only when the panel was open and focus returned to the saved view. It returns
     * false when the panel was already closed, or when the view could not take focus; in that
     * second case the panel is still hidden.
     */
    public boolean dismissOptionPanel()
    {
        if (!isOptionPanelShowing()) return false;
        Reference ref = lastFocused;
        View focusedView = ref != null ? (View)ref.get() : null;
        // Cleared before the focus attempt, so a saved view is used at most once.
        lastFocused = null;
        boolean restored = false;
        // The saved view may have been removed or hidden while the panel was open, so it must
        // still be attached, shown and focusable.
        if (focusedView != null && focusedView.isAttachedToWindow() && focusedView.isShown() && focusedView.isFocusable()) {
            restored = focusedView.requestFocus();
        }
        optionPanel.setVisibility(View.GONE);
        if (restored) return true;
        return false;
    }
    
    public void showOptions(String title, java.util.List options, String selected, Function1 callback)
    {
        View rootView = optionPanel.getRootView();
        View focused = rootView.findFocus();
        // Focus is captured only when the panel opens from closed, so refilling an open panel
        // keeps the view saved the first time. It is read before the group panel and banner are
        // hidden below, since hiding them can move focus away.
        if (!isOptionPanelShowing() && focused != null) {
            ViewParent parent = focused.getParent();
            if (focused != optionPanel) {
                // Remember the focused view only when it lies outside the option panel
                while (true) {
                    // Reaching the top of the hierarchy without meeting the option panel means the
                    // focused view lies outside it.
                    if (parent == null) {
                        lastFocused = new WeakReference(focused);
                        break;
                    }
                    if (parent == optionPanel) break;
                    parent = parent.getParent();
                }
            }
        }
        hideGroupPanel();
        hideBanner();
        optionTitle.setText(title);
        // Both fields get the same callback: selectCallback for this class and groupListener for
        // the option rows.
        selectCallback = callback;
        groupListener = callback;
        optionAdapter.setItems(options);
        optionPanel.setVisibility(View.VISIBLE);
        int selectedIndex = -1;
        int iterIndex = 0;
        // Objects.equals lets a null selected match a row whose optionId is null. With no match,
        // row 0 is centred.
        for (MenuOption opt : (java.util.List<MenuOption>) options) { if (Objects.equals(opt.optionId, selected)) { selectedIndex = iterIndex; break; } iterIndex++; }
        int target = Math.max(0, selectedIndex);
        FocusHelper.centerItem(optionList, target);
    }
    
    /** Hides the whole overlay: the option panel (focus goes back), the group list and the banner. */
    public void hide()
    {
        dismissOptionPanel();
        hideGroupPanel();
        hideBanner();
    }

    /**
     * Updates the option wherever it appears: the banner's option bar, and the option panel if
     * that option is listed there.
     */
    public final void setRow(String option, String label, String value) { updateSetting(option, label, value); updateOptionRow(option, label, value); }

    /** The open option panel's row of that option (the channel menu's More…), with its label and the value just set. */
    public final void updateOptionRow(String option, String label, String value) {
        // Every row with that optionId is replaced with a new row that keeps its payload and icon.
        // Rows that are not MenuOption are skipped, and no match changes nothing.
        java.util.List items = optionAdapter.items;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof MenuOption && Objects.equals(((MenuOption) items.get(i)).optionId, option)) {
                MenuOption row = (MenuOption) items.get(i);
                optionAdapter.updateItem(i, new MenuOption(option, label, value, row.payload, row.icon, 0));
            }
        }
    }
    /**
     * dismiss, showMenu, setItems and the instance showChannel forward their arguments unchanged
     * to hide, showOptions, showTags and the static showChannel.
     */
    public final void dismiss() { hide(); }
    public final void showMenu(String title, java.util.List options, String selected, Function1 callback) { showOptions(title, options, selected, callback); }
    public final void setItems(java.util.List tags) { showTags(tags); }
    public final void showChannel(ChannelRecord ch, Programme cur, Programme next, String tags, java.util.List badges) {
        showChannel(this, ch, cur, next, tags, badges);
    }

    /**
     * Changes only the option bar's label; the option panel's row is updated separately by
     * updateOptionRow.
     */
    public void updateSetting(String option, String label, String value) { optionBar.updateLabel(option, label, value); }}
