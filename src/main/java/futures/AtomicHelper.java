/*
 * Carries out the field updates that futures make on their waiter, listener and value fields,
 * using AtomicReferenceFieldUpdater instances that the caller supplies. Both plain setters use
 * lazySet and each compare-and-set returns whether the swap happened.
 */
package futures;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import concurrency.ListAccess;

/** {@link ListAccess} implementation that uses {@link java.util.concurrent.atomic.AtomicReferenceFieldUpdater AtomicReferenceFieldUpdater}. */
@SuppressWarnings("all")
public final class AtomicHelper extends ListAccess {
  /** Waiter.thread */
  public final AtomicReferenceFieldUpdater<Waiter, Thread> threadUpdater;
  /** Waiter.next */
  public final AtomicReferenceFieldUpdater<Waiter, Waiter> nextUpdater;
  /** FutureBase.waiters */
  public final AtomicReferenceFieldUpdater<FutureBase, Waiter> waitersUpdater;
  /** FutureBase.listeners */
  public final AtomicReferenceFieldUpdater<FutureBase, Listener> listenersUpdater;
  /** FutureBase.value */
  public final AtomicReferenceFieldUpdater<FutureBase, Object> valueUpdater;

  public AtomicHelper(
      AtomicReferenceFieldUpdater<Waiter, Thread> threadUpdater,
      AtomicReferenceFieldUpdater<Waiter, Waiter> nextUpdater,
      AtomicReferenceFieldUpdater<FutureBase, Waiter> waitersUpdater,
      AtomicReferenceFieldUpdater<FutureBase, Listener> listenersUpdater,
      AtomicReferenceFieldUpdater<FutureBase, Object> valueUpdater) {
    this.threadUpdater = threadUpdater;
    this.nextUpdater = nextUpdater;
    this.waitersUpdater = waitersUpdater;
    this.listenersUpdater = listenersUpdater;
    this.valueUpdater = valueUpdater;
  }

  @Override
  public final void setNext(Waiter waiter, Waiter newValue) {
    // lazySet is an ordered write that other threads may see later than they would a volatile
    // write.
    nextUpdater.lazySet(waiter, newValue);
  }

  @Override
  public final void setThread(Waiter waiter, Thread newValue) {
    threadUpdater.lazySet(waiter, newValue);
  }

  @Override
  public final boolean casListeners(FutureBase future, Listener expect, Listener update) {
    // The loop retries only while the field still holds expect, so false means another thread
    // really changed it.
    while (!listenersUpdater.compareAndSet(future, expect, update)) {
      // compare and set failed read the most recent value with expect
      if (listenersUpdater.get(future) != expect) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final boolean casValue(FutureBase future, Object expect, Object update) {
    while (!valueUpdater.compareAndSet(future, expect, update)) {
      // compare and set failed read the most recent value with expect
      if (valueUpdater.get(future) != expect) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final boolean casWaiters(FutureBase future, Waiter expect, Waiter update) {
    while (!waitersUpdater.compareAndSet(future, expect, update)) {
      // compare and set failed read the most recent value with expect
      if (waitersUpdater.get(future) != expect) {
        // As above, this fails only when the waiter list head no longer equals expect.
        return false;
      }
    }
    return true;
  }
}
