/*
 * A SearchView that records whether it is expanded as an action view and reports each expand and
 * collapse to one optional listener after the base class has acted.
 */
package com.mimero.crypviser.ui.Views;

import android.content.Context;
import android.support.v7.widget.SearchView;

public class MySearchView extends SearchView
{
	public MySearchView(Context context)
	{
		super(context);
	}

	private boolean expanded;

	@Override
	public void onActionViewExpanded()
	{
		super.onActionViewExpanded();
		expanded = true;
		if (searchViewInterface != null)
			searchViewInterface.onActionViewExpanded();
	}

	@Override
	public void onActionViewCollapsed()
	{
		// The flag is cleared before the base collapse runs, so code reached during that collapse
		// already sees isExpanded as false; on expand, the flag is set only after the base call.
		expanded = false;
		super.onActionViewCollapsed();
		if (searchViewInterface != null)
			searchViewInterface.onActionViewCollapsed();
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	public interface ISearchViewInterface
	{
		void onActionViewExpanded();

		void onActionViewCollapsed();
	}

	private ISearchViewInterface searchViewInterface;

	public void setSearchViewInterface(ISearchViewInterface searchViewInterface)
	{
		this.searchViewInterface = searchViewInterface;
	}
}
