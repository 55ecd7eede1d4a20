/*
 * Binds the gallery screen's views into fields of a GallaryActivity. The constructor looks up
 * seven ids under the given root view and stores each view, cast to its expected type, in the
 * matching activity field. unbind() sets those fields back to null and can run only once per
 * binding.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GallaryActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; a null value here marks the binding as already cleared, which is what the
     * check in unbind tests.
     */
    private GallaryActivity target;

    public GallaryActivity_ViewBinding(GallaryActivity target, View view) {
        this.target = target;
        // Each lookup throws, naming the field, if its id is missing under view or has another
        // view type. The layout passed in must therefore contain all seven ids.
        target.gridViewAlbum = Utils.findRequiredViewAsType(view, R.id.gridViewAlbum, "field 'gridViewAlbum'", RecyclerView.class);
        target.gridViewListAlbum = Utils.findRequiredViewAsType(view, R.id.gridViewListAlbum, "field 'gridViewListAlbum'", RecyclerView.class);
        target.horizontalScrollView = Utils.findRequiredViewAsType(view, R.id.horizontalScrollView, "field 'horizontalScrollView'", HorizontalScrollView.class);
        target.txtTotalImage = Utils.findRequiredViewAsType(view, R.id.txtTotalImage, "field 'txtTotalImage'", TextView.class);
        target.btnDone = Utils.findRequiredViewAsType(view, R.id.btnDone, "field 'btnDone'", AppCompatImageView.class);
        target.layoutListItemSelect = Utils.findRequiredViewAsType(view, R.id.layoutListItemSelect, "field 'layoutListItemSelect'", LinearLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    /**
     * Clears the bound fields; a second call throws.
     */
    @Override
    public void unbind() {
        GallaryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The field is cleared before the activity's fields, so even a later failure leaves this
        // binding marked as used.
        this.target = null;

        target.gridViewAlbum = null;
        target.gridViewListAlbum = null;
        target.horizontalScrollView = null;
        target.txtTotalImage = null;
        target.btnDone = null;
        target.layoutListItemSelect = null;
        target.toolbar = null;
    }
}
