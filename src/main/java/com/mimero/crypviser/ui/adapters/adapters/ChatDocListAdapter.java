/*
 * Shows document messages as rows with file name, date, size in kilobytes and a type thumbnail,
 * each with a checkbox for multi-selection. Row views are inflated in onCreateViewHolder and
 * filled in onBindViewHolder from the Message at that position. Check state lives in a BitSet
 * indexed by row position rather than in the views, so recycled rows are restored from it on every
 * bind. Callers read the selection through getCheckedBitSet, and taps on a row body go to the
 * supplied OnCustomItemClickListener.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.ui.listener.OnCustomItemClickListener;

import java.io.File;
import java.util.BitSet;
import java.util.List;

/**
 * Display document list
 *
 * @see RecyclerView
 */

public class ChatDocListAdapter extends RecyclerView.Adapter<ChatDocListAdapter.ViewHolder> {
    private List<Message> messages;
    private Context mContext = null;
    /**
     * Bit i is set when row i is checked; BitSet grows on demand, so the initial size only sizes
     * its storage.
     */
    private BitSet checkedBitSet = null;
    private OnCustomItemClickListener listener;

    public ChatDocListAdapter(List<Message> messages,
                              Context context, OnCustomItemClickListener listener) {
        this.messages = messages;
        this.mContext = context;
        this.listener = listener;
        checkedBitSet = new BitSet(messages.size());
    }

    @Override
    public ChatDocListAdapter.ViewHolder
    onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.chat_doc_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatDocListAdapter.ViewHolder holder, final int position) {

        final Message message = messages.get(position);

        // apply marquee on long text view
        if (UIUtils.isMarqueedTextView(holder.mTvName)) {
            holder.mTvName.setSelected(true);
        }

        holder.mTvDate.setText(Utils.getDateFromTimestamp(message.getTimestamp()));
        String name = getTitle(message.getFileName());
        holder.mTvName.setText(name);

        try {
            // Bytes are divided by 1024 with integer division, so 5000 bytes shows as 4 Kb and
            // anything under 1024 as 0 Kb; any exception here is only logged, and the size text is
            // left as it was.
            int size = Integer.parseInt(String.valueOf(new File(message.getMessageMediaFile()).length() / 1024));
            holder.mTvSize.setText(String.valueOf(size) + " Kb");

        } catch (Exception e) {
            e.printStackTrace();
        }

        String mediaPath = message.getMessageMediaFile();

        Bitmap doc;
        // The thumbnail is chosen by substring match on the path: a path containing .pdf gets the
        // PDF icon, one containing .doc (which also covers .docx) the document icon, and anything
        // else the folder icon.
        if (mediaPath.contains(".pdf"))
            doc = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.thumb_pdf);
        else if (mediaPath.contains(".doc") || mediaPath.contains(".docx"))
            doc = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.thumb_doc);
        else
            doc = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.thumb_folder);

        // default
        holder.mCheckBox.setChecked(checkedBitSet.get(position));

        holder.mIvItem.setImageBitmap(doc);

        // Toggling flips the stored bit, which is what later binds and getCheckedBitSet read.
        holder.mCheckBox.setOnClickListener(view -> checkedBitSet.flip(position));

        holder.mLlMain.setOnClickListener(view -> listener.onItemClickListener(position, 1));
    }

    public BitSet getCheckedBitSet() {
        return checkedBitSet;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Returns the text after the last slash, so /sdcard/docs/a.pdf gives a.pdf; a name with no
     * slash is returned whole, and null or empty gives an empty string.
     */
    private String getTitle(String file) {
        return (file != null && !file.isEmpty()) ? file.substring(file.lastIndexOf("/") + 1) : "";
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.mIvItem)
        ImageView mIvItem;

        @Bind(R.id.mTvDate)
        CustomTextView mTvDate;

        @Bind(R.id.mTvName)
        CustomTextView mTvName;

        @Bind(R.id.mTvSize)
        CustomTextView mTvSize;

        @Bind(R.id.mLlMain)
        RelativeLayout mLlMain;

        @Bind(R.id.mCheckBox)
        CheckBox mCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
