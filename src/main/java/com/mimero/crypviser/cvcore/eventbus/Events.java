/*
 * Defines small payload classes, nested statically inside one holder, that store their constructor
 * arguments in fields and carry no logic. The classes neither reference one another nor share
 * state, so any of them can be created and read on its own, in any order. A few, such as
 * RequestHistoryRefresh and AvatarsRefresh, have no fields at all and convey meaning only through
 * their type. Most fields are public and not final, so a receiver can still change an instance
 * after it was built; the rest are private or package-private and are read through getters.
 */
package com.mimero.crypviser.cvcore.eventbus;

import com.mimero.crypviser.AccountTransaction;
import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.cvcore.subscription.ISubsProcessor;
import com.mimero.crypviser.cvcore.vcard.AvatarClass;
import com.mimero.crypviser.cvcore.xmpp.AccountRegistrationHelper;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.cvcore.xmpp.bot.PayBotProtocol;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.IncomingContact;
import com.mimero.crypviser.database.model.OutgoingContact;
import com.mimero.crypviser.database.model.SipCall;

import java.util.List;

import org.linphone.core.Call;
import org.linphone.core.CallLog;

/**
 * всякие события, пока сквалены свзете
 */
public class Events {

    /**
     * Holds a single outcome flag; no error detail travels with it.
     */
    public static class PurchaseUpdateListenerEvent {
        public boolean success;

        public PurchaseUpdateListenerEvent(boolean success) {
            this.success = success;
        }
    }

    public static class UpdateProgressViewEvent {
        /**
         * message is an int, not text, and delay is a long whose unit is not fixed here; both,
         * like isFailedTransaction, are stored without any check.
         */
        public int message;
        public long delay;
        public boolean isFailedTransaction;

        public UpdateProgressViewEvent(int message, long delay, boolean isFailedTransaction) {
            this.message = message;
            this.delay = delay;
            this.isFailedTransaction = isFailedTransaction;
        }
    }

    /**
     * isCompleted, bcPlanID and isFreeTrial are all set by the single constructor, so every
     * instance starts with a value for each.
     */
    public static class BlockchainCacheEvent {
        public boolean isCompleted;
        public int bcPlanID;
        public boolean isFreeTrial;

        public BlockchainCacheEvent(boolean isCompleted, int bcPlanID, boolean isFreeTrial) {
            this.isCompleted = isCompleted;
            this.bcPlanID = bcPlanID;
            this.isFreeTrial = isFreeTrial;
        }
    }

    public static class UpdateFirebaseDatabase {

        public boolean updateDb;
        public int bcPlanID;
        public boolean purchase_via_CVT;

        /**
         * Two booleans surround the int, so swapping updateDb and purchase_via_CVT at a call site
         * still compiles; argument order is the only guard.
         */
        public UpdateFirebaseDatabase(boolean updateDb, int bcPlanID, boolean purchase_via_CVT) {
            this.updateDb = updateDb;
            this.bcPlanID = bcPlanID;
            this.purchase_via_CVT = purchase_via_CVT;
        }
    }

    public static class GetAccountActivationAndPlanID {
        public int bcPlanID;
        public boolean isFreeTrial;
        public boolean isUpdated;

        /**
         * isFreeTrial and isUpdated are adjacent booleans, so passing them in the wrong order
         * compiles without warning.
         */
        public GetAccountActivationAndPlanID(int bcPlanID, boolean isFreeTrial, boolean isUpdated) {
            this.bcPlanID = bcPlanID;
            this.isFreeTrial = isFreeTrial;
            this.isUpdated = isUpdated;
        }
    }

    /**
     * произошла подписка асинхронно
     */
    public static class AccountSubscribedEvent {
        /**
         * result is stored without a null check, so a receiver must handle whatever SubsResult
         * value the sender passed, including null.
         */
        public ISubsProcessor.SubsResult result;

        public AccountSubscribedEvent(ISubsProcessor.SubsResult result) {
            this.result = result;
        }
    }

    public static class AllContactEvent {
        public List<Contact> contactList;
        public List<IncomingContact> incomingContactList;
        public List<OutgoingContact> outgoingContactList;

