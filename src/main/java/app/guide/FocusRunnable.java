package app.guide;

public final class FocusRunnable implements Runnable {
   public final int kind;
   public final int index;
   public final Object target;
   public final int offset;

   public FocusRunnable(int index, int offset, int kind, Object target) {
      this.kind = kind;
      this.index = index;
      this.target = target;
      this.offset = offset;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      int position = this.index;
      Object target = this.target;
      // The stored index is 1-based, so index 3 focuses position 2. Kind 0 needs a GuidePanel
      // target and any other kind a DetailPanel.
      position -= 1;
      switch (kind) {
         case 0:
            GuidePanel.focusItem((GuidePanel)target, this.offset, position);
            break;
         default:
            DetailPanel.focusItem((DetailPanel)target, this.offset, position);
      }

   }
}
