/*
 * Lists device media grouped by folder so it can be sent to the contact given in the arguments.
 * The user can open a folder, send one item with a tap, or pick several items in an action mode.
 * Media come from the LoadMediaGalleryData singleton, and each folder gets its own
 * MediaDataAdapter nested in a MediaFolderAdapter. These are rebuilt when an
 * AllMediaGalleryDataList event arrives on the EventBus. listSelectedMedia mirrors the adapter's
 * selection and decides whether the send button shows. Sending and opening a folder both add a
 * fragment to settingsContainer on the back stack.
 */
package com.mimero.crypviser.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.ThumbnailLoader;
import com.mimero.crypviser.chat.MediaGalleryNew;
import com.mimero.crypviser.cvcore.ProcessLifeCycle.ApplicationOwner;
import com.mimero.crypviser.data.LoadMediaGalleryData;
import com.mimero.crypviser.data.MediaGalleryModel;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.model.MediaModel;
import com.mimero.crypviser.ui.adapters.MediaDataAdapter;
import com.mimero.crypviser.ui.adapters.adapters.MediaFolderAdapter;
import com.mimero.crypviser.ui.dialogs.ProgressView;
import com.mimero.crypviser.ui.listener.OnCustomItemClickListener;
import com.mimero.crypviser.ui.listener.OnCustomMediaClickListener;