        /**
         * The three lists are stored by reference, not copied, so later changes the sender makes
         * to them are seen by every receiver holding this event.
         */
        public AllContactEvent(List<Contact> contactList, List<IncomingContact> incomingContactList, List<OutgoingContact> outgoingContactList) {
            this.contactList = contactList;
            this.incomingContactList = incomingContactList;
            this.outgoingContactList = outgoingContactList;

        }
    }

    public static class ManagerBlockScreenshot{
        public boolean isBlock;

        public ManagerBlockScreenshot(boolean isBlock) {
            this.isBlock = isBlock;
        }
    }

    /**
     * Has no fields; the event's type alone is the signal, so one instance can be posted any
     * number of times unchanged.
     */
    public static class RequestHistoryRefresh{

    }

    public static class isEmptyRequestHistory{
        public boolean isEmpty;

        public isEmptyRequestHistory(boolean isEmpty) {
            this.isEmpty = isEmpty;
        }
    }

    public static class CaptureFilePathEvent {
        private String filepath;
        private String imageCaption;
        private String type;
        /**
         * Unlike the other three fields, isStatusAvatar has no private modifier, so code in the
         * same package may read or write it directly, while other code must use isStatusAvatar().
         */
        boolean isStatusAvatar;

        public CaptureFilePathEvent(String filepath, String imageCaption, String type, boolean isStatusAvatar) {
            this.filepath = filepath;
            this.imageCaption = imageCaption;
            this.type = type;
            this.isStatusAvatar = isStatusAvatar;
        }

        public String getFilepath() {
            return filepath;
        }

        public String getImageCaption() {
            return imageCaption;
        }

        public String getType() {
            return type;
        }

        public boolean isStatusAvatar() {
            return isStatusAvatar;
        }
    }


    /**
     * результат активации аккаунта через бота
     */
    public static class ActivationAccountResult{
        /**
         * Carries only the protocol error value; no separate success flag exists, so success has
         * to be recognised from that value.
         */
        public PayBotProtocol.payBotProtocolError error;

        public ActivationAccountResult(PayBotProtocol.payBotProtocolError error) {
            this.error = error;
        }
    }

    public static class ContactReinstallApp {
        public boolean isReinstall;

        public ContactReinstallApp(boolean isReinstall) {
            this.isReinstall = isReinstall;
        }
    }

    public static class CheckOutgoingRequest{
        public boolean isCheck;
        public CheckOutgoingRequest(boolean isCheck){
            this.isCheck = isCheck;
        }
    }
    public static class chatEmpty {
        public boolean isEmpty;

        public chatEmpty(boolean isEmpty){
            this.isEmpty = isEmpty;
        }
    }

    public static class AvatarComing {
        /**
         * ava, login and type are stored as passed; the set of possible type values is defined in
         * AvatarClass.AvatarComingType.
         */
        public String ava;
        public String login;
        public AvatarClass.AvatarComingType type;

        public AvatarComing(String ava, String login, AvatarClass.AvatarComingType type){
            this.ava = ava;
            this.login = login;
            this.type = type;
        }
    }


    public static class abcStatus {
        /**
         * The field shares its name with the class, which Java allows; the constructor's status
         * argument is what lands in it, while user is copied to user.
         */
        public String abcStatus;
        public String user;
        public abcStatus(String status, String user){
            this.abcStatus = status;
            this.user = user;
        }
    }

    public static class isConnection{
        /**
         * Carries the full CONNECTION_STATUS value rather than a boolean, so receivers can tell
         * apart every state that enum defines.
         */
        public XmppConnectionManager.CONNECTION_STATUS status;

        public isConnection(XmppConnectionManager.CONNECTION_STATUS status){
            this.status = status;
        }
    }

    public static class isUnsubscribed{
        /**
         * is and userLogin travel together, so a receiver can tell which contact the flag
         * concerns.
         */
        public boolean is;
        public String userLogin;

        public isUnsubscribed(boolean is, String userLogin){
            this.is = is;
            this.userLogin = userLogin;
        }
    }

    public static class XmppAvailable{
        public boolean set;

        public XmppAvailable(boolean set){
            this.set = set;
        }
    }

    public static class isEmptyOutcoming {
        public boolean isEmpty;

