/*
 * A black frame that holds one SurfaceView and sizes and centres it to the video's aspect ratio
 * under the current scaling mode. setVideoSize and setMode only store a new ratio or mode and
 * request layout. onMeasure then derives the surface size from the frame size, and onLayout
 * centres the surface in the frame.
 */
package app.guide;

import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.jaltavio.app.ui.MainActivity;

public final class AspectRatioFrame extends FrameLayout {
   public final SurfaceView surface;
   public float aspectRatio;
   public int mode;

   public AspectRatioFrame(MainActivity activity) {
      super(activity);
      this.surface = new SurfaceView(activity);
      this.aspectRatio = 16.0F / 9.0F;
      this.setBackgroundColor(-16777216);
      this.addView(this.surface, new LayoutParams(-1, -1, 17));
   }

   public final void setVideoSize(float pixelRatio, int width, int height) {
      float ratio = 16.0F / 9.0F;
      // A height of 0 keeps the 16:9 fallback instead of dividing by zero; with a pixel ratio of
      // 1, a 1280x720 video gives 1.78.
      if (height != 0) {
         ratio = pixelRatio * (float)width / (float)height;
      }

      // Layout is requested only when the ratio actually changes.
      if (ratio != this.aspectRatio) {
         this.aspectRatio = ratio;
         this.requestLayout();
      }

   }

   public final int getMode() {
      return this.mode;
   }

   public final SurfaceView getSurface() {
      return this.surface;
   }

   @Override
   public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      int width = this.surface.getMeasuredWidth();
      int height = this.surface.getMeasuredHeight();
      // In fill mode the surface can be larger than the frame, so these offsets go negative and
      // the overhang is split evenly on both sides.
      left = (right - left - width) / 2;
      top = (bottom - top - height) / 2;
      this.surface.layout(left, top, left + width, height + top);
   }

   // Mode 0 fits the video inside the frame, mode 1 fills the frame and crops; other modes stretch.
   @Override
   public final void onMeasure(int widthSpec, int heightSpec) {
      super.onMeasure(widthSpec, heightSpec);
      int width = this.getMeasuredWidth();
      int height = this.getMeasuredHeight();
      if (width != 0 && height != 0) {
         float frameWidth = (float)width;
         float frameHeight = (float)height;
         float frameRatio = frameWidth / frameHeight;
         switch (this.mode) {
            case 0:
               // For a 1920x1080 frame (ratio 1.78) and a 2.35 video, fit keeps width 1920 and
               // cuts height to 817, while fill keeps height 1080 and widens to 2538.
               if (this.aspectRatio > frameRatio) {
                  height = (int)(frameWidth / this.aspectRatio);
               } else {
                  width = (int)(frameHeight * this.aspectRatio);
               }
               break;
            case 1:
               if (this.aspectRatio > frameRatio) {
                  width = (int)(frameHeight * this.aspectRatio);
               } else {
                  height = (int)(frameWidth / this.aspectRatio);
               }
         }

         // Both specs use EXACTLY (1073741824), so the surface takes the computed size even when
         // it exceeds the frame.
         this.surface.measure(MeasureSpec.makeMeasureSpec(width, 1073741824), MeasureSpec.makeMeasureSpec(height, 1073741824));
      }

   }

   public final void setMode(int mode) {
      this.mode = mode;
      this.requestLayout();
   }
}
