/*
 * Shows an avatar full screen: it uses a contact's remote avatar when the launching intent carries
 * a Contact that has one, otherwise a local file path from the intent. It falls back to the big
 * placeholder when neither gives an image. Both branches draw into the same iv_avatar PhotoView.
 */
package com.mimero.crypviser.cvuicommon;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.mimero.crypviser.database.model.Contact;
import com.squareup.picasso.Picasso;

import java.io.File;

public class AvatarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fullscreen_avatar);

        PhotoView mPhotoView = (PhotoView) findViewById(R.id.iv_avatar);

        Intent intent = getIntent();

        // An expired account turns the status bar gray before any image is loaded.
        if (com.mimero.crypviser.Utils.Utils.isAccountExpired()) {
            getWindow().setStatusBarColor(getColor(R.color.expiredGray));
        }

        if (intent != null) {
            Contact contact = (Contact) intent.getSerializableExtra("Contact");
            if (contact != null && !TextUtils.isEmpty(contact.getCryptViserAvatar())) {
                // Picasso shows the placeholder while loading and again if the load fails.
                Picasso.with(this)
                        .load(contact.getCryptViserAvatar())
                        .placeholder(R.drawable.placeholder_big)
                        .error(R.drawable.placeholder_big)
                        .into((ImageView) findViewById(R.id.iv_avatar));
            } else {
                String avatarPath = intent.getStringExtra("/Crypviser/avatars/");
                if (avatarPath != null) {
                    if (avatarPath.contains("file://")) {
                        avatarPath = avatarPath.replace("file://", "");
                    }
                    File file = new File(avatarPath);
                    if (file.exists() && file.length() > 0) {
                        mPhotoView.setImageURI(Uri.fromFile(file));
                    } else {
                        mPhotoView.setImageResource(R.drawable.placeholder_big);
                    }
                } else {
                    mPhotoView.setImageResource(R.drawable.placeholder_big);
                }
            }
        }
    }
}
