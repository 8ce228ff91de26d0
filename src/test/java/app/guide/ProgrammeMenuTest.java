/*
 * Drives the Home screen's sport row on a TV-sized Robolectric screen against a local
 * ProviderServer that serves files from stubs/provider/data. Each test starts the provider and the
 * activity, shifts the guide clock and saves one account. The row's cards then fill in
 * asynchronously, so every step polls with await until the row, a card or the option panel is
 * there. The helpers pick cards from the row adapter's items by programme start time against the
 * wall clock, and read menus through the overlay's option adapter. Reminders are checked through
 * the guide screen's preview, keyed by channel favourite key and programme start.
 */
package app.guide;

import static com.jaltavio.app.TvScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.jaltavio.app.TvScreen;
import com.jaltavio.app.ui.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.network.AppSettings;
import app.xtream.Account;
import provider.ProviderServer;

/** The menus of a programme card on Home (the sport row): OK on one to come, and hold OK. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ProgrammeMenuTest {
    /**
     * Started in start() and stopped in stop(), so each test gets its own server.
     */
    private ProviderServer provider;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        provider = new ProviderServer(new File("stubs/provider/data"));
        // start(0) returns the port the server listens on, which becomes the loopback base URL
        // given to the account.
        String base = "http://127.0.0.1:" + provider.start(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stand-in's guide is today's (UTC): shifted so that now is its 02:00, with programmes to come in the next two hours.
        AppSettings.settings().prefs.edit().putInt("epg_shift_min", (int) (System.currentTimeMillis() / 60_000 % 1440) - 120).apply();
        // The shift is already in the prefs when the account is saved; at 14:30 UTC, for example,
        // it is 870 − 120 = 750 minutes.
        activity.saveAccount(new Account(0, "Test", Arrays.asList(base), "tv", "secret", "", "", "ts", ""));
    }

    @After
    public void stop() {
        // commit() writes at once, so the shift cannot leak into the next test's fresh start.
        AppSettings.settings().prefs.edit().remove("epg_shift_min").commit();
        activity.finish();
        provider.stop();
    }

    @Test
    public void aProgrammeToComeIsRemindedFromItsMenuAndHoldOkTakesTheReminderOff() throws Exception {
        CarouselRow sport = row("sport");
        // The index is looked up again after the wait because the lambda only yields a boolean.
        await(() -> upcoming(sport) >= 0, "a sport programme to come");
        int index = upcoming(sport);
        ShowItem item = (ShowItem) ((List<?>) sport.adapter.items).get(index);
        // Same key form the preview's reminder set is checked against below: favourite key, a bar,
        // then the programme's start.
        String key = item.channel.favoriteKey() + "|" + item.programme.start;
        // The RecyclerView has no view holder for an off-screen position, so the card is scrolled
        // in and the test waits for its holder before touching it.
        sport.list.scrollToPosition(index);
        await(() -> sport.list.findViewHolderForAdapterPosition(index) != null, "its card");
        View card = sport.list.findViewHolderForAdapterPosition(index).itemView;

        // OK opens the programme's menu: one to come offers only the reminder.
        card.performClick();
        await(() -> activity.overlay.isOptionPanelShowing(), "the programme menu");
        assertEquals(item.programme.title, activity.overlay.optionTitle.getText().toString());
        // For a programme still to come, the panel lists exactly one option.
        assertEquals(Arrays.asList("Remind me"), options());
        click("Remind me");
        await(() -> activity.guideScreen.preview.getReminders().contains(key), "the reminder");

        // Hold OK: cancel the reminder or the programme's details: its banner, with its description from the guide.
        card.performLongClick();
        await(() -> activity.overlay.isOptionPanelShowing(), "the card's options");
        // With the reminder now set, the held card offers cancelling it first, then the details.
        assertEquals(Arrays.asList("Cancel reminder", "Programme details"), options());
        click("Programme details");
        await(() -> activity.overlay.description.isShown(), "the details:\n" + TvScreen.text(activity.overlay.root));
        assertEquals(item.programme.title, activity.overlay.programmeTitle.getText().toString());
        // The assertion's message is the description itself, so a failure shows what was
        // displayed.
        assertTrue(activity.overlay.description.getText().toString(), activity.overlay.description.getText().toString().startsWith(item.programme.title + " on "));
        // Holding OK again reopens the options; after Cancel reminder the reminder must be gone
        // and the panel shut.
        card.performLongClick();
        click("Cancel reminder");
        await(() -> !activity.guideScreen.preview.getReminders().contains(key), "the reminder taken off");
        assertFalse(activity.overlay.isOptionPanelShowing());
    }

    @Test
    public void theProgrammeMenuClosesOnceRemindMeIsChosen() throws Exception {
        CarouselRow sport = row("sport");
        await(() -> upcoming(sport) >= 0, "a sport programme to come");
        int index = upcoming(sport);
        sport.list.scrollToPosition(index);
        await(() -> sport.list.findViewHolderForAdapterPosition(index) != null, "its card");
        sport.list.findViewHolderForAdapterPosition(index).itemView.performClick();
        await(() -> activity.overlay.isOptionPanelShowing(), "the programme menu");
        click("Remind me");
        // Only emptiness is checked here, because this test never builds the reminder key.
        await(() -> !activity.guideScreen.preview.getReminders().isEmpty(), "the reminder");
        assertFalse(activity.overlay.isOptionPanelShowing());
        // The app started again reads the reminders already set (the guide's bells, "Cancel reminder").
        MainActivity first = activity;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        first.finish();
        await(() -> !activity.guideScreen.preview.getReminders().isEmpty(), "the reminder read at the start");
    }

    @Test
    public void aSkipInAProgrammeStartedOverCountsFromItsStart() throws Exception {
        CarouselRow sport = row("sport");
        // Only a channel with archiveDays above zero and a programme whose start is at or before
        // now qualifies.
        await(() -> onNowWithArchive(sport) != null, "a sport programme on now on a channel with an archive");
        ShowItem item = onNowWithArchive(sport);
        // The menu is opened straight from the activity with the item's channel and programme, so
        // no card is needed.
        activity.showProgrammeMenu(item.channel, item.programme);
        click("Start over");
        // Both the VOD screen and a started player are awaited before any key is sent, so the
        // fast-forward lands on the playing archive.
        await(() -> activity.screen == Screen.VOD && activity.vodPlayer.started, "playing from the start");
        // ⏩ skips 30 s: the archive opens again from its first minute, and the position goes on from 0:30.
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        // The seek counts as done once pendingSeekMs reads 0 again.
        await(() -> activity.pendingSeekMs == 0L, "the skip");
        // The message carries the actual position; at least 30 000 ms means the 30 s skip counted
        // from the programme's start.
        assertTrue(String.valueOf(activity.vodPlayer.currentPositionMs()), activity.vodPlayer.currentPositionMs() >= 30_000L);
    }

    @Test
    public void backOnAHomeCardsProgrammeDetailsClosesTheBannerAndTheFocusStaysOnTheCard() throws Exception {
        CarouselRow sport = row("sport");
        await(() -> sport.list.findViewHolderForAdapterPosition(0) != null, "its first card");
        View card = sport.list.findViewHolderForAdapterPosition(0).itemView;
        // No key is pressed first: the first card is expected to take focus on its own once it is
        // bound.
        await(card::hasFocus, "the card focused");
        // Hold OK on the focused card opens its options, and the details are chosen from them.
        TvScreen.hold(activity);
        click("Programme details");
        await(() -> activity.overlay.description.isShown(), "the details");
        TvScreen.press(activity, android.view.KeyEvent.KEYCODE_BACK);
        // Back must hide both the banner panel and the description and leave focus on the card.
        assertFalse(activity.overlay.bannerPanel.isShown());
        assertFalse(activity.overlay.description.isShown());
        assertTrue(card.hasFocus());
    }

    @Test
    public void homesBannerStaysOnTheCardWhoseMenuIsOpenWhileTheRowsAreReadAgain() throws Exception {
        CarouselRow sport = row("sport");
        // Position 1 must be bound before ▶ can move focus to it, and position 0 must already hold
        // focus.
        await(() -> sport.list.findViewHolderForAdapterPosition(1) != null && sport.list.findViewHolderForAdapterPosition(0).itemView.hasFocus(), "the first card focused");
        TvScreen.press(activity, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        await(() -> sport.list.findViewHolderForAdapterPosition(1).itemView.hasFocus(), "the second card focused");
        // The banner read before the menu opens is what must still show afterwards.
        String banner = banner();
        TvScreen.hold(activity);
        // Half a minute with the card's menu open: the rows are read again, and the banner stays on the card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Two more seconds of real time give background work room to finish; await polls until the
        // wall clock passes end.
        long end = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > end, "the rows read again");
        assertEquals(banner, banner());
    }

    // ---------------------------------------------------------------- helpers

    /** Home's banner: its heading and the title under it. */
    private String banner() {
        // The home root's text is split by line and the first two lines are taken as heading and
        // title; fewer than two lines would throw.
        String[] lines = TvScreen.text(activity.homeScreen.root).split("\n");
        return lines[0] + "\n" + lines[1];
    }

    private CarouselRow row(String key) throws InterruptedException {
        HomeScreen home = activity.homeScreen;
        // Waits until the row is visible, then looks it up again by key and returns the first row
        // with that key.
        await(() -> home.rows.getVisibleGroups().stream().anyMatch(r -> key.equals(r.key)), "the " + key + " row");
        return home.rows.getVisibleGroups().stream().filter(r -> key.equals(r.key)).findFirst().get();
    }

    /** The index of the row's first programme still to come, or -1. */
    private static int upcoming(CarouselRow row) {
        List<?> items = (List<?>) row.adapter.items;
        // Programme starts are compared in epoch seconds.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < items.size(); i++) {
            // Only a start more than 60 s ahead counts, so the programme stays upcoming while the
            // test runs; at now = 1 000 000 the start must exceed 1 000 060.
            if (items.get(i) instanceof ShowItem && ((ShowItem) items.get(i)).programme.start > now + 60) return i;
        }
        return -1;
    }

    /** The row's first programme on now on a channel that keeps an archive, or null. */
    private static ShowItem onNowWithArchive(CarouselRow row) {
        long now = System.currentTimeMillis() / 1000;
        for (Object item : (List<?>) row.adapter.items) {
            // The first ShowItem in adapter order that has started, on a channel with an archive,
            // is returned.
            if (item instanceof ShowItem && ((ShowItem) item).channel.archiveDays > 0 && ((ShowItem) item).programme.start <= now) return (ShowItem) item;
        }
        return null;
    }

    /** The labels of the option panel's rows. */
    private List<String> options() {
        List<String> out = new java.util.ArrayList<>();
        // Every option item is cast to MenuOption, so any other type in the adapter would throw.
        for (Object option : (List<?>) activity.overlay.optionAdapter.items) out.add(((MenuOption) option).label);
        return out;
    }

    private void click(String text) throws InterruptedException {
        // Goes through the activity field, so clicks follow the current activity after a test
        // replaces it.
        TvScreen.click(activity, text);
    }

}
