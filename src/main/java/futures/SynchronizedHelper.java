/*
 * Makes the same field updates with plain writes, and with a lock on the future for each
 * compare-and-set.
 */
package futures;

import concurrency.ListAccess;

/** {@link ListAccess} implementation that uses direct field access and
 * {@code synchronized}. */
@SuppressWarnings("all")
public final class SynchronizedHelper extends ListAccess {

  public SynchronizedHelper() {}

  @Override
  public final void setNext(Waiter waiter, Waiter newValue) {
    // This is a plain write; Waiter.next and Waiter.thread are volatile fields.
    waiter.next = newValue;
  }

  @Override
  public final void setThread(Waiter waiter, Thread newValue) {
    waiter.thread = newValue;
  }

  @Override
  public final boolean casListeners(FutureBase future, Listener expect, Listener update) {
    // Each compare-and-set locks the same future, so the three exclude one another; false means
    // the field no longer held expect.
    synchronized (future) {
      if (future.listeners == expect) {
        future.listeners = update;
        return true;
      }
    }
    return false;
  }

  @Override
  public final boolean casValue(FutureBase future, Object expect, Object update) {
    synchronized (future) {
      if (future.value == expect) {
        future.value = update;
        return true;
      }
    }
    return false;
  }

  @Override
  public final boolean casWaiters(FutureBase future, Waiter expect, Waiter update) {
    synchronized (future) {
      if (future.waiters == expect) {
        future.waiters = update;
        return true;
      }
    }
    return false;
  }
}
