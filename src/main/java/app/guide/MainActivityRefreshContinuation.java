/*
 * Continuation for a suspended MainActivity.refreshData call. On resume, invokeSuspend records the
 * result, marks stateBits and re-enters refreshData with itself so the call resumes where it
 * stopped.
 */
package app.guide;

import com.jaltavio.app.ui.MainActivity;

public final class MainActivityRefreshContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
   public MainActivity activity;
   public Object lastResult;
   public int stateBits;
   public final MainActivity activityRef;

   public MainActivityRefreshContinuation(MainActivity activityRef, kotlin.coroutines.Continuation completion) {
      super(completion);
      this.activityRef = activityRef;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.lastResult = result;
      // The sign bit is the usual Kotlin state-machine mark that this continuation is being
      // resumed.
      this.stateBits |= Integer.MIN_VALUE;
      return MainActivity.refreshData(this.activityRef, this);
   }
}
