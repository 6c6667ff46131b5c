/*
 * Shows the chat background images from ChatBackgroundImageData as thumbnails and marks one of
 * them as selected. Before any tap, the marker follows the contact's saved background. A tap
 * stores the tapped position in currentPosition and asks for the previously marked row and the
 * tapped row to be rebound, so only the tapped one shows the marker. The host reads the choice
 * through getCurrentPosition, where -1 means nothing has been tapped.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.cvuicommon.Utils;
import com.mimero.crypviser.data.ChatBackgroundImageData;
import com.mimero.crypviser.database.model.Contact;

import java.util.ArrayList;

public class ChatBackgroundImageSelectAdapter extends RecyclerView.Adapter<ChatBackgroundImageSelectAdapter.ViewHolder> {

    private Context mContext;

    private Contact mContact;

    private ArrayList<ChatBackgroundImageData> imageDataList;

    /**
     * Stays -1 until the first tap; after that it is the position whose marker is visible.
     */
    private int currentPosition = -1;

    /**
     * The position that last showed the marker, so a tap can rebind that row to hide it. It is set
     * during binding, not by the click.
     */
    private int previousPosition = -1;

    public ChatBackgroundImageSelectAdapter(Context mContext, Contact mContact) {

        this.mContext = mContext;
        // The image list is fetched once here; getItemCount and binding read it by position.
        imageDataList = ChatBackgroundImageData.getData();
        this.mContact = mContact;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.background_image, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        ChatBackgroundImageData data = imageDataList.get(position);

        // Utils.getBackgroundImage maps the data's image id to the drawable resource shown as the
        // thumbnail.
        int imageResourceId = Utils.getBackgroundImage(data.getImageId());

        holder.backgroundImage.setImageResource(imageResourceId);
        // Stored because the click listener is created once per holder and must know which item
        // the holder shows after recycling.
        holder.currentPos = position;

        // No tap yet: the marker goes on the item whose image id equals the contact's saved
        // background, so a saved id of 3 marks the row whose data has image id 3.
        if (currentPosition == -1) {
            if (mContact.getBackgroundImage() == data.getImageId()) {
                holder.selectedImage.setVisibility(View.VISIBLE);
                previousPosition = position;
            } else
                holder.selectedImage.setVisibility(View.INVISIBLE);
        } else {
            // After a tap, only the row at currentPosition shows the marker. Every other row,
            // including the previously marked one, gets it hidden.
            if (previousPosition == position) {
                holder.selectedImage.setVisibility(View.INVISIBLE);
            }

            if (currentPosition == position) {
                holder.selectedImage.setVisibility(View.VISIBLE);
                previousPosition = currentPosition;
            } else
                holder.selectedImage.setVisibility(View.INVISIBLE);
        }

    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getItemCount() {
        return imageDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        @Bind(R.id.img_row)
        ImageView backgroundImage;
        @Bind(R.id.current_wallpaper_set)
        ImageView selectedImage;

        private int currentPos;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for a rebind of the previously marked row and the tapped row. When they
                    // rebind, only the one equal to currentPosition shows its marker.
                    notifyItemChanged(previousPosition);
                    currentPosition = currentPos;
                    notifyItemChanged(currentPosition);
                }
            });
        }
    }

}
