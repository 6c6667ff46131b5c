/*
 * Shows the device's documents in a checkable list and returns the chosen ones to the calling
 * activity. onCreateView binds views, installs the toolbar, fills the list from
 * MediaListController and wires the click handlers, in that order. fileList and
 * intSelectedImagesCount are shared state: the item click callbacks flip a MediaModel's selected
 * flag and adjust the count together. The send button reads the count to decide between returning
 * a result, leaving an empty screen, or warning the user.
 */
package com.mimero.crypviser.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.Utils.MediaInfo;
import com.mimero.crypviser.Utils.MediaListController;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.model.MediaModel;
import com.mimero.crypviser.ui.adapters.FileListAdapter;
import com.mimero.crypviser.ui.listener.OnCustomItemCheckListener;

import java.util.ArrayList;
import java.util.List;

public class ChatSelectFileFragment extends Fragment implements OnCustomItemCheckListener {
    @Bind(R.id.rv_file_list)
    RecyclerView mRecyclerView;
    @Bind(R.id.mIvSend)
    ImageView mIvSend;
    @Bind(R.id.tv_empty_message)
    TextView tv_empty_message;
    /**
     * Number of items currently selected; both onItemClickListener overloads keep it equal to the
     * selected entries in fileList, e.g. selecting two and then clearing one leaves 1.
     */
    private int intSelectedImagesCount = 0;
    private Toolbar toolbar;
    private Context context;
    private List<MediaModel> fileList;
    /**
     * Set by initRecyclerView when no documents were found, so the send button closes the screen
     * instead of warning.
     */
    private boolean isEmptyList = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_files, container, false);
        context = getActivity();
        // Binding must precede the following lines, which use mRecyclerView, mIvSend and
        // tv_empty_message.
        ButterKnife.bind(this, view);
        initActionBar(view);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(manager);
        initRecyclerView();
        setListener();
        return view;
    }

    private void initActionBar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Read back after setSupportActionBar so the up arrow and title apply to the toolbar just
        // installed.
        ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(R.string.Files);
    }


    private void setListener() {
        // Up navigation closes the whole activity without setting a result.
        toolbar.setNavigationOnClickListener(view -> getActivity().finish());

        mIvSend.setOnClickListener(view -> {
            // A positive count means at least one item is selected, so the selected models go back
            // as an ArrayList under the "selectedImage" extra with RESULT_OK.
            if (intSelectedImagesCount > 0) {
                ArrayList<MediaModel> selectedMediaPath = getSelectedMediaPath();
                Intent intent = new Intent();
                intent.putExtra("selectedImage", selectedMediaPath);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (true == isEmptyList) {
                getFragmentManager().popBackStack();
            } else {
                Toast.makeText(context, R.string.select_file_warning, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Collects the selected entries of fileList in list order; the result is empty when none are
     * selected.
     */
    private ArrayList<MediaModel> getSelectedMediaPath() {
        ArrayList<MediaModel> arrayList = new ArrayList<>();
        for (MediaModel mediaModel : fileList) {
            if (mediaModel.isSelected()) {
                arrayList.add(mediaModel);
            }
        }
        return arrayList;
    }


    private void initRecyclerView() {
        // Resets selection state so a rebuilt list starts with nothing chosen.
        intSelectedImagesCount = 0;
        fileList = new ArrayList<>();
        MediaListController mediaList = new MediaListController(context);
        List<MediaInfo> mediaFileList = mediaList.fetchAllDocs();
        // A null or empty result hides the list and shows the empty message; no adapter is set in
        // that case.
        if (mediaFileList == null || mediaFileList.isEmpty()) {
            isEmptyList = true;
            mRecyclerView.setVisibility(View.GONE);
            tv_empty_message.setVisibility(View.VISIBLE);
        } else {
            for (MediaInfo mediaInfo : mediaFileList) {
                MediaModel mediaModel = new MediaModel();
                // Each document becomes an unselected MediaModel of DATAFILE type under the folder
                // name "Files".
                mediaModel.setFolderName("Files");
                mediaModel.setSelected(false);
                mediaModel.setMediaPath(mediaInfo.getMediaPath());
                mediaModel.setMediaTitle(mediaInfo.getMediaTitle());
                mediaModel.setDisplayName(mediaInfo.getDisplayName());
                mediaModel.setMediaID(mediaInfo.getMediaID());
                mediaModel.setMediaType(structMessageProto.typeMessage.DATAFILE.toInt());
                mediaModel.setMediaSize(mediaInfo.getMediaSize());
                mediaModel.setMediaDateCreated(mediaInfo.getMediaDateCreated());
                setThumbnailType(mediaModel);
                fileList.add(mediaModel);
            }
            FileListAdapter fileListAdapter = new FileListAdapter(fileList, context, this);
            mRecyclerView.setAdapter(fileListAdapter);
            mRecyclerView.setVisibility(View.VISIBLE);
            tv_empty_message.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClickListener(int position, boolean isSelected) {
        if (fileList.get(position).isSelected()) {
            fileList.get(position).setSelected(false);
            intSelectedImagesCount--;
        } else {
            fileList.get(position).setSelected(true);
            intSelectedImagesCount++;
        }
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Same toggle as the other overload, applied only for action 1 and without refreshing the
     * adapter; other action values change nothing.
     */
    public void onItemClickListener(int position, int action) {
        switch (action) {
            // action 1 toggles the selection of the item
            case 1:
                if (fileList.get(position).isSelected()) {
                    fileList.get(position).setSelected(false);
                    intSelectedImagesCount--;
                } else {
                    fileList.get(position).setSelected(true);
                    intSelectedImagesCount++;
                }
                break;
        }
    }

    /**
     * Picks the icon type by substring checks on the path in the order pdf, doc, docx, txt, and
     * the first match wins, e.g. "notes.pdf.txt" gives PDF; anything else gets FILE.
     */
    private void setThumbnailType(MediaModel mediaModel) {
        String path = mediaModel.getMediaPath();
        if (path.contains(".pdf")) {
            mediaModel.setThumbnailType(CVConstants.ThumbnailType.PDF);
        } else if (path.contains(".doc")) {
            mediaModel.setThumbnailType(CVConstants.ThumbnailType.DOC);
        } else if (path.contains(".docx")) {
            mediaModel.setThumbnailType(CVConstants.ThumbnailType.DOC);
        } else if (path.contains(".txt")) {
            mediaModel.setThumbnailType(CVConstants.ThumbnailType.TXT);
        } else {
            mediaModel.setThumbnailType(CVConstants.ThumbnailType.FILE);
        }
    }
}
