/*
 * Holds one int resource ID constant, sharing its value with the savedstate package.
 */
package androidx.lifecycle.viewmodel;

public final class R$id {
  private R$id() {
  }

  public static final int view_tree_view_model_store_owner = 2131297184;
}
