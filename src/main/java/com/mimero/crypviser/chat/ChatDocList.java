/*
 * Fragment that lists the file messages exchanged with one contact, given by the "id" argument,
 * and lets the user open or delete them. onCreateView registers on EventBus and requests the file
 * messages asynchronously. A MessageGetAllEvent of the FILE list type delivers them, and loadMedia
 * then builds a ChatDocListAdapter or shows the empty text, toggling the toolbar's delete item.
 * The toolbar from menuBuilder routes the delete item to onMenuItemClick, which removes the
 * checked messages from the database and the list. Tapping an item opens it: encrypted files go
 * through FileDecryptor once storage permission is granted, others through an ACTION_VIEW intent.
 */
package com.mimero.crypviser.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.FileDecryptor;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.database.DBConstants;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;
import com.mimero.crypviser.ui.activity.MyBaseActivity;
import com.mimero.crypviser.ui.adapters.adapters.ChatDocListAdapter;
import com.mimero.crypviser.ui.dialogs.ProgressView;
import com.mimero.crypviser.ui.fragments.MyBaseFragment;
import com.mimero.crypviser.ui.listener.OnCustomItemClickListener;
import com.mimero.crypviser.ui.toolbar.FragmentToolbar;

import java.io.File;
import java.util.BitSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class ChatDocList extends MyBaseFragment implements OnCustomItemClickListener {
    public static final String TAG = "ChatDocList";
    @Bind(R.id.rv_call_list)
    RecyclerView mRecyclerView;

    @Bind(R.id.tv_empty_message)
    TextView tv_empty_message;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Null until the first FILE event arrives; loadMedia treats null the same as an empty list.
     */
    private List<Message> messageList;


    private ChatDocListAdapter chatDocListAdapter;
    private Context context;
    /**
     * Stays empty without arguments; Bundle.getString sets it to null when the bundle has no "id"
     * key.
     */
    private String contactId = "";

    private ProgressView _progressView = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_doc_list_fragment, container, false);
        context = getActivity();
        ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroyView, so events arrive only while the
        // fragment's view exists.
        EventBus.getDefault().register(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            contactId = bundle.getString("id");
        }

        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);
        // No adapter is attached yet; loadMedia attaches one when the result event arrives.
        DBMessageUtils.getAllFileMessagesAsync(contactId);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void deleteFiles(BitSet checkedChatItemsBitSet) throws Exception{

        // Walking from the end keeps lower indexes valid after each remove; for example, with rows
        // 1 and 3 checked, row 3 is removed first and row 1 is still at index 1.
        for (int position = messageList.size() - 1; position >= 0; position--) {
            boolean isChecked = checkedChatItemsBitSet.get(position);
            Timber.e("file position" + position +" " +checkedChatItemsBitSet.size() + "* " + isChecked);
            if (isChecked) {
                DBMessageUtils.deleteMessage(messageList.get(position).getCorespondentId(), messageList.get(position).getId(),messageList.get(position));
                messageList.remove(position);
            }
        }
        // The bits are cleared because positions no longer match rows after the removals.
        checkedChatItemsBitSet.clear();
        chatDocListAdapter.notifyDataSetChanged();

    }


    private void loadMedia() {
            if (null != messageList && !messageList.isEmpty()) {
                // A new adapter is built each time a file list arrives, replacing any earlier one
                // on the RecyclerView.
                chatDocListAdapter = new ChatDocListAdapter(messageList, context, this);
                mRecyclerView.setAdapter(chatDocListAdapter);
                mRecyclerView.setVisibility(View.VISIBLE);
                tv_empty_message.setVisibility(View.GONE);
                setDeleteMenuItemVisibility(true);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                setDeleteMenuItemVisibility(false);
                tv_empty_message.setVisibility(View.VISIBLE);
            }
    }

    private void setDeleteMenuItemVisibility(boolean isVisible) {
        // Before the toolbar manager exists, the visibility change is skipped.
        if (fragmentToolbarManager != null) {
            Menu menu = fragmentToolbarManager.getMenu();
            menu.findItem(R.id.action_delete).setVisible(isVisible);
        }
    }


    @Override
    public void onItemClickListener(int position, int clickType) {
        // click type 1 opens the file
        if (clickType == 1) {
            // Other click types are ignored here.
            openFile(messageList.get(position));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBMessageUtils.MessageGetAllEvent messageGetAllEvent) {
        // Events for other list types are ignored, so only file messages fill this screen.
        if (messageGetAllEvent.listType == DBConstants.DBMessageListType.FILE) {
            Timber.d("");
            messageList = messageGetAllEvent.list;
            loadMedia();
        }
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Timber.d("ChatDocListonMenuItemClick");
        switch (item.getItemId()) {
            case R.id.action_delete:
                BitSet checkedChatItemsBitSet = chatDocListAdapter.getCheckedBitSet();
                if (checkedChatItemsBitSet.cardinality() > 0) {
                    // Any exception while deleting is printed, and the rows already removed stay
                    // removed.
                    try {
                        deleteFiles(checkedChatItemsBitSet);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Please select at least one Document", Toast.LENGTH_SHORT).show();
                }
                // The delete item is consumed whether or not anything was deleted; any other item
                // returns false so default handling runs.
                return true;
            default:
                return false;
        }
    }

    private void openFile(Message message) {
        // The message's extra info decides the path: encrypted files need storage permission
        // before decrypting, plain files open directly.
        if (true == Utils.isEncrypted(message.getMessageExtraInfo())) {
            String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            ((MyBaseActivity) getActivity()).checkAppPermission(PERMISSIONS, 16, (requestCode, isSuccessful) -> {
                if (isSuccessful) {
                    openEncryptedFile(message);
                } else {
                    String text = getString(R.string.permission_storage);
                    Toast.makeText(ChatDocList.this.context, text, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            openUnEncryptedFile(message);
        }
    }

    private void openUnEncryptedFile(Message message) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        File file = new File(message.getMessageMediaFile());
        // getMimeType can give null for an unknown extension, leaving the intent without a type.
        intent.setDataAndType(Uri.fromFile(file), getMimeType(message.getMessageMediaFile()));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // resolveActivity checks that some app can view the file; if none can, a toast reports an
        // unsupported format instead of calling startActivity.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), getResources().getText(R.string.file_unsupported_format_msg), Toast.LENGTH_SHORT).show();
        }
    }

    private void openEncryptedFile(Message message) {
        try {
            FileDecryptor fi = new FileDecryptor(context);
            // FileDecryptor is run with the media file path; any exception is only logged.
            fi.execute(message.getMessageMediaFile());
        } catch (Exception e) {
            Timber.e(e);
        }
    }


    @Override
    protected FragmentToolbar menuBuilder() {
        // The builder uses this fragment as both the navigation and the menu listener and has no
        // search view, so the toolbar offers only back and delete.
        FragmentToolbar fragmentToolbar = new FragmentToolbar.Builder()
                .setTitle(getString(R.string.files))
                .setToolbarResourceId(R.id.toolbar)
                .setToolbarMenuId(R.menu.toolbar_delete_menu)
                .setHomeAsUpIndicator(R.drawable.back_btn_white)
                .setNavigationOnClickListener(this)
                .setMenuItemClickListener(this)
                .setSearchViewInterface(null)
                .setQueryTextChangeListener(null)
                .build();
        Timber.d("ChatDocListmenuBuilder: " + fragmentToolbar);
        return fragmentToolbar;
    }


    private String getMimeType(String url) {
        String type = null;
        // getFileExtensionFromUrl returns the extension without its dot, for example "pdf" for
        // "report.pdf", which MimeTypeMap maps to "application/pdf"; an extension it does not know
        // gives a null type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


}
