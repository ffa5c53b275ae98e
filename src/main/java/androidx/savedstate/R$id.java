/*
 * Holds one int resource ID constant, matching the view-model savedstate package value.
 */
package androidx.savedstate;

public final class R$id {
  private R$id() {
  }

  public static final int view_tree_saved_state_registry_owner = 2131297183;
}
