/*
 * Assigns the fragment's listAlread field from the ListView with id list_alread in the inflated
 * layout, and clears it again on unbind.
 */
package fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.xgx.qzparking.R;

public class AlreadypaidFragment_ViewBinding implements Unbinder {
  private AlreadypaidFragment target;

  @UiThread
  public AlreadypaidFragment_ViewBinding(AlreadypaidFragment target, View source) {
    this.target = target;

    // Fails at bind time if the layout has no list_alread view of type ListView.
    target.listAlread = Utils.findRequiredViewAsType(source, R.id.list_alread, "field 'listAlread'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlreadypaidFragment target = this.target;
    // A second unbind call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listAlread = null;
  }
}
