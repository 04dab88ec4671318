/*
 * Binds the fragment's listUnpaid field to the view with id list_unpaid on construction and sets
 * it back to null on unbind. Construction throws if that view is missing or is not a ListView, and
 * a second unbind throws because target is already cleared.
 */
package fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.xgx.qzparking.R;

public class UnpaidFragment_ViewBinding implements Unbinder {
  private UnpaidFragment target;

  @UiThread
  public UnpaidFragment_ViewBinding(UnpaidFragment target, View source) {
    this.target = target;

    target.listUnpaid = Utils.findRequiredViewAsType(source, R.id.list_unpaid, "field 'listUnpaid'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnpaidFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listUnpaid = null;
  }
}
