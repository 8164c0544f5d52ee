/*
 * Connects FavoritesFragment to its layout by looking up the progress view, swipe-refresh layout
 * and recycler view by id and storing them in the fragment's fields. unbind reverses this by
 * clearing them.
 */
package com.talrimex.mbedriftsnett.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.view.common.ProgressView;

public class FavoritesFragment_ViewBinding implements Unbinder
{
	private FavoritesFragment target;

	@UiThread
	public FavoritesFragment_ViewBinding(FavoritesFragment target, View source)
	{
		this.target = target;

		// Each lookup requires that the id exists and has the given type; the quoted field name
		// labels the error otherwise.
		target.progressView = Utils.findRequiredViewAsType(source, R.id.favorites_progress_view, "field 'progressView'", ProgressView.class);
		target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.favorites_swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.favorites_recyclerview, "field 'recyclerView'", RecyclerView.class);
	}

	@Override
	@CallSuper
	public void unbind()
	{
		FavoritesFragment target = this.target;
		// Unbinding clears the target, so a second call throws IllegalStateException.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.progressView = null;
		target.swipeRefreshLayout = null;
		target.recyclerView = null;
	}
}
