/*
 * Shows a chat's image, GIF and video messages as swipeable pages and offers delete, rotate and
 * download actions from the toolbar. onCreateView starts a task keyed by the chat id; onAllMedia
 * then filters the messages into messageList, finds the start page and builds the pager adapter
 * over that list. Each page change reruns setupToolBar, which sets menu visibility and also
 * reports whether the media file still exists, then pauses the old page's fragment and resumes the
 * new one. Download copies the file on a background task into a public Crypviser/Pictures folder,
 * decrypting it when its extra info marks it encrypted.
 */
package com.mimero.crypviser.chat;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.AllMediaTask;
import com.mimero.crypviser.Utils.FilesReaperAsyncTask;
import com.mimero.crypviser.Utils.PermissionsUtils;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.crypto.crypto;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;
import com.mimero.crypviser.ui.fragments.MyBaseFragment;
import com.mimero.crypviser.ui.listener.AllMediaListener;
import com.mimero.crypviser.ui.listener.FragmentLifecycle;
import com.mimero.crypviser.ui.listener.ICustomAlertDialogListener;
import com.mimero.crypviser.ui.toolbar.FragmentToolbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import timber.log.Timber;

/**
 * This class create gallery of Images and Videos and offer options for delete, rotate and download
 */

public class ChatMediaGallery extends MyBaseFragment implements AllMediaListener,ICustomAlertDialogListener {

    public static final String TAG = ChatMediaGallery.class.getSimpleName();
    @Bind(R.id.pager) ViewPager viewPager;          //ViewPager to set Image adapter
    @Bind(R.id.tv_empty_message) TextView tv_empty_message;   //This TextView is visible when there is no media to show.

    private Context context;
    private PermissionsUtils permissionsUtils;
    /**
     * Index of the last selected page; onPageSelected pauses this page's fragment before
     * switching, and deleteMedia resets it after a removal.
     */
    private int currentPosition;
    private MediaPagerAdapter mediaPagerAdapter;
    private String messageID;
    /**
     * Page to open first: it starts as the "position" argument, is replaced by the index of
     * messageID when that message is found, and is 0 by default.
     */
    private int pagerPosition = 0;
    /**
     * Always this fragment; it is handed to the download confirmation dialog so that its OK lands
     * in onClickOk.
     */
    private ICustomAlertDialogListener customAlertDialogListener;

