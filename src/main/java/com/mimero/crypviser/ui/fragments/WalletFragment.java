/*
 * Hosts a three-tab wallet screen (history, exchange, transaction) in a ViewPager whose child
 * fragments are built fresh on every onCreateView. A contact and a tab index can arrive in the
 * arguments, or later through setSelectedContact and setSelectedTab. Each is held in a field until
 * the pager exists, applied once, then reset to null or -1. The options menu is enabled only while
 * the first tab is selected, and the search text typed there is kept so the search view can be
 * expanded again with it. The fragment registers with the default EventBus in onCreateView and
 * unregisters in onDestroyView.
 */
package com.mimero.crypviser.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.ui.Views.MySearchView;
import com.mimero.crypviser.ui.toolbar.FragmentToolbar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class WalletFragment extends MyBaseFragment {

    private final String TAG = "WalletFragment";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ViewPager myViewPager;
    WalletExchangeFragment walletExchangeFragment;
    WalletCVPayFragment walletCVPayFragment;
    WalletHistoryFragment walletHistoryFragment;
    /**
     * Set in onAttach from the host context and cleared in onDetach.
     */
    private IFragmentInteractionListener mListener;
    private Contact selectedContact = null;
    /**
     * -1 means no tab is requested; any other value is consumed once, by onCreateView or
     * setSelectedTab, and then reset to -1.
     */
    private int selectedPosition = -1;
    /**
     * Last text typed while the search view was expanded; when it is empty, onPrepareOptionsMenu
     * collapses the search item.
     */
    private String _querySearch = "";


    public WalletFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");

        // Argument keys are "Contact" (a serializable Contact) and "VIEWPAGER_INDEX" (an int tab
        // position); a missing key leaves the default of null or -1.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.containsKey("Contact")) {
                selectedContact = (Contact) bundle.getSerializable("Contact");
            }
            if (bundle.containsKey("VIEWPAGER_INDEX")) {
                selectedPosition = bundle.getInt("VIEWPAGER_INDEX");
            }
        }
        Timber.d("onCreate, selectedPosition: " + selectedPosition + ", selectedContact: " + selectedContact);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView, this: " + this);
        Timber.d("onCreateView, selectedPosition: " + selectedPosition + ", selectedContact: " + selectedContact);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        ButterKnife.bind(this, view);
        // Paired with the unregister in onDestroyView, because EventBus rejects registering the
        // same subscriber twice.
        EventBus.getDefault().register(this);

        myViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(myViewPager);
        // The child fragment manager nests the pages inside this fragment's own lifecycle.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());


        walletHistoryFragment = new WalletHistoryFragment();
        walletExchangeFragment = new WalletExchangeFragment();
        walletCVPayFragment = new WalletCVPayFragment();

        // A pending contact is handed to the transaction tab as its arguments and then cleared, so
        // a later view recreation does not apply it again.
        if (selectedContact != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("Contact", selectedContact);
            walletCVPayFragment.setArguments(bundle);
            selectedContact = null;
        }

        // The order of addFrag fixes the positions: 0 history, 1 exchange, 2 transaction.
        // VIEWPAGER_INDEX and setSelectedTab use these indices.
        adapter.addFrag(walletHistoryFragment, getString(R.string.history));
        adapter.addFrag(walletExchangeFragment, getString(R.string.exchange_title));
        adapter.addFrag(walletCVPayFragment, getString(R.string.transaction));
        myViewPager.setAdapter(adapter);

        // With three pages, a limit of 3 keeps every page alive once it has been created, so
        // switching tabs never tears down another page's view.
        myViewPager.setOffscreenPageLimit(3);

        // Added before setCurrentItem so that jumping to a non-zero tab reaches onPageSelected and
        // updates the options menu flag.
        addPageChangeListener();
        if (selectedPosition != -1) {
            myViewPager.setCurrentItem(selectedPosition);
            selectedPosition = -1;
        } else {
            myViewPager.setCurrentItem(0);
        }
        return view;
    }

    /**
     * Without a pager, the position is stored and applied by the next onCreateView; with a pager,
     * it is applied at once and reset. A value of -1 is ignored, and contact is only logged.
     */
    public void setSelectedTab(int selectedPosition, Contact contact) {
        Timber.d("setSelectedTab, position: " + selectedPosition + ", contact: " + contact);
        if (selectedPosition != -1) {
            this.selectedPosition = selectedPosition;
            if (myViewPager != null) {
                myViewPager.setCurrentItem(this.selectedPosition);
                this.selectedPosition = -1;
            }
        }
    }

    /**
     * Before the pager and the transaction tab exist, the contact waits in selectedContact for
     * onCreateView. Afterwards it is set as that tab's arguments, pushed to it directly through
     * setContact, and the pending field is cleared.
     */
    public void setSelectedContact(Contact contact) {
        Timber.d("setSelectedContact, contact: " + contact);
        this.selectedContact = contact;

        if (myViewPager != null && walletCVPayFragment != null) {
            this.selectedContact = contact;
            Bundle bundle = new Bundle();
            bundle.putSerializable("Contact", this.selectedContact);
            walletCVPayFragment.setArguments(bundle);
            walletCVPayFragment.setContact(contact);
            this.selectedContact = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Timber.d("onViewCreated, this: " + this);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Timber.d("onAttach");
        // Attaching to any context that does not implement IFragmentInteractionListener fails with
        // a RuntimeException.
        if (context instanceof IFragmentInteractionListener) {
            mListener = (IFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Timber.d("onPrepareOptionsMenu");
        // Expects the menu to contain action_search with a MySearchView as its action view.
        MenuItem _menuItemSearch = menu.findItem(R.id.action_search);
        final MySearchView _searchView = (MySearchView) _menuItemSearch.getActionView();
        // A non-empty saved query expands the search item and an empty one collapses it, so the
        // item mirrors _querySearch each time the menu is prepared.
        if (_querySearch != null && !_querySearch.isEmpty()) {
            // Expand SearchView
            if (!_menuItemSearch.isActionViewExpanded()) {
                _menuItemSearch.expandActionView();
            }
        } else {
            // Collapse SearchView
            if (_menuItemSearch.isActionViewExpanded()) {
                _menuItemSearch.collapseActionView();
            }
        }

        // Puts the saved query back into the view and, because the second argument is true,
        // submits it.
        _searchView.setQuery(_querySearch, true);

        _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newQuery) {

                // Only text typed while the search view reports itself expanded is stored in
                // _querySearch.
                if (_searchView.isExpanded()) {
                    _querySearch = newQuery;
                }

                return false;
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Timber.d("onDetach");
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected FragmentToolbar menuBuilder() {

        // The toolbar uses this fragment as its menu-item click, search view and query-text
        // listener, which is what the callback overrides below serve.
        FragmentToolbar fragmentToolbar = new FragmentToolbar.Builder()
                .setTitle(getString(R.string.wallet))
                .setToolbarResourceId(R.id.toolbar)
                .setToolbarMenuId(R.menu.toolbar_wallet_history_menu)
                .setHomeAsUpIndicator(-1)
                .setNavigationOnClickListener(null)
                .setMenuItemClickListener(this)
                .setSearchViewInterface(this)
                .setQueryTextChangeListener(this)
                .build();

        Timber.d("WalletFragmentmenuBuilder: " + fragmentToolbar);
        return fragmentToolbar;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Timber.d("WalletFragmentonMenuItemClick");
        // Returning false marks the click as not consumed.
        return false;
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        Timber.d("onQueryTextChange");
        Timber.d("onQueryTextChange, isExpanded, newText: " + newText);
        return false;
    }

    @Override
    public void onActionViewExpanded() {
        Timber.d("onActionViewExpanded");
    }

    @Override
    public void onActionViewCollapsed() {
        Timber.d("onActionViewCollapsed");
    }

    private void addPageChangeListener() {
        myViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                String title = "" + myViewPager.getAdapter().getPageTitle(position);
                Timber.d("onPageSelected , position: " + position + ", title: " + title);
                // Only the history tab at position 0 contributes an options menu. The other tabs
                // switch it off, which also stops this fragment's onPrepareOptionsMenu from being
                // called.
                if (position == 0) {
                    setHasOptionsMenu(true);
                } else {
                    setHasOptionsMenu(false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @OnClick(R.id.banner_id)
    public void bannerClick() {
        // ACTION_VIEW with a web URI opens a browser. If no activity can handle it, startActivity
        // throws, and the catch shows a toast instead.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://wallet.example/#join"));
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Browser not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pages and titles are kept in two parallel lists indexed by position, so addFrag must add to
     * both to keep them aligned.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in onCreateView; the state adapter calls this whenever a
            // position has no fragment yet.
            return mFragmentList.get(position);
        }

        /**
         * The empty body skips the base class's restoring of saved page fragments and their
         * states, so pages always come from mFragmentList through getItem.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
    }


}
