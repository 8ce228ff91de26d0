/*
 * Static helpers for D-pad focus inside FocusList rows, plus small view utilities. When asked to
 * focus a row that is not yet attached, focusPosition records the target in pendingFocus, scrolls
 * to it and posts a deferred call; clearPendingFocus retries a pending target until its row is
 * attached or its retry count runs out. getFocusedPosition reads that pending target before real
 * focus, and moveFocusByKey steps from it with key-repeat acceleration, clamped to the adapter
 * range.
 */
package app.guide;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.player.FocusList;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.callbacks.UiActionHandler;
import app.views.ViewUtils;

import com.jaltavio.app.ui.MainActivity;
import com.jaltavio.app.ui.SnappyLayoutManager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.util.WeakHashMap;

public abstract class FocusHelper {
    /**
     * Adapter position each list has been asked to focus but whose row is not yet attached. Weak
     * keys let a discarded list drop out without explicit removal.
     */
    public static final WeakHashMap pendingFocus = new WeakHashMap();

    public static final void centerItem(FocusList focusList, int i) {
        Intrinsics.checkNotNullParameter(focusList, "<this>");
        // Negative positions, such as the -1 used for no focus, are ignored.
        if (i < 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = focusList.getLayoutManager();
        LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
        if (linearLayoutManager != null) {
            // An offset of a third of the list height places the row in the upper part rather than
            // at the very top.
            linearLayoutManager.scrollToPositionWithOffset(i, focusList.getHeight() / 3);
        }
        focusList.post(new DeferredCall(focusList, i, 1));
    }

    /**
     * Focuses the row once its holder is attached; otherwise, while i2 is positive, schedules
     * another attempt 32 ms later. With i2 at zero a missing row is given up silently.
     */
    public static final void focusItemWithRetry(FocusList focusList, int i, int i2) {
        RecyclerView.ViewHolder findViewHolderForAdapterPosition = focusList.findViewHolderForAdapterPosition(i);
        if (findViewHolderForAdapterPosition != null && findViewHolderForAdapterPosition.itemView.isAttachedToWindow()) {
            findViewHolderForAdapterPosition.itemView.requestFocus();
        } else if (i2 > 0) {
            // The row is not laid out yet; try again shortly
            focusList.postDelayed(new DeferredAction(i2, focusList, i, 1), 32L);
        }
    }

    public static final int getFocusedPosition(FocusList focusList) {
        Intrinsics.checkNotNullParameter(focusList, "<this>");
        // A pending target wins over real focus, so repeated key presses step from where focus is
        // headed rather than from the row that still holds it.
        Integer num = (Integer) pendingFocus.get(focusList);
        if (num != null) {
            return num.intValue();
        }
        View findFocus = focusList.findFocus();
        // -1 when nothing in the list has focus or the focused view is not inside an item.
        if (findFocus == null) {
            return -1;
        }
        View findContainingItemView = focusList.findContainingItemView(findFocus);
        RecyclerView.ViewHolder findContainingViewHolder = findContainingItemView != null ? focusList.findContainingViewHolder(findContainingItemView) : null;
        return findContainingViewHolder != null ? findContainingViewHolder.getPosition() : -1;
    }

    public static final int getKeyAcceleration(KeyEvent keyEvent) {
        Intrinsics.checkNotNullParameter(keyEvent, "<this>");
        // Steps per key event by repeat count: 0 to 4 gives 1, 5 to 14 gives 2, 15 to 29 gives 3,
        // 30 or more gives 6.
        return keyEvent.getRepeatCount() >= 30 ? 6 : keyEvent.getRepeatCount() >= 15 ? 3 : keyEvent.getRepeatCount() >= 5 ? 2 : 1;
    }

    public static final boolean isBackKey(KeyEvent keyEvent) {
        Intrinsics.checkNotNullParameter(keyEvent, "<this>");
        return keyEvent.getKeyCode() == 4 || keyEvent.getKeyCode() == 111;
    }

    public static final void focusPosition(FocusList focusList, int i) {
        Intrinsics.checkNotNullParameter(focusList, "<this>");
        RecyclerView.Adapter adapter = focusList.getAdapter();
        // Positions outside 0 to itemCount - 1 are ignored; with no adapter the count is 0, so
        // every position is.
        if (i < 0 || i >= (adapter != null ? adapter.getItemCount() : 0)) {
            return;
        }
        RecyclerView.ViewHolder findViewHolderForAdapterPosition = focusList.findViewHolderForAdapterPosition(i);
        if (findViewHolderForAdapterPosition != null && findViewHolderForAdapterPosition.itemView.isAttachedToWindow()) {
            // Dropping the pending entry lets getFocusedPosition read the real focus again.
            pendingFocus.remove(focusList);
            findViewHolderForAdapterPosition.itemView.requestFocus();
            return;
        }
        // Recorded before scrolling so a key event arriving before layout already sees the new
        // target.
        pendingFocus.put(focusList, Integer.valueOf(i));
        RecyclerView.LayoutManager layoutManager = focusList.getLayoutManager();
        LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
        if (linearLayoutManager != null) {
            linearLayoutManager.scrollToPositionWithOffset(i, focusList.getHeight() / 2);
        } else {
            focusList.scrollToPosition(i);
        }
        focusList.post(new DeferredCall(focusList, i, 0));
    }

    /**
     * Acts only while the recorded target still equals i, so a newer focusPosition call stops
     * older retries. Retries every 16 ms while i2 is positive; at zero the entry is dropped, so a
     * row that never appears stops overriding getFocusedPosition.
     */
    public static final void clearPendingFocus(FocusList focusList, int i, int i2) {
        WeakHashMap weakHashMap = pendingFocus;
        Integer num = (Integer) weakHashMap.get(focusList);
        if (num == null || num.intValue() != i) {
            return;
        }
        RecyclerView.ViewHolder findViewHolderForAdapterPosition = focusList.findViewHolderForAdapterPosition(i);
        if (findViewHolderForAdapterPosition != null && findViewHolderForAdapterPosition.itemView.isAttachedToWindow()) {
            weakHashMap.remove(focusList);
            findViewHolderForAdapterPosition.itemView.requestFocus();
            return;
        }
        if (i2 > 0) {
            focusList.postDelayed(new DeferredAction(i2, focusList, i, 0), 16L);
            return;
        }
        weakHashMap.remove(focusList);
    }

    public static final FocusList createRowList(MainActivity mainActivity) {
        FocusList focusList = new FocusList(mainActivity);
        Intrinsics.checkNotNullExpressionValue(focusList.getContext(), "getContext(...)");
        focusList.setLayoutManager(new SnappyLayoutManager(1));
        focusList.setItemAnimator(null);
        focusList.setHasFixedSize(true);
        focusList.setFocusable(false);
        // 262144 is FOCUS_AFTER_DESCENDANTS; with setFocusable(false) focus lands on the rows, not
        // on the list itself.
        focusList.setDescendantFocusability(262144);
        focusList.setClipToPadding(false);
        return focusList;
    }

    /** loadPoster under the name the guide cards use (ProgramCardAdapter). */
    public static final void loadImage(ImageView imageView, LogoCache logoCache, String url, String name, int width, int height) {
        loadPoster(imageView, logoCache, url, name, width, height);
    }

    public static final void loadPoster(ImageView imageView, LogoCache logoCache, String str, String str2, int i, int i2) {
        Intrinsics.checkNotNullParameter(imageView, "<this>");
        Intrinsics.checkNotNullParameter(str2, "name");
        // The initials placeholder is set first and stays when the URL is null, blank or listed in
        // failedKeys.
        InitialsDrawable initialsDrawable = new InitialsDrawable(ViewUtils.initialsOf(str2), imageView.getResources().getDisplayMetrics().density);
        imageView.setTag(str);
        imageView.setImageDrawable(initialsDrawable);
        if (str == null || StringsKt.isBlank(str) || logoCache.failedKeys.contains(str)) {
            return;
        }
        // The cache key joins size and URL, e.g. 96, 54 and u give "96×54|u", so the same URL at
        // another size is a separate entry.
        Bitmap bitmap = (Bitmap) logoCache.memoryCache.get(i + "×" + i2 + "|" + str);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            logoCache.load(str, i, i2, new UiActionHandler(imageView, str, 14));
        }
    }

    public static final void setVisible(View view, boolean z) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setVisibility(z ? 0 : 8);
    }

    /**
     * z true steps forward, false back. Example: focused row 10 and repeat count 16 give step 3,
     * so z false targets 7. With nothing focused the target is row 0; the result is clamped to the
     * item range, and nothing happens when clamping leaves it on the focused row, as at either
     * end.
     */
    public static void moveFocusByKey(FocusList focusList, KeyEvent keyEvent, boolean z) {
        RecyclerView.Adapter adapter = focusList.getAdapter();
        int itemCount;
        if (adapter != null) {
            itemCount = adapter.getItemCount();
        } else {
            itemCount = 0;
        }
        Intrinsics.checkNotNullParameter(focusList, "<this>");
        Intrinsics.checkNotNullParameter(keyEvent, "e");
        int focused = getFocusedPosition(focusList);
        if (itemCount > 0) {
            int target;
            if (focused < 0) {
                target = 0;
            } else {
                int step = getKeyAcceleration(keyEvent);
                target = (!z ? -step : step) + focused;
            }
            int clamped = RangesKt.coerceIn(target, 0, itemCount - 1);
            if (clamped != focused) {
                focusPosition(focusList, clamped);
            }
        }
    }
}
