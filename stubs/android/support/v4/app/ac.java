/*
 * Stand-in for the support library's FragmentManager, under the name the app's code calls. It
 * hands on to the platform's android.app.FragmentManager.
 */
package android.support.v4.app;

import android.app.FragmentManager;

public class ac {
  private final FragmentManager manager;

  public ac(FragmentManager manager) {
    this.manager = manager;
  }

  /** The fragment added under this tag, or null. */
  public s a(String tag) {
    return (s) manager.findFragmentByTag(tag);
  }

  /** The fragment with this id, or null. */
  public s a(int id) {
    return (s) manager.findFragmentById(id);
  }

  /** Begins a transaction. */
  public ap a() {
    return new ap(manager);
  }

  /** Pops the back stack. */
  public void c() {
    manager.popBackStack();
  }
}
