/*
 * Wraps the messages DAO from CVSQLiteHelper.getMessagesDao() in static helpers, and reports the
 * outcome of background work as event objects posted on EventBus.getDefault(). Plain getters and
 * setters call the DAO directly on the calling thread. Delete, status, played and bomb-time
 * updates first check whether they run on the main Looper: if so, they build a DBBaseTask subclass
 * and call execute(); otherwise they run the same DAO calls inline. Most task run() methods catch
 * any Exception and post their event with FAILURE and null or zero data. Deleting messages also
 * removes local media files of received messages through deleteFiles.
 */
package com.mimero.crypviser.database.wrapper;

import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import com.mimero.crypviser.Utils.DS.CircularQueue;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.database.DBBaseTask;
import com.mimero.crypviser.database.DBConstants;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Holds no state of its own: every member is static, and each call fetches the DAO again from
 * CVSQLiteHelper, so nothing here has to be initialised first.
 */
public class DBMessageUtils {

    /**
     * Carries a result and one message, but no method in this class constructs or posts it, so its
     * values come from whichever caller builds it.
     */
    public static class MessageGetEvent {
        public DBConstants.DBOperationResult result;
        public Message message;

        public MessageGetEvent(DBConstants.DBOperationResult result, Message message) {
            this.result = result;
            this.message = message;
        }
    }
    /**
     * Result-only event for an add; addMessage below returns its value directly and never posts
     * this, so it is only posted by code outside this class.
     */
    public static class MessageAddEvent {
        public DBConstants.DBOperationResult result;

        public MessageAddEvent(DBConstants.DBOperationResult result) {
            this.result = result;
        }
    }
    /**
     * Posted by GetCountMessageAboveTask; on FAILURE the count is 0, so a zero count can only be
     * trusted together with a SUCCESS result.
     */
    public static class MessageCountAboveEvent {
        public DBConstants.DBOperationResult result;
        public long count;

        public MessageCountAboveEvent(DBConstants.DBOperationResult result, long count) {
            this.result = result;
            this.count = count;
        }
    }

    /**
     * Carries only a message and no result field; nothing in this class posts it, and
     * updateMessage below does not either.
     */
    public static class MessageUpdateEvent {
        public Message message;

        public MessageUpdateEvent(Message message){
            this.message = message;
        }

    }

    /**
     * Message-only event like MessageUpdateEvent; no method in this class creates it.
     */
    public static class MessageFileDownloadedEvent {
        public Message message;

        public MessageFileDownloadedEvent(Message message){
            this.message = message;
        }

    }
    /**
     * Pairs a result with the inserted message; not posted by any method in this class.
     */
    public static class MessageInsertEvent {
        public DBConstants.DBOperationResult result;
        public Message message;

        public MessageInsertEvent(DBConstants.DBOperationResult result, Message message) {
            this.result = result;
            this.message = message;
        }
    }

    /**
     * Posted by both single-delete paths; messageId is the id the caller passed, set on FAILURE as
     * well, so a subscriber can match the outcome to its request.
     */
    public static class MessageDeleteEvent {

        public DBConstants.DBOperationResult result;
        public String messageId;

        public MessageDeleteEvent(DBConstants.DBOperationResult result, String messageId) {
            this.result = result;
            this.messageId = messageId;
        }
    }

    /**
     * Posted only from DeleteCorrespondentMessageTask; the inline path in
     * deleteCorrespondentMessagesSync posts nothing, so subscribers hear about a bulk delete only
     * when it started on the main thread.
     */
    public static class CorrespondentMessageDeleteEvent {

        public DBConstants.DBOperationResult result;

        public CorrespondentMessageDeleteEvent(DBConstants.DBOperationResult result) {
            this.result = result;
        }
    }

    /**
     * messageIDList is the caller's list reference, stored without copying, and bothSide is passed
     * through from the caller untouched by any DAO call, so the subscriber gets back exactly what
     * was requested.
     */
    public static class MessageListDeleteEvent {

        public DBConstants.DBOperationResult result;
        public List<String> messageIDList;
        public boolean bothSide;

        public MessageListDeleteEvent(DBConstants.DBOperationResult result, List<String> messageIDList, boolean bothSide) {
            this.result = result;
            this.messageIDList = messageIDList;
            this.bothSide = bothSide;
        }
    }

    /**
     * Shared by three queries; listType is ALL, MEDIA or FILE depending on the task that posted
     * it, and list is null whenever result is FAILURE.
     */
    public static class MessageGetAllEvent {
        public DBConstants.DBOperationResult result;
        public DBConstants.DBMessageListType listType;
        public List<Message> list;

        public MessageGetAllEvent(DBConstants.DBOperationResult result, DBConstants.DBMessageListType listType, List<Message> list) {
            this.result = result;
            this.listType = listType;
            this.list = list;
        }
    }

