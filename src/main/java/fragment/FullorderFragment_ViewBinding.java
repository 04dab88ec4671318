/*
 * Assigns the fragment's listFull field from the ListView with id list_full, and clears it when
 * the fragment's view is destroyed.
 */
package fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.xgx.qzparking.R;

public class FullorderFragment_ViewBinding implements Unbinder {
  private FullorderFragment target;

  @UiThread
  public FullorderFragment_ViewBinding(FullorderFragment target, View source) {
    this.target = target;

    // Throws at bind time if list_full is missing or is not a ListView.
    target.listFull = Utils.findRequiredViewAsType(source, R.id.list_full, "field 'listFull'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FullorderFragment target = this.target;
    // Guards against unbinding twice, since target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listFull = null;
  }
}
