/*
 * Shows one bucket's media, handed in through the fragment arguments, either as a four-column grid
 * backed by MediaDataAdapter or as a linear list backed by ChatSelectImageListAdapter, switched by
 * a radio group. In grid mode the adapter owns the selection, and each ActionMode.invalidate
 * copies it into listSelectedMedia through onPrepareActionMode; list mode toggles the models and
 * the list directly. Selected items go to ImageVideoPreviewFragment, which is added on top of this
 * fragment. The flags multiSelectMessage and isAddMoreMedia, with the actionMode field, decide
 * whether an action mode is reopened and whether closing it clears the selection.
 */
package com.mimero.crypviser.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.ThumbnailLoader;
import com.mimero.crypviser.chat.MediaGalleryNew;
import com.mimero.crypviser.model.MediaModel;
import com.mimero.crypviser.ui.adapters.MediaDataAdapter;
import com.mimero.crypviser.ui.adapters.adapters.ChatSelectImageListAdapter;
import com.mimero.crypviser.ui.listener.OnCustomItemCheckListener;
import com.mimero.crypviser.ui.listener.OnCustomMediaClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressLint("ValidFragment")
public class MediaGalleryListFragment extends Fragment implements ActionMode.Callback, OnCustomMediaClickListener, OnCustomItemCheckListener {

    public static final String TAG = "MediaGalleryListFragment";
    /**
     * Argument keys read in onCreateView: the serializable media list, the toolbar title and an
     * int handed to MediaDataAdapter.
     */
    public static final String MEDIA_GALLERY_LIST = "mediaGalleryList";
    public static final String BUCKET_NAME = "bucketName";
    public static final String PARENT_POSITION = "parentPosition";

    @Bind(R.id.mediaGalleyList)
    RecyclerView mediaGalleryRv;
    @Bind(R.id.mRgDetailTile)
    RadioGroup mRgDetailTile;
    @Bind(R.id.mIvDetail)
    RadioButton mIvDetailView;
    @Bind(R.id.btnSend)
    ImageView btnSend;
    @Bind(R.id.mIvTile)
    RadioButton mIvTileView;

