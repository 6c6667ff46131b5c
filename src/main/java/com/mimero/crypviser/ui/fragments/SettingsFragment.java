/*
 * Hosts one settings screen chosen by an integer type from the fragment arguments. After the
 * layout is inflated and the toolbar bound, initView asks getFragment for that type's detail
 * fragment, puts it in the settings container through the activity's fragment manager, and sets
 * the activity title from getMessage. getFragment also shows or hides this fragment's own toolbar
 * per type and passes the child its title and a source marker in its arguments. The back button
 * uses the same fragment manager: it pops that manager's back stack or finishes the activity.
 */
package com.mimero.crypviser.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.ui.settings.AboutFragment;
import com.mimero.crypviser.ui.settings.AccountSettingsFragment;
import com.mimero.crypviser.ui.settings.DeveloperFragment;
import com.mimero.crypviser.ui.settings.ExportQRCodeFragment;
import com.mimero.crypviser.ui.toolbar.FragmentToolbar;

import java.util.Objects;

import timber.log.Timber;

public class SettingsFragment extends MyBaseFragment{

    /**
     * Argument key for the screen type; the constants below are the values that getFragment and
     * getMessage switch on.
     */
    public static final String SETTINGS_TYPE = "SETTINGS_TYPE";
    public static final int SETTINGS_ABOUT= 5;
    public static final int SETTINGS_SETTING = 4;
    public static final int SETTINGS_DEVELOPER_OPTION = 7;
    public static final int SETTINGS_QR_CODE = 8;
    public static final int SETTINGS_LOTTERY = 9;
    /**
     * Screen type from the arguments; it stays 0 when there are no arguments or no key, and 0
     * matches no case in getFragment, so no detail fragment is created.
     */
    private int type;
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    public static final String TAG="SettingsFragment";

    /**
     * Set in initView to the activity's support fragment manager, so it is null until the view has
     * been created; onOptionsItemSelected reads it.
     */
    private FragmentManager fragmentManager;

    public SettingsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args=getArguments();
        if(args!=null){
            type=args.getInt(SETTINGS_TYPE,0);
        }
        setHasOptionsMenu(true);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.settings_detail,container,false);
        // Binding must come before initView, since getFragment calls setVisibility on the toolbar
        // field that this fills.
        ButterKnife.bind(this,view);
        initView();
        return view;
    }

    @Override
    protected FragmentToolbar menuBuilder() {
        // Empty title, white back icon and this fragment as both navigation and menu item
        // listener; the search hooks are left null.
        FragmentToolbar fragmentToolbar = new FragmentToolbar.Builder().setTitle("")
                .setToolbarResourceId(R.id.toolbar)
                .setToolbarMenuId((-1))
                .setHomeAsUpIndicator(R.drawable.back_btn_white).setNavigationOnClickListener(this)
                .setMenuItemClickListener(this)
                .setSearchViewInterface(null)
                .setQueryTextChangeListener(null)
                .build();
        Timber.d("SettingsFragmentmenuBuilder: " + fragmentToolbar);
        return fragmentToolbar;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case android.R.id.home:
                // Pops the activity-level back stack when it holds entries; otherwise leaves the
                // screen by finishing the activity.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                } else {
                    getActivity().finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initView() {
        // requireNonNull makes a detached fragment fail here with a NullPointerException.
        fragmentManager=Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        // The first two animations play on this replace, the last two when the transaction is
        // popped.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
                R.anim.slide_out_left,
                R.anim.slide_in_right,
                R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.settingsContainer,getFragment(type));
        fragmentTransaction.commit();
        getActivity().setTitle(getMessage(type));


    }

    /**
     * Settings keeps the toolbar visible; about, developer, lottery and QR code hide it. For
     * example, type 5 hides the toolbar and returns an AboutFragment whose arguments hold MESSAGE
     * set to the about title and FRAGMENT_SOURCE set to 1. Any other type leaves the toolbar as it
     * is and returns null.
     */
    private Fragment getFragment(int type) {
        Fragment detailFragment=null;
        String message=getMessage(type);

        switch (type){

            case SETTINGS_SETTING:
                toolbar.setVisibility(View.VISIBLE);
                detailFragment=new AccountSettingsFragment();
                break;
            case SETTINGS_ABOUT:
                toolbar.setVisibility(View.GONE);
                detailFragment=new AboutFragment();
                break;
            case SETTINGS_DEVELOPER_OPTION:
                toolbar.setVisibility(View.GONE);
                detailFragment=new DeveloperFragment();
                break;
            case SETTINGS_LOTTERY:
                toolbar.setVisibility(View.GONE);
                detailFragment = new GrandEventFragment();
                break;

            case SETTINGS_QR_CODE:
                toolbar.setVisibility(View.GONE);
                detailFragment = new ExportQRCodeFragment();
                break;

        }
        // The lottery type gets an empty MESSAGE, because getMessage has no case for it.
        Bundle bundle=new Bundle();
        bundle.putString("MESSAGE", message);
        bundle.putInt("FRAGMENT_SOURCE", 1);
        if(detailFragment!=null) {
            detailFragment.setArguments(bundle);
        }
        return detailFragment;
    }

    /**
     * Maps a type to its title string; a type without a case, such as lottery or 0, gives an empty
     * string.
     */
    private String getMessage(int type) {
        String title="";
        switch (type){
            case SETTINGS_SETTING:
                title=getString(R.string.action_settings);
                break;
            case SETTINGS_ABOUT:
                title=getString(R.string.action_about);
                break;
            case SETTINGS_DEVELOPER_OPTION:
                title=getString(R.string.action_developer);
                break;
            case SETTINGS_QR_CODE:
                title = getString(R.string.export_qr_code);
                break;
        }
        return title;
    }

    /**
     * Changes the title through the toolbar manager from the base class.
     */
    public void manageHeaderText(String s) {
        fragmentToolbarManager.setTitle(s);
    }
}