    /**
     * Holds only IMAGE, IMAGEGIF and VIDEO messages in received order; the adapter is built over
     * this same list, and the code indexes it by pager page number.
     */
    private List<Message> messageList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_media_gallery, container, false);
        this.permissionsUtils = new PermissionsUtils(getActivity(), getContext());
        ButterKnife.bind(this, view); // initialization of XMl components
        this.context = getActivity();
        customAlertDialogListener = this;
        Bundle bundle = getArguments();
        // Media is requested only when a "position" argument is present and the chat id passes
        // Utils.isString; otherwise the pager never gets an adapter and no callback fills it.
        if (bundle != null) {
            if(bundle.containsKey("position")){
                pagerPosition = bundle.getInt("position", 0);
                messageID =  bundle.getString("messageID");
                String cid =  bundle.getString("id");
                if(Utils.isString(cid)){
                    new AllMediaTask(this).execute(cid);
                }
            }
        }
        // Must run after ButterKnife.bind, because it uses the bound viewPager.
        setListener();
        return view;
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                onDeleteClick();
                return true;
            case R.id.action_rotate:
                onRotateClick();
                return true;
            case R.id.action_media_download:
                onMediaDownloadClick();
                return true;

            default:
                return false;
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Starts a FilesReaperAsyncTask on the app's private files directory each time this view
        // is torn down.
        new FilesReaperAsyncTask(Objects.requireNonNull(context.getFilesDir().getAbsolutePath())).execute();
    }

    /**
     * Returns true only when a toolbar menu exists and the message's media file exists; with no
     * menu it returns false even if the file is present. Rotate is shown only for IMAGE messages.
     * The download item is shown only when the file exists, its path contains the app's package
     * name, and no copy with the same name is already in the public folder.
     */
    private boolean setupToolBar(int position){
        boolean isTrue = false;
        Message message = messageList.get(position);
        String filepath = message.getMessageMediaFile();
        Timber.d("setupToolBar, filepath: " + filepath);
        // A null path becomes an empty path, which does not exist, so such a message counts as
        // missing.
        File imgFile = new  File(filepath != null ? filepath : "");

        Menu menu = (fragmentToolbarManager != null) ? fragmentToolbarManager.getMenu() : null;
        if (fragmentToolbarManager != null && menu != null) {

            if(imgFile.exists()){
                isTrue = true;
                if (message.getMediaType().equals(structMessageProto.typeMessage.IMAGE.toInt())) {
                    fragmentToolbarManager.getMenu().findItem(R.id.action_rotate).setVisible(true);
                } else {
                    fragmentToolbarManager.getMenu().findItem(R.id.action_rotate).setVisible(false);
                }
                fragmentToolbarManager.getMenu().findItem(R.id.action_delete).setVisible(true);
            } else {
                // For a missing file, delete and rotate are hidden together.
                isTrue = false;
                setMenuItemsVisibility(isTrue);
            }
        }

        /** check if this file is product of crypviser or not */
        String packageName = context.getPackageName();
        boolean isAppFile = false;
        if (filepath != null && !filepath.isEmpty() && filepath.contains(packageName)) {
            isAppFile = true;
        }
        /** check if file is downloaded */
        String filename = message.getFileName();
        String extension = message.getFileExtension();
        boolean downloaded = false;
        // The name is built the same way DownloadMedia builds it, so a finished download hides the
        // item: "clip" with "mp4" becomes "clip.mp4", while "clip.mp4" is kept as is.
        if (Utils.isString(filename) && Utils.isString(extension)) {
            if (!filename.contains(extension)) {
                filename = filename + "." + extension;
            }
            File folder = android.os.Environment.getExternalStoragePublicDirectory("Crypviser/Pictures");
            if (Utils.isString(filename)) {
                downloaded = new File(folder, filename).exists();
            }
            Timber.d("setupToolBar, downloaded: " + downloaded);
        }
        /** setup certain actions */
        if (isTrue && isAppFile && !downloaded) {
            setMediaDownloadMenuVisibility(true);
        } else {
            setMediaDownloadMenuVisibility(false);
        }
        return isTrue;
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved first. A separator
     * is appended to the base so that a sibling such as /x/Pictures2/a.jpg does not match base
     * /x/Pictures. Throws IOException if a path cannot be resolved.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private void setMediaDownloadMenuVisibility(boolean visible) {
        if (fragmentToolbarManager != null && fragmentToolbarManager.getMenu() != null) {
            MenuItem item = fragmentToolbarManager.getMenu().findItem(R.id.action_media_download);
            item.setVisible(visible);
        }
    }
    /**
     * Instantiate listener for page changes of the view pager.
     */
    private void setListener(){
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int ppos, float poffSet, int poffSetPix) {
            }

            @Override
            public void onPageSelected(int pageIndex) {
                boolean isTrue = setupToolBar(pageIndex);
                // Keeps getItem from using an index equal to the page count; for example, with a
                // count of 2, a stale currentPosition of 2 would be out of range, so pause and
                // resume are skipped.
                if(currentPosition != mediaPagerAdapter.getCount()){
                    ((FragmentLifecycle)mediaPagerAdapter.getItem(currentPosition)).onPauseFragment();
                    ((FragmentLifecycle)mediaPagerAdapter.getItem(pageIndex)).onResumeFragment(isTrue);

                    // A missing file is reported after the new page is resumed; TYPE_IMAGE gets
                    // the image text and any other type gets the video text.
                    if (!isTrue) {
                        if (mediaPagerAdapter.getType(pageIndex) == MediaPagerAdapter.TYPE_IMAGE) {
                            Toast.makeText(getActivity(), R.string.image_no_longer_available, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.video_no_longer_available, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
                Timber.v("Position onPageSelected "+pageIndex + ", currentPosition: "+ currentPosition);
                // Recorded last, so the next selection pauses this page.
                currentPosition = pageIndex;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void onMediaDownloadClick() {
        // Asks for storage write permission with request code 16. Only when it is granted does the
        // confirmation dialog appear, and its OK reaches onClickOk.
        permissionsUtils.checkAppPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 16, (unused, result) -> {
            if (result) {
                UIUtils.showCustomAlertWithOk_Yes(this.context,customAlertDialogListener,R.string.media_download_message,R.string.yes,R.string.download);
            } else {
                Toast.makeText(this.context, R.string.permission_storage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onDeleteClick(){
        // Delete uses its own listener, so its OK never runs the download path in onClickOk.
        UIUtils.showCustomAlertWithOk_Yes(this.context, new ICustomAlertDialogListener() {
            @Override
            public void onClickOk(Contact contact) {
                deleteMedia();
            }
        },R.string.media_delete_message,R.string.yes,R.string.delete);
    }

    private void onRotateClick() {
        int currentItem = viewPager.getCurrentItem();
        Fragment fragment = mediaPagerAdapter.getFragment(currentItem);

        // Only image pages rotate; a click while any other fragment is shown does nothing.
        if (fragment instanceof MediaImageFragment) {
            MediaImageFragment imageFragment = (MediaImageFragment) fragment;
            imageFragment.rotateImage();
        }
    }

    /**
     *  delete selected message from list and from database
     */
    private void deleteMedia(){
        // size is read before removal, so a gallery of one page (or none) closes by back press
        // rather than leaving an empty pager.
        int size = messageList.size();
        if (mediaPagerAdapter.getCount() > 0){
            int currentItem = viewPager.getCurrentItem();
            // The correspondent id, message id and message are all read at the current index
            // before the adapter removes that page.
            DBMessageUtils.deleteMessage(messageList.get(currentItem).getCorespondentId(), messageList.get(currentItem).getId(), messageList.get(currentItem));
            mediaPagerAdapter.removeItem(currentItem);
            if (size <= 1) {
                getActivity().onBackPressed();
            } else {
                // Moves to the previous page; currentPosition then follows the pager's actual
                // item, so the next selection pauses the right fragment.
                viewPager.setCurrentItem(currentItem - 1);
                currentPosition = viewPager.getCurrentItem();
            }
        } else {
            // With no pages, the empty message replaces the pager and every action is hidden.
            tv_empty_message.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            setMenuItemsVisibility(false);
            setMediaDownloadMenuVisibility(false);
        }
    }

    private void setMenuItemsVisibility(boolean visible) {
        if (fragmentToolbarManager != null && fragmentToolbarManager.getMenu() != null) {
            Menu menu = fragmentToolbarManager.getMenu();
            MenuItem item = menu.findItem(R.id.action_delete);
            MenuItem itemRotate = menu.findItem(R.id.action_rotate);

            item.setVisible(visible);
            itemRotate.setVisible(visible);
        }
    }

    /**
     * This method receive the data from local dataBase.
     * Only the first list is used; its IMAGE, IMAGEGIF and VIDEO messages fill the gallery.
     */
    @Override
    public void onAllMedia(List<Message> mediaMessageList, List<Message> videoMessageList, List<Message> imageGifMessageList) {
        // clear list
        if(messageList != null && !messageList.isEmpty()){
            messageList.clear();
        }

        // Messages of any other type are skipped, and the kept ones stay in their received order.
        for (Message message : mediaMessageList) {
            if (message.getMediaType().equals(structMessageProto.typeMessage.IMAGE.toInt())) {
                messageList.add(message);
            }
            if (message.getMediaType().equals(structMessageProto.typeMessage.IMAGEGIF.toInt())) {
                messageList.add(message);
            }
            if (message.getMediaType().equals(structMessageProto.typeMessage.VIDEO.toInt())) {
                messageList.add(message);
            }
        }
        // Order matters: the start page must be known before loadMedia builds the adapter and
        // selects it.
        findPositionInList();
        loadMedia();
    }

    private void findPositionInList(){
        long timeStart = System.currentTimeMillis();
        // The first message whose id equals messageID wins; if none matches, the "position"
        // argument stays in effect.
        if(messageList != null && !messageList.isEmpty() && Utils.isString(messageID)){
            for (int i = 0; i < messageList.size(); i++){
                if(messageID.equals(messageList.get(i).getId())){
                    pagerPosition = i;
                    break;
                }
            }
        }
        Timber.d("findPositionInList Time = "+(System.currentTimeMillis() - timeStart));
    }

    /**
     * load data to Image adapter for set to view pager
     */
    private void loadMedia() {
        if (messageList != null && !messageList.isEmpty()) {
            // currentPosition starts equal to pagerPosition, so the selection event for a non-zero
            // start pauses and resumes the same fragment.
            currentPosition = pagerPosition;
            tv_empty_message.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);

            mediaPagerAdapter = new MediaPagerAdapter(getFragmentManager(), messageList);
            viewPager.setAdapter(mediaPagerAdapter);
            viewPager.setCurrentItem(pagerPosition);
            // Selecting item 0 on a fresh adapter leaves the current item unchanged, so ViewPager
            // sends no page-selected event; the first page's toolbar setup, resume and
            // missing-file notice are done here instead.
            if(pagerPosition == 0){
                FragmentLifecycle fragmentToResume = (FragmentLifecycle) mediaPagerAdapter.getItem(0);
                Timber.d("calling onResumeFragment");
                boolean isTrue = setupToolBar(0);
                fragmentToResume.onResumeFragment(isTrue);
                if (!isTrue) {
                    if (mediaPagerAdapter.getType(0) == MediaPagerAdapter.TYPE_IMAGE) {
                        Toast.makeText(getActivity(), R.string.image_no_longer_available, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.video_no_longer_available, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        } else {
            tv_empty_message.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            setMenuItemsVisibility(false);
            setMediaDownloadMenuVisibility(false);
        }
    }

    /**
     * Override method for AlertDialogListener Interface, called when the download is confirmed
     */
    @Override
    public void onClickOk(Contact contact) {
        // The page index is captured now, so swiping during the copy does not change which message
        // is saved.
        int currentItem = viewPager.getCurrentItem();
        new DownloadMedia(currentItem).execute();
    }

    @Override
    protected FragmentToolbar menuBuilder() {
        // Registers this fragment for navigation and menu-item clicks; search is left off by
        // passing null.
        FragmentToolbar fragmentToolbar = new FragmentToolbar.Builder().setTitle(getString(R.string.select_media))
                .setToolbarResourceId(R.id.toolbar).setToolbarMenuId(R.menu.toolbar_chat_media_gallery)
                .setHomeAsUpIndicator(R.drawable.back_btn_white).setNavigationOnClickListener(this)
                .setMenuItemClickListener(this).setSearchViewInterface(null)
                .setQueryTextChangeListener(null).build();
        Timber.d("ChatMediaGallery"+"menuBuilder: " + fragmentToolbar);
        return fragmentToolbar;
    }

    class DownloadMedia extends AsyncTask<Void,Void,Boolean>{
        private int currPos;

        DownloadMedia(int currPos) {
            this.currPos = currPos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The download item stays visible during the copy and is hidden only after a success
            // in onPostExecute.
            Toast.makeText(context,R.string.downloading,Toast.LENGTH_SHORT).show();
            setMediaDownloadMenuVisibility(true);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            String filename = messageList.get(currPos).getFileName();
            String extension = messageList.get(currPos).getFileExtension();
            String filepath = messageList.get(currPos).getMessageMediaFile();
            // success stays false unless every step, including closing both streams, finishes
            // without an IOException; a missing name or extension also ends the task as a failure.
            boolean success = false;

            if (Utils.isString(filename) && Utils.isString(extension)) {
                if (!filename.contains(extension)) {
                    filename = filename + "." + extension;
                }
                File folder = android.os.Environment.getExternalStoragePublicDirectory("Crypviser/Pictures");
                // mkdirs also returns false when the folder already exists, so a false result is
                // not treated as an error.
                boolean dirSuccess = folder.mkdirs();
                if(dirSuccess){
                    Timber.i( "DownloadMedia : dir created!");
                }

                if (Utils.isString(filename)) {

                    File destFile = new File(folder, filename);
                    try {
                        // Rejects names that resolve outside the folder, such as one holding
                        // "../", before any file is opened.
                        if (!isInsideFolder(folder, destFile)) {
                            throw new IOException("Destination is outside the media folder: " + filename);
                        }
                        FileInputStream is = new FileInputStream(filepath);
                        try {
                            FileOutputStream os = new FileOutputStream(destFile);
                            try {

                                // Copies in 4096-byte blocks until read returns -1.
                                byte[] buf = new byte[4096];

                                String extra = messageList.get(currPos).getMessageExtraInfo();
                                // Encrypted media is decrypted on the fly by wrapping the input in
                                // a CipherInputStream. The cipher is obtained for this file path,
                                // and a second flag read from the same extra info selects its
                                // variant.
                                if (Utils.isEncrypted(extra)) {
                                    Cipher cipher = crypto.getMediaDecryptCipher(filepath, Utils.isBuggyEncryption(extra));
                                    CipherInputStream cipherInputStream = new CipherInputStream(is, cipher);
                                    try {
                                        int len = 0;
                                        while ((len = cipherInputStream.read(buf)) != -1) {
                                            os.write(buf, 0, len);
                                        }
                                    } finally {
                                        cipherInputStream.close();
                                    }
                                } else {
                                    int len = 0;
                                    while ((len = is.read(buf)) != -1) {
                                        os.write(buf, 0, len);
                                    }
                                }
                                os.flush();
                            } finally {
                                // The streams close in reverse order of opening, each in its own
                                // finally block, so an exception still releases both.
                                os.close();
                            }
                        } finally {
                            is.close();
                        }
                        success = true;
                    } catch (IOException e) {
                        Timber.e(e);
                    }
                }
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // On success the item is hidden, which matches setupToolBar's check for an existing
            // copy; on failure it stays visible so the user can try again.
            if(aBoolean){
                Toast.makeText(context,R.string.download_complete,Toast.LENGTH_SHORT).show();
                setMediaDownloadMenuVisibility(false);
            } else {
                Toast.makeText(context,R.string.download_fail,Toast.LENGTH_SHORT).show();
                setMediaDownloadMenuVisibility(true);
            }
        }
    }
}
