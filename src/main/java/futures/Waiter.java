/*
 * A linked node for a thread waiting on a future; the no-argument constructor records the calling
 * thread.
 */
package futures;

@SuppressWarnings("all")
public final class Waiter {

  public static final Waiter emptyWaiter = new Waiter(0);

  public volatile Thread thread;
  public volatile Waiter next;

  public Waiter() {
    FutureBase.helper.setThread(this, Thread.currentThread());
  }

  // Leaves the thread unset.
  public Waiter(int marker) {}
}
