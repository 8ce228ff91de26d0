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
      // index holds the retries left, and this run uses one up; offset is the row to focus. Kind
      // 0 needs a GuidePanel target and any other kind a DetailPanel.
      position -= 1;
      switch (kind) {
         case 0:
            GuidePanel.focusRow((GuidePanel)target, this.offset, position);
            break;
         default:
            ((DetailPanel)target).focusSeason(this.offset, position);
      }

   }
}
