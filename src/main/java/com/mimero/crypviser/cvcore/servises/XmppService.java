/*
 * Android service, both started and bound, that owns the XMPP connection and the file-transfer
 * machinery. onCreate clears stale database data and registers for EventBus and connectivity
 * callbacks. It then queues an XMPP connect on the shared single-thread executor and builds the
 * upload and download schedulers plus a running FileTransferController. onStartCommand turns
 * intent actions into login, restore, logout, and schedule, pause, resume or cancel calls on the
 * schedulers. EventBus subscribers react to ABC confirmation, avatar and presence events.
 * onDestroy disconnects, unregisters both listeners and queues a "DONE" status to end the
 * controller.
 */
package com.mimero.crypviser.cvcore.servises;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.Utils.CheckForInternet;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.filetransfer.AddDownloadTask;
import com.mimero.crypviser.cvcore.filetransfer.AddUploadTask;
import com.mimero.crypviser.cvcore.filetransfer.FileDownloadScheduler;
import com.mimero.crypviser.cvcore.filetransfer.FileTransferController;
import com.mimero.crypviser.cvcore.filetransfer.FileUploadScheduler;
import com.mimero.crypviser.cvcore.vcard.AvatarClass;
import com.mimero.crypviser.cvcore.xmpp.AccountRegistrationHelper;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.model.MediaModel;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import timber.log.Timber;

