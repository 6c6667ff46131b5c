/*
 * Hosts the media gallery screen for one contact. The Contact object arrives in the launching
 * intent and is passed on to the first screen, a MediaGalleryFolderFragment placed in
 * settingsContainer. The activity owns a ThumbnailLoader that child fragments can reach through
 * getThumbnailLoader. It also routes the add-more-media callback from the preview fragment to the
 * folder or list fragment found by tag.
 */
package com.mimero.crypviser.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.ThumbnailLoader;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.ui.activity.MyBaseActivity;
import com.mimero.crypviser.ui.fragments.ImageVideoPreviewFragment;
import com.mimero.crypviser.ui.fragments.MediaGalleryFolderFragment;
import com.mimero.crypviser.ui.fragments.MediaGalleryListFragment;

public class MediaGalleryNew extends MyBaseActivity implements ImageVideoPreviewFragment.OnAddMoreMediaListener {

    @Bind(R.id.settingsContainer)
    FrameLayout mContainer;

    private Contact contact;
    private ThumbnailLoader thumbnailLoader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_media_activity);
        ButterKnife.bind(this);
        // The loader is created before initView adds any fragment, so children find it already
        // initialised.
        thumbnailLoader = new ThumbnailLoader(this);
        thumbnailLoader.initLoader(null);
        // May be null when the intent carries no contact; it is passed on unchanged.
        contact = (Contact) getIntent().getSerializableExtra(ContactHelper.INTENT_CONTACT_OBJECT);
        initView();
    }

    private void initView() {
        MediaGalleryFolderFragment mediaGalleryFolderFragment = new MediaGalleryFolderFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ContactHelper.INTENT_CONTACT_OBJECT, contact);
        mediaGalleryFolderFragment.setArguments(bundle);
        // The tag given here is how onAddMoreMedia finds this fragment again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settingsContainer, mediaGalleryFolderFragment, "MediaGalleryFolderFragment")
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopped and nulled here, so getThumbnailLoader returns null after destruction.
        thumbnailLoader.stop();
        thumbnailLoader = null;
    }

    @Override
    public void onAddMoreMedia(boolean isListModeNewFile) {
        MediaGalleryFolderFragment mediaGalleryFolderFragment = (MediaGalleryFolderFragment) getSupportFragmentManager().findFragmentByTag("MediaGalleryFolderFragment");
        MediaGalleryListFragment mediaGalleryListFragment = (MediaGalleryListFragment) getSupportFragmentManager().findFragmentByTag("MediaGalleryListFragment");
        // false routes to the folder fragment, true to the list fragment; if no fragment is
        // registered under the matching tag, no call is made.
        if (!isListModeNewFile) {
            if (mediaGalleryFolderFragment != null) {
                mediaGalleryFolderFragment.onAddMoreMedia();
            }
        } else {
            if (mediaGalleryListFragment != null) {
                mediaGalleryListFragment.onAddMoreMedia();
            }
        }
    }

    public ThumbnailLoader getThumbnailLoader() {
        return thumbnailLoader;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the slide animation only when the activity is actually closing, not on every
        // pause.
        if (isFinishing()) {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }
}