    /**
     * count is the correspondent's total message count from getCountAllMessages, not the size of
     * list; scrollTo and fetchMyRecentMessages are echoed from the request, and recentQueue is
     * null unless recent messages were fetched.
     */
    public static class  MessageGetPagedEvent {
        public DBConstants.DBOperationResult result;
        public DBConstants.DBMessageListType listType;
        public List<Message> list;
        public long scrollTo;
        public long count;
        public boolean fetchMyRecentMessages;
        public CircularQueue<Message> recentQueue;

        public MessageGetPagedEvent(DBConstants.DBOperationResult result, DBConstants.DBMessageListType listType, 
                                    List<Message> list, long scrollTo, long count,
                                    boolean fetchMyRecentMessages, CircularQueue<Message> recentQueue) {
            this.result = result;
            this.listType = listType;
            this.list = list;
            this.scrollTo = scrollTo;
            this.count = count;
            this.fetchMyRecentMessages = fetchMyRecentMessages;
            this.recentQueue = recentQueue;
        }
    }

    /**
     * Posted by GetRecentMessagesTask; recentQueue is null on FAILURE.
     */
    public static class  RecentMessageGetEvent {
        public DBConstants.DBOperationResult result;
        public CircularQueue<Message> recentQueue;

        public RecentMessageGetEvent(DBConstants.DBOperationResult result, CircularQueue<Message> recentQueue) {
            this.result = result;
            this.recentQueue = recentQueue;
        }
    }

    /**
     * Returns the DAO's long result unchanged and posts no event; with no thread check, it blocks
     * whichever thread calls it.
     */
    @WorkerThread
    public static long addMessage(Message message){
        return CVSQLiteHelper.getMessagesDao().addMessage(message);
    }

    @WorkerThread
    public static void updateMessage(Message message){
        CVSQLiteHelper.getMessagesDao().updateMessage(message);
    }
    
    /**
     * Returns the DAO's int result unchanged; unlike updateMessage above it passes a value back,
     * and neither posts an event.
     */
    @WorkerThread
    public static int updateEditMessage(Message message){
        return CVSQLiteHelper.getMessagesDao().updateEditMessage(message);
    }    

    @WorkerThread
    public static List<Message> getAllSelfDescMessagesSync(String correspondentId)  {
        // A null or empty id never reaches the DAO; the caller gets Collections.emptyList(), which
        // is immutable, so adding to the returned list throws UnsupportedOperationException in
        // that case.
        if(correspondentId != null && !correspondentId.isEmpty()) {
            return CVSQLiteHelper.getMessagesDao()
                    .getAllSelfDescMessage(correspondentId, true);
        }
        return Collections.emptyList();

    }

    /**
     * messageID selects the row and is echoed in MessageDeleteEvent, while message is only used to
     * clean up its media file; on the main Looper the work goes to DeleteMessageTask, on any other
     * thread it runs inline.
     */
    public static void deleteMessage(String correspondentId, String messageID,  Message message) {
        if (Looper.myLooper() == Looper.getMainLooper())
            deleteMessageAsync(correspondentId, messageID, message ) ;
        else
            deleteMessageSync(correspondentId, messageID, message );
    }

    /**
     * Runs with no try/catch, so a DAO or file exception propagates to the caller and no FAILURE
     * event is posted; the order is row delete, file cleanup, then a SUCCESS event.
     */
    private static void deleteMessageSync(String correspondentId, String messageID,  Message message )
    {
        CVSQLiteHelper.getMessagesDao().deleteMessageById(correspondentId,messageID);
        MessageDeleteEvent event = new MessageDeleteEvent(DBConstants.DBOperationResult.SUCCESS, messageID);
        // deleteFiles only takes a list, so the single message is wrapped in a one-element list; a
        // null message in it would throw when deleteFiles calls getMediaType.
        List<Message> list = new ArrayList<Message>();
        list.add(message);
        deleteFiles(list);
        EventBus.getDefault().post(event);
    }

    private static void deleteMessageAsync(String correspondentId, String messageID,  Message message ) {
        DeleteMessageTask deleteMessageTask = new DeleteMessageTask(correspondentId, messageID, message);
        deleteMessageTask.execute();
    }

    /**
     * Carries the delete arguments from the main thread into run(); the fields are set once in the
     * constructor and never changed.
     */
    private static class DeleteMessageTask extends DBBaseTask<Void> {
        private String messageID;
        private String correspondentId;
        private Message message;

        public DeleteMessageTask(String correspondentId, String messageID,  Message message) {
            this.messageID = messageID;
            this.correspondentId = correspondentId;
            this.message = message;
        }

        @Override
        public void run() {
            // Everything after the DAO call is inside the same try, so an exception from
            // deleteFiles produces a FAILURE event even though the row has already been deleted.
            try
            {
                CVSQLiteHelper.getMessagesDao().deleteMessageById(correspondentId,messageID);
                List<Message> list = new ArrayList<Message>();
                list.add(message);
                DBMessageUtils.deleteFiles(list);
                EventBus.getDefault().post(new MessageDeleteEvent(DBConstants.DBOperationResult.SUCCESS, messageID));
            }
            catch(Exception e)
            {
                EventBus.getDefault().post(new MessageDeleteEvent(DBConstants.DBOperationResult.FAILURE, messageID));
            }
        }
    }

