/*
 * A singly linked node that holds one completion task; emptyListener has no task.
 */
package futures;

import tasks.TaskWrapper;

@SuppressWarnings("all")
public final class Listener {

  public static final Listener emptyListener = new Listener(null);

  public final Runnable task;
  public Listener next;

  public Listener(TaskWrapper task) {
    this.task = task;
  }
}
