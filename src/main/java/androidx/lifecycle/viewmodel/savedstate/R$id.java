/*
 * Holds two int resource ID constants whose values equal those declared in the other packages.
 */
package androidx.lifecycle.viewmodel.savedstate;

public final class R$id {
  private R$id() {
  }

  public static final int view_tree_saved_state_registry_owner = 2131297183;

  public static final int view_tree_view_model_store_owner = 2131297184;
}
