/*
 * Click listener for two premium panel buttons, chosen by kind. Kind 0 asks the activity for text
 * input, with a prompt, an explanation and a key-shaped example, and passes the entered text to a
 * Callback built with 13 and the panel. Any other kind dismisses the panel.
 */
package app.guide;

import android.view.View;

import app.common.Callback;
import com.jaltavio.app.ui.MainActivity;

/** Premium panel buttons: enter a licence key, or close the panel. */
public final class PremiumKeyClickListener implements View.OnClickListener {
    public final int kind;
    public final PremiumPanel holder;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                PremiumPanel premiumPanel = this.holder;
                // null and false are passed as the fourth and fifth arguments. The input is
                // handled by the Callback, which holds the panel it needs.
                premiumPanel.getActivity().showTextInput("Enter your licence key",
                        "It was shown after you paid, and it's in Settings \u203a Acme Plus on any TV that already has Premium.",
                        "XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX", null, false, new Callback(13, premiumPanel));
                return;
            default:
                // Closes the panel without saving anything.
                this.holder.dismiss();
                return;
        }
    }

    public PremiumKeyClickListener(PremiumPanel premiumPanel, int i) {
        this.kind = i;
        this.holder = premiumPanel;
    }


}
