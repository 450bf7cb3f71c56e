/*
 * Binds PostEditActivity's view fields and click handling to a view hierarchy through ButterKnife,
 * and undoes that binding later. The constructor looks up each required view by id and stores
 * typed references directly in the activity's fields. It also attaches a debouncing click listener
 * to ten buttons, and every listener forwards to the activity's onClickEvent. The views that
 * received listeners are kept here as well, so unbind can null the activity's fields and detach
 * each listener. unbind works once per binding; a second call throws.
 */
package com.jallabex.seamregram;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PostEditActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already undone.
   */
  private PostEditActivity target;

  /**
   * Each of these holds one view that received a click listener, kept only so unbind can remove
   * that listener. Five of the buttons have no activity field, so these fields are their only
   * references here.
   */
  private View view7f070053;
  private View view7f07004e;
  private View view7f07004b;
  private View view7f07004a;
  private View view7f070045;
  private View view7f07004c;
  private View view7f070046;
  private View view7f070049;
  private View view7f070048;
  private View view7f070052;

  public PostEditActivity_ViewBinding(PostEditActivity target) {
    // Uses the window's decor view as the root, so an id anywhere in the activity's content can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public PostEditActivity_ViewBinding(final PostEditActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: if the id is missing from the layout or the view is not of the
    // given class, ButterKnife throws, and the quoted description names the field in the error
    // message.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPagerCustom.class);
    target.listViewMsg = Utils.findRequiredViewAsType(source, R.id.listMessage, "field 'listViewMsg'", ListView.class);
    target.imgProfile = Utils.findRequiredViewAsType(source, R.id.imgProfile, "field 'imgProfile'", ImageView.class);
    target.imgNoMsg = Utils.findRequiredViewAsType(source, R.id.imgNoMsg, "field 'imgNoMsg'", ImageView.class);
    target.layoutProfile = Utils.findRequiredViewAsType(source, R.id.layoutProfile, "field 'layoutProfile'", RelativeLayout.class);
    target.layoutDots = Utils.findRequiredViewAsType(source, R.id.layoutDots, "field 'layoutDots'", LinearLayout.class);
    target.layoutEditText = Utils.findRequiredViewAsType(source, R.id.layoutEditText, "field 'layoutEditText'", RelativeLayout.class);
    target.layoutAddMsg = Utils.findRequiredViewAsType(source, R.id.layoutAdd, "field 'layoutAddMsg'", RelativeLayout.class);
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layoutContent, "field 'layoutContent'", RelativeLayout.class);
    target.txtPost = Utils.findRequiredViewAsType(source, R.id.txtPost, "field 'txtPost'", TextView.class);
    target.txtProfile = Utils.findRequiredViewAsType(source, R.id.txtProfle, "field 'txtProfile'", TextView.class);
    target.txtDate = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'txtDate'", TextView.class);
    // Looked up as a plain View first because the same view serves as both the cast field and the
    // listener owner stored below.
    view = Utils.findRequiredView(source, R.id.btnShowFlag, "field 'btnShowFlag' and method 'onClickEvent'");
    target.btnShowFlag = Utils.castView(view, R.id.btnShowFlag, "field 'btnShowFlag'", ImageButton.class);
    view7f070053 = view;
    // The debouncing listener drops rapid repeat clicks. doClick passes on the clicked view, so
    // the single activity handler receives events from all ten buttons and has only that view to
    // tell them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNoFlag, "field 'btnNoFlag' and method 'onClickEvent'");
    target.btnNoFlag = Utils.castView(view, R.id.btnNoFlag, "field 'btnNoFlag'", ImageButton.class);
    view7f07004e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEditMessage, "field 'btnEditMessage' and method 'onClickEvent'");
    target.btnEditMessage = Utils.castView(view, R.id.btnEditMessage, "field 'btnEditMessage'", ImageButton.class);
    view7f07004b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDelete, "field 'btnDelete' and method 'onClickEvent'");
    target.btnDelete = Utils.castView(view, R.id.btnDelete, "field 'btnDelete'", ImageButton.class);
    view7f07004a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'onClickEvent'");
    target.btnAdd = Utils.castView(view, R.id.btnAdd, "field 'btnAdd'", ImageButton.class);
    view7f070045 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
    // Bound as an untyped View with no listener, so it needs neither a cast nor a listener field.
    target.underline = Utils.findRequiredView(source, R.id.underLine, "field 'underline'");
    // From here on the buttons get only a listener and no activity field, which is why the
    // description string mentions only the method.
    view = Utils.findRequiredView(source, R.id.btnEidt, "method 'onClickEvent'");
    view7f07004c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onClickEvent'");
    view7f070046 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'onClickEvent'");
    view7f070049 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClearMessage, "method 'onClickEvent'");
    view7f070048 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShare, "method 'onClickEvent'");
    view7f070052 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target to a local before clearing the field, so the activity's fields can still be
    // nulled here, while a second call already sees null and throws.
    PostEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the bound views so they are not held through it after
    // unbinding.
    target.viewPager = null;
    target.listViewMsg = null;
    target.imgProfile = null;
    target.imgNoMsg = null;
    target.layoutProfile = null;
    target.layoutDots = null;
    target.layoutEditText = null;
    target.layoutAddMsg = null;
    target.layoutContent = null;
    target.txtPost = null;
    target.txtProfile = null;
    target.txtDate = null;
    target.btnShowFlag = null;
    target.btnNoFlag = null;
    target.btnEditMessage = null;
    target.btnDelete = null;
    target.btnAdd = null;
    target.underline = null;

    // Detaching each listener removes the anonymous class that captures target, so the views stop
    // referencing the activity; each stored view is then cleared too.
    view7f070053.setOnClickListener(null);
    view7f070053 = null;
    view7f07004e.setOnClickListener(null);
    view7f07004e = null;
    view7f07004b.setOnClickListener(null);
    view7f07004b = null;
    view7f07004a.setOnClickListener(null);
    view7f07004a = null;
    view7f070045.setOnClickListener(null);
    view7f070045 = null;
    view7f07004c.setOnClickListener(null);
    view7f07004c = null;
    view7f070046.setOnClickListener(null);
    view7f070046 = null;
    view7f070049.setOnClickListener(null);
    view7f070049 = null;
    view7f070048.setOnClickListener(null);
    view7f070048 = null;
    view7f070052.setOnClickListener(null);
    view7f070052 = null;
  }
}
