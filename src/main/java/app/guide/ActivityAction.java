/*
 * Gathers several MainActivity actions behind one Function0, so a single class can serve as many
 * callbacks. The actionId given at construction picks the branch on every invoke. Some branches
 * act on the activity or its guide panel, and others build a view for the caller to place.
 */
package app.guide;

import android.content.res.ColorStateList;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltavio.app.ui.MainActivity;
import guide.GuidePreview;

import app.views.ViewUtils;

/**
 * Runs one of several fixed activity actions chosen by actionId. Most cases are called for their
 * side effects and return the shared kotlin.Unit.INSTANCE value. Cases 2 and 3 return a newly built view
 * instead.
 */
public final class ActivityAction implements kotlin.jvm.functions.Function0 {
    public final int actionId;
    public final MainActivity activity;

    public ActivityAction(MainActivity mainActivity, int i) {
        this.actionId = i;
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        GuidePreview guidePreview;
        kotlin.Unit u = kotlin.Unit.INSTANCE;
        MainActivity activity = this.activity;
        // Cases 0, 5 and 6, and any id outside 0 to 8, all call restoreFocus.
        switch (this.actionId) {
            case 0:
                activity.restoreFocus();
                return u;
            case 1:
                // guideScreen is a late-initialised property: reading it before it is set throws
                // UninitializedPropertyAccessException rather than going on with null.
                GuidePanel guideScreen2 = activity.guideScreen;
                if (guideScreen2 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("guideScreen");
                    throw null;
                }
                guidePreview = guideScreen2.preview;
                guidePreview.invalidate();
                guidePreview.refresh();
                return u;
            case 2:
                ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
                // Only the indeterminate tint is set, so the small spinner draws in ACCENT_BLUE.
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(Palette.ACCENT_BLUE));
                return progressBar;
            case 3:
                int textColor = Palette.TEXT_PRIMARY;
                TextView textView = ViewUtils.textView(activity, 15.0f, textColor, 2, null, 20);
                // The maximum width is 640 converted by ViewUtils.dp for this view's context, so
                // long text wraps instead of widening the view.
                textView.setMaxWidth(ViewUtils.dp(textView.getContext(), 640));
                return textView;
            case 4:
                activity.showSection(NavSection.SETTINGS, true);
                return u;
            case 5:
                activity.restoreFocus();
                return u;
            case 6:
                activity.restoreFocus();
                return u;
            case 7:
                activity.openPanel(null);
                return u;
            case 8:
                GuidePanel guideScreen22 = activity.guideScreen;
                // Same guard as case 1: an unset guideScreen throws instead of reload running on
                // null.
                if (guideScreen22 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("guideScreen");
                    throw null;
                }
                guideScreen22.reload();
                return u;
            default:
                activity.restoreFocus();
                return u;
        }
    }
}
