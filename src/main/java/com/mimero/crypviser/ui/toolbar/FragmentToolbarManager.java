/*
 * Applies a FragmentToolbar description to the Toolbar found by id inside a container view.
 * prepareToolbar works in order: it finds the Toolbar, sets the title, inflates the menu and gives
 * items down to two submenu levels the shared click listener. It then wires any MySearchView
 * action view so text changes reach the description's query listener only while expanded, and sets
 * the navigation icon and its click listener. Last, it stores the Toolbar back into the
 * description so getMenuItem and setNavigationIcon work. setTitle and getMenu look the Toolbar up
 * again on every call.
 */
package com.mimero.crypviser.ui.toolbar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.mimero.crypviser.framework.widgets.RoundedImageView;
import com.mimero.crypviser.ui.Views.MySearchView;

import timber.log.Timber;

public class FragmentToolbarManager {

    /**
     * Prepended to log messages with no separator, giving text such as
     * "FragmentToolbarManagerprepareToolbar".
     */
    private final String TAG = "FragmentToolbarManager";

    private View container;
    private FragmentToolbar fragmentToolbar;

    public FragmentToolbarManager(FragmentToolbar fragmentToolbar, View container) {
        this.fragmentToolbar = fragmentToolbar;
        this.container = container;
    }

    public FragmentToolbar getToolBar(){
        return fragmentToolbar;
    }

    /**
     * Updates both the stored title, so a later prepareToolbar keeps it, and the visible Toolbar;
     * relies on resId existing in the container.
     */
    public void setTitle(String item){
        fragmentToolbar.setTitle(item);

        int resId = fragmentToolbar.getResId();
        Toolbar toolbar = (Toolbar)container.findViewById(resId);
        toolbar.setTitle(item);
    }

    public Menu getMenu(){
        int resId = fragmentToolbar.getResId();
        Toolbar toolbar = (Toolbar)container.findViewById(resId);
        return toolbar.getMenu();
    }

    public void prepareToolbar(){
        Timber.d(TAG + "prepareToolbar");
        // A null description makes preparation a no-op.
        if (fragmentToolbar == null) {
            Timber.d(TAG + "prepareToolbar" + " null");
            return;
        }

        int resId = fragmentToolbar.getResId();
        if(resId != FragmentToolbar.NO_TOOLBAR) {
            Timber.d(TAG + "prepareToolbar" + " !NO_TOOLBAR");
            Toolbar toolbar = (Toolbar)container.findViewById(resId);
            Timber.d(TAG + "prepareToolbar" + " !NO_TOOLBAR: " + toolbar);

            String title = fragmentToolbar.getTitle();
            // isEmpty is true for both null and "", so either case ends as an empty title.
            if (TextUtils.isEmpty(title)) {
                toolbar.setTitle("");
            } else {
                toolbar.setTitle(title);
            }

            int toolbarMenuResId = fragmentToolbar.getToolbarMenuResId();
            if (toolbarMenuResId != FragmentToolbar.NO_TOOLBAR_MENU) {

                // inflateMenu adds the resource's items to the Toolbar's current menu.
                toolbar.inflateMenu(toolbarMenuResId);

                final Menu toolbarMenu = toolbar.getMenu();
                MenuItem.OnMenuItemClickListener menuItemClickListener = fragmentToolbar.getMenuItemClickListener();

                int size = toolbarMenu.size();
                Timber.d(TAG + "prepareToolbar" + " setOnMenuItemClickListener: " + size);

                // The same click listener is attached to items up to two submenu levels deep
                for(int i = 0; i < size; i++){
                    MenuItem item = toolbarMenu.getItem(i);
                    item.setOnMenuItemClickListener(menuItemClickListener);

                    SubMenu subMenu = item.getSubMenu();
                    if(subMenu != null) {

                        int subSize = subMenu.size();
                        Timber.d(TAG + "prepareToolbar" + " setOnMenuItemClickListener: " + subSize);

                        for(int j = 0; j < subSize; j++){
                            MenuItem subItem = subMenu.getItem(j);
                            subItem.setOnMenuItemClickListener(menuItemClickListener);

                            // Third-level items get the listener, but submenus below them are not
                            // descended into.
                            SubMenu subMenu1 = subItem.getSubMenu();
                            if(subMenu1 != null) {

                                int size1 = subMenu1.size();
                                Timber.d(TAG + "prepareToolbar" + " setOnMenuItemClickListener: " + size1);

                                for(int k = 0; k < size1; k++){
                                    subMenu1.getItem(k).setOnMenuItemClickListener(menuItemClickListener);
                                }
                            }
                        }
                    }

                    MySearchView mySearchView;
                    View view = item.getActionView();
                    if (view != null && view instanceof  MySearchView){

                        // Final copy so the anonymous listener can reach the description's query
                        // listener when text changes.
                        final FragmentToolbar toolbarRef = fragmentToolbar;

                        mySearchView = (MySearchView) view;
                        mySearchView.setSearchViewInterface(fragmentToolbar.getSearchViewInterface());
                        mySearchView.setOnQueryTextListener(
                                new SearchView.OnQueryTextListener() {
                                    @Override
                                    public boolean onQueryTextSubmit(String query) {
                                        // Returning false leaves the SearchView's own submit
                                        // handling in place.
                                        return false;
                                    }

                                    @Override
                                    public boolean onQueryTextChange(String newText) {
                                        // Text changes while the search view is collapsed are not
                                        // forwarded.
                                        if (mySearchView.isExpanded()) {
                                            toolbarRef.getQueryTextChangeListener().onQueryTextChange(newText);
                                        }
                                        return false;
                                    }
                                });
                    }
                }
            }

            int toolbarHomeAsUpIndicatorDrawableId = fragmentToolbar.getToolbarHomeAsUpIndicatorDrawableId();
            if (toolbarHomeAsUpIndicatorDrawableId != FragmentToolbar.NO_TOOLBAR_HOME_AS_UP_INDICATOR) {

                Activity activity = fragmentToolbar.getActivity();
                if(activity == null) {

                    // Without an Activity there are no Resources to load a bitmap from, so the
                    // icon is set by resource id unchanged.
                    toolbar.setNavigationIcon(toolbarHomeAsUpIndicatorDrawableId);
                }else{

                    // Loads the drawable, casts it to BitmapDrawable and takes its Bitmap, then
                    // passes that with 100 to RoundedImageView for cropping; a non-bitmap drawable
                    // fails the cast.
                    Bitmap rounded = RoundedImageView.getRoundedCroppedBitmap(((BitmapDrawable) activity.getResources().getDrawable(toolbarHomeAsUpIndicatorDrawableId)).getBitmap(), 100);
                    toolbar.setNavigationIcon(new BitmapDrawable(activity.getResources(), rounded));
                }
                // The click listener is attached only when an icon was configured.
                toolbar.setNavigationOnClickListener(fragmentToolbar.getHomeAsUpIndicatorClickListener());
            }

            // Reached only when a toolbar id was given, so getMenuItem and setNavigationIcon stay
            // unusable for NO_TOOLBAR descriptions.
            fragmentToolbar.setToolBar(toolbar);
        }else{
            Timber.d(TAG + "prepareToolbar" + " NO_TOOLBAR");
        }
    }
}
