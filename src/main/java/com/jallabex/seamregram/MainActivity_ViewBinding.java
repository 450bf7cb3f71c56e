/*
 * Binds MainActivity's btnOpenIG field to the view with that id and sends its clicks to
 * onClickEvent through a debouncing listener. unbind reverses both the field and the listener.
 */
package com.jallabex.seamregram;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    private View btnOpenIGView;

    public MainActivity_ViewBinding(MainActivity target) {
        // Uses the window's decor view as the root to search for the button.
        this(target, target.getWindow().getDecorView());
    }

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent; the text names the field and the method for
        // that error.
        view = Utils.findRequiredView(source, R.id.btnOpenIG, "field 'btnOpenIG' and method 'onClickEvent'");
        target.btnOpenIG = Utils.castView(view, R.id.btnOpenIG, "field 'btnOpenIG'", Button.class);
        btnOpenIGView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickEvent(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnOpenIG = null;

        this.btnOpenIGView.setOnClickListener(null);
        this.btnOpenIGView = null;
    }
}