        public isEmptyOutcoming(boolean isEmpty){
            this.isEmpty = isEmpty;
        }
    }

    /**
     * Like IncomingRefresh and AvatarsRefresh, carries no data; only its type matters.
     */
    public static class OutcomingRefresh{
        public OutcomingRefresh(){

        }
    }

    public static class isEmptyIncoming {
        public boolean isEmpty;

        public isEmptyIncoming(boolean isEmpty){
            this.isEmpty = isEmpty;
        }
    }

    public static class IncomingRefresh{
        public IncomingRefresh(){

        }
    }

    public static class userIsTyping {
        public String userLogin;
        public boolean isVoice;

        public userIsTyping(String userLogin, boolean isVoice){
            this.userLogin = userLogin;
            this.isVoice = isVoice;
        }
    }

    public static class AvatarLoad {
        /**
         * The array reference is kept, not copied, so bytes the sender changes after posting show
         * up for receivers.
         */
        public byte[] bytes;

        public AvatarLoad(byte[] bytes){
            this.bytes = bytes;
        }
    }

    public static class UserStatusRefresh {
        public String contactLogin;
        /**
         * isOnline is a boxed Boolean, so it may also be null; unboxing a null into a boolean
         * throws NullPointerException.
         */
        public Boolean isOnline;

        public UserStatusRefresh(String contactLogin, Boolean isOnline){
            this.contactLogin = contactLogin;
            this.isOnline = isOnline;
        }
    }

    public static class AvatarsRefresh{
        public AvatarsRefresh(){

        }
    }

    /**
     * XMPP чат инвайт отклонен
     */

    public static class XMPPChatInviteDeclined
    {
        public String contactLogin;

        public XMPPChatInviteDeclined( String contactLogin)
        {
            this.contactLogin = contactLogin;
        }
    }

    /**
     * XMPP чат инвайт принят
     */
    public static class XMPPChatInviteAccepted
    {
        public String contactLogin;

        public XMPPChatInviteAccepted( String contactLogin)
        {
            this.contactLogin = contactLogin;
        }
    }

    /**
     * XMPP чат - добавить инвайт
     */
    public static class XMPPChatInviteAdded
    {
        public String contactLogin;
        public String contactId;

        /**
         * Both arguments are Strings, so swapping contactLogin and contactId at a call site
         * compiles silently; the order is login first, then id.
         */
        public XMPPChatInviteAdded( String contactLogin, String contactId)
        {
            this.contactLogin = contactLogin;
            this.contactId = contactId;
        }
    }

    /**
     * XMPP чат - ключ обновлен с юзера
     */
    public static class XMPPChatKeyUpdated
    {
        public String contactLogin;
        public String contactId;

        /**
         * Same argument order as XMPPChatInviteAdded: login first, then id.
         */
        public XMPPChatKeyUpdated( String contactLogin, String contactId)
        {
            this.contactLogin = contactLogin;
            this.contactId = contactId;
        }
    }

    /**
     * XMPP чат - добавить принят инвайт
     */
    public static class XMPPChatInviteReceived
    {
        public String contactLogin;


        public XMPPChatInviteReceived( String contactLogin)
        {
            this.contactLogin = contactLogin;
        }
    }

    public static class CallStateEvent {
        public Call.State callState;
        public String remoteUserName;
        public boolean bIsVideoCall;
        public Contact contact;

        /**
         * This constructor leaves remoteUserName and contact null and bIsVideoCall false, so
         * receivers must not assume they are set.
         */
        public CallStateEvent(Call.State callState) {
            this.callState = callState;
        }

        public CallStateEvent(Call.State callState, String remoteUserName, boolean bIsVideoCall, Contact contact) {
            this.callState = callState;
            this.remoteUserName = remoteUserName;
            this.bIsVideoCall = bIsVideoCall;
            this.contact = contact;
        }
    }

    public static class IncomingCallEvent {
        public String remoteUserName;
        public boolean bIsVideoCall;
        public Contact contact;

        /**
         * Carries the same caller details as the four-argument CallStateEvent constructor, but
         * without a Call.State.
         */
        public IncomingCallEvent(String remoteUserName, boolean bIsVideoCall, Contact contact) {
            this.remoteUserName = remoteUserName;
            this.bIsVideoCall = bIsVideoCall;
            this.contact = contact;
        }
    }

