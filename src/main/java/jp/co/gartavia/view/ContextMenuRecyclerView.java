/*
 * RecyclerView subclass that keeps a private context-menu info field and returns it from
 * getContextMenuInfo, which the framework queries when building this view's context menu; the
 * constructors only delegate.
 */
package jp.co.gartavia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;

import androidx.recyclerview.widget.RecyclerView;

public class ContextMenuRecyclerView extends RecyclerView {

	private ContextMenu.ContextMenuInfo contextMenuInfo;

	public ContextMenuRecyclerView(final Context context) {
		super(context);
	}

	public ContextMenuRecyclerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ContextMenuRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return contextMenuInfo;
	}

}
