/*
 * Stand-in for the support library's FragmentTransaction, under the name the app's code calls. It
 * hands on to the platform's android.app.FragmentTransaction.
 */
package android.support.v4.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class ap {
  private final FragmentManager manager;
  private final FragmentTransaction transaction;

  ap(FragmentManager manager) {
    this.manager = manager;
    this.transaction = manager.beginTransaction();
  }

  /** Adds a fragment to a container. */
  public ap a(int containerId, s fragment, String tag) {
    transaction.add(containerId, fragment, tag);
    return this;
  }

  /** Replaces a container's fragment. */
  public ap b(int containerId, s fragment, String tag) {
    transaction.replace(containerId, fragment, tag);
    return this;
  }

  /** Adds the transaction to the back stack. */
  public ap a(String name) {
    transaction.addToBackStack(name);
    return this;
  }

  /** Commits and carries the transaction out at once, so a lookup by tag right after finds it. */
  public int a() {
    int id = transaction.commit();
    manager.executePendingTransactions();
    return id;
  }
}
