/*
 * Adapts a list of MediaModel entries to rows that show name, size and date, each with a radio
 * button that marks selection. Selection lives in a BitSet indexed by adapter position. Bind reads
 * the bit for the row, and both the row layout and the button send clicks to performClick, which
 * flips the bit and reports the new value to the listener. Bits follow positions rather than
 * items, so reordering the list leaves each selection on whatever item lands at that index.
 */
package com.mimero.crypviser.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.model.MediaModel;
import com.mimero.crypviser.ui.listener.OnCustomItemCheckListener;

import java.util.BitSet;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {

    private List<MediaModel> fileList;
    private Context context;
    private OnCustomItemCheckListener listener;
    /**
     * One bit per position. The constructor's size is only a capacity hint: a BitSet grows on
     * demand, and unset positions read as false.
     */
    private BitSet checkedBitSet;

    public FileListAdapter(List<MediaModel> fileList, Context context, OnCustomItemCheckListener listener) {
        this.fileList = fileList;
        this.context = context;
        this.listener = listener;
        checkedBitSet = new BitSet(this.fileList.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.file_list_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {

        View contactInfo = holder.itemContact;

        final MediaModel mediaModel = fileList.get(pos);

        TextView fileName = (TextView) contactInfo.findViewById(R.id.tv_file_name);

        if (UIUtils.isMarqueedTextView(fileName)) {

            fileName.setSelected(true);

        }

        String displayName = mediaModel.getDisplayName();

        // Falls back to the media path when the display name is null or empty, so an unnamed file
        // still shows something.
        fileName.setText(displayName == null || displayName.length() == 0 ? mediaModel.getMediaPath() : displayName);

        TextView fileSize = (TextView) contactInfo.findViewById(R.id.tv_file_size);

        fileSize.setText(mediaModel.getMediaSizeReadable());

        TextView fileDate = (TextView) contactInfo.findViewById(R.id.tv_file_date);

        fileDate.setText(mediaModel.getMediaDateCreated());

        // A recycled holder keeps the button state of its previous row, so the button is
        // overwritten from this position's bit on every bind.
        final boolean isChecked = checkedBitSet.get(pos);

        holder.chSelectFile.setChecked(isChecked);

        // A tap anywhere on the row acts on the radio button, so both click targets share one
        // flip. pos is captured at bind time.
        holder.ll_file_parent.setOnClickListener(view -> performClick((View) holder.chSelectFile, pos));

        holder.chSelectFile.setOnClickListener(view -> performClick(view, pos));

    }

    /**
     * Flips the bit for pos first. It then sets the button to the bit's value and reports that
     * value to the listener.
     */
    private void performClick(View view, int pos) {

        // Flip selection
        checkedBitSet.flip(pos);
        boolean isRadioButtonChecked = checkedBitSet.get(pos);
        ((RadioButton) view).setChecked(isRadioButtonChecked);
        listener.onItemClickListener(pos, isRadioButtonChecked);

    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.ll_file_parent)
        LinearLayout ll_file_parent;

        @Bind(R.id.chSelectFile)
        RadioButton chSelectFile;

        private View itemContact;

        public ViewHolder(View itemView) {

            super(itemView);

            // Fills the two @Bind fields through the generated binder. itemContact keeps the row
            // root for the findViewById calls in onBindViewHolder.
            ButterKnife.bind(this, itemView);

            itemContact = itemView;
        }
    }

}
