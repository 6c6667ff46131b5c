/*
 * Connects the views of a OneChatFragment layout to the fragment's fields and hooks up its click
 * and touch handlers, then clears those fields again. bind looks up each id under source through
 * finder, casts the view to the field's declared type and stores it. It reuses one local view
 * variable, so each listener has to be set before the next lookup replaces that view. Some views
 * get only a listener and no field. unbind nulls every field that bind stored, and the fragment
 * must declare fields and handler methods with exactly the names and types used here.
 */
package com.mimero.crypviser.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

/**
 * The type bound lets one binder serve OneChatFragment or any subclass, since every field and
 * handler is reached through T.
 */
public class OneChatFragment$$ViewBinder<T extends OneChatFragment> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    // Holds only the view found most recently; each listener below attaches to whatever this holds
    // at that moment, so moving a lookup between a find and its setOn...Listener call would wire
    // the handler to the wrong view.
    View view;
    // findRequiredView throws, naming the quoted description, when the id is not found under
    // source, so a layout lacking any of these ids makes bind fail at once instead of leaving a
    // field null.
    view = finder.findRequiredView(source, R.id.ll_one_chat_container, "field 'llContainer'");
    // castView converts the found view to the declared type of llContainer; if the layout uses an
    // incompatible view class, bind throws here with the description in the message.
    target.llContainer = finder.castView(view, R.id.ll_one_chat_container, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.scroll, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scroll, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.ed_message, "field 'edMessage'");
    target.edMessage = finder.castView(view, R.id.ed_message, "field 'edMessage'");
    // The description names both the field and the method because this one view is stored in
    // imbSend and also gets the send handler.
    view = finder.findRequiredView(source, R.id.imb_send_message, "field 'imbSend' and method 'sendMessage'");
    target.imbSend = finder.castView(view, R.id.imb_send_message, "field 'imbSend'");
    // DebouncingOnClickListener ignores a debounced click that arrives before its posted re-enable
    // has run, so a quick double tap reaches sendMessage once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // sendMessage takes no view argument; only imbSend is routed to it, so no view check is
        // needed there.
        target.sendMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.imb_record_message, "field 'imbRecord' and method 'recordMessage'");
    target.imbRecord = finder.castView(view, R.id.imb_record_message, "field 'imbRecord'");
    // A touch listener rather than a click listener, so recordMessage receives each MotionEvent of
    // a press, including the release. Its return value decides whether the event is consumed;
    // returning false on the down event stops the rest of that gesture from reaching this
    // listener.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.recordMessage(v,event);
      }
    });
    // rvMessages and the plain fields that follow are only stored; this binder sets no handler on
    // them.
    view = finder.findRequiredView(source, R.id.rv_msg_list, "field 'rvMessages'");
    target.rvMessages = finder.castView(view, R.id.rv_msg_list, "field 'rvMessages'");
    view = finder.findRequiredView(source, R.id.ll_chat_form, "field 'llChatForm'");
    target.llChatForm = finder.castView(view, R.id.ll_chat_form, "field 'llChatForm'");
    view = finder.findRequiredView(source, R.id.backgroundImage, "field 'backgroundImage'");
    target.backgroundImage = finder.castView(view, R.id.backgroundImage, "field 'backgroundImage'");
    // Several ids differ from their field names, as chat_menu for rlChatMenu and
    // ctv_state_bomb_menu for stvBombTime; both calls of a pair must use the same id, so a renamed
    // id has to change in both lines.
    view = finder.findRequiredView(source, R.id.chat_menu, "field 'rlChatMenu'");
    target.rlChatMenu = finder.castView(view, R.id.chat_menu, "field 'rlChatMenu'");
    view = finder.findRequiredView(source, R.id.ctv_state_bomb_menu, "field 'stvBombTime'");
    target.stvBombTime = finder.castView(view, R.id.ctv_state_bomb_menu, "field 'stvBombTime'");
    // vRecording is the view that RecordingTimerTask posts to and writes the elapsed recording
    // time into, so it must be bound before that task starts.
    view = finder.findRequiredView(source, R.id.tv_recording, "field 'vRecording'");
    target.vRecording = finder.castView(view, R.id.tv_recording, "field 'vRecording'");
    view = finder.findRequiredView(source, R.id.mIvGif, "field 'mIvGif'");
    target.mIvGif = finder.castView(view, R.id.mIvGif, "field 'mIvGif'");
    view = finder.findRequiredView(source, R.id.tv_one_chat_connection, "field 'tvConnection'");
    target.tvConnection = finder.castView(view, R.id.tv_one_chat_connection, "field 'tvConnection'");
    view = finder.findRequiredView(source, R.id.relplyLayout, "field 'relplyLayout'");
    target.relplyLayout = finder.castView(view, R.id.relplyLayout, "field 'relplyLayout'");
    view = finder.findRequiredView(source, R.id.editLayout, "field 'editLayout'");
    target.editLayout = finder.castView(view, R.id.editLayout, "field 'editLayout'");
    view = finder.findRequiredView(source, R.id.mIvEditCancel, "field 'mIvEditMsgCancel'");
    target.mIvEditMsgCancel = finder.castView(view, R.id.mIvEditCancel, "field 'mIvEditMsgCancel'");
    view = finder.findRequiredView(source, R.id.mTvEditMessage, "field 'mTvEditMessage'");
    target.mTvEditMessage = finder.castView(view, R.id.mTvEditMessage, "field 'mTvEditMessage'");
    view = finder.findRequiredView(source, R.id.mIvReplyCancel, "field 'mIvReplyCancel'");
    target.mIvReplyCancel = finder.castView(view, R.id.mIvReplyCancel, "field 'mIvReplyCancel'");
    view = finder.findRequiredView(source, R.id.mTvReplyContactName, "field 'mTvReplyContactName'");
    target.mTvReplyContactName = finder.castView(view, R.id.mTvReplyContactName, "field 'mTvReplyContactName'");
    view = finder.findRequiredView(source, R.id.mTvReplyChatMessage, "field 'mTvReplyChatMessage'");
    target.mTvReplyChatMessage = finder.castView(view, R.id.mTvReplyChatMessage, "field 'mTvReplyChatMessage'");
    view = finder.findRequiredView(source, R.id.mCvReply, "field 'mCvReply'");
    target.mCvReply = finder.castView(view, R.id.mCvReply, "field 'mCvReply'");
    view = finder.findRequiredView(source, R.id.mIvReply, "field 'mIvReply'");
    target.mIvReply = finder.castView(view, R.id.mIvReply, "field 'mIvReply'");
    view = finder.findRequiredView(source, R.id.mIvReplyPlay, "field 'mIvReplyPlay'");
    target.mIvReplyPlay = finder.castView(view, R.id.mIvReplyPlay, "field 'mIvReplyPlay'");
    view = finder.findRequiredView(source, R.id.iv_reply_chat_media_image, "field 'mIvReplyChatMediaImage'");
    target.mIvReplyChatMediaImage = finder.castView(view, R.id.iv_reply_chat_media_image, "field 'mIvReplyChatMediaImage'");
    view = finder.findRequiredView(source, R.id.mRlSelfDesroy, "field 'mRlSelfDesroy'");
    target.mRlSelfDesroy = finder.castView(view, R.id.mRlSelfDesroy, "field 'mRlSelfDesroy'");
    view = finder.findRequiredView(source, R.id.mIvBomb, "field 'mIvBomb'");
    target.mIvBomb = finder.castView(view, R.id.mIvBomb, "field 'mIvBomb'");
    view = finder.findRequiredView(source, R.id.mIvOffTimer, "field 'mIvOffTimer'");
    target.mIvOffTimer = finder.castView(view, R.id.mIvOffTimer, "field 'mIvOffTimer'");
    view = finder.findRequiredView(source, R.id.mSelfDescSeekBar, "field 'mSelfDescSeekBar'");
    target.mSelfDescSeekBar = finder.castView(view, R.id.mSelfDescSeekBar, "field 'mSelfDescSeekBar'");
    view = finder.findRequiredView(source, R.id.mIvSelfDescTime, "field 'mIvSelfDescTime'");
    target.mIvSelfDescTime = finder.castView(view, R.id.mIvSelfDescTime, "field 'mIvSelfDescTime'");
    view = finder.findRequiredView(source, R.id.mRlVoiceRecording, "field 'mRlVoiceRecording'");
    target.mRlVoiceRecording = finder.castView(view, R.id.mRlVoiceRecording, "field 'mRlVoiceRecording'");
    // mIvCancelVoice, mIvSendVideo, mRlBomb and mTvSetTimer all call clickVoiceRecord with the
    // tapped view, so that method has to tell them apart from its argument.
    view = finder.findRequiredView(source, R.id.mIvCancelVoice, "field 'mIvCancelVoice' and method 'clickVoiceRecord'");
    target.mIvCancelVoice = finder.castView(view, R.id.mIvCancelVoice, "field 'mIvCancelVoice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickVoiceRecord(v);
      }
    });
    // The quoted text only feeds error messages; the listener set just below is what actually
    // connects this view to clickVoiceRecord.
    view = finder.findRequiredView(source, R.id.mIvSendVideo, "field 'mIvSendVideo' and method 'clickVoiceRecord'");
    target.mIvSendVideo = finder.castView(view, R.id.mIvSendVideo, "field 'mIvSendVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickVoiceRecord(v);
      }
    });
    view = finder.findRequiredView(source, R.id.mLlChat, "field 'mLlChat'");
    target.mLlChat = finder.castView(view, R.id.mLlChat, "field 'mLlChat'");
    // mRlBomb is a container layout, yet it shares clickVoiceRecord with the image views around
    // it.
    view = finder.findRequiredView(source, R.id.mRlBomb, "field 'mRlBomb' and method 'clickVoiceRecord'");
    target.mRlBomb = finder.castView(view, R.id.mRlBomb, "field 'mRlBomb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickVoiceRecord(v);
      }
    });
    view = finder.findRequiredView(source, R.id.mTvSelectedTime, "field 'mTvSelectedTime'");
    target.mTvSelectedTime = finder.castView(view, R.id.mTvSelectedTime, "field 'mTvSelectedTime'");
    // mTvSetTimer is the last of the four views sharing clickVoiceRecord.
    view = finder.findRequiredView(source, R.id.mTvSetTimer, "field 'mTvSetTimer' and method 'clickVoiceRecord'");
    target.mTvSetTimer = finder.castView(view, R.id.mTvSetTimer, "field 'mTvSetTimer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickVoiceRecord(v);
      }
    });
    view = finder.findRequiredView(source, R.id.mIvSelfDesc, "field 'mIvSelfDesc'");
    target.mIvSelfDesc = finder.castView(view, R.id.mIvSelfDesc, "field 'mIvSelfDesc'");
    view = finder.findRequiredView(source, R.id.mIvBack, "field 'mIvBack'");
    target.mIvBack = finder.castView(view, R.id.mIvBack, "field 'mIvBack'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.mTvMessageStatus, "field 'mTvMessageStatus'");
    target.mTvMessageStatus = finder.castView(view, R.id.mTvMessageStatus, "field 'mTvMessageStatus'");
    view = finder.findRequiredView(source, R.id.mIvTitle, "field 'mIvTitle'");
    target.mIvTitle = finder.castView(view, R.id.mIvTitle, "field 'mIvTitle'");
    view = finder.findRequiredView(source, R.id.mTvTypingStatus, "field 'mTvTypingStatus'");
    target.mTvTypingStatus = finder.castView(view, R.id.mTvTypingStatus, "field 'mTvTypingStatus'");
    // mIvUserImage and the mIvTitleLyt view bound at the end both call openProfile, so a tap on
    // either opens the same profile.
    view = finder.findRequiredView(source, R.id.mIvUserImage, "field 'mIvUserImage' and method 'openProfile'");
    target.mIvUserImage = finder.castView(view, R.id.mIvUserImage, "field 'mIvUserImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openProfile();
      }
    });
    view = finder.findRequiredView(source, R.id.mTvMessageDate, "field 'mTvMessageDate'");
    target.mTvMessageDate = finder.castView(view, R.id.mTvMessageDate, "field 'mTvMessageDate'");
    view = finder.findRequiredView(source, R.id.mIvScrollDown, "field 'mIvScrollDown'");
    target.mIvScrollDown = finder.castView(view, R.id.mIvScrollDown, "field 'mIvScrollDown'");
    view = finder.findRequiredView(source, R.id.mIvScrollDownText, "field 'mIvScrollDownText'");
    target.mIvScrollDownText = finder.castView(view, R.id.mIvScrollDownText, "field 'mIvScrollDownText'");
    // The id ivPreview differs from the field mIvEditPreview, so a search by field name will not
    // find the layout id.
    view = finder.findRequiredView(source, R.id.ivPreview, "field 'mIvEditPreview'");
    target.mIvEditPreview = finder.castView(view, R.id.ivPreview, "field 'mIvEditPreview'");
    // The chatStatus views and their buttons are only stored here, with no listener from this
    // binder.
    view = finder.findRequiredView(source, R.id.chatStatusEmpty, "field 'chatStatusEmpty'");
    target.chatStatusEmpty = finder.castView(view, R.id.chatStatusEmpty, "field 'chatStatusEmpty'");
    view = finder.findRequiredView(source, R.id.chatStatusReinstall, "field 'chatStatusReinstall'");
    target.chatStatusReinstall = finder.castView(view, R.id.chatStatusReinstall, "field 'chatStatusReinstall'");
    view = finder.findRequiredView(source, R.id.chatStatusUnsubscribed, "field 'chatStatusUnsubscribed'");
    target.chatStatusUnsubscribed = finder.castView(view, R.id.chatStatusUnsubscribed, "field 'chatStatusUnsubscribed'");
    view = finder.findRequiredView(source, R.id.chatStatusUnsubscribedBtnHistory, "field 'chatStatusUnsubscribedBtnHistory'");
    target.chatStatusUnsubscribedBtnHistory = finder.castView(view, R.id.chatStatusUnsubscribedBtnHistory, "field 'chatStatusUnsubscribedBtnHistory'");
    view = finder.findRequiredView(source, R.id.chatStatusReinstallBtnHistory, "field 'chatStatusReinstallBtnHistory'");
    target.chatStatusReinstallBtnHistory = finder.castView(view, R.id.chatStatusReinstallBtnHistory, "field 'chatStatusReinstallBtnHistory'");
    view = finder.findRequiredView(source, R.id.chatStatusUnsubscribedBtnInvite, "field 'chatStatusUnsubscribedBtnInvite'");
    target.chatStatusUnsubscribedBtnInvite = finder.castView(view, R.id.chatStatusUnsubscribedBtnInvite, "field 'chatStatusUnsubscribedBtnInvite'");
    view = finder.findRequiredView(source, R.id.chatStatusUnsubscribedTextWait, "field 'chatStatusUnsubscribedTextWait'");
    target.chatStatusUnsubscribedTextWait = finder.castView(view, R.id.chatStatusUnsubscribedTextWait, "field 'chatStatusUnsubscribedTextWait'");
    // layoutBottomSheet and the mLl rows after it are stored without handlers from this binder, so
    // taps on them are handled only if the fragment sets listeners of its own.
    view = finder.findRequiredView(source, R.id.bottom_sheet, "field 'layoutBottomSheet'");
    target.layoutBottomSheet = finder.castView(view, R.id.bottom_sheet, "field 'layoutBottomSheet'");
    view = finder.findRequiredView(source, R.id.mLlCancel, "field 'mLlCancel'");
    target.mLlCancel = finder.castView(view, R.id.mLlCancel, "field 'mLlCancel'");
    view = finder.findRequiredView(source, R.id.mLlLocation, "field 'mLlLocation'");
    target.mLlLocation = finder.castView(view, R.id.mLlLocation, "field 'mLlLocation'");
    view = finder.findRequiredView(source, R.id.mLlCaptureImage, "field 'mLlCaptureImage'");
    target.mLlCaptureImage = finder.castView(view, R.id.mLlCaptureImage, "field 'mLlCaptureImage'");
    view = finder.findRequiredView(source, R.id.mLlCvn, "field 'mLlCvn'");
    target.mLlCvn = finder.castView(view, R.id.mLlCvn, "field 'mLlCvn'");
    view = finder.findRequiredView(source, R.id.mLlGallery, "field 'mLlGallery'");
    target.mLlGallery = finder.castView(view, R.id.mLlGallery, "field 'mLlGallery'");
    view = finder.findRequiredView(source, R.id.mLlSendFiles, "field 'mLlSendFiles'");
    target.mLlSendFiles = finder.castView(view, R.id.mLlSendFiles, "field 'mLlSendFiles'");
    view = finder.findRequiredView(source, R.id.user_status, "field 'user_status'");
    target.user_status = finder.castView(view, R.id.user_status, "field 'user_status'");
    view = finder.findRequiredView(source, R.id.mTvConnectionStatus, "field 'mTvConnectionStatus'");
    target.mTvConnectionStatus = finder.castView(view, R.id.mTvConnectionStatus, "field 'mTvConnectionStatus'");
    // imb_chat_add is the one view near the end that gets both a field and a handler, clickPlus.
    view = finder.findRequiredView(source, R.id.imb_chat_add, "field 'imb_chat_add' and method 'clickPlus'");
    target.imb_chat_add = finder.castView(view, R.id.imb_chat_add, "field 'imb_chat_add'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPlus();
      }
    });
    // From here on, views are looked up only to receive a listener; they have no field, so unbind
    // has nothing to clear for them. They are still required, so a missing ib_bomb id makes bind
    // throw.
    view = finder.findRequiredView(source, R.id.ib_bomb, "method 'pastBomb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pastBomb();
      }
    });
    // secureCall and externalCall are reached only through these two field-less buttons.
    view = finder.findRequiredView(source, R.id.ib_secure_call, "method 'secureCall'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.secureCall();
      }
    });
    view = finder.findRequiredView(source, R.id.ib_ext_call, "method 'externalCall'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.externalCall();
      }
    });
    // A second path to openProfile, through the title container, alongside mIvUserImage.
    view = finder.findRequiredView(source, R.id.mIvTitleLyt, "method 'openProfile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openProfile();
      }
    });
  }

  /**
   * Runs the fields in the same order as bind and sets each to null. Listeners added in bind stay
   * on their views, and their anonymous classes keep a reference to target for as long as those
   * views live.
   */
  @Override
  public void unbind(T target) {
    target.llContainer = null;
    target.scrollView = null;
    target.edMessage = null;
    target.imbSend = null;
    target.imbRecord = null;
    target.rvMessages = null;
    target.llChatForm = null;
    target.backgroundImage = null;
    target.rlChatMenu = null;
    target.stvBombTime = null;
    target.vRecording = null;
    target.mIvGif = null;
    target.tvConnection = null;
    target.relplyLayout = null;
    target.editLayout = null;
    target.mIvEditMsgCancel = null;
    target.mTvEditMessage = null;
    target.mIvReplyCancel = null;
    target.mTvReplyContactName = null;
    target.mTvReplyChatMessage = null;
    target.mCvReply = null;
    target.mIvReply = null;
    target.mIvReplyPlay = null;
    target.mIvReplyChatMediaImage = null;
    target.mRlSelfDesroy = null;
    target.mIvBomb = null;
    target.mIvOffTimer = null;
    target.mSelfDescSeekBar = null;
    target.mIvSelfDescTime = null;
    target.mRlVoiceRecording = null;
    target.mIvCancelVoice = null;
    target.mIvSendVideo = null;
    target.mLlChat = null;
    target.mRlBomb = null;
    target.mTvSelectedTime = null;
    target.mTvSetTimer = null;
    target.mIvSelfDesc = null;
    target.mIvBack = null;
    target.toolbar = null;
    target.mTvMessageStatus = null;
    target.mIvTitle = null;
    target.mTvTypingStatus = null;
    target.mIvUserImage = null;
    target.mTvMessageDate = null;
    target.mIvScrollDown = null;
    target.mIvScrollDownText = null;
    target.mIvEditPreview = null;
    target.chatStatusEmpty = null;
    target.chatStatusReinstall = null;
    target.chatStatusUnsubscribed = null;
    target.chatStatusUnsubscribedBtnHistory = null;
    target.chatStatusReinstallBtnHistory = null;
    target.chatStatusUnsubscribedBtnInvite = null;
    target.chatStatusUnsubscribedTextWait = null;
    target.layoutBottomSheet = null;
    target.mLlCancel = null;
    target.mLlLocation = null;
    target.mLlCaptureImage = null;
    target.mLlCvn = null;
    target.mLlGallery = null;
    target.mLlSendFiles = null;
    target.user_status = null;
    target.mTvConnectionStatus = null;
    // Any new field added to bind needs a matching line here, or the fragment keeps holding that
    // view after unbinding.
    target.imb_chat_add = null;
  }
}
