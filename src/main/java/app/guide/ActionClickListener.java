/*
 * Click listener shared by an InputDialog's buttons and by standalone chips. When built with a
 * callback it only runs that callback and ignores action and owner. Otherwise action 0 submits the
 * owner dialog, and any other action closes the dialog and then runs its onDismiss hook.
 */
package app.guide;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final InputDialog owner;

    public ActionClickListener(InputDialog inputDialog, int i) {
        this.action = i;
        this.owner = inputDialog;
        this.callback = null;
    }

    /** A chip or button that runs callback when clicked (CatalogApi.makeChip). */
    public final kotlin.jvm.functions.Function0 callback;

    public ActionClickListener(kotlin.jvm.functions.Function0 callback, int i) {
        this.action = i;
        this.owner = null;
        this.callback = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.callback != null) {
            this.callback.invoke();
            return;
        }
        int i = this.action;
        InputDialog inputDialog = this.owner;
        switch (i) {
            case 0:
                inputDialog.submit();
                return;
            default:
                // onDismiss is read before close() and invoked after it, so the hook runs once the
                // dialog is already closed; a null hook just closes the dialog.
                kotlin.jvm.functions.Function0 action = inputDialog.onDismiss;
                inputDialog.close();
                if (action != null) {
                    action.invoke();
                    return;
                }
                return;
        }
    }
}
