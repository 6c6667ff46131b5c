/*
 * Edits auto-download settings that are kept as boolean preferences in CVPreferenceStore.
 * onCreateView reads the "wifi_image", "wifi_video", "wifi_doc" and "manual_download" values, sets
 * each toggle from them and enables each label to match. Each toggle's handler then enables or
 * disables its label and writes the new state back under the same key. Turning manual download on
 * also turns the three Wi-Fi toggles off, and their own handlers then store false for each one.
 * showDialog offers checkboxes for four media types under either the Wi-Fi keys or the mobile-data
 * keys, and saves them only when OK is pressed.
 */
package com.mimero.crypviser.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CVPreferenceStore;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.ui.fragments.SettingsFragment;

import java.util.Objects;

import timber.log.Timber;

public class DataUsageSettingsFragment extends Fragment {
    /**
     * Each label is enabled only while its toggle is checked; onCreateView and the handlers keep
     * each pair in step.
     */
    @Bind(R.id.picWifiText)
    CustomTextView picWifiText;
    @Bind(R.id.videoWifiText)
    CustomTextView videoWifiText;
    @Bind(R.id.fileWifiText)
    CustomTextView fileWifiText;
    @Bind(R.id.manualDownloadText)
    CustomTextView manualDownloadText;
    @Bind(R.id.picWifi)
    ToggleButton picWifi;
    @Bind(R.id.videoWifi)
    ToggleButton videoWifi;
    @Bind(R.id.fileWifi)
    ToggleButton fileWifi;
    @Bind(R.id.manualDownload)
    ToggleButton manualDownload;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_usage_settings_fragment, container, false);
        ButterKnife.bind(this, view);

        Fragment fragment = Objects.requireNonNull(getActivity()).getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        if(fragment != null){
            ((SettingsFragment)fragment).manageHeaderText(getResources().getString(R.string.data_file_transfer_settings));
        }

        // Every key defaults to false, so before anything is saved all toggles start unchecked and
        // all labels disabled.
        boolean isTransferAlwaysImageSelected =  CVPreferenceStore.getInstance(getContext()).getBoolPref("wifi_image",false);
        boolean isTransferAlwaysAudioSelected =  CVPreferenceStore.getInstance(getContext()).getBoolPref("wifi_audio",false);
        boolean isTransferAlwaysVideoSelected =  CVPreferenceStore.getInstance(getContext()).getBoolPref("wifi_video",false);
        boolean isTransferAlwaysDocSelected =  CVPreferenceStore.getInstance(getContext()).getBoolPref("wifi_doc",false);

        boolean manualDownloadInProgress =  CVPreferenceStore.getInstance(getContext()).getBoolPref("manual_download",false);
        // These setChecked calls run after bind, so a stored value that differs from a toggle's
        // current state fires its handler, which rewrites the same value. Manual download is set
        // first: if it is true, its handler unchecks the three Wi-Fi toggles, and the next three
        // lines then restore their stored values.
        manualDownload.setChecked(manualDownloadInProgress);
        picWifi.setChecked(isTransferAlwaysImageSelected);
        videoWifi.setChecked(isTransferAlwaysVideoSelected);
        fileWifi.setChecked(isTransferAlwaysDocSelected);

        // Labels are set here as well because a handler runs only on a change; a stored false on a
        // toggle that is already unchecked fires nothing.
        manualDownloadText.setEnabled(manualDownloadInProgress);
        picWifiText.setEnabled(isTransferAlwaysImageSelected);
        videoWifiText.setEnabled(isTransferAlwaysVideoSelected);
        fileWifiText.setEnabled(isTransferAlwaysDocSelected);

        return view;
    }

    @OnCheckedChanged({R.id.picWifi})
    public void handlePictureWifiToggle(){
        // Each handler reads the state from its toggle field because the listener passes no
        // argument.
        Timber.d("handlePictureWifiToggle: " + picWifi.isChecked());
        picWifiText.setEnabled(picWifi.isChecked());
        CVPreferenceStore.getInstance(getContext()).setBoolPref("wifi_image",picWifi.isChecked());
    }

    @OnCheckedChanged({R.id.videoWifi})
    public void handleVideoWifiToggle(){
        videoWifiText.setEnabled(videoWifi.isChecked());
        CVPreferenceStore.getInstance(getContext()).setBoolPref("wifi_video",videoWifi.isChecked());
    }

    @OnCheckedChanged({R.id.fileWifi})
    public void handleFileWifiToggle(){
        fileWifiText.setEnabled(fileWifi.isChecked());
        CVPreferenceStore.getInstance(getContext()).setBoolPref("wifi_doc",fileWifi.isChecked());
    }

    @OnCheckedChanged({R.id.manualDownload})
    public void handleManualDownloadToggle(){
        manualDownloadText.setEnabled(manualDownload.isChecked());
        CVPreferenceStore.getInstance(getContext()).setBoolPref("manual_download",manualDownload.isChecked());
        // Example: with all three Wi-Fi toggles on, checking manual download stores true for it.
        // Each setChecked(false) then fires that toggle's handler, which disables its label and
        // stores false under "wifi_image", "wifi_video" and "wifi_doc". Unchecking manual download
        // leaves the Wi-Fi toggles unchanged.
        if(manualDownload.isChecked()){
            picWifi.setChecked(false);
            videoWifi.setChecked(false);
            fileWifi.setChecked(false);
        }
    }

    /**
     * true selects the "wifi_" keys and false the "mobile_data_" keys; the same flag picks the
     * keys for reading and for saving, so the dialog writes back to the set it showed.
     */
    private void showDialog(boolean isWifiOrMobile){
        // The layout is inflated with no parent and handed to the dialog through setView below.
        View view = getLayoutInflater().inflate(R.layout.select_media_dialog_view, null, false);
        final CheckBox imageCb = view.findViewById(R.id.cbimage);
        final CheckBox audioCb = view.findViewById(R.id.cbaudio);
        final CheckBox videoCb = view.findViewById(R.id.cbvideo);
        final CheckBox docCb = view.findViewById(R.id.cbdoc);

        boolean isImageChecked;
        boolean isAudioChecked;
        boolean isVideoChecked;
        boolean isDocChecked;
        if(isWifiOrMobile){
            isImageChecked =  CVPreferenceStore.getInstance(getContext()).getBoolPref("wifi_image",false);
            isAudioChecked =  CVPreferenceStore.getInstance(getContext()).getBoolPref("wifi_audio",false);
            isVideoChecked =  CVPreferenceStore.getInstance(getContext()).getBoolPref("wifi_video",false);
            isDocChecked =  CVPreferenceStore.getInstance(getContext()).getBoolPref("wifi_doc",false);
        } else{
            isImageChecked =  CVPreferenceStore.getInstance(getContext()).getBoolPref("mobile_data_image",false);
            isAudioChecked =  CVPreferenceStore.getInstance(getContext()).getBoolPref("mobile_data_audio",false);
            isVideoChecked =  CVPreferenceStore.getInstance(getContext()).getBoolPref("mobile_data_video",false);
            isDocChecked =  CVPreferenceStore.getInstance(getContext()).getBoolPref("mobile_data_doc",false);
        }
        imageCb.setChecked(isImageChecked);
        audioCb.setChecked(isAudioChecked);
        videoCb.setChecked(isVideoChecked);
        docCb.setChecked(isDocChecked);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Checkbox states are saved only in the OK listener. Cancel has no listener, and
        // setCancelable(false) stops Back or an outside tap from dismissing the dialog, so the two
        // buttons are the only way to close it.
        AlertDialog dialog = builder.setTitle("title")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    if(isWifiOrMobile){
                        CVPreferenceStore.getInstance(getContext()).setBoolPref("wifi_image",imageCb.isChecked());
                        CVPreferenceStore.getInstance(getContext()).setBoolPref("wifi_audio",audioCb.isChecked());
                        CVPreferenceStore.getInstance(getContext()).setBoolPref("wifi_video",videoCb.isChecked());
                        CVPreferenceStore.getInstance(getContext()).setBoolPref("wifi_doc",docCb.isChecked());
                    } else{
                        CVPreferenceStore.getInstance(getContext()).setBoolPref("mobile_data_image",imageCb.isChecked());
                        CVPreferenceStore.getInstance(getContext()).setBoolPref("mobile_data_audio",audioCb.isChecked());
                        CVPreferenceStore.getInstance(getContext()).setBoolPref("mobile_data_video",videoCb.isChecked());
                        CVPreferenceStore.getInstance(getContext()).setBoolPref("mobile_data_doc",docCb.isChecked());
                    }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setView(view)
                .setCancelable(false)
                .create();
        dialog.show();
    }

}
