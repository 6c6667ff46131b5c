// Stand-in for the Linphone SDK's CoreListener (the SDK is not served here): the callbacks the
// app's listener implements. The Core stand-in calls onRegistrationStateChanged, onCallCreated,
// onCallStateChanged and onCallLogUpdated; it has no media, chat, presence or events for the rest.
package org.linphone.core;

public interface CoreListener {
    void onGlobalStateChanged(Core core, GlobalState globalState, String message);

    void onCallStatsUpdated(Core core, Call call, CallStats callStats);

    void onAuthenticationRequested(Core core, AuthInfo authInfo, AuthMethod method);

    void onPublishStateChanged(Core core, Event event, PublishState state);

    void onEcCalibrationAudioUninit(Core core);

    void onChatRoomStateChanged(Core core, ChatRoom chatRoom, ChatRoom.State state);

    void onSubscriptionStateChanged(Core core, Event event, SubscriptionState state);

    void onEcCalibrationAudioInit(Core core);

    void onNetworkReachable(Core core, boolean reachable);

    void onMessageReceived(Core core, ChatRoom chatRoom, ChatMessage message);

    void onCallEncryptionChanged(Core core, Call call, boolean mediaEncryptionEnabled, String authenticationToken);

    void onNotifyReceived(Core core, Event event, String notifiedEvent, Content body);

    void onFriendListCreated(Core core, FriendList friendList);

    void onNotifyPresenceReceivedForUriOrTel(Core core, Friend friend, String uriOrTel, PresenceModel presenceModel);

    void onQrcodeFound(Core core, String result);

    void onBuddyInfoUpdated(Core core, Friend friend);

    void onCallLogUpdated(Core core, CallLog callLog);

    void onCallCreated(Core core, Call call);

    void onCallStateChanged(Core core, Call call, Call.State state, String message);

    void onMessageReceivedUnableDecrypt(Core core, ChatRoom chatRoom, ChatMessage message);

    void onDtmfReceived(Core core, Call call, int dtmf);

    void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs);

    void onSubscribeReceived(Core core, Event event, String subscribeEvent, Content body);

    void onLogCollectionUploadStateChanged(Core core, Core.LogCollectionUploadState state, String info);

    void onReferReceived(Core core, String referTo);

    void onVersionUpdateCheckResultReceived(Core core, VersionUpdateCheckResult result, String version, String url);

    void onConfiguringStatus(Core core, ConfiguringState status, String message);

    void onNewSubscriptionRequested(Core core, Friend friend, String url);

    void onIsComposingReceived(Core core, ChatRoom chatRoom);

    void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state, String message);

    void onInfoReceived(Core core, Call call, InfoMessage message);

    void onTransferStateChanged(Core core, Call call, Call.State state);

    void onNotifyPresenceReceived(Core core, Friend friend);

    void onLogCollectionUploadProgressIndication(Core core, int offset, int total);

    void onFriendListRemoved(Core core, FriendList friendList);
}
