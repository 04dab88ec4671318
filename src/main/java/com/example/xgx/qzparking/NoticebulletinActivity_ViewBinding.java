/*
 * Binds NoticebulletinActivity's listNotice field to the list_notice ListView found under the
 * activity's decor view, or under a given source view, and clears it again in unbind. A second
 * unbind throws IllegalStateException because the first one sets target to null.
 */
package com.example.xgx.qzparking;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NoticebulletinActivity_ViewBinding implements Unbinder {
  private NoticebulletinActivity target;

  @UiThread
  public NoticebulletinActivity_ViewBinding(NoticebulletinActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoticebulletinActivity_ViewBinding(NoticebulletinActivity target, View source) {
    this.target = target;

    target.listNotice = Utils.findRequiredViewAsType(source, R.id.list_notice, "field 'listNotice'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoticebulletinActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listNotice = null;
  }
}
