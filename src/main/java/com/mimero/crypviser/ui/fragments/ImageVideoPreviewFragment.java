/*
 * Shows a full-screen preview of the media list passed in the arguments bundle: a large view for
 * the current item (a GIF, a rotated still image, or a video behind a play/pause overlay), a
 * horizontal strip for picking or swiping away items, and a caption box that writes to the current
 * MediaModel. selectedItemPosition is the cursor that the strip, the caption watcher and the
 * preview all read. Video thumbnails come from a GetVideoThumbnail worker thread, which takes
 * paths from a queue, caches the bitmaps and posts them back through a main-thread Handler. Send
 * returns the list to the activity as its result. Back pops this fragment, and when showTile is
 * set, onDestroyView asks the host for more media.
 */
package com.mimero.crypviser.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.ThumbnailLoader;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.chat.MediaGalleryNew;
import com.mimero.crypviser.cvcore.ProcessLifeCycle.ApplicationOwner;
import com.mimero.crypviser.cvcore.sip.LinphoneManager;
import com.mimero.crypviser.model.MediaModel;
import com.mimero.crypviser.ui.adapters.SelectedMediaPreviewAdapter;
import com.mimero.crypviser.ui.dialogs.ProgressView;
import com.mimero.crypviser.ui.listener.MediaRemoveCallback;
import com.mimero.crypviser.ui.listener.OnCustomItemClickListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import pl.droidsonroids.gif.GifDrawable;

public class ImageVideoPreviewFragment extends Fragment implements MediaPlayer.OnCompletionListener, OnCustomItemClickListener, MediaRemoveCallback.OnStartDragListener {
    public static final String TAG = ImageVideoPreviewFragment.class.getSimpleName();
    public static final String LIST_OR_FOLDER_FRAGMENT = "listOrFolderFragment";
    public static final String SHOW_TILE = "showTile";