    /**
     * messageIDList decides which rows are removed, and messageList decides which media files are
     * removed; the two lists are not checked against each other, so files go only for the Message
     * objects supplied.
     */
    public static void deleteMessageByIdList(List<String> messageIDList,  List<Message> messageList, String correspondentId, boolean bothSide) {
        if (Looper.myLooper() == Looper.getMainLooper())
            deleteMessageByIdListAsync(messageIDList, messageList, correspondentId, bothSide ) ;
        else
            deleteMessageByIdListSync(messageIDList, messageList, correspondentId, bothSide );
    }

    private static void deleteMessageByIdListSync(List<String> messageIDList,  List<Message> messageList, String correspondentId, boolean bothSide )
    {
        // AdjustLastMessage runs after the DAO delete, so it works against the table without these
        // rows; no try/catch here, so failures propagate and no FAILURE event is posted.
        CVSQLiteHelper.getMessagesDao().deleteMessageByIdList(correspondentId,messageIDList);
        DBContactUtils.AdjustLastMessage(correspondentId);
        MessageListDeleteEvent event = new MessageListDeleteEvent(DBConstants.DBOperationResult.SUCCESS, messageIDList, bothSide);
        deleteFiles(messageList);
        EventBus.getDefault().post(event);
    }

    private static void deleteMessageByIdListAsync(List<String> messageIDList,  List<Message> messageList, String correspondentId, boolean bothSide) {
        DeleteMessageListTask deleteMessageTask = new DeleteMessageListTask(messageIDList, messageList, correspondentId, bothSide);
        deleteMessageTask.execute();
    }

    /**
     * contactID is the correspondent id that the public method calls correspondentId.
     */
    private static class DeleteMessageListTask extends DBBaseTask<Void> {
        private List<String> messageIDList;
        private List<Message> messageList;
        private String contactID;
        private boolean bothSide;

        public DeleteMessageListTask(List<String> messageIDList,  List<Message> messageList, String contactID, boolean bothSide) {
            this.messageIDList = messageIDList;
            this.messageList =messageList;
            this.contactID = contactID;
            this.bothSide = bothSide;
        }

