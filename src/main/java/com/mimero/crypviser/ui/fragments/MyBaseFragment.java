/*
 * Base for fragments that each supply a FragmentToolbar through menuBuilder; onViewCreated turns
 * it into a FragmentToolbarManager and installs it through UIUtils. The host activity must
 * implement IFragmentInteractionListener, which is checked on attach. The menu and search
 * callbacks only log and return false, a click sends the activity back, and starting an activity
 * adds a slide transition. A successful subscription event hides the notification badge and
 * installs the toolbar again.
 */
package com.mimero.crypviser.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.PermissionsUtils;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.subscription.ISubsProcessor;
import com.mimero.crypviser.ui.Views.MySearchView;
import com.mimero.crypviser.ui.toolbar.FragmentToolbar;
import com.mimero.crypviser.ui.toolbar.FragmentToolbarManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public abstract class MyBaseFragment extends Fragment implements MenuItem.OnMenuItemClickListener,View.OnClickListener,
        MySearchView.ISearchViewInterface, SearchView.OnQueryTextListener {

    /**
     * Set in onAttach and nulled in onDetach, so it is usable only while the fragment is attached.
     */
    protected IFragmentInteractionListener mListener;
    protected FragmentToolbarManager fragmentToolbarManager;
    private PermissionsUtils permissionsUtils;

    private final String TAG = "MyBaseFragment";

    /**
     * menuBuilder is called on each view creation, so every recreated view gets a fresh toolbar
     * manager bound to that view.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Timber.d(TAG+"onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        fragmentToolbarManager = new FragmentToolbarManager(menuBuilder(),view);
        fragmentToolbarManager.prepareToolbar();
        UIUtils.setToolbarFragment(fragmentToolbarManager,getView(),getActivity());
    }

    protected abstract FragmentToolbar menuBuilder();

    /**
     * Attaching to a context that is not an IFragmentInteractionListener throws a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IFragmentInteractionListener) {
            mListener = (IFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Returns false, reporting the press as not handled; subclasses override it to consume the
     * press.
     */
    public boolean onBackPressed() {return false;}

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Timber.d(TAG+"onMenuItemClick");
        return false;
    }

    /**
     * Any view using this fragment as its click listener sends the activity back.
     */
    @Override
    public void onClick(View view) {
        Timber.d(TAG+"onClick");
        getActivity().onBackPressed();
    }

    @Override
    public void onActionViewExpanded() {
        Timber.d(TAG+"onActionViewExpanded");
    }
    @Override
    public void onActionViewCollapsed() {
        Timber.d(TAG+"onActionViewExpanded");
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        Timber.d("onQueryTextChange");
        return false;
    }


    /**
     * The transition is overridden right after the start call so that it applies to the activity
     * just launched; both overloads use the same slide.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Delivered on the main thread in posting order, and only subsOK acts. The menu is
     * null-checked because the toolbar manager may have no menu, and the toolbar is then installed
     * again through UIUtils.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.AccountSubscribedEvent event) {
        if( event.result == ISubsProcessor.SubsResult.subsOK ) {
            Menu menu = fragmentToolbarManager.getMenu();
            if( menu != null ) {
                MenuItem item = menu.findItem( R.id.action_notification_badge );
                if( item!=null )item.setVisible(false);
            }
            UIUtils.setToolbarFragment(fragmentToolbarManager,getView(),getActivity());
        }
    }

}