    @Bind(R.id.mIvPreview)
    ImageView ivPreview;
    @Bind(R.id.mVvPreview)
    VideoView videoView;
    @Bind(R.id.mEtCaption)
    EditText caption;
    @Bind(R.id.playVideo)
    ImageView playVideo;
    @Bind(R.id.pauseVideo)
    ImageView pauseVideo;
    @Bind(R.id.videoThumbnail)
    ImageView videoThumbnail;
    @Bind(R.id.rh_recycler_view)
    RecyclerView mediaPreviewRv;
    /**
     * Comes from the "selectedImage" argument and stays null when no arguments were given. The
     * caption watcher and onResume index into it without checking for null.
     */
    private ArrayList<MediaModel> allSelectedMediaList;
    private boolean isFromListFragment;
    private boolean showTile;
    private SelectedMediaPreviewAdapter adapter;
    /**
     * Index of the item in the large preview. It must point at the right item before the caption
     * text changes, because the watcher writes into whatever item it names.
     */
    private int selectedItemPosition = 0;
    private OnAddMoreMediaListener listener;
    private ProgressView mProgressView = null;
    private ThumbnailLoader thumbnailLoader;
    /**
     * Set by the local "homekeypressed" broadcast and checked and reset in onResume so the video
     * can be prepared again.
     */
    private boolean isHomeKeyPressed;
    private GetVideoThumbnail videoThumbnailThread;
    private Handler handler;
    /**
     * Set only by sendPath. It keeps onDestroyView from asking the host for more media after a
     * send.
     */
    private boolean sendMedia;
    private BroadcastReceiver homeKeyPressedReceiver;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_video_preview_fragment, container, false);
        Objects.requireNonNull(getActivity()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            allSelectedMediaList = (ArrayList<MediaModel>) bundle.getSerializable("selectedImage");
            isFromListFragment = bundle.getBoolean(LIST_OR_FOLDER_FRAGMENT);
            showTile = bundle.getBoolean(SHOW_TILE);
        }
        // Order matters here. setListener creates the Handler that the worker thread is built with
        // two lines later, and setThumbnailLoader must run before setUpRecyclerView so the adapter
        // gets a loader.
        registerHomeKeyPressedReceiver();
        setListener();
        initProgressView();
        setThumbnailLoader();
        videoThumbnailThread = new GetVideoThumbnail(handler);
        videoThumbnailThread.start();
        // With a null or empty list, neither the preview nor the strip is filled, and the views
        // keep their layout defaults.
        if (allSelectedMediaList != null && !allSelectedMediaList.isEmpty()) {
            setPreviewData();
            setUpRecyclerView();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement OnAddMoreMediaListener. onDestroyView calls it without
        // a check, so attaching fails at once rather than later.
        if (context instanceof OnAddMoreMediaListener) {
            listener = (OnAddMoreMediaListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAddMoreMediaListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Always shows item 0 and resets the cursor to it. It handles the same three types as
     * setMediaPreview, but for video it goes through setVideoType without stopping any playback.
     */
    private void setPreviewData() {
        MediaModel mediaModel;
        mediaModel = allSelectedMediaList.get(0);
        selectedItemPosition = 0;
        String mediaPath = mediaModel.getMediaPath();
        File file = new File(mediaPath);

        if (mediaModel.getMediaType() == 10) {
            setImagePreviewVisibility();
            try {
                // Type 10 is first decoded as an animated GIF. If GifDrawable throws IOException,
                // the same file is handed to Picasso as a plain image.
                GifDrawable gifDrawable = new GifDrawable(mediaPath);
                ivPreview.setImageDrawable(gifDrawable);
            } catch (IOException e) {
                Picasso.with(getContext()).load(file).into(ivPreview);
            }
        } else if (mediaModel.getMediaType() == 3) {
            setImagePreviewVisibility();
            // Type 3 is rotated by the angle from Utils.getImageOrientationAngle before the URI is
            // set, so the view shows the photo upright.
            int angle = Utils.getImageOrientationAngle(mediaPath);
            Uri imageUri = Uri.fromFile(file);
            ivPreview.setRotation(angle);
            ivPreview.setImageURI(imageUri);
        } else {
            setVideoType(mediaModel, mediaPath);
        }
    }

    /**
     * Init the progress dialog view
     */
    private void initProgressView() {
        // avoid creating several instances
        if (null != mProgressView) {
            destroyProgressView();
        }
        mProgressView = new ProgressView(getContext());
        mProgressView.setCancelable(false);
        mProgressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
    }

    private void showProgressView(String text) {
        if (null != mProgressView) {
            mProgressView.setText(text);
            mProgressView.show();
        }
    }

    private void hideProgressView() {
        if (null != mProgressView) {
            mProgressView.hide();
        }
    }

    private void destroyProgressView() {
        if (null != mProgressView) {
            mProgressView.destroy();
        }
    }

    private void setListener() {
        // Only afterTextChanged does any work. It stores the whole box text as the caption of the
        // item at selectedItemPosition, including text set by setMediaCaption when switching
        // items.
        caption.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                MediaModel mediaModel = allSelectedMediaList.get(selectedItemPosition);
                mediaModel.setMediaCaption(editable.toString());
            }
        });

        // Created on the main thread, so the worker's messages run here. Message 1 carries a
        // bitmap and its path, which go straight to setVideoView. Returning false lets the Handler
        // carry on with its usual dispatch.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    Bundle bundle = msg.getData();
                    Bitmap bitmap = bundle.getParcelable(GetVideoThumbnail.VIDEO_THUMBNAIL);
                    String mediaPath = bundle.getString(GetVideoThumbnail.VIDEO_MEDIAPATH);
                    setVideoView(bitmap, mediaPath);
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the app went to the background through the home key (the local flag or
        // ApplicationOwner's), the current item is prepared again and both flags are cleared so
        // this runs once per return.
        if (isHomeKeyPressed || ApplicationOwner.getInstance().isHomeKeyPressed()) {
            MediaModel model = allSelectedMediaList.get(selectedItemPosition);
            setVideoType(model, model.getMediaPath());
            ApplicationOwner.getInstance().setHomeKeyPressed(false);
            isHomeKeyPressed = false;
        }

        // The streaming check answers through a callback. The result is moved onto the UI thread
        // before it touches views, and if a call is streaming, the current item is prepared again
        // while the view is still bound.
        LinphoneManager.getInstance(getContext()).isCallStreaming((isCallStreaming, state) -> getActivity().runOnUiThread(() -> {
            if (isCallStreaming) {
                if (videoView != null) {
                    MediaModel model = allSelectedMediaList.get(selectedItemPosition);
                    setVideoType(model, model.getMediaPath());
                }
            }
        }));
    }

    /**
     * Does anything only for type 4. A cached thumbnail shows at once. Otherwise a fresh progress
     * dialog appears and the path is queued, and the worker's message later calls setVideoView.
     */
    private void setVideoType(MediaModel mediaModel, String mediaPath) {
        if (mediaModel.getMediaType() == 4) {
            setVideoPreviewVisibility();
            videoView.setMediaController(null);

            Bitmap bitmap = videoThumbnailThread.getBitmapFromMemCache(mediaPath);
            if (bitmap != null) {
                setVideoView(bitmap, mediaPath);
            } else {
                initProgressView();
                showProgressView("Loading..");
                videoThumbnailThread.addMediaPath(mediaPath);
            }
        }
    }

    /**
     * Registers with LocalBroadcastManager, so only in-process broadcasts with action
     * "homekeypressed" reach it. onDestroyView unregisters it.
     */
    public void registerHomeKeyPressedReceiver() {
        homeKeyPressedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                isHomeKeyPressed = intent.getBooleanExtra("ishomekeypressed", false);
            }
        };

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(homeKeyPressedReceiver, new IntentFilter("homekeypressed"));
    }

    /**
     * The thumbnail covers the VideoView until playVideo hides it. Registering this fragment for
     * completion lets onCompletion bring back the play button when the clip ends.
     */
    private void setVideoView(Bitmap bitmap, String mediaPath) {
        videoThumbnail.setImageBitmap(bitmap);
        videoView.setVideoPath(mediaPath);
        videoView.requestFocus();
        videoView.setOnCompletionListener(this);
    }


    private void setUpRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        adapter = new SelectedMediaPreviewAdapter(getContext(), allSelectedMediaList, this, thumbnailLoader);
        mediaPreviewRv.setLayoutManager(layoutManager);
        mediaPreviewRv.setAdapter(adapter);

        // Attaches swipe handling with 0 and ItemTouchHelper.UP, passing this fragment as the
        // OnStartDragListener whose onViewSwiped removes items.
        ItemTouchHelper.Callback callback = new MediaRemoveCallback(0, ItemTouchHelper.UP, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mediaPreviewRv);
    }

    /**
     * A video starts paused behind its thumbnail, so play is shown and pause is hidden.
     */
    private void setVideoPreviewVisibility() {
        ivPreview.setVisibility(View.GONE);
        playVideo.setVisibility(View.VISIBLE);
        videoThumbnail.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        pauseVideo.setVisibility(View.GONE);

    }

    private void setImagePreviewVisibility() {
        ivPreview.setVisibility(View.VISIBLE);
        playVideo.setVisibility(View.GONE);
        videoThumbnail.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        pauseVideo.setVisibility(View.GONE);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.backbtn)
    void onBack() {
        // Empties the shared list before popping, so onDestroyView's caption loop runs over
        // nothing. addNewImage reuses this path.
        allSelectedMediaList.clear();
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.playVideo)
    public void playVideo() {
        videoThumbnail.setVisibility(View.GONE);
        videoView.start();
        playVideo.setVisibility(View.GONE);
        pauseVideo.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.pauseVideo)
    void pauseVideo() {
        videoView.pause();
        pauseVideo.setVisibility(View.GONE);
        playVideo.setVisibility(View.VISIBLE);
    }
    @SuppressWarnings("unused")
    @OnClick(R.id.addNewImage)
    void addNewImage() {
        onBack();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.sendBtn)
    void sendPath() {
        sendMedia = true;
        // A new ArrayList holds the same MediaModel objects, so unSelectAllMediaList also clears
        // the selected flag on the items sent back.
        ArrayList<MediaModel> selectedList = new ArrayList<>(allSelectedMediaList);
        unSelectAllMediaList();
        Intent intent = new Intent();
        intent.putExtra("selectedImage", selectedList);
        // The copied list goes back as the "selectedImage" extra with RESULT_OK, and then the
        // whole activity finishes, not just this fragment.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void unSelectAllMediaList() {
        for (int index = 0; index < allSelectedMediaList.size(); index++) {
            MediaModel mediaModel = allSelectedMediaList.get(index);
            mediaModel.setSelected(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(homeKeyPressedReceiver);
        // Interrupting the worker ends its loop through the InterruptedException from take(). A
        // thumbnail still being built finishes first.
        videoThumbnailThread.interrupt();
        for (int index = 0; index < allSelectedMediaList.size(); index++) {
            MediaModel mediaModel = allSelectedMediaList.get(index);
            // Captions are nulled on the MediaModel objects themselves, so they do not carry over
            // if the same items are shown again.
            mediaModel.setMediaCaption(null);
        }
        // Example: showTile true and the user pressed back, so sendMedia is false and the host
        // gets onAddMoreMedia(isFromListFragment). After a send nothing is called.
        if (showTile && !sendMedia) {
            listener.onAddMoreMedia(isFromListFragment);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Playback has ended, so the controls go back to the paused state. The thumbnail stays
        // hidden, and the last frame shows.
        playVideo.setVisibility(View.VISIBLE);
        pauseVideo.setVisibility(View.GONE);
    }

    @Override
    public void onItemClickListener(int position, int type) {
        // Only type 1 clicks change the preview. Tapping the item that is already selected does
        // nothing.
        if (type == 1) {
            int previouslySelectedPosition = adapter.getSelectedItemPosition();
            if (previouslySelectedPosition != position) {
                // The cursor moves before setMediaCaption, so the caption text set there is
                // written back to the new item, not the old one. Both the old and new rows are
                // refreshed to redraw the highlight.
                selectedItemPosition = position;
                adapter.setSelectedItemPosition(selectedItemPosition);
                MediaModel mediaModel = allSelectedMediaList.get(selectedItemPosition);
                adapter.notifyItemChanged(previouslySelectedPosition);
                adapter.notifyItemChanged(position);
                setMediaPreview(mediaModel);
                setMediaCaption(position);
            }
        }
    }

    private void setMediaPreview(MediaModel mediaModel) {
        String mediaPath = mediaModel.getMediaPath();
        File file = new File(mediaPath);
        if (mediaModel.getMediaType() == 10) {
            setImagePreviewVisibility();
            try {
                GifDrawable gifDrawable = new GifDrawable(mediaPath);
                ivPreview.setImageDrawable(gifDrawable);
            } catch (IOException e) {
                Picasso.with(getContext()).load(file).into(ivPreview);
            }
        } else if (mediaModel.getMediaType() == 3) {
            setImagePreviewVisibility();
            int angle = Utils.getImageOrientationAngle(mediaPath);
            Uri imageUri = Uri.fromFile(file);
            ivPreview.setRotation(angle);
            ivPreview.setImageURI(imageUri);
        } else if (mediaModel.getMediaType() == 4) {
            // Unlike setVideoType, this branch first stops a clip that is still playing, so
            // switching items does not leave the old video running.
            setVideoPreviewVisibility();
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
                videoView.setMediaController(null);
            }

            Bitmap bitmap = videoThumbnailThread.getBitmapFromMemCache(mediaPath);
            if (bitmap != null) {
                setVideoView(bitmap, mediaPath);
            } else {
                initProgressView();
                showProgressView("Loading..");
                videoThumbnailThread.addMediaPath(mediaPath);
            }
        }
    }

    /**
     * Puts the cursor after the last character when a caption exists. A null or empty caption
     * clears the box.
     */
    private void setMediaCaption(int position) {
        MediaModel mediaModel = allSelectedMediaList.get(position);
        String caption = mediaModel.getMediaCaption();
        if (caption != null && !caption.isEmpty()) {
            this.caption.setText(caption);
            this.caption.setSelection(caption.length());
        } else {
            this.caption.setText("");
        }
    }

    @Override
    public void onViewSwiped(RecyclerView.ViewHolder viewHolder, int i, int position) {

        // The item is removed from the adapter's list and the row is animated out before the
        // cursor is adjusted against the new size.
        ArrayList<MediaModel> arrayList = adapter.getMediaModelLists();
        arrayList.remove(position);
        adapter.notifyItemRemoved(position);
        int currentSize = arrayList.size();

        // Example: 3 items, item 2 selected and swiped, so the size is now 2. nextPositin 2 is not
        // below 2 and becomes 1, and item 1 is shown. If the list is empty, it becomes -1, and
        // nothing is shown.
        if (selectedItemPosition == position) {
            int nextPositin = position;
            if (currentSize <= nextPositin) {
                if (currentSize > 0) {
                    nextPositin = currentSize - 1;
                } else {
                    nextPositin = -1;
                }
            }

            if (-1 != nextPositin) {
                selectedItemPosition = nextPositin;
                MediaModel mediaModel = arrayList.get(selectedItemPosition);
                adapter.setSelectedItemPosition(nextPositin);
                setMediaPreview(mediaModel);
                setMediaCaption(selectedItemPosition);
                adapter.notifyItemChanged(nextPositin);
            }
        } else if (selectedItemPosition > position) {
            if (currentSize > 0) {
                selectedItemPosition = --selectedItemPosition;
                adapter.setSelectedItemPosition(selectedItemPosition);
                adapter.notifyItemChanged(selectedItemPosition);
            }
        }
        // When the last item is swiped away, the fragment leaves as if back were pressed.
        if (arrayList.isEmpty()) {
            onBack();
        }
    }

    private void setThumbnailLoader() {
        // The host activity must be MediaGalleryNew, or the cast throws. With no activity,
        // thumbnailLoader stays null.
        if (getActivity() != null)
            thumbnailLoader = ((MediaGalleryNew) getActivity()).getThumbnailLoader();
    }

    public interface OnAddMoreMediaListener {
        void onAddMoreMedia(boolean isFromListFragment);
    }


    /**
     * Worker that turns queued video paths into full-screen thumbnails, keeps them in an LRU cache
     * and posts each one to the Handler given at construction.
     */
    public class GetVideoThumbnail extends Thread {
        public static final String VIDEO_THUMBNAIL = "videoThumbnail";
        public static final String VIDEO_MEDIAPATH = "videoMediaPath";

        private Handler handler;
        private BlockingQueue<String> blockingQueue = new LinkedBlockingQueue<>();
        private LruCache<String, Bitmap> memoryCache;

        public GetVideoThumbnail(Handler handler) {
            this.handler = handler;
            // The cache budget is an eighth of the heap limit in kilobytes. Example: a 256 MB
            // limit is 262144 KB, which gives a 32768 KB cache.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;

            memoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }

        /**
         * Clearing first keeps only the newest request, so quickly switching between videos drops
         * the earlier ones that have not started.
         */
        public void addMediaPath(String mediaPath) {
            blockingQueue.clear();
            blockingQueue.add(mediaPath);
        }

        @Override
        public void run() {
            super.run();

            // Runs until the thread is interrupted; an interrupt is logged and ends the loop.
            while (true) {
                try {
                    // take() blocks until a path is queued, so the thread sits idle between
                    // requests.
                    String mediaPath = blockingQueue.take();
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mediaPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    // A null thumbnail or a path already cached is not stored, but the message is
                    // still sent.
                    addBitmapToMemoryCache(mediaPath, bitmap);

                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(VIDEO_THUMBNAIL, bitmap);
                    bundle.putString(VIDEO_MEDIAPATH, mediaPath);
                    message.setData(bundle);
                    message.what = 1;
                    handler.sendMessage(message);
                    // The progress dialog from setVideoType or setMediaPreview is torn down once
                    // the result is posted.
                    destroyProgressView();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
            // An existing entry is kept, so a second decode of the same path does not replace the
            // cached bitmap.
            if (getBitmapFromMemCache(key) == null && bitmap != null && key != null) {
                memoryCache.put(key, bitmap);
            }
        }

        private Bitmap getBitmapFromMemCache(String key) {
            return memoryCache.get(key);
        }
    }
}
