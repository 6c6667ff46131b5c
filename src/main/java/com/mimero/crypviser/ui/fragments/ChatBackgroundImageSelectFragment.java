/*
 * Lets the user choose a chat wallpaper for one contact from a three-column image grid. The
 * contact comes from the fragment arguments and is passed both to the grid adapter and to the save
 * callback. Saving reads the adapter's selected position, sets it as the activity result, reports
 * it to the host listener and then goes back.
 */
package com.mimero.crypviser.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.ui.adapters.adapters.ChatBackgroundImageSelectAdapter;
import com.mimero.crypviser.ui.toolbar.FragmentToolbar;

import timber.log.Timber;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class ChatBackgroundImageSelectFragment extends MyBaseFragment {
    @Bind(R.id.backgroundImageRecycler)
    RecyclerView recyclerView;

    public static final String TAG = "ChatBackgroundImageSelectFragment";
    private ChatBackgroundImageSelectAdapter adapter;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Stays null when no arguments are supplied. It is still passed to the adapter and the
     * listener in that case.
     */
    private Contact contact;

    public ChatBackgroundImageSelectFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mParam1 = bundle.getString(ARG_PARAM1);
            mParam2 = bundle.getString(ARG_PARAM2);
            contact = (Contact) bundle.getSerializable(ContactHelper.INTENT_CONTACT_OBJECT);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_chat_background_image_select, container, false);
        ButterKnife.bind(this, rootView);
        // The adapter is created after ButterKnife binds the view, because recyclerView is null
        // until then.
        adapter = new ChatBackgroundImageSelectAdapter(getContext(), contact);
        recyclerView.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        return rootView;
    }

    @Override
    protected FragmentToolbar menuBuilder() {
        FragmentToolbar fragmentToolbar = new FragmentToolbar.Builder()
                .setTitle(getString(R.string.wallpaper))
                .setToolbarResourceId(R.id.toolbar)
                .setToolbarMenuId(R.menu.toolbar_chat_set_background_menu)
                .setHomeAsUpIndicator(R.drawable.back_btn_white)
                .setNavigationOnClickListener(this)
                .setMenuItemClickListener(this)
                .setSearchViewInterface(null)
                .setQueryTextChangeListener(null)
                .build();
        Timber.d("ChatBackgroundImageSelectFragmentmenuBuilder: " + fragmentToolbar);

        return fragmentToolbar;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Timber.d("ChatBackgroundImageSelectFragment onMenuItemClick");

        switch (menuItem.getItemId()) {
            // The home item goes back through the activity's own back handling.
            case android.R.id.home:
                Timber.d("onMenuItemClick, home");
                getActivity().onBackPressed();
                break;

            case R.id.save_backgroundimage:
                Timber.d("onMenuItemClick save");
                saveBackgroundImage();
                break;
        }


        // Returns false for every item, handled or not.
        return false;
    }

    public void saveBackgroundImage() {
        int currentPosition = adapter.getCurrentPosition();
        // -1 means no image is selected, and then saving does nothing at all.
        if (currentPosition != -1) {
            Intent intent = new Intent();
            intent.putExtra("currentPosition", currentPosition);
            // The result is set before going back, so it is already in place if the back press
            // finishes the activity.
            getActivity().setResult(Activity.RESULT_OK, intent);
            if (mListener != null) {
                mListener.onChatBackgroundImageSave(contact, currentPosition);
            }
            getActivity().onBackPressed();
        }
    }
}
