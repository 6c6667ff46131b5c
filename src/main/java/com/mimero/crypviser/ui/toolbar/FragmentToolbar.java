/*
 * Holds one fragment's toolbar settings: toolbar view id, title, menu resource, navigation icon,
 * listeners and an optional Activity. The nested Builder collects them, and FragmentToolbarManager
 * reads them back when it configures the real Toolbar. The constructor copies all values once, and
 * afterwards only the title and the bound Toolbar can change. getMenuItem and setNavigationIcon
 * act on the Toolbar passed to setToolBar, so that call must come first. Builder int fields
 * default to 0, not -1, so a caller wanting "none" must pass the -1 constant explicitly.
 */
package com.mimero.crypviser.ui.toolbar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.mimero.crypviser.ui.Views.MySearchView;

public class FragmentToolbar {

    /**
     * Sentinel values the manager compares against resId, menuResId and
     * homeAsUpIndicatorDrawableId respectively; all three are -1, so any other id, including an
     * unset 0, is treated as present.
     */
    public static final int NO_TOOLBAR = -1;
    public static final int NO_TOOLBAR_MENU = -1;
    public static final int NO_TOOLBAR_HOME_AS_UP_INDICATOR = -1;

    private int resId;
    private String title;
    private int menuResId;
    private int homeAsUpIndicatorDrawableId;

    private View.OnClickListener homeAsUpIndicatorClickListener;

    private MenuItem.OnMenuItemClickListener menuItemClickListener;

    private MySearchView.ISearchViewInterface iSearchViewInterface;
    private Activity activity;

    /**
     * Needs setToolBar to have run first; until then toolBar is null.
     */
    public MenuItem getMenuItem(int id) {
        return toolBar.getMenu().findItem(id);
    }

    public void setNavigationIcon (Drawable icon) {
        toolBar.setNavigationIcon(icon);
    }

    /**
     * Not supplied by the Builder; it is bound after FragmentToolbarManager.prepareToolbar has
     * found the view in the layout.
     */
    private Toolbar toolBar;

    public void setToolBar(Toolbar toolBar) {
        this.toolBar = toolBar;
    }

    private SearchView.OnQueryTextListener onQueryTextListener;

    /**
     * Copies each Builder field, so later setter calls on the same Builder do not affect this
     * instance.
     */
    public FragmentToolbar(Builder b) {
        resId = b.resId;
        title = b.title;
        menuResId = b.menuResId;
        homeAsUpIndicatorDrawableId = b.homeAsUpIndicatorDrawableId;
        homeAsUpIndicatorClickListener = b.homeAsUpIndicatorClickListener;
        menuItemClickListener = b.menuItemClickListener;
        iSearchViewInterface = b.iSearchViewInterface;
        onQueryTextListener = b.onQueryTextListener;
        activity = b.activity;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public int getToolbarMenuResId() {
        return menuResId;
    }

    public int getToolbarHomeAsUpIndicatorDrawableId() {
        return homeAsUpIndicatorDrawableId;
    }

    public View.OnClickListener getHomeAsUpIndicatorClickListener() {
        return homeAsUpIndicatorClickListener;
    }

    public MenuItem.OnMenuItemClickListener getMenuItemClickListener() {
        return menuItemClickListener;
    }

    public MySearchView.ISearchViewInterface getSearchViewInterface() {
        return iSearchViewInterface;
    }

    public SearchView.OnQueryTextListener getQueryTextChangeListener() {
        return onQueryTextListener;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Changes only the stored title, not the visible Toolbar; FragmentToolbarManager.setTitle
     * updates both.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Each setter returns this so calls can be chained before build(); unset ints stay 0 and unset
     * references stay null.
     */
    public static class Builder {

        private int resId;
        private String title;
        private int menuResId;
        private int homeAsUpIndicatorDrawableId;

        private View.OnClickListener homeAsUpIndicatorClickListener;

        private MenuItem.OnMenuItemClickListener menuItemClickListener;
        private SearchView.OnQueryTextListener onQueryTextListener;

        private MySearchView.ISearchViewInterface iSearchViewInterface;
        private Activity activity;

        public Builder setToolbarResourceId(int toolbarResId) {
            resId = toolbarResId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setToolbarMenuId(int toolbarMenuResId) {
            this.menuResId = toolbarMenuResId;
            return this;
        }

        /**
         * When an Activity is also set, the manager casts this drawable to BitmapDrawable, so it
         * must then be a bitmap resource.
         */
        public Builder setHomeAsUpIndicator(int drawableId) {
            this.homeAsUpIndicatorDrawableId = drawableId;
            return this;
        }

        public Builder setNavigationOnClickListener(View.OnClickListener onClickListener) {
            homeAsUpIndicatorClickListener = onClickListener;
            return this;
        }

        public Builder setMenuItemClickListener(MenuItem.OnMenuItemClickListener menuItemClickListener) {
            this.menuItemClickListener = menuItemClickListener;
            return this;
        }

        public Builder setQueryTextChangeListener(SearchView.OnQueryTextListener onQueryTextListener) {
            this.onQueryTextListener = onQueryTextListener;
            return this;
        }

        public Builder setSearchViewInterface(MySearchView.ISearchViewInterface iSearchViewInterface){
            this.iSearchViewInterface = iSearchViewInterface;
            return this;
        }

        /**
         * Optional; when present, the manager draws the navigation icon as a rounded bitmap
         * instead of using the raw resource.
         */
        public Builder setActivity(Activity activity){
            this.activity = activity;
            return this;
        }

        public FragmentToolbar build() {
            return new FragmentToolbar(this);
        }
    }
}