public class XmppService extends Service implements AddUploadTask.IAddUploadTaskListener,
        AddDownloadTask.IAddDownloadTaskListener, CheckForInternet.IInternetConnectivityChangeListener{
    //******************** Constants *********************
    public static final String ACTION_ACCOUNT_LOGOUT = "com.mimero.crypviser.cvcore.servises.XmppService.logout";
    public static final String ACTION_ACCOUNT_EXISTING_LOGIN = "com.mimero.crypviser.cvcore.servises.XmppService.existing.login";
    public static final String ACTION_ACCOUNT_RESTORE_LOGIN = "com.mimero.crypviser.cvcore.servises.XmppService.restore.login";
    /**
     * Extra keys for the login actions; the restore action reads only the account name.
     */
    public static final String USER_ACCOUNT_NAME = "user_account_name";
    public static final String USER_PASSWORD = "user_password";
    /**
     * Upload and download actions; every one of them reads its list from the FILE_PATH_LIST extra.
     */
    public static final String ACTION_UPLOAD_FILE = "com.mimero.crypviser.cvcore.servises.XmppService.uploadfile";
    public static final String ACTION_UPLOAD_FILE_PAUSE = "com.mimero.crypviser.cvcore.servises.XmppService.uploadfile.pause";
    public static final String ACTION_UPLOAD_FILE_RESUME = "com.mimero.crypviser.cvcore.servises.XmppService.uploadfile.resume";
    public static final String ACTION_UPLOAD_FILE_PAUSE_RESUME = "com.mimero.crypviser.cvcore.servises.XmppService.uploadfile.pause.resume";
    public static final String ACTION_UPLOAD_FILE_CANCEL = "com.mimero.crypviser.cvcore.servises.XmppService.uploadfile.cancel";
    public static final String ACTION_DOWNLOAD_FILE = "com.mimero.crypviser.cvcore.servises.XmppService.downloadfile";
    public static final String ACTION_DOWNLOAD_FILE_PAUSE = "com.mimero.crypviser.cvcore.servises.XmppService.downloadfile.pause";
    public static final String ACTION_DOWNLOAD_FILE_RESUME = "com.mimero.crypviser.cvcore.servises.XmppService.downloadfile.resume";
    public static final String ACTION_DOWNLOAD_FILE_PAUSE_RESUME = "com.mimero.crypviser.cvcore.servises.XmppService.downloadfile.pause.resume";
    public static final String ACTION_DOWNLOAD_FILE_CANCEL = "com.mimero.crypviser.cvcore.servises.XmppService.downloadfile.cancel";
    /**
     * Holds an ArrayList of MediaModel for the two schedule actions and an ArrayList of String
     * file ids for the others. onStartCommand casts each without a type check.
     */
    public static final String FILE_PATH_LIST = "file_path_LIST";
    /**
     * Returned from every bind; clients reach this instance through XmppBinder.getService.
     */
    private final IBinder iBinder = new XmppBinder();
    /**
     * These three are set in onCreate, which the system runs before any onStartCommand, so every
     * file action can use them.
     */
    private FileTransferController _fileTransferController;
    private FileUploadScheduler _fileUploadScheduler;
    private FileDownloadScheduler _fileDownloadScheduler;

    /**
     * Application context from onCreate, passed to the transfer tasks and preferences so they do
     * not hold the service itself.
     */
    private Context context;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Timber.i("onBind: ");
        return iBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Timber.i("onUnbind: ");
        // The default Service implementation returns false, so onRebind is not called for later
        // binds.
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.d("onStartCommand ++");
        // Start time for the "time taken" log line at the end.
        long t = System.currentTimeMillis();
        if (intent != null) {
            String action = intent.getAction();
            // An intent without an action is logged and otherwise ignored.
            if(action == null) {
                Timber.i("onStartCommand action is null");
            }
            else {
                Timber.d("onStartCommand action is " + action);
                if(action.equals(ACTION_ACCOUNT_EXISTING_LOGIN)) {
                    String accountName =  intent.getStringExtra(USER_ACCOUNT_NAME);
                    String password = intent.getStringExtra(USER_PASSWORD);
                    existingLogin(accountName, password);
                }
                else if(action.equals(ACTION_ACCOUNT_RESTORE_LOGIN)){
                    String accountName =  intent.getStringExtra(USER_ACCOUNT_NAME);
                    restoreLogin(accountName);
                }
                else if(action.equals(ACTION_ACCOUNT_LOGOUT)) {
                    handleLogout();
                }
                else if(action.equals(ACTION_UPLOAD_FILE)) {
                    // Schedule actions carry MediaModel objects, while pause, resume, toggle and
                    // cancel actions carry file id strings.
                    ArrayList<MediaModel> fileList = (ArrayList<MediaModel>) intent.getSerializableExtra(FILE_PATH_LIST);
                    scheduleUploadFile(fileList);
                }
                else if(action.equals(ACTION_UPLOAD_FILE_PAUSE)) {
                    ArrayList<String> fileList = (ArrayList<String>) intent.getSerializableExtra(FILE_PATH_LIST);
                    pauseUploadFiles(fileList);
                }
                else if(action.equals(ACTION_UPLOAD_FILE_RESUME)) {
                    ArrayList<String> fileList = (ArrayList<String>) intent.getSerializableExtra(FILE_PATH_LIST);
                    resumeUploadFiles(fileList);
                }
                else if(action.equals(ACTION_DOWNLOAD_FILE)) {
                    ArrayList<MediaModel> fileList = (ArrayList<MediaModel>) intent.getSerializableExtra(FILE_PATH_LIST);
                    scheduleDownloadFile(fileList);
                }
                else if(action.equals(ACTION_DOWNLOAD_FILE_PAUSE)) {
                    ArrayList<String> fileList = (ArrayList<String>) intent.getSerializableExtra(FILE_PATH_LIST);
                    pauseDownloadFiles(fileList);
                }
                else if(action.equals(ACTION_DOWNLOAD_FILE_RESUME)) {
                    ArrayList<String> fileList = (ArrayList<String>) intent.getSerializableExtra(FILE_PATH_LIST);
                    resumeDownloadFiles(fileList);
                }
                else if(action.equals(ACTION_UPLOAD_FILE_PAUSE_RESUME)) {
                    ArrayList<String> fileList = (ArrayList<String>) intent.getSerializableExtra(FILE_PATH_LIST);
                    pauseOrResumeUploadFiles(fileList);
                }
                else if(action.equals(ACTION_DOWNLOAD_FILE_PAUSE_RESUME)) {
                    ArrayList<String> fileList = (ArrayList<String>) intent.getSerializableExtra(FILE_PATH_LIST);
                    pauseOrResumeDownloadFiles(fileList);
                }
                else if(action.equals(ACTION_UPLOAD_FILE_CANCEL)) {
                    ArrayList<String> fileList = (ArrayList<String>) intent.getSerializableExtra(FILE_PATH_LIST);
                    cancelUploadFiles(fileList);
                }
                else if(action.equals(ACTION_DOWNLOAD_FILE_CANCEL)) {
                    ArrayList<String> fileList = (ArrayList<String>) intent.getSerializableExtra(FILE_PATH_LIST);
                    cancelDownloadFiles(fileList);
                }
            }
        }
        else {
            Timber.i("onStartCommand intent is null");
        }
        Timber.d("onStartCommand time taken = "+(System.currentTimeMillis()-t));
        Timber.d("onStartCommand --");
        // START_STICKY makes the system recreate a killed service and call this again with a null
        // intent, which is why the null branch above exists.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("onCreate ++");
        context = getApplicationContext();
        CVSQLiteHelper.getInstance(null).checkStaleData();
        // Registered before the connect task is queued, so the subscribers are already in place
        // when it runs.
        EventBus.getDefault().register(this);
        // Queued, not blocking, so onCreate returns quickly; the schedulers below do not wait for
        // the connection.
        earlyConnectToXmpp();

        _fileUploadScheduler = new FileUploadScheduler(getApplicationContext());
        _fileDownloadScheduler = new FileDownloadScheduler(getApplicationContext());
        // The controller is started only after both schedulers exist. Its loop runs until
        // onDestroy queues the DONE status.
        _fileTransferController = new FileTransferController(this);
        _fileTransferController.start();
        // Callbacks arrive in onInternetConnectivityChanged, which currently does nothing.
        CheckForInternet.getInstance().register(this);

        Timber.d("onCreate --");
    }

    private void earlyConnectToXmpp(){
        // The connect runs on the same single thread as logout, so a logout queued later waits for
        // it. An existing connection is left alone, and failures are only logged, with no retry
        // here.
        SingleThreadExecutor.getInstance().submit(() -> {
            try {
                if(!XmppConnectionManager.getInstance().isConnectedXmpp()) {
                    XmppConnectionManager.getInstance().xmppConnect();
                }
            } catch (SmackException | IOException | XMPPException | InterruptedException e) {
                Timber.e(e);
            }
        });
    }

    @Override
    public void onDestroy() {
        Timber.i("onDestroy: ");
        // Unlike handleLogout, this disconnect runs directly on the calling thread.
        XmppConnectionManager.getInstance().disconnect(true);
        EventBus.getDefault().unregister(this);
        CheckForInternet.getInstance().unregister(this);
        // A "DONE" item ends the controller's run loop; Thread.stop is unsupported on Android.
        FileTransferController.FileStatus done = new FileTransferController.FileStatus();
        done.strAction = "DONE";
        // The controller is stopped by a queued sentinel, so any statuses already queued ahead of
        // it are handled first.
        _fileTransferController.addToStatusQueue(done);
        // The superclass call comes after all cleanup.
        super.onDestroy();
    }

    @Override
    public void onAddUploadTaskFinished() {
        Timber.d("onAddUploadTaskFinished ++");
        Timber.d("onAddUploadTaskFinished --");
    }

    @Override
    public void onAddDownloadTaskFinished() {
        Timber.d("onAddDownloadTaskFinished ++");
        Timber.d("onAddDownloadTaskFinished --");
    }

    @Subscribe
    public void on(Events.ABCConfirmEvent event) {
        // A negative confirmation is ignored.
        if(event.bResult) {
            handleABCConfirm();
        }
    }

    private void existingLogin(String accountName, String password) {
        Timber.d("existingLogin ++");
        AccountRegistrationHelper.getInstance().existingLogin(accountName, password);
        Timber.d("existingLogin --");
    }

    private void restoreLogin(String accountName) {
        Timber.d("restoreLogin ++");
        // Restore sends an empty string as the second argument, where existingLogin sends the
        // password.
        AccountRegistrationHelper.getInstance().restoreAccount(accountName, "");
        Timber.d("restoreLogin --");
    }

    private void handleLogout() {
        Timber.d("handleLogout ++");
        // The steps run in order on the executor: disconnect, clear crypto preferences, then post
        // LOGOUT_SUCCESS. Listeners therefore see success only after both earlier steps.
        SingleThreadExecutor.getInstance().submit(() -> {
            XmppConnectionManager.getInstance().disconnect(true);
            cryptoPreference.getInstance(context).clear();
            EventBus.getDefault().post(new Events.LogoutState(CVConstants.CVLogoutStatus.LOGOUT_SUCCESS));
        });

        Timber.d("handleLogout --");
    }

    private void handleOnAccountAuthenticated() {
        Timber.d("handleOnAccountAuthenticated ++");
        Timber.d("handleOnAccountAuthenticated --");
    }

    private void handleABCConfirm() {
        Timber.d("handleABCConfirm ++");
        // Triggered only by a positive ABCConfirmEvent.
        XMPPChatManager.getInstance().resendFailedMessages();
        Timber.d("handleABCConfirm --");
    }

    private void scheduleUploadFile(ArrayList<MediaModel> fileList) {
        Timber.d("scheduleUploadFile ++ fileList size = " + fileList.size());
        // THREAD_POOL_EXECUTOR lets several add-tasks run in parallel instead of on AsyncTask's
        // serial default. The task gets the scheduler, the controller and this service as its
        // listener.
        new AddUploadTask(context, _fileUploadScheduler, fileList, _fileTransferController, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Timber.d("scheduleUploadFile --");
    }

    private void pauseAllUploadFiles() {
        Timber.d("pauseAllUploadFiles ++");
        // Acts on every upload task rather than on a list of ids.
        _fileUploadScheduler.pauseAllTasks();
        Timber.d("pauseAllUploadFiles --");
    }

    private void resumeAllUploadFiles() {
        Timber.d("resumeAllUploadFiles ++");
        _fileUploadScheduler.resumeAllTasks();
        Timber.d("resumeAllUploadFiles --");
    }

    private void scheduleDownloadFile(ArrayList<MediaModel> fileList) {
        Timber.d("scheduleDownloadFile ++");
        // Same pattern as scheduleUploadFile, but with the download scheduler.
        new AddDownloadTask(context, _fileDownloadScheduler, fileList, _fileTransferController, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Timber.d("scheduleDownloadFile --");
    }

    private void pauseUploadFiles(ArrayList<String> fileIdList) {
        Timber.d("pauseUploadFiles ++");
        // Pause takes file id strings, not MediaModel objects.
        _fileUploadScheduler.pauseTask(fileIdList);
        Timber.d("pauseUploadFiles --");
    }

    private void pauseDownloadFiles(ArrayList<String> fileIdList) {
        Timber.d("pauseDownloadFiles ++");
        _fileDownloadScheduler.pauseTask(fileIdList);
        Timber.d("pauseDownloadFiles --");
    }

    private void resumeUploadFiles(ArrayList<String> fileIdList) {
        Timber.d("resumeUploadFiles ++");
        // The resume action reaches pauseOrResumeTask, the same call the pause-or-resume action
        // makes.
        _fileUploadScheduler.pauseOrResumeTask(fileIdList);
        Timber.d("resumeUploadFiles --");
    }

    private void resumeDownloadFiles(ArrayList<String> fileIdList) {
        Timber.d("resumeDownloadFiles ++");
        // The download resume action reaches pauseOrResumeTask as well.
        _fileDownloadScheduler.pauseOrResumeTask(fileIdList);
        Timber.d("resumeDownloadFiles --");
    }

    private void pauseOrResumeUploadFiles(ArrayList<String> fileIdList) {
        Timber.d("pauseOrResumeUploadFiles ++");
        // Toggles each listed upload between paused and running, as decided by the scheduler.
        _fileUploadScheduler.pauseOrResumeTask(fileIdList);
        Timber.d("pauseOrResumeUploadFiles --");
    }

    private void pauseOrResumeDownloadFiles(ArrayList<String> fileIdList) {
        Timber.d("pauseOrResumeDownloadFiles ++");
        _fileDownloadScheduler.pauseOrResumeTask(fileIdList);
        Timber.d("pauseOrResumeDownloadFiles --");
    }

    private void cancelUploadFiles(ArrayList<String> fileIdList) {
        Timber.d("cancelUploadFiles ++");
        // Cancel passes the id list to the scheduler in one call.
        _fileUploadScheduler.cancelTask(fileIdList);
        Timber.d("cancelUploadFiles --");
    }

    private void cancelDownloadFiles(ArrayList<String> fileIdList) {
        Timber.d("cancelDownloadFiles ++");
        _fileDownloadScheduler.cancelTask(fileIdList);
        Timber.d("cancelDownloadFiles --");
    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected, int connectionType) {
    }

    @Subscribe
    public void on(Events.AvatarLoad event) {
        // The target is built as account name, "@", then the build's XMPP domain; an account "bob"
        // gives "bob@" followed by that domain.
        AvatarClass.changeAvatar(event.bytes, Reg.accName+"@" + BuildConfig.XMPP_Domain);
    }


    @Subscribe
    public void on(Events.XmppAvailable event) {
        // Presence is set only while connected; otherwise the event is dropped.
        if(XmppConnectionManager.getInstance().isConnected()) {
            try {
                XmppConnectionManager.getInstance().setPresence(event.set);
            }
            catch(Exception e) {
                Timber.e(e);
            }
        }
    }

    //******************** Inner Classes *****************

    public class XmppBinder extends Binder {
        /**
         * Returns the enclosing service instance itself.
         */
        public XmppService getService() {
            return XmppService.this;
        }
    }
}
