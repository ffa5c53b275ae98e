/*
 * Holds one int resource ID constant in a class that cannot be instantiated.
 */
package androidx.lifecycle.runtime;

public final class R$id {
  private R$id() {
  }

  public static final int view_tree_lifecycle_owner = 2131297182;
}