import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaGalleryFolderFragment extends Fragment implements OnCustomItemClickListener,
        OnCustomMediaClickListener, ActionMode.Callback {

    public static final String TAG = "MediaGalleryFolderFragment";
    /**
     * Captured in onCreateView and used later for the layout manager, adapters and receiver
     * unregistration.
     */
    private Context mContext;
    /**
     * Read from the arguments. initActionBar puts its name in the title, so the arguments must
     * carry it.
     */
    private Contact contact;
    @Bind(R.id.chatMediaGalleryRv) RecyclerView chatMediaGalleryRv;
    @Bind(R.id.btnSend) ImageView btnSend;
    /**
     * Copy of the adapter's selection, rebuilt in onPrepareActionMode and added to on a single
     * send. Non-empty means the send button is visible.
     */
    private ArrayList<MediaModel> listSelectedMedia = new ArrayList<>();
    private MediaFolderAdapter mediaFolderAdapter;
    private Toolbar toolbar;
    private ThumbnailLoader thumbnailLoader;
    /**
     * True while a send is in progress, so onDestroyActionMode keeps the selection. False when
     * leaving multi-select for any other reason.
     */
    private boolean isAddMoreMedia;
    /**
     * Set in onCreateActionMode and never cleared, so after the mode ends it still refers to the
     * finished mode.
     */
    private ActionMode actionMode;
    /**
     * True while the multi-select action mode is active. It decides whether a tap toggles
     * selection or sends the item at once.
     */
    private boolean multiSelectMessage;
    private BroadcastReceiver homeKeyPressedReceiver;
    /**
     * Set by the local home-key broadcast. onResume reloads media when it is set.
     */
    private boolean isHomeKeyPressed;
    /**
     * Null after destroyProgressView, which makes the show helper a no-op.
     */
    private ProgressView _progressView = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.media_gallery_folder_fragment, container, false);
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        mContext = getContext();

        if (bundle != null) {
            contact = (Contact) bundle.getSerializable(ContactHelper.INTENT_CONTACT_OBJECT);
        }
        // Must follow the argument read above, because the toolbar title is built from the
        // contact's name.
        initActionBar(view);
        // Registered before any load starts, so a load that finishes quickly still delivers its
        // event. Unregistered in onDestroyView.
        EventBus.getDefault().register(this);

        initProgressView();

        // With no data yet, the load starts and the spinner shows. Otherwise the cached list is
        // shown at once and reloaded (media may have been added since), the spinner showing meanwhile.
        if (!LoadMediaGalleryData.getInstance().isDataFetched()) {
            LoadMediaGalleryData.getInstance().loadData(getContext(), true);
            showProgressView(String.valueOf(getResources().getText(R.string.loading)));
        } else {
            LoadMediaGalleryData.getInstance().setMediaFileChange(true);
            LoadMediaGalleryData.getInstance().loadData(getContext(), false);
            if (LoadMediaGalleryData.getInstance().isInProgress()) {
                showProgressView(String.valueOf(getResources().getText(R.string.loading)));
            }
        }

        registerHomeKeyPressedReceiver();
        // Must run before setRecyclerView, which passes thumbnailLoader into every per-folder
        // adapter.
        setThumbnailLoader();
        setListener();
        // Builds adapters from the list cached at this moment. The event handler replaces them
        // when loading finishes.
        setRecyclerView();
        return view;
    }

    private void initProgressView() {
        _progressView = new ProgressView(getContext());
        _progressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
        _progressView.setCancelable(false);
    }

    private void showProgressView(String message) {

        if (_progressView != null) {
            _progressView.setText(message);
            _progressView.show();
        }
    }

    private void destroyProgressView() {
        if (_progressView != null) {
            _progressView.destroy();
            _progressView = null;
        }
    }

    private void setThumbnailLoader() {
        if (getActivity() != null) {
            // The host activity must be MediaGalleryNew or this cast throws. Without an activity,
            // thumbnailLoader stays null.
            thumbnailLoader = ((MediaGalleryNew) getActivity()).getThumbnailLoader();
        }
    }

    private void setListener() {
        // The toolbar back arrow finishes the whole activity rather than popping this fragment.
        toolbar.setNavigationOnClickListener(view -> Objects.requireNonNull(getActivity()).finish());
    }

    private void initActionBar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);
        ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        Objects.requireNonNull(actionbar).setDisplayHomeAsUpEnabled(true);
        // Needs a non-null contact from the arguments. Otherwise building the title throws.
        actionbar.setTitle(Objects.requireNonNull(getContext()).getResources().getString(R.string.send_to_contact_name) + " " + contact.getCryptViserFullName());
    }

    @OnClick(R.id.btnSend)
    public void onClick() {
        // Set before finishing the mode, so onDestroyActionMode keeps the adapter selection and
        // the send button. The copy above is taken before the mode ends, so the preview gets the
        // items selected now.
        isAddMoreMedia = true;
        ArrayList<MediaModel> mediaData = new ArrayList<>(listSelectedMedia);
        if (actionMode != null) {
            actionMode.finish();
        }
        sendMediaDataToPreview(mediaData);
    }

    @Override
    public void onResume() {
        super.onResume();

        // loadData runs only if either home-key flag is set. Both flags are cleared only when it
        // returns true, so a false return leaves them for the next resume.
        if ((isHomeKeyPressed || ApplicationOwner.getInstance().isHomeKeyPressed()) &&
                LoadMediaGalleryData.getInstance().loadData(mContext, false)) {
            ApplicationOwner.getInstance().setHomeKeyPressed(false);
            isHomeKeyPressed = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes both registrations made in onCreateView, so a recreated view does not get events
        // twice.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(homeKeyPressedReceiver);
    }

    private void setRecyclerView() {
        ArrayList<MediaGalleryModel> allMediaDataList = LoadMediaGalleryData.getInstance().getAllMediaDataList();
        chatMediaGalleryRv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        chatMediaGalleryRv.setLayoutManager(layoutManager);
        // One adapter per folder, each given its folder index. For example, three folders give
        // adapters at indices 0, 1 and 2.
        MediaDataAdapter[] dataAdaptersLists = new MediaDataAdapter[allMediaDataList.size()];

        for (int i = 0; i < dataAdaptersLists.length; i++) {
            MediaDataAdapter adapter = new MediaDataAdapter(getContext(),
                    allMediaDataList.get(i).getAllItemsInSection(), this, thumbnailLoader, i);
            dataAdaptersLists[i] = adapter;
        }

        mediaFolderAdapter = new MediaFolderAdapter(mContext, allMediaDataList, this, dataAdaptersLists);
        chatMediaGalleryRv.setAdapter(mediaFolderAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(LoadMediaGalleryData.AllMediaGalleryDataList list) {
        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        if (fragment != null) {

            ArrayList<MediaGalleryModel> allMediaDataList = LoadMediaGalleryData.getInstance().getAllMediaDataList();
            // listExist holds isListEmpty(), so true means there is no media.
            boolean listExist = LoadMediaGalleryData.getInstance().isListEmpty();
            // The spinner is destroyed in both branches, so a finished load never leaves it
            // showing.
            destroyProgressView();
            if (!listExist) {
                // Rebuilds the per-folder adapters the same way setRecyclerView does, then
                // refreshes the outer adapter.
                MediaDataAdapter[] dataAdaptersLists = new MediaDataAdapter[allMediaDataList.size()];

                for (int i = 0; i < dataAdaptersLists.length; i++) {
                    MediaDataAdapter adapter = new MediaDataAdapter(getContext(),
                            allMediaDataList.get(i).getAllItemsInSection(), this, thumbnailLoader, i);
                    dataAdaptersLists[i] = adapter;
                }
                mediaFolderAdapter.setDataAdaptersLists(dataAdaptersLists);
                mediaFolderAdapter.notifyDataSetChanged();
            } else {
                // With no media at all, the activity closes and the user sees a short toast.
                Objects.requireNonNull(getActivity()).finish();
                Toast.makeText(getContext(), getContext().getResources().getText(R.string.no_media_file_found), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void registerHomeKeyPressedReceiver() {
        homeKeyPressedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                // A broadcast without the extra reads as false, which clears the flag.
                isHomeKeyPressed = intent.getBooleanExtra("ishomekeypressed", false);
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(homeKeyPressedReceiver, new IntentFilter("homekeypressed"));
    }

    @Override
    public void onItemClickListener(int parentPosition, int type) {
        // Only type 1 opens a folder, and other types are ignored. Leaving multi-select with
        // isAddMoreMedia false makes onDestroyActionMode drop the selection.
        if (type == 1) {
            isAddMoreMedia = false;
            if (actionMode != null) {
                actionMode.finish();
            }
            openFolderMediaList(parentPosition, LoadMediaGalleryData.getInstance().getAllMediaDataList().get(parentPosition).getAllItemsInSection());
        }
    }

    private void openFolderMediaList(int position, ArrayList<MediaModel> mediaList) {
        MediaGalleryListFragment listFragment = new MediaGalleryListFragment();
        Bundle args = new Bundle();
        args.putString("bucketName", LoadMediaGalleryData.getInstance().getAllMediaDataList().get(position).getHeaderTitle());
        // The list fragment reads these three keys. The call uses add rather than replace, so this
        // fragment stays underneath on the back stack.
        args.putSerializable("mediaGalleryList", mediaList);
        args.putInt("parentPosition", position);
        listFragment.setArguments(args);

        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                        R.anim.slide_in_right, R.anim.slide_out_right)
                .add(R.id.settingsContainer, listFragment, "MediaGalleryListFragment")
                .addToBackStack("MediaGalleryListFragment").commit();
    }

    @Override
    public void onMediaClickListener(int type, MediaModel mediaModel) {
        if (type == 1) {
            if (multiSelectMessage) {
                // Items whose media type is 4 and whose duration is 0 are refused and deselected
                // in all three branches.
                if (mediaModel.getVideoDuration() == 0 && mediaModel.getMediaType().intValue() == 4) {
                    mediaModel.setSelected(false);
                    Toast.makeText(getContext(), R.string.format_not_supported, Toast.LENGTH_SHORT).show();
                } else {
                    // selectMedia toggles the item and returns how many are now selected. With two
                    // selected, tapping one returns 1 and the title shows "1". Tapping the last
                    // one returns 0 and ends the mode.
                    int count = mediaFolderAdapter.selectMedia(mediaModel);
                    // Invalidating calls onPrepareActionMode, which copies the adapter's selection
                    // into listSelectedMedia. This keeps the send-button check at the end of this
                    // method current.
                    actionMode.invalidate();
                    if (count > 0) {
                        actionMode.setTitle("" + count);
                    } else {
                        multiSelectMessage = false;
                        actionMode.finish();
                    }
                }
            } else {
                if (mediaModel.getVideoDuration() == 0 && mediaModel.getMediaType().intValue() == 4) {
                    mediaModel.setSelected(false);
                    Toast.makeText(getContext(), R.string.format_not_supported, Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList<MediaModel> mediaModels = new ArrayList<>();
                    mediaModels.add(mediaModel);
                    mediaFolderAdapter.selectMedia(mediaModel);
                    // Recorded so that the send button shows when the user comes back from the
                    // preview.
                    listSelectedMedia.add(mediaModel);
                    sendMediaDataToPreview(mediaModels);
                }
            }
        } else if (type == 2) {
            if (mediaModel.getVideoDuration() == 0 && mediaModel.getMediaType().intValue() == 4) {
                mediaModel.setSelected(false);
                Toast.makeText(getContext(), R.string.format_not_supported, Toast.LENGTH_SHORT).show();
            } else {
                listSelectedMedia.clear();
                if (!multiSelectMessage) {
                    // This relies on startActionMode calling onCreateActionMode before it returns,
                    // so actionMode is set for the invalidate below.
                    Objects.requireNonNull(getActivity()).startActionMode(this);
                }
                multiSelectMessage = true;
                int count = mediaFolderAdapter.selectMedia(mediaModel);
                actionMode.invalidate();
                if (count > 0) {
                    actionMode.setTitle("" + count);
                } else {
                    multiSelectMessage = false;
                    actionMode.finish();
                }
            }
        }
        // The button follows the selection after every branch, including refused items.
        if (!listSelectedMedia.isEmpty()) {
            btnSend.setVisibility(View.VISIBLE);
        } else {
            btnSend.setVisibility(View.GONE);
        }
    }

    /**
     * Re-enters multi-select while keeping listSelectedMedia. For example, returning with three
     * items shows "3". With none, the title is left unchanged.
     */
    public void onAddMoreMedia() {
        isAddMoreMedia = false;
        if (getActivity() != null) {
            if (!multiSelectMessage) {
                getActivity().startActionMode(this);
            }
            multiSelectMessage = true;
            int count = listSelectedMedia.size();
            if (count > 0) {
                actionMode.setTitle("" + count);
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        multiSelectMessage = true;
        mode.getMenuInflater().inflate(R.menu.media_gallery_action, menu);
        return true;
    }

    /**
     * Replaces listSelectedMedia with the adapter's current selection. Returning false reports
     * that the menu itself was not changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        listSelectedMedia.clear();
        int selectedMediaSize = mediaFolderAdapter.getListSelectedMedia().size();

        for (int i = 0; i < selectedMediaSize; i++) {
            MediaModel mediaModel = mediaFolderAdapter.getListSelectedMedia().get(i);
            listSelectedMedia.add(mediaModel);
        }
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Only the OK item sends, and it sends a copy with isAddMoreMedia set so the selection
        // survives. Every item ends the mode.
        if (item.getItemId() == R.id.action_ok) {
            isAddMoreMedia = true;
            sendMediaDataToPreview(new ArrayList<>(listSelectedMedia));
        }
        actionMode.finish();
        return true;
    }

    private void sendMediaDataToPreview(ArrayList<MediaModel> listSelectedMedia) {
        // Copied so later changes to the caller's list do not affect the arguments. An empty list
        // only shows the selection warning toast.
        ArrayList<MediaModel> mediaModelArrayList = new ArrayList<>(listSelectedMedia);
        if (!mediaModelArrayList.isEmpty()) {
            ImageVideoPreviewFragment imageVideoPreviewFragment = new ImageVideoPreviewFragment();
            Bundle args = new Bundle();
            args.putBoolean("showTile", true);
            args.putBoolean("listOrFolderFragment", false);
            args.putSerializable("selectedImage", mediaModelArrayList);
            imageVideoPreviewFragment.setArguments(args);

            FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                            R.anim.slide_in_right, R.anim.slide_out_right)
                    .add(R.id.settingsContainer, imageVideoPreviewFragment, "ImageVideoPreviewFragment")
                    .addToBackStack("ImageVideoPreviewFragment").commit();
        } else {
            Toast.makeText(getContext(), R.string.select_media_warning, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // When no send is in progress, this clears the adapter and local selection. The button is
        // hidden only if something had been selected.
        multiSelectMessage = false;
        if (!isAddMoreMedia) {
            mediaFolderAdapter.clearSelectedMessage();
            if (!listSelectedMedia.isEmpty()) {
                listSelectedMedia.clear();
                btnSend.setVisibility(View.GONE);
            }
        }
    }
}
