/*
 * Runs when the user picks an option in one of the menus or sheets built by MainActivity. The $id
 * chosen at construction selects the branch, and patch holds the record that branch acts on: a
 * GroupRecord for ids 0 and 1, a Reminder for every other id. Id 0 handles the group menu and, for
 * delete, opens a confirmation sheet whose callback is a new instance with id 1. Id 1 launches the
 * deletion, and the reminder branch can start playback, both as coroutines in the activity's
 * scope.
 */
package app.guide;

import app.actions.PromptCallback;
import app.storage.GroupRecord;
import app.storage.Reminder;
import app.stream.Strings;
import com.jaltavio.app.ui.MainActivity;

import java.util.Set;

public final class ActionCallback implements kotlin.jvm.functions.Function1 {
    public final int $id;
    public final MainActivity activity;
    public final long instWatch;
    public final Object patch;

    /**
     * Always sets $id to 2, so a reminder instance always takes the default branch.
     */
    public ActionCallback(MainActivity activity, long instWatch, Reminder reminder) {
        this.$id = 2;
        this.activity = activity;
        this.instWatch = instWatch;
        this.patch = reminder;
    }

    @Override
    public final Object invoke(Object o) {
        int id = this.$id;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        Object patch = this.patch;
        switch (id) {
            // Group menu: "rename" opens the text prompt and "delete" asks for confirmation. Any
            // other option id does nothing.
            case 0: {
                GroupRecord group = (GroupRecord) patch;
                String name = group.name;
                MenuOption item = (MenuOption) o;
                Set flags = MainActivity.flags;
                String optionId = item.optionId;
                boolean rename = kotlin.jvm.internal.Intrinsics.areEqual(optionId, "rename");
                MainActivity activity = this.activity;
                if (rename) {
                    InputDialog prompt = activity.textPrompt;
                    // textPrompt is a late-initialised property, so this throws if the group menu
                    // is used before the activity has created the prompt.
                    if (prompt == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("textPrompt");
                        throw null;
                    }
                    InputDialog.open(prompt, "Rename ".concat(name), "A new name for this group.", name, name,
                            new PromptCallback(activity, group, 11), new CancelHandler(activity, 8), 64);
                } else if (kotlin.jvm.internal.Intrinsics.areEqual(optionId, "delete")) {
                    // The confirmation sheet chains to id 1, passing along the same group and
                    // instWatch.
                    activity.showActionSheet(Strings.join("Delete ", name, "?"),
                            kotlin.collections.CollectionsKt.listOf(new MenuOption[]{new MenuOption("yes", "Delete it", null, null, null, 28),
                            new MenuOption("no", "Keep it", null, null, null, 28)}),
                            new ActionCallback(activity, group, instWatch, 1));
                }
                return unit;
            }
            case 1: {
                GroupRecord group = (GroupRecord) patch;
                MenuOption item = (MenuOption) o;
                Set flags = MainActivity.flags;
                // Only "yes" starts the coroutine, and it is launched with the default start.
                // "no", or any other option, just closes the sheet and does nothing more.
                if (kotlin.jvm.internal.Intrinsics.areEqual(item.optionId, "yes")) {
                    MainActivity activity = this.activity;
                    kotlinx.coroutines.BuildersKt.launch(activity.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ChannelLoader2(activity, group, instWatch, null, 1));
                }
                return unit;
            }
            // Reminder choice: the banner is hidden for every option, and only "watch" goes on to
            // start loading the reminder's channel.
            default: {
                Reminder reminder = (Reminder) patch;
                MenuOption item = (MenuOption) o;
                MainActivity activity = this.activity;
                ChannelOverlay overlay = activity.overlay;
                // Throws in the same way if the overlay has not yet been assigned.
                if (overlay == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                overlay.hideBanner();
                if (kotlin.jvm.internal.Intrinsics.areEqual(item.optionId, "watch")) {
                    kotlinx.coroutines.BuildersKt.launch(activity.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ChannelLoader2(activity, instWatch, reminder, null));
                }
                return unit;
            }
        }
    }

    /**
     * Meant for ids 0 and 1 only, because the default branch casts patch to Reminder and a
     * GroupRecord would fail that cast.
     */
    public ActionCallback(MainActivity activity, GroupRecord group, long instWatch, int id) {
        this.$id = id;
        this.activity = activity;
        this.patch = group;
        this.instWatch = instWatch;
    }
}
