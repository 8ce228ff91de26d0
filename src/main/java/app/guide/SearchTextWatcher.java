/*
 * Runs a search when the query text changes. afterTextChanged trims the new text and compares it
 * with the screen's last query. An empty query clears the results and detail views at once, and a
 * non-empty one shows a progress state and launches a search coroutine. The previous search job is
 * cancelled first in both cases, so only the latest query can finish.
 */
package app.guide;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.sync.ChannelActionCoroutine;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.Job;

public final class SearchTextWatcher implements TextWatcher {
    public final CatalogApi screen;

    public SearchTextWatcher(CatalogApi searchScreen) {
        this.screen = searchScreen;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        String text;
        CatalogApi searchScreen = this.screen;
        TextView textView = searchScreen.statusView;
        ProgressBar progressBar = searchScreen.progressBar;
        // A null Editable is treated as empty text.
        if (editable == null || (text = editable.toString()) == null) {
            text = "";
        }
        String query = StringsKt.trim((CharSequence) text).toString();
        // The check uses the trimmed text, so going from "news" to "news " starts no new search.
        if (Intrinsics.areEqual(query, searchScreen._query)) {
            return;
        }
        searchScreen._query = query;
        Job job = searchScreen.searchJob;
        // Cancelling here, before either branch, stops an older search from overwriting the state
        // set below.
        if (job != null) {
            job.cancel((java.util.concurrent.CancellationException) null);
        }
        int length = query.length();
        // An empty query leaves no search running: the carousel, progress, status, focused key and
        // detail texts are all reset, and updateDetails runs on the cleared state.
        if (length == 0) {
            searchScreen.carousel.setItems(CollectionsKt.emptyList(), false, true);
            FocusHelper.setVisible(progressBar, false);
            textView.setText("");
            searchScreen.focusedKey = null;
            searchScreen.titleView.setText("");
            searchScreen.metaView.setText("");
            searchScreen.descriptionView.setText("");
            searchScreen.updateDetails();
            return;
        }
        FocusHelper.setVisible(searchScreen.emptyView, false);
        FocusHelper.setVisible(progressBar, true);
        textView.setText("Searching for \"" + query + "\"…");
        // The job is stored on the screen so the next text change can cancel it; it runs in the
        // screen's scope.
        ChannelActionCoroutine searchTask = new ChannelActionCoroutine(searchScreen, query, null, 13);
        searchScreen.searchJob = kotlinx.coroutines.BuildersKt.launch(searchScreen.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, searchTask);
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
