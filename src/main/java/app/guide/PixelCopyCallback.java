/*
 * Hands the outcome of a `PixelCopy` request to a callback: the target bitmap when the copy
 * succeeded, or null for any other result code.
 */
package app.guide;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import app.ui.callbacks.UiActionHandler;

public final class PixelCopyCallback implements PixelCopy.OnPixelCopyFinishedListener {
   public final UiActionHandler callback;
   public final Bitmap bitmap;

   public PixelCopyCallback(UiActionHandler callback, Bitmap bitmap) {
      this.callback = callback;
      this.bitmap = bitmap;
   }

   @Override
   public final void onPixelCopyFinished(int i) {
      Bitmap bmp = null;
      if (i == PixelCopy.SUCCESS) {
         bmp = bitmap;
      }
      // The callback runs once per finished copy, with null on failure, so callers must handle a
      // missing bitmap.
      callback.invoke(bmp);
   }
}