    private Toolbar toolbar;
    private ThumbnailLoader thumbnailLoader;
    /**
     * True while the contextual action mode is open or being opened; checked before each
     * startActionMode call so that a second mode is not started.
     */
    private boolean multiSelectMessage = false;
    /**
     * Current selection, shared by both view modes; it is rebuilt or cleared by the selection
     * paths but kept when the view is destroyed.
     */
    private ArrayList<MediaModel> listSelectedMedia = new ArrayList<>();
    private List<MediaModel> mediaModelList = new ArrayList<>();
    private MediaDataAdapter adapter;
    private ChatSelectImageListAdapter chatSelectImageListAdapter;
    private ActionMode actionMode;
    /**
     * Set just before a selection is sent to preview so that onDestroyActionMode leaves the
     * selection in place; reset by showTileView(true) and onAddMoreMedia.
     */
    private boolean isAddMoreMedia = false;
    private boolean showTile = false;
    /**
     * Stays -1 only when there are no arguments at all, because getInt returns 0 for a bundle that
     * lacks the key.
     */
    private int parentPos = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_gallery_list, container, false);
        ButterKnife.bind(this, view);
        String bucketName = "";
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            bucketName = mBundle.getString(BUCKET_NAME);
            mediaModelList = (List<MediaModel>) mBundle.getSerializable(MEDIA_GALLERY_LIST);
            parentPos = mBundle.getInt(PARENT_POSITION);
        }
        // Order matters: initActionBar assigns toolbar, which setListener uses, and the thumbnail
        // loader must exist before showTileView builds the adapter that receives it.
        initActionBar(view, bucketName);
        setThumbnailLoader();
        setListener();
        showTileView(true);
        return view;
    }


    private void setThumbnailLoader() {
        // When the fragment is not attached, the loader stays null and is passed to the adapters
        // as null.
        if (getActivity() != null) {
            thumbnailLoader = ((MediaGalleryNew) getActivity()).getThumbnailLoader();
        }
    }


    /**
     * For the grid, a non-empty earlier selection is replayed into an action mode before a new
     * grid adapter is built; a copy is passed because startActionMode clears listSelectedMedia
     * first. List mode opens no action mode.
     */
    private void showTileView(boolean show) {
        if (show) {
            showTile = true;
            isAddMoreMedia = false;
            ArrayList<MediaModel> list = new ArrayList<>(listSelectedMedia);
            if (!list.isEmpty()) startActionMode(list);
            setTileRecyclerView();
        } else {
            showTile = false;
            setListRecyclerView();
        }
    }


    private void setListRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mediaGalleryRv.setLayoutManager(mLayoutManager);
        chatSelectImageListAdapter = new ChatSelectImageListAdapter(mediaModelList, getContext(), thumbnailLoader, this);
        mediaGalleryRv.setAdapter(chatSelectImageListAdapter);
    }

    /**
     * Reselects each model through the current grid adapter after emptying that adapter's
     * selection. countChecked keeps the value returned by the last selectMedia call, so the title
     * shows the count after the whole list is replayed, and a count of 0 closes the mode again.
     * Requires adapter and actionMode to be assigned already.
     */
    private void startActionMode(ArrayList<MediaModel> list) {
        listSelectedMedia.clear();
        if (!multiSelectMessage) getActivity().startActionMode(this);
        multiSelectMessage = true;

        int countChecked = 0;
        adapter.getListSelectedMedia().clear();
        for (int i = 0; i < list.size(); i++) {
            int pos = list.get(i).getMediaPos();
            MediaModel model = list.get(i);
            model.setMediaPos(pos);
            countChecked = adapter.selectMedia(model);
        }
        // invalidate runs onPrepareActionMode, which refills listSelectedMedia from the adapter's
        // selection.
        actionMode.invalidate();
        if (countChecked > 0) {
            actionMode.setTitle(countChecked + "");
        } else {
            multiSelectMessage = false;
            actionMode.finish();
        }
    }

    private void setListener() {
        toolbar.setNavigationOnClickListener(view -> getActivity().getSupportFragmentManager().popBackStack());
        // Only the newly checked button acts: tile rebuilds the grid and detail rebuilds the list.
        mRgDetailTile.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton checkedRadioButton = group.findViewById(checkedId);
            boolean isChecked = checkedRadioButton.isChecked();
            switch (checkedId) {
                case R.id.mIvTile:
                    if (isChecked) {
                        showTileView(true);
                    }
                    break;
                case R.id.mIvDetail:
                    if (isChecked) {
                        showTileView(false);
                    }
            }
        });
        // isAddMoreMedia is set before the action mode is finished, so onDestroyActionMode keeps
        // the selection that is then passed to the preview; with nothing selected, only a toast is
        // shown.
        btnSend.setOnClickListener(view -> {
            ArrayList<MediaModel> list = new ArrayList<>(listSelectedMedia);
            if (!list.isEmpty()) {
                isAddMoreMedia = true;
                if (actionMode != null) actionMode.finish();
                sendMediaDataToPreview(list);
            } else
                Toast.makeText(getContext(), R.string.select_media_warning, Toast.LENGTH_SHORT).show();
        });
    }


    /**
     * Installs the layout's toolbar as the activity's support action bar, with an up arrow and the
     * bucket name as title; requireNonNull throws if the fragment is detached or no action bar
     * results.
     */
    private void initActionBar(View view, String bucketName) {
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(bucketName);
    }

    /**
     * Builds a fresh grid adapter over mediaModelList and hands it any surviving selection,
     * showing the send button in that case.
     */
    private void setTileRecyclerView() {
        adapter = new MediaDataAdapter(getContext(), mediaModelList, this, thumbnailLoader, parentPos);
        if (!listSelectedMedia.isEmpty()) {
            adapter.setListSelectedMedia(listSelectedMedia);
            btnSend.setVisibility(View.VISIBLE);
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        mediaGalleryRv.setLayoutManager(gridLayoutManager);
        mediaGalleryRv.setAdapter(adapter);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        multiSelectMessage = true;
        actionMode.getMenuInflater().inflate(R.menu.media_gallery_action, menu);
        return true;
    }

    /**
     * Runs on each invalidate and rebuilds listSelectedMedia from the grid adapter's selection;
     * three selected tiles give a list of three models. Returning false reports that the menu
     * itself was not changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        listSelectedMedia.clear();
        int count = adapter.getListSelectedMedia().size();
        for (int i = 0; i < count; i++) {
            MediaModel model = adapter.getListSelectedMedia().get(i);
            listSelectedMedia.add(model);
        }
        return false;
    }

    /**
     * Any item finishes the mode. Only action_ok sends, and it sets isAddMoreMedia first so that
     * finishing keeps the selection.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            ArrayList<MediaModel> list = new ArrayList<>(listSelectedMedia);
            isAddMoreMedia = true;
            sendMediaDataToPreview(list);
        }
        actionMode.finish();
        return true;
    }

    /**
     * Packs the selection and view mode into the preview's arguments and adds the preview in
     * settingsContainer without removing this fragment. The back-stack entry lets back navigation
     * pop the preview and return here.
     */
    private void sendMediaDataToPreview(ArrayList<MediaModel> selectedMediaModelList) {
        ImageVideoPreviewFragment fragment = new ImageVideoPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedImage", selectedMediaModelList);
        bundle.putBoolean("showTile", showTile);
        bundle.putBoolean("listOrFolderFragment", true);
        fragment.setArguments(bundle);
        ((MediaGalleryNew) Objects.requireNonNull(getContext())).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).add(R.id.settingsContainer, fragment, "ImageVideoPreviewFragment").addToBackStack("ImageVideoPreviewFragment").commit();
    }

    /**
     * Unless a send is under way, closing the mode drops the selection in the adapter and in
     * listSelectedMedia and hides the send button.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        multiSelectMessage = false;
        if (!isAddMoreMedia) {
            adapter.clearSelectedMessage();
            if (!listSelectedMedia.isEmpty()) {
                listSelectedMedia.clear();
                btnSend.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the selected flag on each chosen model but keeps listSelectedMedia, which
     * showTileView replays into the grid when the view is created again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!listSelectedMedia.isEmpty()) {
            for (int i = 0; i < listSelectedMedia.size(); i++) {
                listSelectedMedia.get(i).setSelected(false);
            }
        }
    }

    /**
     * Grid callback; in every branch, media of type 4 with duration 0 is refused with a toast.
     * With clickType 1, an open action mode toggles the item; otherwise the single item is
     * selected, recorded and previewed at once. clickType 2 opens the mode if needed and toggles
     * the item, finishing the mode when the count drops to 0.
     */
    @Override
    public void onMediaClickListener(int clickType, MediaModel model) {
        if (clickType == 1) {
            if (multiSelectMessage) {
                if (model.getVideoDuration() == 0 && model.getMediaType() == 4) {
                    model.setSelected(false);
                    Toast.makeText(getContext(), R.string.format_not_supported, Toast.LENGTH_SHORT).show();
                } else {
                    int count = adapter.selectMedia(model);
                    // invalidate refills listSelectedMedia, so the send-button check at the end
                    // sees the new selection.
                    actionMode.invalidate();
                    if (count > 0) {
                        actionMode.setTitle(count + "");
                    } else {
                        multiSelectMessage = false;
                        actionMode.finish();
                    }
                }
            } else {
                if (model.getVideoDuration() == 0 && model.getMediaType() == 4) {
                    model.setSelected(false);
                    Toast.makeText(getContext(), R.string.format_not_supported, Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList<MediaModel> list = new ArrayList<>();
                    list.add(model);
                    adapter.selectMedia(model);
                    // Recorded directly here because no action mode is open to copy the adapter's
                    // selection.
                    listSelectedMedia.add(model);
                    sendMediaDataToPreview(list);
                }
            }
        } else if (clickType == 2) {
            if (model.getVideoDuration() == 0 && model.getMediaType() == 4) {
                model.setSelected(false);
                Toast.makeText(getContext(), R.string.format_not_supported, Toast.LENGTH_SHORT).show();
            } else {
                listSelectedMedia.clear();
                if (!multiSelectMessage) getActivity().startActionMode(this);
                multiSelectMessage = true;
                int countChecked = adapter.selectMedia(model);
                actionMode.invalidate();

                if (countChecked > 0) {
                    actionMode.setTitle(countChecked + "");
                } else {
                    multiSelectMessage = false;
                    actionMode.finish();
                }
            }
        }
        if (!listSelectedMedia.isEmpty()) {
            btnSend.setVisibility(View.VISIBLE);
        } else btnSend.setVisibility(View.GONE);
    }

    /**
     * List-mode callback: toggles the model's selected flag and its membership in
     * listSelectedMedia, then refreshes only that row with a payload list. Selecting row 3 calls
     * notifyItemChanged(3, [0, true]), and deselecting it sends [0, false].
     */
    @Override
    public void onItemClickListener(int position, boolean isChecked) {
        MediaModel model = mediaModelList.get(position);
        List<Object> payloads = new ArrayList<>();
        payloads.add(0);
        if (model.getMediaType() == 4 && model.getVideoDuration() == 0) {
            Toast.makeText(getContext(), R.string.format_not_supported, Toast.LENGTH_SHORT).show();
        } else {
            if (model.isSelected()) {
                model.setSelected(false);
                listSelectedMedia.remove(model);
                payloads.add(false);
            } else {
                model.setSelected(true);
                listSelectedMedia.add(model);
                payloads.add(true);
            }
            chatSelectImageListAdapter.notifyItemChanged(position, payloads);
        }

        if (listSelectedMedia.isEmpty()) btnSend.setVisibility(View.GONE);
        else btnSend.setVisibility(View.VISIBLE);
    }

    /**
     * Reopens the action mode for the selection kept from a send and sets its title to the count,
     * so two items give the title 2. isAddMoreMedia is cleared first, so closing this mode will
     * discard the selection again.
     */
    public void onAddMoreMedia() {
        isAddMoreMedia = false;
        if (!multiSelectMessage) getActivity().startActionMode(this);
        multiSelectMessage = true;
        int size = listSelectedMedia.size();
        if (size > 0) {
            actionMode.setTitle(size + "");
        }
    }
}
