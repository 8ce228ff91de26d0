/*
 * Animates a view on focus: gaining focus scales it to scale and lifts translationZ by 6 dp over
 * 140 ms, losing focus returns it to scale 1 and no lift, and the optional listener then hears the
 * new focus state.
 */
package app.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewPropertyAnimator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.views.ViewUtils;

public final class FocusScaleListener implements View.OnFocusChangeListener {
   public final float scale;
   public final Function1 listener;

   public FocusScaleListener(float scale, Function1 listener) {
      this.scale = scale;
      this.listener = listener;
   }

   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      float target;
      if (hasFocus) {
         target = this.scale;
      } else {
         target = 1.0F;
      }

      ViewPropertyAnimator animator = view.animate().scaleX(target).scaleY(target);
      float elevation;
      if (hasFocus) {
         Context context = view.getContext();
         Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
         elevation = ViewUtils.dp(context, 6);
      } else {
         elevation = 0.0F;
      }

      // The listener is called right after the animation starts, not when it ends.
      animator.translationZ(elevation).setDuration(140L).start();
      Function1 listener = this.listener;
      if (listener != null) {
         listener.invoke(hasFocus);
      }

   }
}