    public static class ClearChatNotificationEvent {
        public String crypviserUserName;

        public ClearChatNotificationEvent (String crypviserUserName) {
            this.crypviserUserName = crypviserUserName;
        }
    }

    public static class UnreadMissedCalls {
        /**
         * The count is package-private and read through getNumUnreadMissedCalls(); it is a long
         * stored without a range check, so negative values pass through.
         */
        long numUnreadMissedCalls;
        public UnreadMissedCalls (long numUnreadMissedCalls){
            this.numUnreadMissedCalls = numUnreadMissedCalls;
        }
        public long getNumUnreadMissedCalls(){
            return numUnreadMissedCalls;
        }
    }

    public static class MissedCallEvent {
        /**
         * Stores the SipCall model object by reference.
         */
        public SipCall sipCall;
        public MissedCallEvent (SipCall sipCall) {
            this.sipCall = sipCall;
        }
    }

    // Статус выхода из аккаунта
    public static class LogoutState
    {
        /**
         * Holds the CVLogoutStatus passed in; no other logout data is carried.
         */
        public CVConstants.CVLogoutStatus logoutStatus;
        public LogoutState (CVConstants.CVLogoutStatus status)
        {
            logoutStatus = status;
        }
    }
    // для обновления транснакшен листа
    public static class AccountTransactionHistoryEvent
    {
        /**
         * These initial values are never observable through the getters, because the only
         * constructor always overwrites both fields.
         */
        private CVConstants.CVRequestStatus _requestStatus = CVConstants.CVRequestStatus.REQUEST_STATUS_SUCCESS;
        private List<AccountTransaction> _accountTransactionList = null;

        public AccountTransactionHistoryEvent(CVConstants.CVRequestStatus status, List<AccountTransaction> transactionList)
        {
            _requestStatus = status;
            _accountTransactionList = transactionList;
        }

        public CVConstants.CVRequestStatus getRequestStatus()
        {
            return _requestStatus;
        }

        /**
         * Returns the stored list itself, so a receiver's changes affect every other holder of the
         * same event; it is null when null was passed.
         */
        public List<AccountTransaction> getTransactionHistory() { return _accountTransactionList; }
    }

    // Состояние XMPP сервиса
    public static class XmppServiceState
    {
        public CVConstants.XMPP_SERVICE_STATE _xmppServiceState;
        public XmppServiceState (CVConstants.XMPP_SERVICE_STATE xmppState)
        {
            _xmppServiceState = xmppState;
        }
    }


    // Список звонков
    public static class CallListEvent
    {
        private CallLog[] _callList = null;
        public  CallListEvent(CallLog[] callList)
        {
            _callList = callList;
        }
        /**
         * Returns the array given to the constructor, not a copy.
         */
        public CallLog[] getCallList() { return _callList; }
    }


    // Ввод/вывод ABC
    public static class ABCConfirmEvent
    {

        public boolean bResult;
        public ABCConfirmEvent( boolean bResult)
        {
            this.bResult = bResult;
        }
    }

    // Статус XMPP аккаунта
    public static class AccountStatus
    {
        public XmppConnectionManager.ACCOUNT_STATUS mAccountStatus;
        public String mUsername;
        public String mPassword;

        /**
         * The username and password are stored as given in public fields next to the status, so
         * one event delivers all three.
         */
        public AccountStatus(XmppConnectionManager.ACCOUNT_STATUS accStatus, String username, String password)
        {
            mAccountStatus = accStatus;
            mUsername = username;
            mPassword = password;
        }
    }

    // Статус регистрации XMPP аккаунта
    public static class AccountRegistrationState
    {
        public AccountRegistrationHelper.ACC_REGISTRATION_STATE mRegState;
        public String mUsername;
        public String mPassword;

        /**
         * Mirrors AccountStatus, with the registration state from AccountRegistrationHelper in
         * place of the account status.
         */
        public AccountRegistrationState(AccountRegistrationHelper.ACC_REGISTRATION_STATE regState, String username, String password)
        {
            mRegState = regState;
            mUsername = username;
            mPassword = password;
        }
    }


}