        @Override
        public void run() {
            try
            {
                // Here files are deleted before AdjustLastMessage, the reverse of the inline path;
                // if either throws after the DAO call, FAILURE is posted with rows already gone.
                CVSQLiteHelper.getMessagesDao().deleteMessageByIdList(contactID, messageIDList);
                MessageListDeleteEvent event = new MessageListDeleteEvent(DBConstants.DBOperationResult.SUCCESS, messageIDList, bothSide);
                DBMessageUtils.deleteFiles(messageList);
                DBContactUtils.AdjustLastMessage(contactID);
                EventBus.getDefault().post(event);
            }
            catch(Exception e)
            {
                MessageListDeleteEvent event = new MessageListDeleteEvent(DBConstants.DBOperationResult.FAILURE, messageIDList, bothSide);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * crypviserName is used only when bDeleteCallHistory is true, to remove the call history tied
     * to that name.
     */
    public static void deleteCorrespondentMessages(String correspondentId, String crypviserName, boolean bDeleteCallHistory) {
        if (Looper.myLooper() == Looper.getMainLooper())
            deleteCorrespondentMessagesAsync(correspondentId, crypviserName, bDeleteCallHistory);
        else
            deleteCorrespondentMessagesSync(correspondentId, crypviserName, bDeleteCallHistory);
    }


    private static void deleteCorrespondentMessagesAsync(String correspondentId, String crypviserName, boolean bDeleteCallHistory) {
        DeleteCorrespondentMessageTask DeleteCorrespondentMessageTask = new DeleteCorrespondentMessageTask(correspondentId, crypviserName, bDeleteCallHistory);
        DeleteCorrespondentMessageTask.execute();
    }

    /**
     * The inline path deletes the messages and, if asked, the calls, but neither resets the
     * contact's has-messages flag, posts an event nor deletes media files, unlike
     * DeleteCorrespondentMessageTask.
     */
    private static void deleteCorrespondentMessagesSync(String correspondentId, String crypviserName, boolean bDeleteCallHistory)
    {
        CVSQLiteHelper.getMessagesDao().deleteMessagesWithUser(correspondentId);
        // true == bDeleteCallHistory is just a test of the flag.
        if(true == bDeleteCallHistory)
            DBSipCallUtils.deleteCallsByCrypviserName(crypviserName);
    }

    /**
     * Main-thread path of deleteCorrespondentMessages; it does more than the inline path, by also
     * clearing the contact flag and posting CorrespondentMessageDeleteEvent.
     */
    private static class DeleteCorrespondentMessageTask extends DBBaseTask<Void> {
        private String contactID;
        private String crypviserName;
        private boolean bDeleteCallHistory;
        public DeleteCorrespondentMessageTask(String contactID, String crypviserName, boolean bDeleteCallHistory) {
            this.contactID = contactID;
            this.crypviserName = crypviserName;
            this.bDeleteCallHistory = bDeleteCallHistory;
        }

        @Override
        public void run() {
            try
            {
                CVSQLiteHelper.getMessagesDao().deleteMessagesWithUser(contactID);
                // Sets the contact's has-messages value to 0 right after its messages are removed;
                // if this call throws, the messages stay deleted and FAILURE is still posted.
                CVSQLiteHelper.getContactsDao().setHasMessages(contactID, 0);

                if(true == bDeleteCallHistory)
                    DBSipCallUtils.deleteCallsByCrypviserName(crypviserName);

                CorrespondentMessageDeleteEvent event = new CorrespondentMessageDeleteEvent(DBConstants.DBOperationResult.SUCCESS);
                EventBus.getDefault().post(event);
            }
            catch(Exception e)
            {
                CorrespondentMessageDeleteEvent event = new CorrespondentMessageDeleteEvent(DBConstants.DBOperationResult.FAILURE);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * No thread annotation or Looper check: the lookup by _id runs on whatever thread calls it.
     */
    public static Message getMessage(String correspondentId, long _id){
        return CVSQLiteHelper.getMessagesDao().getMessage(correspondentId, _id);
    }

    /**
     * Same as getMessage but passes a row id to a separate DAO query; both run on the calling
     * thread.
     */
    public static Message getMessageWithRowId(String correspondentId, long rowid){
        return CVSQLiteHelper.getMessagesDao().getMessageWithRowId(correspondentId, rowid);
    }

    /**
     * Queries by login rather than by correspondent id, synchronously, with no empty-argument
     * guard.
     */
    @WorkerThread
    public static List<Message> getAllMessagesByLogin(String login) {
        return CVSQLiteHelper.getMessagesDao().getAllMessagesByLogin(login);
    }

    /**
     * Synchronous counterpart of getAllMessagesAsync without its null/empty-id guard; the id goes
     * to the DAO as given.
     */
    @WorkerThread
    public static List<Message> getAllMessages(String correspondentId) {
        return CVSQLiteHelper.getMessagesDao().getAllMessages(correspondentId);
    }
    
    /**
     * Returns at once; the list arrives later as a MessageGetAllEvent with listType ALL.
     */
    @MainThread
    public static void getAllMessagesAsync(String correspondentId)
    {
        GetAllMessageTask getAllMessageTask = new GetAllMessageTask(correspondentId);
        getAllMessageTask.execute();	
    }

    /**
     * Arguments are forwarded to GetMessagesByPageTask unchanged; passing totalSize -1 makes the
     * task replace both totalSize and offset with the stored message count. The result arrives as
     * MessageGetPagedEvent.
     */
    @MainThread
    public static void getMessagesByPageAsync(String correspondentId, long  totalSize, long pageSize, long offset, long scrollTo,
                                              boolean fetchMyRecentMessages, int recentMessageLimit)
    {
        GetMessagesByPageTask getMessageByPageTask = new GetMessagesByPageTask(correspondentId,
                                                                                    totalSize, pageSize, offset,
                                                                                    scrollTo, fetchMyRecentMessages,
                                                                                    recentMessageLimit);
        getMessageByPageTask.execute();	
    }

    /**
     * Result arrives as RecentMessageGetEvent; recentMessageLimit is passed to the DAO unchanged.
     */
    @MainThread
    public static void getRecentMessagesByCorrespondentID(String correspondentId, int recentMessageLimit)
    {
        GetRecentMessagesTask recentMessagesTask = new GetRecentMessagesTask(correspondentId, recentMessageLimit);
        recentMessagesTask.execute();
    }

    @WorkerThread
    public static void getNumberOfMessagesAbove(String correspondentId, long timeStamp)
    {
        GetCountMessageAboveTask countAboveTask = new GetCountMessageAboveTask(correspondentId, timeStamp);
        countAboveTask.execute();
    }

    /**
     * Result arrives as MessageGetAllEvent with listType MEDIA.
     */
    @MainThread
    public static void getAllMediaMessagesAsync(String correspondentId)
    {
        GetAllMediaMessageTask getAllMessageTask = new GetAllMediaMessageTask(correspondentId);
        getAllMessageTask.execute();
    }

    /**
     * Same DAO query as GetAllMediaMessageTask but run on the calling thread, returning the list
     * directly with no event.
     */
    public static List<Message> getAllMediaMessagesSync(String correspondentId)
    {
        return CVSQLiteHelper.getMessagesDao().getAllMediaMessages(correspondentId);
    }

    /**
     * Synchronous only; there is no async or event form of the web-URL query in this class.
     */
    public static List<Message> getAllWebUrlMessagesSync(String correspondentId)
    {
        return CVSQLiteHelper.getMessagesDao().getAllWebUrlMessages(correspondentId);
    }

    /**
     * Synchronous form of getAllFileMessagesAsync; exceptions reach the caller instead of becoming
     * a FAILURE event.
     */
    public static List<Message> getAllFileMessagesSync(String correspondentId)
    {
        return CVSQLiteHelper.getMessagesDao().getAllFileMessages(correspondentId);
    }

    /**
     * Result arrives as MessageGetAllEvent with listType FILE.
     */
    @MainThread
    public static void getAllFileMessagesAsync(String correspondentId)
    {
        GetAllFileMessageTask getAllMessageTask = new GetAllFileMessageTask(correspondentId);
        getAllMessageTask.execute();
    }

    /**
     * Background form of getAllMessages that reports through MessageGetAllEvent with listType ALL.
     */
    private static class GetAllMessageTask extends DBBaseTask<Void> {
        private String  correspondentID;
        public GetAllMessageTask(String correspondentID) {
            this.correspondentID = correspondentID;
        }

        @Override
        public void run() {
            try
            {
                // Starts as an empty list, so a null or empty id posts SUCCESS with no messages
                // instead of querying the DAO or failing.
                List<Message> list = new ArrayList<Message>();

                if (correspondentID != null && !correspondentID.isEmpty()) {
                    list = CVSQLiteHelper.getMessagesDao().getAllMessages(correspondentID);
                }
                EventBus.getDefault().post(new MessageGetAllEvent(DBConstants.DBOperationResult.SUCCESS, DBConstants.DBMessageListType.ALL, list));
            }
            catch(Exception e)
            {
                EventBus.getDefault().post(new MessageGetAllEvent(DBConstants.DBOperationResult.FAILURE, DBConstants.DBMessageListType.ALL, null));
            }
        }
    }
    
 
    
    /**
     * Fields are package-private and mutable; run() may overwrite totalSize and offset, so each
     * task instance should serve a single run.
     */
    private static class GetMessagesByPageTask extends DBBaseTask<Void> {
        private String  correspondentID;
        long  totalSize;
        long pageSize;
        long offset;
        long  scrollTo;
        boolean fetchMyRecentMessages;
        int recentMessageLimit;
        
        public GetMessagesByPageTask(String correspondentID, long  totalSize, long pageSize, 
                                     long offset, long scrollTo, 
                                     boolean fetchMyRecentMessages, int recentMessageLimit) {
            this.correspondentID = correspondentID;
            this.totalSize = totalSize;
            this.pageSize = pageSize;
            this.offset = offset;
            this.scrollTo = scrollTo;
            this.fetchMyRecentMessages = fetchMyRecentMessages;
            this.recentMessageLimit = recentMessageLimit;
        }

        @Override
        public void run() {
            try
            {
                // The count is read before the id check below, so this DAO call runs even for a
                // null or empty id; if it throws, the whole request ends as FAILURE.
                long count = CVSQLiteHelper.getMessagesDao().getCountAllMessages(correspondentID);
                // A total size of -1 means paging starts from the full message count
                if( totalSize == -1)
                {
                    // Example: with 250 stored messages and totalSize -1, both totalSize and
                    // offset become 250, so getMessagesByPage receives (id, 250, pageSize, 250);
                    // any other totalSize, such as 300 with offset 100, reaches the DAO unchanged.
                    totalSize = count;
                    offset = count;
                }

                // Empty list and null queue are the defaults posted when the id is null or empty.
                List<Message> list = new ArrayList<Message>();
                CircularQueue<Message> recentMessages = null;
                if (correspondentID != null && !correspondentID.isEmpty()) 
                {
                    list = CVSQLiteHelper.getMessagesDao().getMessagesByPage(correspondentID, totalSize, pageSize, offset);
                    // The recent queue is fetched only when asked for and the id is valid;
                    // otherwise the event carries null.
                    if(true == fetchMyRecentMessages)
                        recentMessages = CVSQLiteHelper.getMessagesDao().getMyRecentMessagesByCorrespondentID(correspondentID, recentMessageLimit);
                }
                // count is the stored total, not list.size(): with 250 messages and a pageSize of
                // 50, the event can hold 50 messages with count 250.
                MessageGetPagedEvent event = new MessageGetPagedEvent(DBConstants.DBOperationResult.SUCCESS, 
                        DBConstants.DBMessageListType.ALL, 
                        list, scrollTo, count, fetchMyRecentMessages, recentMessages);
                EventBus.getDefault().post(event);
            }
            catch(Exception e)
            {
                // On failure list and recentQueue are null and count is 0, but scrollTo and
                // fetchMyRecentMessages are still echoed from the request.
                MessageGetPagedEvent event = new MessageGetPagedEvent(DBConstants.DBOperationResult.FAILURE, 
                        DBConstants.DBMessageListType.ALL, 
                        null, scrollTo, 0, fetchMyRecentMessages, null);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Background count for getNumberOfMessagesAbove; timeStamp is passed to the DAO as the
     * boundary unchanged.
     */
    private static class GetCountMessageAboveTask extends  DBBaseTask<Void> {
        private String correspondentID;
        private long timeStamp;

        public  GetCountMessageAboveTask( String correspondentID, long timeStamp ) {
            this.correspondentID = correspondentID;
            this.timeStamp =timeStamp;
        }

        @Override
        public void run() {
            try {
                long count = CVSQLiteHelper.getMessagesDao().getNumberOfMessagesAbove(correspondentID, timeStamp);
                MessageCountAboveEvent event = new MessageCountAboveEvent(DBConstants.DBOperationResult.SUCCESS, count);
                EventBus.getDefault().post(event);
            }
            catch(Exception e)
            {
                // Failure reports a count of 0, indistinguishable by value from a real zero, so
                // result must be checked.
                MessageCountAboveEvent event = new MessageCountAboveEvent(DBConstants.DBOperationResult.FAILURE, 0);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Unlike GetMessagesByPageTask, there is no null or empty id guard; the id goes straight to
     * the DAO.
     */
    private static class GetRecentMessagesTask extends DBBaseTask<Void> {
        private String correspondentID;
        int recentMessageLimit;

        public  GetRecentMessagesTask( String correspondentID, int recentMessageLimit ) {
            this.correspondentID = correspondentID;
            this.recentMessageLimit =recentMessageLimit;
        }

        @Override
        public void run() {
            try
            {
                // The DAO builds and returns the CircularQueue; it is handed to the event without
                // copying.
                CircularQueue<Message> recentMessages = CVSQLiteHelper.getMessagesDao().getMyRecentMessagesByCorrespondentID(correspondentID,
                                                                                                    recentMessageLimit);
                RecentMessageGetEvent event = new RecentMessageGetEvent(DBConstants.DBOperationResult.SUCCESS, recentMessages);
                EventBus.getDefault().post(event);
            }
            catch(Exception e)
            {
                RecentMessageGetEvent event = new RecentMessageGetEvent(DBConstants.DBOperationResult.FAILURE, null);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Background form of getAllMediaMessagesSync; the id is not checked before the DAO call.
     */
    private static class GetAllMediaMessageTask extends DBBaseTask<Void> {

        private String  correspondentID;

        public GetAllMediaMessageTask(String correspondentID) {

            this.correspondentID = correspondentID;
        }

        @Override
        public void run()
        {
            try
            {
                // Any exception from this query turns into a MEDIA event with FAILURE and a null
                // list.
                List<Message> list = CVSQLiteHelper.getMessagesDao().getAllMediaMessages(correspondentID);
                EventBus.getDefault().post(new MessageGetAllEvent(DBConstants.DBOperationResult.SUCCESS, DBConstants.DBMessageListType.MEDIA, list));
            }
            catch(Exception e)
            {
                EventBus.getDefault().post(new MessageGetAllEvent(DBConstants.DBOperationResult.FAILURE, DBConstants.DBMessageListType.MEDIA, null));
            }
        }
    }

    /**
     * Background form of getAllFileMessagesSync; the id is not checked before the DAO call.
     */
    private static class GetAllFileMessageTask extends DBBaseTask<Void> {

        private String  correspondentID;

        public GetAllFileMessageTask(String correspondentID) {

            this.correspondentID = correspondentID;
        }

        @Override
        public void run()
        {
            try
            {
                // Any exception from this query turns into a FILE event with FAILURE and a null
                // list.
                List<Message> list = CVSQLiteHelper.getMessagesDao().getAllFileMessages(correspondentID);
                EventBus.getDefault().post(new MessageGetAllEvent(DBConstants.DBOperationResult.SUCCESS, DBConstants.DBMessageListType.FILE, list));
            }
            catch(Exception e)
            {
                EventBus.getDefault().post(new MessageGetAllEvent(DBConstants.DBOperationResult.FAILURE, DBConstants.DBMessageListType.FILE, null));
            }
        }
    }

    /**
     * Looks up by correspondent and message id only; the overload below also narrows by
     * crypviserUsername.
     */
    @WorkerThread
    public static Message getMessageById(String correspondentId, String messageId) {
        return CVSQLiteHelper.getMessagesDao().getMessageById(correspondentId, messageId);
    }

    /**
     * Three-key lookup; all arguments are passed to the DAO unchanged.
     */
    @WorkerThread
    public static Message getMessageById(String correspondentId, String crypviserUsername, String messageId) {
        return CVSQLiteHelper.getMessagesDao().getMessageById(correspondentId, crypviserUsername, messageId);
    }

    /**
     * Returns whatever the DAO yields for the latest message, on the calling thread.
     */
    @WorkerThread
    public static Message getLastMessage(String correspondentId) {
        return CVSQLiteHelper.getMessagesDao().getLastMessage(correspondentId);
    }

    /**
     * value is stored as given, with no range check in this method, and no event is posted.
     */
    @WorkerThread
    public static void setLoadSendFilePercent(String correspondentId, String messageId, int value) {
        CVSQLiteHelper.getMessagesDao().setLoadSendFilePercent(correspondentId, messageId, value);
    }

    /**
     * status is written unchanged with no event; listeners must be told some other way.
     */
    @WorkerThread
    public static void setFileTransferStatus(String correspondentId, String messageId, int status) {
        CVSQLiteHelper.getMessagesDao().setFileTransferStatus(correspondentId, messageId, status);
    }

    /**
     * extraInfo is written as a string, unchanged, with no event.
     */
    @WorkerThread
    public static void setExtraInfo(String correspondentId, String messageId, String extraInfo) {
        CVSQLiteHelper.getMessagesDao().setExtraInfo(correspondentId, messageId, extraInfo);
    }

    /**
     * The row update goes to a task or runs inline depending on the Looper, but
     * updateLastMessageId is always called afterwards on the calling thread, so on the main Looper
     * it runs right after execute() returns.
     */
    public static void setMessageStatus(String correspondentId, String crypviserUsername, String messageID, int deliveryStatus, boolean notify) {

        if (Looper.myLooper() == Looper.getMainLooper())
            setMessageStatusAsync(correspondentId, crypviserUsername, messageID, deliveryStatus,notify) ;
        else
            setMessageStatusSync(correspondentId, crypviserUsername, messageID, deliveryStatus, notify);

        DBContactUtils.updateLastMessageId(correspondentId, crypviserUsername, messageID, deliveryStatus);
    }

    /**
     * Same Looper-based dispatch as setMessageStatus, with no contact update afterwards.
     */
    public static void setMessageIsPlayed(String correspondentId, String messageID, boolean isPlayed, boolean notify) {

        if (Looper.myLooper() == Looper.getMainLooper())
            setMessageIsPlayedAsync(correspondentId, messageID, isPlayed,notify) ;
        else
            setMessageIsPlayedSync(correspondentId, messageID, isPlayed,notify);
    }

    private static void setMessageStatusAsync(String correspondentId, String crypviserUsername, String messageID, int deliveryStatus, boolean notify)
    {
        SetMessageStatusTask task = new SetMessageStatusTask(correspondentId, crypviserUsername, messageID, deliveryStatus, notify);
        task.execute();
    }

    /**
     * Inline path: logs the id and status, updates the row without a try/catch, and posts a
     * SUCCESS event only when notify is true.
     */
    private static void setMessageStatusSync(String correspondentId, String crypviserUsername, String messageID, int deliveryStatus, boolean notify)
    {
        Timber.d(" setMessageStatusSync, messageID: " + messageID + ", deliveryStatus: " + deliveryStatus);
        CVSQLiteHelper.getMessagesDao().setMessageStatus(correspondentId, crypviserUsername, messageID, deliveryStatus);

        if( true == notify ) {
            MessageStatusEvent event = new MessageStatusEvent(DBConstants.DBOperationResult.SUCCESS, messageID, deliveryStatus);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Main-thread path of setMessageStatus; holds the arguments for run().
     */
    private static class  SetMessageStatusTask  extends DBBaseTask<Void>  {
        private String correspondentId;
        private String crypviserUsername;
        private String messageID;
        private int deliveryStatus;
        private boolean notify;

        public SetMessageStatusTask(String correspondentId, String crypviserUsername, String messageID, int deliveryStatus, boolean notify) {
            this.correspondentId =correspondentId;
            this.crypviserUsername =crypviserUsername;
            this.messageID = messageID;
            this.deliveryStatus = deliveryStatus;
            this.notify = notify;
        }

        @Override
        public void run() {
            try
            {
                CVSQLiteHelper.getMessagesDao().setMessageStatus(correspondentId, crypviserUsername, messageID,deliveryStatus);
                // The event is built before the notify check, but posted only if notify is true;
                // with notify false, failures are also silent.
                MessageStatusEvent event = new MessageStatusEvent(DBConstants.DBOperationResult.SUCCESS, messageID, deliveryStatus);

                if( true == notify )
                    EventBus.getDefault().post(event);

            }
            catch(Exception e)
            {
                MessageStatusEvent event = new MessageStatusEvent(DBConstants.DBOperationResult.FAILURE, messageID, deliveryStatus);
                if( true == notify )
                    EventBus.getDefault().post(event);

            }
        }
    }

    /**
     * Hands the played-flag update to SetMessagePlayedTask.
     */
    private static void setMessageIsPlayedAsync(String correspondentId, String messageID, boolean isPlayed, boolean notify)
    {
        SetMessagePlayedTask task = new SetMessagePlayedTask(correspondentId, messageID, isPlayed,notify);
        task.execute();
    }

    private static void setMessageIsPlayedSync(String correspondentId, String messageID, boolean isPlayed, boolean notify)
    {
        // No try/catch, so a DAO exception reaches the caller; MessagePlayedEvent is posted only
        // when notify is true.
        CVSQLiteHelper.getMessagesDao().setMessageIsPlayed(correspondentId, messageID, isPlayed);
        if( true == notify ) {
            MessagePlayedEvent event = new MessagePlayedEvent(DBConstants.DBOperationResult.SUCCESS, messageID);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Main-thread path of setMessageIsPlayed; isPlayed is written to the DAO and not echoed in the
     * event.
     */
    private static class SetMessagePlayedTask extends DBBaseTask<Void> {
        private String correspondentId;
        private String messageID;
        private boolean isPlayed;
        private boolean notify;

        public SetMessagePlayedTask(String correspondentId, String messageID, boolean isPlayed, boolean notify) {
            this.correspondentId =correspondentId;
            this.messageID = messageID;
            this.isPlayed = isPlayed;
            this.notify = notify;
        }

        @Override
        public void run() {
            try {
                CVSQLiteHelper.getMessagesDao().setMessageIsPlayed(correspondentId, messageID, isPlayed);
                MessagePlayedEvent event = new MessagePlayedEvent(DBConstants.DBOperationResult.SUCCESS, messageID);
                if( true == notify )
                    EventBus.getDefault().post(event);

            }
            catch(Exception e)
            {
                // On failure the same notify rule applies, so with notify false a failed update
                // produces no event at all.
                MessagePlayedEvent event = new MessagePlayedEvent(DBConstants.DBOperationResult.FAILURE, messageID);
                if( true == notify )
                    EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Carries only result and id; the played value itself is not included, so subscribers must
     * read it back if needed.
     */
    public static class MessagePlayedEvent {
        public DBConstants.DBOperationResult result;
        public String messageID;

        public MessagePlayedEvent(DBConstants.DBOperationResult result, String messageID) {
            this.result = result;
            this.messageID = messageID;
        }
    }

    /**
     * deliveryType holds the deliveryStatus int passed to setMessageStatus, on FAILURE as well.
     */
    public static class MessageStatusEvent {
        public DBConstants.DBOperationResult result;
        public String messageID;
        public int deliveryType;

        public MessageStatusEvent(DBConstants.DBOperationResult result, String messageID, int deliveryType) {
            this.result = result;
            this.messageID = messageID;
            this.deliveryType = deliveryType;
        }
    }

    /**
     * scheduledTime is stored as the given string; neither branch posts an event, so completion is
     * not reported.
     */
    public static void udpateBombScheduledTime(String correspondentId, String messageId, String scheduledTime) {
       if (Looper.myLooper() == Looper.getMainLooper()) {
            UdpateBombScheduledTimeTask task = new UdpateBombScheduledTimeTask(correspondentId, messageId, scheduledTime);
            task.execute();
        } else {
            CVSQLiteHelper.getMessagesDao().udpateBombScheduledTime(correspondentId, messageId, scheduledTime);
        }
    }

    /**
     * run() has no try/catch, so a DAO exception escapes run() and no event of any kind is posted.
     */
    private static class UdpateBombScheduledTimeTask extends DBBaseTask<Void> {
        private String messageId;
        private String correspondentId;
        private String scheduledTime;

        public UdpateBombScheduledTimeTask(String correspondentId, String messageId, String scheduledTime) {
            this.messageId = messageId;
            this.correspondentId = correspondentId;
            this.scheduledTime = scheduledTime;
        }

        @Override
        public void run() {
            CVSQLiteHelper.getMessagesDao().udpateBombScheduledTime(correspondentId, messageId, scheduledTime);
        }
    }

    /**
     * Takes no correspondent id, so the DAO query is not limited to one conversation.
     */
    @WorkerThread
    public static List<Message> getAllScheduledBombMessages() {
        return CVSQLiteHelper.getMessagesDao().getAllScheduledBombMessages();

    }

    /**
     * Looks up a message by stanza id within one correspondent, on the calling thread.
     */
    @WorkerThread
    public static Message getMessageByStanzaId(String correspondentId, String stanzaId) {
        return CVSQLiteHelper.getMessagesDao().getMessageByStanzaId(correspondentId, stanzaId);
    }
    
    // Removes the local media files of received (not own) image, gif, video and file messages
    public static void deleteFiles(List<Message> messages)
    {
        // A null list is a no-op, but each element must be non-null, since its getters are called
        // directly.
        if( messages != null) {
            for (Message message : messages) {
                // getMediaType returns an Integer compared with equals, so a null media type would
                // throw a NullPointerException here.
                Integer msgType = message.getMediaType();
                boolean isMine = message.isMine();

                // !isMine is evaluated first, so the sender's own messages skip the type checks;
                // for example a received VIDEO file is deleted, while an own IMAGE or any received
                // text message is kept.
                if (!isMine && (msgType.equals(structMessageProto.typeMessage.IMAGE.toInt()) ||
                        msgType.equals(structMessageProto.typeMessage.IMAGEGIF.toInt()) ||
                        msgType.equals(structMessageProto.typeMessage.VIDEO.toInt()) ||
                        msgType.equals(structMessageProto.typeMessage.DATAFILE.toInt()))) {
                    // filename must be non-null, because new File(null) throws a
                    // NullPointerException.
                    String filename = message.getMessageMediaFile();
                    File file = new File(filename);
                    // A missing file is skipped silently; a failed delete is not logged, and only
                    // a successful one is written to Timber.
                    if (file.exists()) {
                        boolean res = file.delete();
                        if (res == true)
                            Timber.i("File delete = " + filename);
                    }
                }
            }
        }
    }


}
