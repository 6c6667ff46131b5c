/*
 * Checks the app's resources against what its code expects, with two tables of strings driving two
 * Robolectric tests. The layout test inflates every LAYOUTS row under the app's
 * AppTheme_NoActionBar style, finds each listed view by id and compares it with a class that
 * type() resolves from a simple name through TYPES or the android.widget package. The menu test
 * inflates every MENUS row and checks three word lists in turn: items that must exist, items whose
 * action view must be MySearchView, and items whose icon must be a layer-list with an ic_badge
 * layer. All layouts, ids and menus are looked up by name through Resources.getIdentifier, so the
 * tables hold resource names as plain strings rather than R fields.
 */
package com.mimero.crypviser.res;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.mimero.crypviser.R;
import com.mimero.crypviser.ui.Views.MySearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Resources I and II: the layouts inflate with the AppCompat theme, and each view that the code looks up
 * (ButterKnife binders, findViewById, RemoteViews) has the type the code casts it to; the menus
 * hold the item ids their handlers use, search items carry MySearchView and badge icons are
 * layer-lists with an ic_badge layer. Layout rows are "layout: id=Type ...", types by simple name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    /**
     * All rows are checked in order inside one test, so the first failing row stops it and the
     * rows after it go unchecked. A row with nothing after its colon, such as
     * wallet_setting_layout, only checks that the layout exists and inflates. Example: the
     * wallet_exchange row requires the view R.id.mIvSend in R.layout.wallet_exchange to be an
     * instance of android.widget.Button, because Button has no entry in TYPES, and
     * R.id.mTvCvtCoins there to be a com.mimero.crypviser.Utils.CustomTextView, because that name
     * does.
     */
    private static final String[] LAYOUTS = {
            "account_setting_layout: mTvChat=CustomTextView mTvNotifications=CustomTextView mTvSubscription=View mTvAccountSettings=View mTvWallet=View mTvDataUsage=View",
            "activity_contactrequest_send_receive: mTvUserAccountName=CustomTextInputEditText btn_search=ImageButton rv_incoming_chat_request_list=RecyclerView rv_sent_chat_request_list=RecyclerView tv_empty_incoming_chat=CustomTextView tv_empty_outgoing_chat=CustomTextView mRlUserInfo=RelativeLayout tvContactName=CustomTextView requesteduser_imageview=RoundedImageView btn_done=View toolbar=Toolbar",
            "activity_referral: tvUserRefProg=CustomTextView tvInvitedByCount=CustomTextView tvPaid=CustomTextView tvShare=CustomTextView piechart=PieChart btSendLink=CustomTextView referral_layout=LinearLayout toolbar=Toolbar",
            "activity_referral_program: referral_program_layout=LinearLayout tvLink=CustomTextView tvCvtAmountInEuro=CustomTextView tvTermsCondition=CustomTextView tvHowTo=CustomTextView tvCvtAmount=CustomTextView btSendLink=CustomTextView tvReferrals=CustomTextView tvPaid=CustomTextView btCopy=CustomTextView container=FrameLayout ivHelp=View toolbar=Toolbar",
            "activity_request_history: rh_recycler_view=RecyclerView rh_empty_history=CustomTextView toolbar=Toolbar",
            "activity_select_contact: rv_select_contact_list=RecyclerView mLlEmpty=RelativeLayout btnInvite=Button tv_empty_message=TextView toolbar=Toolbar",
            "activity_share: rv_list_contacts=RecyclerView tv_empty_contact=TextView toolbar=Toolbar",
            "activity_subs_manage: llExpired=LinearLayout llActivePlans=LinearLayout subs_active_plan=CustomTextView subs_active_plan_days_left=CustomTextView auto_renew=ToggleButton btnCancelPlans=CustomTextView btnCheckPlans=View toolbar=Toolbar",
            "activity_subscription: loadBalance=ProgressBar mBalance=CustomTextView subs_plan_layout=LinearLayout llExpireError=LinearLayout tvExpireMsg=CustomTextView subs_plan_recyclerView=RecyclerView mLlFreeTrial=CardView daysLeftTv=CustomTextView mIvActivePlan=ImageView toolbar=Toolbar mIvBack=View content=View",
            "background_image: img_row=ImageView current_wallpaper_set=ImageView",
            "banner_refer_dialog: bg=View close=View",
            "contacts_list_item: layoutExpanded=LinearLayout rl_contact_name=LinearLayout tv_contact_name=TextView tv_contact_info=TextView btnExpand=ImageButton btnSecureCall=Button btnSecureChat=ImageButton btnVideoCall=Button btnCVCoin=Button btnDelete=ImageButton iv_contact_avatar=RoundedImageView user_status=ImageView unreadMsg=ImageView btnHide=View",
            "custom_alert_dialog_lock_hide: mTvAlertTitle=CustomTextView mIvAlertCancel=ImageView createPassword=EditText confirmPassword=EditText btnAlertLock=Button mIvAlertLogo=ImageView",
            "custom_alert_dialog_unlock_unhide: mIvAlertLogo=ImageView mTvAlertTitle=CustomTextView mTvWarning=CustomTextView mIvAlertCancel=ImageView mEtEnterPassword=EditText btnAlert=Button",
            "custom_alert_dialog_with_delete: mIvAlertCancel=ImageView mTvAlertMessage=CustomTextView btnAlertDelete=Button mIvCheckboxSel=ImageView",
            "custom_alert_dialog_with_ok: mTvAlertTitle=CustomTextView mIvAlertCancel=ImageView mTvAlertMessage=CustomTextView btnAlertOk=Button btnAlertNo=Button mIvAlertLogo=ImageView",
            "custom_app_password_layout: mIvAlertCancel=ImageView mEtEnterPassword=EditText btnAlert=Button",
            "custom_dialog: dialog_message121=TextView positive_btn=Button negative_btn=Button",
            "data_usage_settings_fragment: picWifiText=CustomTextView videoWifiText=CustomTextView fileWifiText=CustomTextView manualDownloadText=CustomTextView picWifi=ToggleButton videoWifi=ToggleButton fileWifi=ToggleButton manualDownload=ToggleButton",
            "dialog_progress: dialog_content=LinearLayout dialog_progress_bar=ProgressBar dialog_message=TextView",
            "dialog_subscription_alert: go_to_plans=Button",
            "dialog_user_review: mTvGoToPlaystore=CustomTextView mTvWarning=CustomTextView",
            "dialog_view: dialog_content=LinearLayout dialog_title=TextView dialog_message=TextView dialog_btn_deny=Button dialog_btn_confirm=View dialog_btn_ok=View dialog_title_divider=View dialog_message_divider=View dialog_custom_view_container=FrameLayout",
            "fragment_account_activation_dialog: activation_account_id=RelativeLayout btnFreeMonth=Button information_crypviser_id=RelativeLayout information_crypviser_title=CustomTextView information_crypviser_skip=Button information_crypviser_img=ImageView information_crypviser_caption=CustomTextView information_crypviser_text=CustomTextView information_crypviser_next=Button information_crypviser_indicator1=View information_crypviser_indicator2=View information_crypviser_indicator3=View",
            "fragment_chat_background_image_select: backgroundImageRecycler=RecyclerView toolbar=Toolbar",
            "fragment_chat_ringtone_select: msgRingtoneRecycler=RecyclerView toolbar=Toolbar",
            "fragment_contact: swipeRefreshContactLayout=SwipeRefreshLayout rv_list_contacts=RecyclerView mLlEmpty=RelativeLayout tv_empty_message=TextView addingButton=View inviteButton=View banner_id=View toolbar=Toolbar",
            "fragment_create_account_step_account: accountName=EditText helpImg=ImageView createPassword=EditText successImg=ImageView confirmPassword=EditText confirmedImg=ImageView privacyInfo=CustomTextView bt_next_step=Button tv_create_acc4_pass_indicator=TextView accNameBusy=CustomTextView inputPassword=RelativeLayout togglePassword=ToggleButton v_create_acc4_pas_indicator1=View v_create_acc4_pas_indicator2=View v_create_acc4_pas_indicator3=View v_create_acc4_pas_indicator4=View v_create_acc4_pas_indicator5=View",
            "fragment_create_account_step_qr: imgQRCode=ImageView mTvQRCodeSave=CustomTextView btnQRSave=Button lytQRCodeFailure=LinearLayout qrCodeGeneratingLayout=LinearLayout qrCodeRetry=View",
            "fragment_existing_account_load_scan_qrcode: btnLoadQRCode=Button btnScanQRCode=Button",
            "fragment_existing_account_password_entry: userAccName=CustomTextView edtPassword=EditText btnLogin=Button",
            "fragment_existing_login_step1: userAccName=CustomTextView edtPassword=EditText ll_create_acc4_passwords=LinearLayout mTvPleaseWait=CustomTextView btnStart=Button",
            "fragment_export_qr: imgQRCode=ImageView btnQRSave=Button lytQRCodeFailure=LinearLayout qrCodeGeneratingLayout=LinearLayout qrCodeRetry=View",
            "fragment_login: btnCreateAccount=Button txtLoginExstingAccount=CustomTextView maintenance_layout=LinearLayout restore_layout=LinearLayout tv_termAndConditionsTextView=View",
            "fragment_terms_condition: mWebView=WebView",
            "fragment_user_account: mTvDeveloperOption=CustomTextView btnRenew=Button tv_subscription_days_lest=CustomTextView tv_subscription_plan=CustomTextView subscription_ui=RelativeLayout avatar=ImageView iv_roundImage=RoundedImageView toolbar_layout=AppBarLayout collapsing_toolbar=CollapsingToolbarLayout coordinator_layout=CoordinatorLayout btnManage=Button loadBcPlanID=ProgressBar mTvSupport=CustomTextView grand_read_more=CustomTextView mTvUserSetting=View mTvUserLottery=View mTvUserAbout=View mTvAppRate=View mTvQRCode=View mReferralProgram=View banner_id=View toolbar=Toolbar",
            "fragment_user_profile: mToggleMute=ToggleButton currentRingtone=TextView mIvEdit=ImageView mTvUserAccountName=EditText mTvUserExtraInfo=EditText mBtnSave=Button mFloatingCall=Button mFloatingChat=ImageView mFloatingVideo=Button mFloatingCvn=Button setImagePreview=ImageView avatar=ImageView toolbar_layout=AppBarLayout collapsing_toolbar=CollapsingToolbarLayout coordinator_layout=CoordinatorLayout privacy_security_fragment=View setRingtone=View playRingtone=View setBackgroundLayout=View toolbar=Toolbar",
            "fragment_user_profile_privacy: mToggleShowOnline=ToggleButton mToggleShowTyping=ToggleButton mToggleReadConfirmation=ToggleButton mToggleAllowForward=ToggleButton mToggleAllowForwardName=ToggleButton mToggleAllowCopy=ToggleButton mToggleNotifyScreenshot=ToggleButton toolbar=Toolbar",
            "fragment_wallet: banner_id=View viewpager=ViewPager tablayout=TabLayout toolbar=Toolbar",
            "fullscreen_avatar: iv_avatar=PhotoView",
            "grand_event_banner_dialog: bg=View close=View",
            "grand_event_lottery_fragment: code=LinearLayout buy_content=LinearLayout grand_text=CustomTextView lottery_code_0=CustomTextView lottery_code_1=CustomTextView lottery_code_2=CustomTextView lottery_code_3=CustomTextView click=CustomTextView close=View btnBuy=View btnReadMore=View",
            "notification_layout: mTvName=TextView mTvTime=TextView mIvIcon=ImageView mTvTextDetail=TextView",
            "request_history_item: rh_user_name=CustomTextView rh_date=CustomTextView rh_time=CustomTextView rh_user_avatar=ImageView rh_status_text=CustomTextView rh_status=ImageView rh_trying=CustomTextView",
            "ringtone_list: msgRingtoneRecycler=RecyclerView save_ringtone=View toolbar_back=View",
            "row_received_request: tvContactName=TextView abcError=TextView requesteduser_imageview=ImageView btnAccept=RelativeLayout btnDecline=RelativeLayout item_line=View",
            "row_sent_request: send_username=CustomTextView abcError_out=CustomTextView send_user_imageview=ImageView btnWithdraw=RelativeLayout btnResend=RelativeLayout item_line=View",
            "select_contact_item: tv_contact_name=TextView rl_contact_name=View iv_contact_avatar=RoundedImageView btnSecureCall=Button btnSecureChat=Button btnExpand=View",
            "select_media_dialog_view: cbimage=CheckBox cbaudio=CheckBox cbvideo=CheckBox cbdoc=CheckBox",
            "set_background_image: backgroundImageRecycler=RecyclerView save_ringtone=View toolbar_back=View",
            "set_ringtone: msg_ringtone_name=TextView current_ringtone_set=ImageView",
            "settings_detail: toolbar=Toolbar settingsContainer=View",
            "share_contacts_list_item: chSelectContact=CheckBox tv_contact_name=TextView iv_contact_avatar=RoundedImageView",
            "subscription_month_1: subCardView=CardView subs_monthly_Iv=ImageView subs_monthly_plan=CustomTextView subs_monthly_plan_details=CustomTextView subs_monthly_plan_cvt_details=CustomTextView sub_offer=CustomTextView monthly_left_days=CustomTextView subs_buy_monthly_plan=CustomTextView subs_buy_monthly_plan_cvt=CustomTextView subs_recommended_plan=CustomTextView",
            "terms_activity: mViewPager=ViewPager toolbar=Toolbar mTabLayout=TabLayout",
            "title_textview: tv_mtool_title=TextView tv_mtool_subtitle=TextView fl_mtool_container=LinearLayout",
            "user_account_about_layout: mTvVersion=CustomTextView mTvUrl=CustomTextView mIvFacebook=Button mIvTwitter=Button mIvYoutube=Button mBack=View mTvTermsCondition=View mTvPrivacy=View mIvMidium=View mIvWeibo=View",
            "user_account_developer_layout: mTvGitBranch=CustomTextView mTvGitRevision=CustomTextView mTvBuildTime=CustomTextView btnQRGenerate=View",
            "user_account_setting_chat: mToggleSend=ToggleButton mTvBackground=CustomTextView mLlFontTypes=LinearLayout mTvFontSmall=CustomTextView mTvFontMedium=CustomTextView mTvFontSpinner=CustomTextView mTvFontLarge=CustomTextView mTvChatHistory=CustomTextView",
            "user_account_setting_notification: mToggleMesageSound=ToggleButton mLlCallNotificationTypes=LinearLayout mLlGroupNotificationTypes=LinearLayout mLlNotificationTypes=LinearLayout mTvCallNotification=CustomTextView mTvGroupNotification=CustomTextView mTvNotification=CustomTextView",
            "user_account_settings_layout: mTogglePassword=ToggleButton mToggleShowAvatar=ToggleButton",
            "wallet_cvpay: mEtPrice1=CustomTextInputEditText mEdtMemo=CustomTextInputEditText mTvCvtCoins=CustomTextView mEdtContact=CustomTextInputEditText mTvSelectedType=CustomTextView mIvSend=Button mIvAddContact=RoundedImageView mTvCvtValue=CustomTextView",
            "wallet_exchange: mEtPrice1=CustomTextInputEditText mEtBitsharesAccount=CustomTextInputEditText mTvSelectedType=CustomTextView mIvSend=Button mTvCvtCoins=CustomTextView mTvSelectedType1=CustomTextView mTvCvtValue=CustomTextView",
            "wallet_exchange_item: txtAmount=CustomTextView mTvCoinDesc=CustomTextView mIvImage=ImageView mTvName=CustomTextView",
            "wallet_history: swipeRefreshContactLayout=SwipeRefreshLayout rvWalletHistory=RecyclerView mTvNoInternetConnection=CustomTextView txtEmptyMessage=TextView",
            "wallet_history_item: block_id=CustomTextView txtTimeStamp=CustomTextView accountName=CustomTextView message=CustomTextView txtAmount=CustomTextView",
            "wallet_setting_layout: ",
            // Resources II: chat, calls, media, camera and map
            "activity_camera_preview: textCounter=TextView imgChangeCamera=ImageView imgFlashOnOff=ImageView hintTextView=TextView imgSurface=CameraSurfaceView container=FrameLayout imgCapture=ImageView",
            "activity_map: imb_send_message=ImageButton ed_message=EditText toolbar=Toolbar",
            "activity_one_chat: ll_one_chat_container=LinearLayout scroll=ScrollView ed_message=EditText imb_send_message=ImageButton imb_record_message=ImageView rv_msg_list=RecyclerView ll_chat_form=LinearLayout backgroundImage=ImageView chat_menu=RelativeLayout ctv_state_bomb_menu=ScaleTimeView tv_recording=TextView mIvGif=WaveView tv_one_chat_connection=TextView relplyLayout=LinearLayout editLayout=LinearLayout mIvEditCancel=ImageView mTvEditMessage=CustomTextView mIvReplyCancel=ImageView mTvReplyContactName=CustomTextView mTvReplyChatMessage=CustomTextView mCvReply=CardView mIvReply=ImageView mIvReplyPlay=ImageView iv_reply_chat_media_image=ImageView mRlSelfDesroy=RelativeLayout mIvBomb=ImageView mIvOffTimer=CustomTextView mSelfDescSeekBar=SeekBar mIvSelfDescTime=CustomTextView mRlVoiceRecording=RelativeLayout mIvCancelVoice=ImageButton mIvSendVideo=ImageButton mLlChat=LinearLayout mRlBomb=RelativeLayout mTvSelectedTime=CustomTextView mTvSetTimer=CustomTextView mIvSelfDesc=ImageView mIvBack=ImageView toolbar=Toolbar mTvMessageStatus=CustomTextView mIvTitle=CustomTextView mTvTypingStatus=CustomTextView mIvUserImage=RoundedImageView mTvMessageDate=CustomTextView mIvScrollDown=ImageView mIvScrollDownText=TextView ivPreview=ImageView chatStatusEmpty=RelativeLayout chatStatusReinstall=RelativeLayout chatStatusUnsubscribed=RelativeLayout chatStatusUnsubscribedBtnHistory=Button chatStatusReinstallBtnHistory=Button chatStatusUnsubscribedBtnInvite=Button chatStatusUnsubscribedTextWait=CustomTextView bottom_sheet=LinearLayout mLlCancel=LinearLayout mLlLocation=LinearLayout mLlCaptureImage=LinearLayout mLlCvn=LinearLayout mLlGallery=LinearLayout mLlSendFiles=LinearLayout user_status=ImageView mTvConnectionStatus=CustomTextView imb_chat_add=ImageButton ib_bomb=View ib_secure_call=View ib_ext_call=View mIvTitleLyt=View",
            "activity_photo_or_video_preview: iv_fragment_photo_edit_preview=ImageView f_video_stream=VideoView ed_fragment_photo_edit=EditText playVideo=ImageView pauseVideo=ImageView videoThumbnail=ImageView backbtn=View addNewImage=View sendBtn=View",
            "call_detail_item: mIvCall=ImageView mTvMessage=CustomTextView mTvTime=CustomTextView mTvDate=CustomTextView",
            "call_history_item: mTvName=TextView mTvMessage=TextView mTvTime=TextView mTvDate=TextView ivCallType=ImageView mIvUserImage=RoundedImageView mRlOptions=RelativeLayout mIvDelete=ImageView mIvClose=ImageView mLlMain=LinearLayout user_status=ImageView",
            "call_long_press_detail: rv_call_list=RecyclerView mIvBack=ImageView tv_empty_message=TextView mIvDelete=ImageView toolbar_title=CustomTextView",
            "call_long_pressed_item: mRBSelect=CheckBox mIvUserImage=RoundedImageView mTvName=CustomTextView ivCallType=ImageView mTvMessage=CustomTextView mTvTime=CustomTextView mTvDate=CustomTextView mLlMain=LinearLayout",
            "call_notification_topview: mLlCallView=LinearLayout mTvCallMsg=CustomTextView",
            "chat_bubble_audio_his: audioPlayPause=ImageView audioSeekBar=SeekBar slItemView=SwipeLayout tv_chat_time=TextView ll_chat_audio_message=LinearLayout mPBAudio=ProgressBar audioDownload=ImageView mTvAudioTime=CustomTextView mTvSeftDescTime=CustomTextView fl_contact_chat_parent=FrameLayout tv_contact_chat_date=TextView mainLayout=LinearLayout ll_contact_chat_parent=LinearLayout bottom_wrapper=View",
            "chat_bubble_audio_mine: audioPlayPause=ImageView audioSeekBar=SeekBar slItemView=SwipeLayout tv_chat_time=TextView ll_chat_audio_message=LinearLayout mPBAudio=ProgressBar audioDownload=ImageView mTvAudioTime=CustomTextView mTvSeftDescTime=CustomTextView fl_contact_chat_parent=FrameLayout tv_contact_chat_date=TextView mainLayout=LinearLayout ll_contact_chat_parent=LinearLayout bottom_wrapper=View",
            "chat_bubble_data_his: bottom_wrapper=LinearLayout slItemView=SwipeLayout tv_chat_time=TextView mTvSeftDescTime=CustomTextView fl_contact_chat_parent=FrameLayout dataFileLayout=LinearLayout fileDownload=ImageView fileDownloadSuccess=ImageView file_name=CustomTextView data_file_icon=ImageView file_progress=ProgressBar file_size=CustomTextView mainLayout=LinearLayout tv_contact_chat_date=TextView ll_contact_chat_parent=LinearLayout",
            "chat_bubble_data_mine: bottom_wrapper=LinearLayout slItemView=SwipeLayout tv_chat_time=TextView mTvSeftDescTime=CustomTextView fl_contact_chat_parent=FrameLayout dataFileLayout=LinearLayout fileDownload=ImageView fileDownloadSuccess=ImageView file_name=CustomTextView data_file_icon=ImageView file_progress=ProgressBar file_size=CustomTextView mainLayout=LinearLayout tv_contact_chat_date=TextView ll_contact_chat_parent=LinearLayout",
            "chat_bubble_image_his: tv_chat_time=TextView mTvSeftDescTime=CustomTextView iv_chat_media_image=ImageView bottom_wrapper=LinearLayout slItemView=SwipeLayout tv_chat_message=TextView rl_chat_media_container=FrameLayout pb_chat_media_loading=ProgressBar mediaDownload=ImageView file_size_media=Button view_selected_contact_chat_parent=View mIvPlay=ImageView mRlOverlay=RelativeLayout tv_contact_chat_date=TextView mainLayout=LinearLayout mTvEditMsg=CustomTextView ll_contact_chat_parent=LinearLayout",
            "chat_bubble_image_mine: tv_chat_time=TextView mTvSeftDescTime=CustomTextView iv_chat_media_image=ImageView bottom_wrapper=LinearLayout slItemView=SwipeLayout tv_chat_message=TextView rl_chat_media_container=FrameLayout pb_chat_media_loading=ProgressBar mediaDownload=ImageView file_size_media=Button view_selected_contact_chat_parent=View mIvPlay=ImageView mRlOverlay=RelativeLayout tv_contact_chat_date=TextView mainLayout=LinearLayout mTvEditMsg=CustomTextView ll_contact_chat_parent=LinearLayout",
            "chat_bubble_message_his: tv_chat_message=TextView slItemView=SwipeLayout relplyLayout=LinearLayout mTvReplyChatMessage=CustomTextView view_selected_contact_chat_parent=View tv_chat_time=TextView mTvAudioTime=CustomTextView mTvSeftDescTime=CustomTextView mTvReplyContactName=CustomTextView view_reply_contact_chat_parent=View mCvReply=CardView mIvReply=ImageView mIvReplyPlay=ImageView iv_reply_chat_media_image=ImageView webUrlCardView=CardView webUrlRoundedImageView=ImageView webUrlTextPreview=CustomTextView webUrlTextWebsite=CustomTextView ll_reply_contact_chat_parent=LinearLayout llChatView=LinearLayout mainLayout=LinearLayout tv_contact_chat_date=TextView mTvEditMsg=CustomTextView ll_contact_chat_parent=LinearLayout webUrlLayout=View bottom_wrapper=View",
            "chat_bubble_message_mine: tv_chat_message=TextView slItemView=SwipeLayout relplyLayout=LinearLayout mTvReplyChatMessage=CustomTextView view_selected_contact_chat_parent=View tv_chat_time=TextView mTvAudioTime=CustomTextView mTvSeftDescTime=CustomTextView mTvReplyContactName=CustomTextView view_reply_contact_chat_parent=View mCvReply=CardView mIvReply=ImageView mIvReplyPlay=ImageView iv_reply_chat_media_image=ImageView webUrlCardView=CardView webUrlRoundedImageView=ImageView webUrlTextPreview=CustomTextView webUrlTextWebsite=CustomTextView ll_reply_contact_chat_parent=LinearLayout llChatView=LinearLayout mainLayout=LinearLayout tv_contact_chat_date=TextView mTvEditMsg=CustomTextView ll_contact_chat_parent=LinearLayout webUrlLayout=View bottom_wrapper=View",
            "chat_bubble_missed_call_layout: mTvMissedCall=CustomTextView mFlMissedCallParent=FrameLayout tv_contact_chat_date=TextView mainLayout=LinearLayout view_selected_contact_chat_parent=View",
            "chat_bubbles_plug_load: ",
            "chat_doc_list_fragment: rv_call_list=RecyclerView tv_empty_message=TextView toolbar=Toolbar",
            "chat_doc_list_row: mIvItem=ImageView mTvDate=CustomTextView mTvName=CustomTextView mTvSize=CustomTextView mLlMain=RelativeLayout mCheckBox=CheckBox",
            "chat_list_item: mRlOptions=RelativeLayout mIvDelete=ImageView mIvLockUnlock=ImageView mIvHide=ImageView mIvClose=ImageView mIvUserImage=RoundedImageView mTvName=CustomTextView mTvMessage=CustomTextView mTvTypingStatus=CustomTextView mTvTime=CustomTextView mTvDate=CustomTextView mLlMain=LinearLayout mTvMessageCount=CustomTextView mTvSilent=ImageView mIvUnHide=ImageView mTvMessageDeliveryStatus=ImageView user_status=ImageView",
            "chat_long_press_detail: rv_call_list=RecyclerView mIvBack=ImageView mIvDelete=ImageView mIvMute=ImageView mIvUnhide=ImageView",
            "chat_long_pressed_item: mRBSelect=CheckBox mIvUserImage=RoundedImageView mTvName=CustomTextView mTvMessage=CustomTextView mTvTime=CustomTextView mTvDate=CustomTextView mLlMain=LinearLayout",
            "chat_media_activity: settingsContainer=FrameLayout",
            "chat_screenshot_took: tvScreenshotText=CustomTextView rlScreenshotTook=RelativeLayout mainLayout=LinearLayout tv_contact_chat_date=TextView",
            "chat_select_image_list_item: ll_file_parent=RelativeLayout iv_file_avatar=ImageView chSelectFile=RadioButton mTvVideoDuration=CustomTextView videoType=ImageView tv_file_name=TextView tv_file_size=TextView tv_file_date=TextView",
            "chat_shared_location: mIvBack=ImageView mIVNavigation=View",
            "custom_blockchain_history_dialog: btnAlertClose=Button mTvTime=CustomTextView mTvWitness=CustomTextView mTvBlockId=CustomTextView mTvAlertAppWebsite=CustomTextView mIvAlertCancel=ImageView",
            "dialog_view_set_calling: linCalling=Button stanCalling=Button",
            "file_list_item: ll_file_parent=LinearLayout chSelectFile=RadioButton tv_file_name=TextView tv_file_size=TextView tv_file_date=TextView",
            "fragment_call: rv_call_list=RecyclerView lytLoading=LinearLayout tv_empty_message=TextView swipeRefreshContactLayout=SwipeRefreshLayout banner_id=View toolbar=Toolbar",
            "fragment_chat: swipeRefreshContactLayout=SwipeRefreshLayout rv_chats_list=RecyclerView tv_empty_message=TextView mLlEmpty=RelativeLayout addingButton=View inviteButton=View banner_id=View toolbar=Toolbar",
            "image_video_preview_fragment: mIvPreview=ImageView mVvPreview=VideoView mEtCaption=EditText playVideo=ImageView pauseVideo=ImageView videoThumbnail=ImageView rh_recycler_view=RecyclerView backbtn=View addNewImage=View sendBtn=View",
            "layout_fullscreen_image: gifDisplay=ImageView imgDisplay=PhotoView img_loading=ProgressBar mTvComments=TextView",
            "media_gallery_data: itemImage=ImageView mRLVideoView=RelativeLayout mTvVideoDuration=CustomTextView mediaSelectedIv=RelativeLayout",
            "media_gallery_folder_fragment: chatMediaGalleryRv=RecyclerView btnSend=ImageView toolbar=Toolbar",
            "media_gallery_folder_list: itemTitle=CustomTextView recycler_view_list=RecyclerView itemCount=CustomTextView folderMediaIv=ImageView mSeperatorView=View mLlFolder=LinearLayout",
            "media_gallery_list: mediaGalleyList=RecyclerView mRgDetailTile=RadioGroup mIvDetail=RadioButton btnSend=ImageView mIvTile=RadioButton toolbar=Toolbar",
            "media_preview: mIvItem=ImageView mRlOverlay=RelativeLayout view_background=RelativeLayout view_foreground=RelativeLayout mRlVideoOverlay=RelativeLayout mTvVideoDuration=CustomTextView",
            "my_time_picker: rv_my_time_picker_days=RecyclerView rv_my_time_picker_months=RecyclerView rv_my_time_picker_hours=RecyclerView rv_my_time_picker_minutes=RecyclerView",
            "my_time_picker_item: tv_my_time_picker_item=TextView",
            "select_files: rv_file_list=RecyclerView mIvSend=ImageView tv_empty_message=TextView toolbar=Toolbar",
            "select_image_gallery_row: mIvItem=ImageView mIvTick=RadioButton mLlMain=RelativeLayout mTvDuration=TextView",
            "select_media_gallery: pager=View tv_empty_message=TextView toolbar=Toolbar",
            "select_media_row: mIvItem=ImageView mTvName=CustomTextView mTvCount=CustomTextView mLlMain=LinearLayout",
            "time_scale: tv_timescale_total=TextView iv_timescale_bomb=ImageView ll_timescale_divisions=LinearLayout rl_timescale_labels=RelativeLayout",
    };

    /**
     * Maps the simple type names used in LAYOUTS to fully qualified class names for every class
     * that is not in the android.widget package; type() is the only reader, and it treats any name
     * missing here as an android.widget class.
     */
    private static final Map<String, String> TYPES = new HashMap<>();
    static {
        // Pairs of simple name and class name, copied into TYPES below; if a simple name were
        // listed twice, the later pair would replace the earlier one in the map.
        String[][] t = {
                {"CustomTextView", "com.mimero.crypviser.Utils.CustomTextView"},
                {"CustomTextInputEditText", "com.mimero.crypviser.Utils.CustomTextInputEditText"},
                {"RoundedImageView", "com.mimero.crypviser.framework.widgets.RoundedImageView"},
                {"RecyclerView", "android.support.v7.widget.RecyclerView"},
                {"Toolbar", "android.support.v7.widget.Toolbar"},
                {"CardView", "android.support.v7.widget.CardView"},
                {"SwipeRefreshLayout", "android.support.v4.widget.SwipeRefreshLayout"},
                {"ViewPager", "android.support.v4.view.ViewPager"},
                {"TabLayout", "android.support.design.widget.TabLayout"},
                {"CoordinatorLayout", "android.support.design.widget.CoordinatorLayout"},
                {"AppBarLayout", "android.support.design.widget.AppBarLayout"},
                {"CollapsingToolbarLayout", "android.support.design.widget.CollapsingToolbarLayout"},
                {"PieChart", "com.github.mikephil.charting.charts.PieChart"},
                {"PhotoView", "com.github.chrisbanes.photoview.PhotoView"},
                {"View", "android.view.View"},
                {"WebView", "android.webkit.WebView"},
                {"SwipeLayout", "com.daimajia.swipe.SwipeLayout"},
                {"WaveView", "com.norrelia.waveview.WaveView"},
                {"ScaleTimeView", "com.mimero.crypviser.ui.Views.ScaleTimeView"},
                {"CameraSurfaceView", "com.mimero.crypviser.ui.Views.CameraSurfaceView"},
        };
        // Runs once when the class loads, so the map is complete before either test calls type().
        for (String[] e : t) TYPES.put(e[0], e[1]);
    }

    /**
     * Resolves the simple name from a LAYOUTS row to a Class: for example Button becomes
     * android.widget.Button, while CustomTextInputEditText is taken from TYPES as
     * com.mimero.crypviser.Utils.CustomTextInputEditText.
     */
    private static Class<?> type(String simple) throws ClassNotFoundException {
        // Every name not in TYPES falls through to android.widget, which is why View, a class of
        // android.view, needs its own entry; a new widget from any other package must be added to
        // TYPES before a row can use it.
        String fqn = TYPES.containsKey(simple) ? TYPES.get(simple) : "android.widget." + simple;
        // Class.forName throws ClassNotFoundException for a misspelled or absent class name, which
        // ends the layout test with an error rather than an assertion message; this one-argument
        // form also initialises the class it loads.
        return Class.forName(fqn);
    }

    /**
     * Inflates each layout of LAYOUTS in turn and, for each id=Type pair of its row, asserts that
     * the view exists and is an instance of the resolved type; failure messages start with the
     * layout name so the bad row can be found.
     */
    @Test
    public void layoutsInflateWithTheCastTypes() throws Exception {
        // The application context supplies the resources and package name for every identifier
        // lookup; inflation itself goes through the themed host context below.
        Context app = RuntimeEnvironment.getApplication();
        // a FragmentActivity's inflater, so that the map layouts' <fragment> tags inflate
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // Wrapping the host activity in AppTheme_NoActionBar makes theme attributes used inside
        // the layouts resolve against the app's own style rather than against the host's theme.
        Context ctx = new ContextThemeWrapper(host, R.style.AppTheme_NoActionBar);
        // cloneInContext copies the host inflater's factories, among them the activity's own,
        // which is what handles <fragment> tags, while the inflated views get the themed context
        // built above.
        LayoutInflater inflater = host.getLayoutInflater().cloneInContext(ctx);
        for (String row : LAYOUTS) {
            // Limit 2 splits only at the first colon, so head[1] is everything after it; a row
            // with an empty remainder still yields two parts, with head[1] holding just the blank.
            String[] head = row.split(":", 2);
            // getIdentifier returns 0 when no layout has that name, which the next assertion
            // reports as a named failure before anything is inflated.
            int layoutId = app.getResources().getIdentifier(head[0], "layout", app.getPackageName());
            assertTrue("no layout " + head[0], layoutId != 0);
            // attached to a parent, so that <merge> layouts inflate too
            View root = inflater.inflate(layoutId, new FrameLayout(ctx), true);
            // Here root is the new FrameLayout, since inflate with attach set to true returns the
            // parent, so the lookups below search every view of the layout, merge children
            // included. Pairs are split on runs of spaces, so extra spacing in a row does no harm.
            for (String pair : head[1].trim().split(" +")) {
                // A blank remainder becomes an empty string after trim, and splitting that yields
                // one empty pair; skipping it leaves such rows, like wallet_setting_layout,
                // checking inflation alone.
                if (pair.isEmpty()) continue;
                // Splits one pair at its equals sign: for example mTvChat=CustomTextView gives
                // kv[0] mTvChat and kv[1] CustomTextView.
                String[] kv = pair.split("=");
                // The view id is found by its resource name, so the row must spell the name
                // exactly as the layout's android:id declares it.
                int id = app.getResources().getIdentifier(kv[0], "id", app.getPackageName());
                // findViewById searches root and all its descendants depth first and returns the
                // first match, so an id used twice in one layout is checked only on the view found
                // first.
                View v = root.findViewById(id);
                assertNotNull(head[0] + ": no view " + kv[0], v);
                Class<?> want = type(kv[1]);
                // isInstance accepts the named class or any subclass of it, so a pair typed View
                // only proves that the id exists; the message names the real class, such as
                // "wallet_cvpay: mIvSend is android.widget.ImageView, not android.widget.Button".
                assertTrue(head[0] + ": " + kv[0] + " is " + v.getClass().getName() + ", not " + want.getName(),
                        want.isInstance(v));
            }
        }
    }

    /** "menu: item ids", then "/" and the items whose action view is MySearchView, then "/" and the badge icons. */
    private static final String[] MENUS = {
            "share_menu: action_send//",
            "toolbar_select_contacts_menu: action_search action_invite_contact/action_search/action_invite_contact",
            "invite_menu: invite history//history",
            "request_history_menu: action_search/action_search/",
            "media_gallery_action: action_ok//",
            "chat_menu: copy action_reply action_edit action_forward action_delete//",
            "toolbar_contacts_menu: action_notification_badge action_invite_contact action_search/action_search/action_notification_badge action_invite_contact",
            "toolbar_call_menu: action_add_contact action_menu all_calls outgoing_calls incoming_calls missed_calls clear_logs/action_search/",
            "toolbar_conversations_menu: action_add_contact action_visible_chat/action_search/",
            "toolbar_wallet_history_menu: action_search/action_search/",
            "chat_window_toolbar: start_call start_video_call menu mTvSilence mTvLock mTvHide mTvFiles mTvHelp mTvGallery mTvPrivacy mChatSound mChatBackground blockchainTransaction mSettings//",
            "toolbar_chat_set_background_menu: save_backgroundimage//",
            "toolbar_chat_ringtone_select_menu: save_ringtone//",
            "toolbar_user_account_menu: mIvCamera//",
            "toolbar_delete_menu: action_delete//",
            "toolbar_chat_media_gallery: action_delete action_rotate action_media_download//",
    };

    /**
     * Splits one section of a MENUS row into names on runs of spaces; a blank section gives an
     * empty array, because splitting an empty string would instead give one empty name to look up.
     */
    private static String[] words(String s) {
        return s.trim().isEmpty() ? new String[0] : s.trim().split(" +");
    }

    /**
     * Inflates each menu of MENUS into its own MenuBuilder and checks its three sections; as with
     * layouts, the first failing row ends the test.
     */
    @Test
    public void menusHoldTheItemsTheirHandlersUse() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Menus are inflated here against the application wrapped in the app theme, with no
        // activity set up for them.
        Context ctx = new ContextThemeWrapper(app, R.style.AppTheme_NoActionBar);
        for (String row : MENUS) {
            // As in the layout test, limit 2 keeps everything after the first colon together in
            // head[1].
            String[] head = row.split(":", 2);
            // Limit -1 keeps trailing empty strings, so "action_send//" splits into action_send
            // and two empty sections; with the default limit the empty sections would be dropped
            // and parts[1] or parts[2] would throw ArrayIndexOutOfBoundsException.
            String[] parts = head[1].split("/", -1);
            // A fresh MenuBuilder for each row keeps the items of different menus apart, so an id
            // found in one menu never satisfies the check of another.
            MenuBuilder menu = new MenuBuilder(ctx);
            // SupportMenuInflater is the AppCompat inflater, which also reads app-namespace menu
            // attributes such as actionViewClass; an unknown menu name gives 0 here, and inflating
            // that ends the test with an exception rather than an assertion message.
            new SupportMenuInflater(ctx).inflate(app.getResources().getIdentifier(head[0], "menu", app.getPackageName()), menu);
            // First section: each named item must exist; MenuBuilder.findItem also searches the
            // submenus of the menu's items.
            for (String name : words(parts[0])) {
                assertNotNull(head[0] + ": no item " + name, menu.findItem(id(app, name)));
            }
            // Second section: names here need not appear in the first section, as
            // toolbar_call_menu lists action_search only here, so a missing item makes findItem
            // return null and the next call ends the test with a NullPointerException instead of a
            // message.
            for (String name : words(parts[1])) {
                MenuItem item = menu.findItem(id(app, name));
                // getActionView on the support menu item returns the view built from the menu
                // resource, and instanceof is false for null as well as for any other class.
                assertTrue(head[0] + ": " + name + " has no MySearchView", item.getActionView() instanceof MySearchView);
            }
            // Third section: for example toolbar_contacts_menu requires both
            // action_notification_badge and action_invite_contact to carry such an icon, and as in
            // the second section a missing item fails through a null rather than a message.
            for (String name : words(parts[2])) {
                Drawable icon = menu.findItem(id(app, name)).getIcon();
                // An icon declared any other way, or no icon at all, fails this check, since
                // instanceof is false for null.
                assertTrue(head[0] + ": " + name + " icon is no layer-list", icon instanceof LayerDrawable);
                // findDrawableByLayerId returns null when no layer of the list carries the id
                // ic_badge, which this assertion reports with the menu and item names.
                assertNotNull(head[0] + ": " + name + " has no ic_badge", ((LayerDrawable) icon).findDrawableByLayerId(R.id.ic_badge));
            }
        }
    }

    /**
     * Looks up an item id by its resource name, as the layout test does inline for views; the
     * result is 0 when no id of that name exists.
     */
    private static int id(Context app, String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
