/*
 * Keeps one shared updater that asks a server for the latest version, offers it in dialogs,
 * downloads the package into app-private files and hands it to the system installer after a
 * signature check. Checks start from checkUpdate, from a periodic runnable or from a connectivity
 * receiver; checkUpdate tests the interval, the attached Activity, the network and mState before
 * it starts CheckUpdateTask. The task's result goes as a message to ShowHandler, whose dialog may
 * start DownloadTask, and that task posts MSG_INSTALL_APP, which ends in appInstall. Preferences
 * keep the last check time, the interval, the two switches, and any downloaded but uninstalled
 * file with its version code. Dialogs appear only while setContext has attached an Activity;
 * results that arrive without one are held and replayed later.
 */
package com.ralnoro.iwawadraw.appupdater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.hfegwf.gtjhytjrh.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

/**
 * Only one instance exists per process. getInstance returns it, and the constructor is private.
 */
public class AppUpdater {

    /**
     * Time units in milliseconds, so DAYS works out to 24 * 60 * 60000 = 86,400,000.
     */
    public static final long MINUTES = 60000;   // one minute (millisecond)
    public static final long HOURS = 60 * MINUTES;
    public static final long DAYS = 24 * HOURS;

    private static final String TAG = "AppUpdater";

    /**
     * Wake-up period of the periodic runnable: 15 * 60000 = 900,000 ms. A wake-up starts a check
     * only once the current update interval has also passed, so most wake-ups end at the interval
     * test.
     */
    private static final long WAKEUP_INTERVAL = 15 * MINUTES;

    /**
     * Normal gap between checks. "Update later" in the new-version dialog switches to the
     * three-day value and "update now" switches back; the choice is persisted under
     * pref_update_interval_key.
     */
    private static final long NORMAL_UPDATE_INTERVAL = 1 * DAYS;
    private static final long LATER_UPDATE_INTERVAL = 3 * DAYS;

    /**
     * Values of mState. Each task sets its own state in its constructor. STATE_IDLE comes back
     * only when a result is handled or its dialog is closed, so a non-idle state also covers a
     * result dialog that is still on screen.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_CHECKING_UPDATE = 1;
    private static final int STATE_DOWNLOADING_FILE = 2;

    /**
     * Codes handled by ShowHandler; each is sent as an empty message from a task's onPostExecute.
     */
    private static final int MSG_GET_VERSION_INFO_FAIL = 0;
    private static final int MSG_LASTEST_VERSION = 1;
    private static final int MSG_HAVE_NEW_VERSION = 2;
    private static final int MSG_GET_INSTALLATION_FAIL = 3;
    private static final int MSG_INSTALL_APP = 4;

    /**
     * Milliseconds. The check connection uses both values; the download connection sets only the
     * connect timeout.
     */
    private static final int HTTP_CONNECT_TIME_OUT = 5 * 1000;
    private static final int HTTP_CHECK_INFO_READ_TIME_OUT = 5 * 1000;

    /**
     * Static and shared by the singleton, and replaced by setContext. checkUpdate and ShowHandler
     * both require it to be an Activity before they build any dialog.
     */
    private static Context mContext;
    private static AppUpdater sUpdater;
    /**
     * Makes the missing-permission toast show at most once per process, however often getInstance
     * is called.
     */
    private static boolean mNoInternetPermissionHinted = false;
    /**
     * Endpoint that the check task POSTs to. It is static, so setUpdateURL changes it for every
     * later CheckUpdateTask.
     */
    private static String UPDATEURL = "http://updates.example/app/update/update.php";

    private Preferences mPreferences;

    /**
     * Last successful server answer, set in CheckUpdateTask.onPostExecute. The dialogs and
     * DownloadTask read the version name, size and download address from it.
     */
    private VersionInfo mVersionInfo;

    private boolean mAutoUpdateEnable = true;
    private boolean mMobileUpdateEnable = false;
    /**
     * Set only by the three-argument checkUpdate and kept for later calls. While true, the
     * spinner, the no-network notice, the failure notice and the latest-version notice are
     * suppressed.
     */
    private boolean isBroadcast = false;

    private long mUpdateInterval = NORMAL_UPDATE_INTERVAL;
    /**
     * Wall-clock time of the last check attempt, loaded from preferences. 0 means never, so the
     * first check always passes the interval test.
     */
    private long mLastUpdateTime = 0;

    /**
     * Installed version code from getVersionCode, or -1 if it could not be read. It is compared
     * with both the server's version code and the downloaded file's.
     */
    private int mVersionCode = 0;
    private int mState = STATE_IDLE;

    /**
     * Both handlers bind to the looper of the thread that builds the updater, so the periodic
     * runnable and the result messages run on that thread.
     */
    private Handler mUpdateHandler = new Handler();
    private ShowHandler mShowHandler = new ShowHandler();
    private CheckUpdateTask mCheckUpdateTask = null;
    private DownloadTask mDownloadTask = null;
    /**
     * The dialog now on screen. Each of its buttons and its cancel listener set this back to null,
     * and isDialogShow reads it so that a second dialog is not stacked on the first.
     */
    private Dialog mDialog = null;
    private ProgressDialog mProgressDialog = null;

    /**
     * Silent periodic check that re-posts itself every WAKEUP_INTERVAL. Removing any pending
     * copies first leaves exactly one queued, even if startAutoUpdate or the receiver had also
     * posted one.
     */
    private Runnable mPeriodicUpdate = new Runnable() {

        @Override
        public void run() {
            checkUpdate(false, false);
            mUpdateHandler.removeCallbacks(mPeriodicUpdate);
            mUpdateHandler.postDelayed(this, WAKEUP_INTERVAL);
        }
    };

    /**
     * Reacts to connectivity broadcasts only while auto update is on. A connected non-mobile
     * network, or any connected network when mobile updates are allowed, triggers a silent check
     * and arms the periodic runnable. Any other change stops the periodic runnable.
     */
    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAutoUpdateEnable) {
                NetworkInfo networkInfo = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                boolean isNotMobileNetwork;
                // The type name is compared without regard to case; any type other than MOBILE,
                // for example WIFI, counts as not mobile.
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    isNotMobileNetwork = false;
                } else {
                    isNotMobileNetwork = true;
                }
                if (networkInfo.isConnected() && (mMobileUpdateEnable || isNotMobileNetwork)) {
                    checkUpdate(false, false);
                    mUpdateHandler.postDelayed(mPeriodicUpdate, WAKEUP_INTERVAL);
                } else {
                    mUpdateHandler.removeCallbacks(mPeriodicUpdate);
                }
            }
        }
    };

    /**
     * If no instance exists yet and the context is null or lacks internet permission, this returns
     * null and creates nothing; a later call with a usable context can still create the instance.
     * Once the instance exists, the argument is ignored, so setContext is the way to change the
     * context.
     */
    public static synchronized AppUpdater getInstance(Context context) {
        if (sUpdater == null) {
            if (context == null) {
                return null;
            }
            if (!NetworkUtils.haveInternetPermissions(context)) {
                if (!mNoInternetPermissionHinted) {
                    mNoInternetPermissionHinted = true;
                    Toast.makeText(context, R.string.msg_no_internet_permission, Toast.LENGTH_SHORT)
                            .show();
                }
                System.out.println("返回null");
                return null;
            }
            sUpdater = new AppUpdater(context);
        }
        return sUpdater;
    }

    /**
     * Loads the stored settings and writes defaults for any that are missing. It also deletes a
     * downloaded package once the installed version has caught up with it.
     */
    private AppUpdater(Context context) {
        mContext = context;
        mPreferences = new Preferences(mContext);
        mVersionCode = getVersionCode();
        /* Get pure app name */
        Configuration conf = mContext.getResources().getConfiguration();
        Locale oldLocale = conf.locale;
        conf.locale = Locale.ENGLISH;
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        Resources resources = new Resources(mContext.getAssets(), metrics, conf);
        String appName = resources.getString(mContext.getApplicationInfo().labelRes);
        appName = appName.replace(" ", "");
        conf.locale = oldLocale;
        resources.updateConfiguration(conf, metrics);
        /* Get last update time */
        mLastUpdateTime = mPreferences.getLong("pref_last_update_time_key", 0);
        /* Get pref_update_interval_key */
        if (mPreferences.contains("pref_update_interval_key")) {
            // A stored interval wins. Otherwise the one-day default is saved, so later reads find
            // it.
            mUpdateInterval = mPreferences.getLong("pref_update_interval_key",
                    mUpdateInterval);
        } else {
            mPreferences.putLong("pref_update_interval_key", mUpdateInterval, true);
        }
        /* Get pref_mobile_update_key */
        if (mPreferences.contains("pref_mobile_update_key")) {
            mMobileUpdateEnable = mPreferences.getBoolean("pref_mobile_update_key",
                    mMobileUpdateEnable);
        } else {
            /* default mMobileUpdateEnable is false */
            mPreferences.putBoolean("pref_mobile_update_key", mMobileUpdateEnable, true);
        }
        /* Get pref_auto_update_key */
        if (mPreferences.contains("pref_auto_update_key")) {
            mAutoUpdateEnable = mPreferences.getBoolean("pref_auto_update_key",
                    mAutoUpdateEnable);
        } else {
            /* default mAutoUpdateEnable is true */
            mPreferences.putBoolean("pref_auto_update_key", mAutoUpdateEnable, true);
        }
        /* checking pref_version_code_key and clean old or un-install files */
        if (mPreferences.contains("pref_version_code_key")) {
            /*
             * if version code exists, then check the value with current
             * version code
             */
            if (mVersionCode >= mPreferences.getInt("pref_version_code_key", 0)) {
                /*
                 * current version code is not less than the downloaded one,
                 * so the downloaded file is no longer needed.
                 */
                mPreferences.remove("pref_version_code_key", true);

                // The file name under pref_update_file_key is relative to the app's files
                // directory. The key is dropped only if the delete succeeds, so a file that could
                // not be removed is tried again on the next start. Example: installed 12 with
                // stored 12 removes the file, while stored 13 keeps it for the install prompt.
                String fileName = mPreferences.getString("pref_update_file_key", "");
                if (fileName.length() > 0) {
                    File file = new File(mContext.getFilesDir().getAbsolutePath() + "/" + fileName);
                    if (file.delete()) {
                        mPreferences.remove("pref_update_file_key", true);
                    }
                }
            }
        } else {
            // With no stored version code, a leftover file name belongs to a download that never
            // finished, and that file is cleaned up.
            if (mPreferences.contains("pref_update_file_key")) {
                /* Clean old or un-install files */
                String fileName = mPreferences.getString("pref_update_file_key", "");
                if (fileName.length() > 0) {
                    File file = new File(mContext.getFilesDir().getAbsolutePath() + "/" + fileName);
                    if (file.delete()) {
                        mPreferences.remove("pref_update_file_key", true);
                    }
                }
            }
        }
    }

    /**
     * Passing null detaches the updater: visible dialogs are dismissed and the receiver is
     * unregistered, and any exception is only logged. A non-null context registers the receiver
     * again. If that context is an Activity, messages buffered while no Activity was attached are
     * replayed.
     */
    public synchronized void setContext(Context context) {
        if ((context == null) && (mContext != null)) {
            try {
                // The progress dialog is dismissed but the field stays set; the task that made it
                // clears the field in its onPostExecute.
                if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if ((mDialog != null) && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                // Registered on the application context in setContext, so it is unregistered from
                // that same context.
                mContext.getApplicationContext().unregisterReceiver(mConnectivityReceiver);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        mContext = context;
        if (mContext != null) {
            if (mContext instanceof Activity) {
                // Buffered messages are sent again in arrival order. With an Activity now
                // attached, they are shown instead of being buffered again.
                mShowHandler.restoreMessage();
            }
            // Connectivity changes are system broadcasts, so the receiver is the application's.
            mContext.getApplicationContext().registerReceiver(mConnectivityReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Only stores the switch. The receiver and startAutoUpdate read it, but a periodic runnable
     * that is already scheduled keeps firing until stopAutoUpdate.
     */
    public synchronized void setAutoUpdateEnable(boolean enable) { // just like a switch.
        mAutoUpdateEnable = enable;
        mPreferences.putBoolean("pref_auto_update_key", enable, true);
    }

    public boolean getAutoUpdateEnable() {
        return mAutoUpdateEnable;
    }

    /**
     * Arms the first periodic wake-up 15 minutes from now and returns true. This happens only if
     * auto update is on, a context is set, and either mobile updates are allowed or the current
     * network is not mobile. Otherwise it schedules nothing and returns false.
     */
    public synchronized boolean startAutoUpdate() {
        boolean res = false;
        if (mAutoUpdateEnable && (mContext != null)) {
            if (mMobileUpdateEnable
                    || (NetworkUtils.getNetType(mContext) != NetworkUtils.NetworkType.MOBILE)) {
                mUpdateHandler.postDelayed(mPeriodicUpdate, WAKEUP_INTERVAL);
                res = true;
            }
        }
        return res;
    }

    public synchronized void stopAutoUpdate() {
        mUpdateHandler.removeCallbacks(mPeriodicUpdate);
    }

    /**
     * Persisted at once. Only startAutoUpdate and the receiver read it; checkUpdate asks for
     * confirmation on mobile whenever it prompts, whatever this switch says.
     */
    public synchronized void setMobileUpdateEnable(boolean enable) {
        mMobileUpdateEnable = enable;
        mPreferences.putBoolean("pref_mobile_update_key", enable, true);
    }

    public boolean getMobileUpdateEnable() {
        return mMobileUpdateEnable;
    }

    public synchronized void setUpdateURL(String URL) {
        UPDATEURL = URL;
    }

    /**
     * Null until a check succeeds; after that it holds the latest server answer.
     */
    public VersionInfo getVersionInfo() {
        return mVersionInfo;
    }

    /**
     * A prompted check that also records isbroadcast. That value stays in effect for later checks
     * and their results until this overload is called again.
     */
    public synchronized void checkUpdate(boolean force, Boolean isbroadcast, int index) {
        isBroadcast = isbroadcast;
        checkUpdate(force, true);
    }

    /**
     * Runs only when forced or when more than mUpdateInterval has passed since mLastUpdateTime,
     * and only while an Activity is attached. A downloaded, newer, uninstalled package is offered
     * first. Otherwise a busy state is reset, a missing network is reported, a mobile network asks
     * for confirmation, and any other network starts CheckUpdateTask. With prompt false, the only
     * dialog is the install offer, and a check starts only on an idle, non-mobile connection.
     */
    public synchronized void checkUpdate(boolean force, boolean prompt) {
        long now = System.currentTimeMillis();
        // Example: with last 1,000,000 and an interval of 86,400,000, the check is due once now
        // exceeds 87,400,000. The strict < means a time exactly equal to that sum is not yet due.
        if (force || ((mLastUpdateTime + mUpdateInterval) < now)) {
            if (mContext != null && (mContext instanceof Activity)) {
                /* check the version code */
                if (mVersionCode < mPreferences.getInt("pref_version_code_key", 0)) {
                    String fileName = mPreferences.getString("pref_update_file_key", "");
                    if (fileName.length() > 0) {
                        File file = new File(mContext.getFilesDir().getAbsolutePath() + "/"
                                + fileName);
                        // The file is offered for installation instead of asking the server again.
                        // The positive button installs it; the negative button forgets the package
                        // and deletes the file.
                        if (file.exists()) {
                            mDialog = showDialog(mContext, R.string.title_update_prompt,
                                    R.string.msg_install_prompt,
                                    android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            // Reads the name again when clicked, rather than using
                                            // the value captured when the dialog was built.
                                            String fileName = mPreferences
                                                    .getString(
                                                            "pref_update_file_key", "");
                                            appInstall(fileName);
                                            mDialog = null;
                                        }
                                    },
                                    R.string.not_prompt_anymore, new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            mPreferences
                                                    .remove("pref_version_code_key",
                                                            true);
                                            String fileName = mPreferences
                                                    .getString(
                                                            "pref_update_file_key", "");
                                            File file = new File(
                                                    mContext.getFilesDir()
                                                            .getAbsolutePath()
                                                            + "/" + fileName);
                                            if (file.delete()) {
                                                mPreferences
                                                        .remove("pref_update_file_key",
                                                                true);
                                            }
                                            mDialog = null;
                                        }
                                    },
                                    true, new DialogInterface.OnCancelListener() {
                                        public void onCancel(
                                                DialogInterface dialog) {
                                            mDialog = null;
                                        }
                                    });
                        } else {
                            // The version code is recorded but the file is gone, so both keys are
                            // forgotten. With prompt, any task still held is cancelled and a fresh
                            // check begins.
                            mPreferences
                                    .remove("pref_version_code_key", true);
                            if (fileName.length() > 0) {
                                file = new File(mContext
                                        .getFilesDir()
                                        .getAbsolutePath()
                                        + "/" + fileName);
                                if (file.delete()) {
                                    mPreferences
                                              .remove("pref_update_file_key",
                                                true);
                                }
                            }
                            if (prompt) {
                                // The held tasks are cancelled without touching mProgressDialog.
                                // mState is forced to idle just before the new task's constructor
                                // sets it to checking.
                                if (mCheckUpdateTask != null) {
                                    mCheckUpdateTask.cancel(true);
                                    mCheckUpdateTask = null;
                                }
                                if (mDownloadTask != null) {
                                    mDownloadTask.cancel(true);
                                    mDownloadTask = null;
                                }
                                mState = STATE_IDLE;
                                createCheckTask(prompt);
                            }
                        }
                    } else {
                        // A version code with no file name is just as unusable, so it is cleared
                        // the same way.
                        mPreferences
                                .remove("pref_version_code_key", true);
                        if (fileName.length() > 0) {
                            File file = new File(mContext
                                    .getFilesDir()
                                    .getAbsolutePath()
                                    + "/" + fileName);
                            if (file.delete()) {
                                mPreferences
                                        .remove("pref_update_file_key",
                                                true);
                            }
                        }
                        if (prompt) {
                            if (mCheckUpdateTask != null) {
                                mCheckUpdateTask.cancel(true);
                                mCheckUpdateTask = null;
                            }
                            if (mDownloadTask != null) {
                                mDownloadTask.cancel(true);
                                mDownloadTask = null;
                            }
                            mState = STATE_IDLE;
                            createCheckTask(prompt);
                        }
                    }
                } else if (mState != STATE_IDLE) {
                    if (prompt) {
                        if (mCheckUpdateTask != null) {
                            if (mCheckUpdateTask.getStatus() == Status.RUNNING) {
                                mCheckUpdateTask.cancel(true);
                                if (mProgressDialog != null) {
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    mProgressDialog = null;
                                }
                            }
                            mCheckUpdateTask = null;
                        }
                        if (mDownloadTask != null) {
                            if (mDownloadTask.getStatus() == Status.RUNNING) {
                                mDownloadTask.cancel(true);
                                if (mProgressDialog != null) {
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    mProgressDialog = null;
                                }
                            }
                            mDownloadTask = null;
                        }
                        mState = STATE_IDLE;
                        createCheckTask(prompt);
                    }
                } else if (!NetworkUtils.isConnect(mContext)) {
                    if (prompt) {
                        if (!isBroadcast) {
                            if (isDialogShow(mDialog)) {
                                mDialog = showDialog(mContext, R.string.title_prompt,
                                        R.string.msg_no_network_connect, android.R.string.ok, true,
                                        new DialogInterface.OnCancelListener() {

                                            public void onCancel(DialogInterface dialog) {
                                                mDialog = null;
                                            }
                                        });
                            }
                        }
                    }
                } else if (NetworkUtils.getNetType(mContext) == NetworkUtils.NetworkType.MOBILE) {
                    if (prompt) {
                        mDialog = showDialog(mContext, R.string.title_prompt,
                                R.string.msg_using_mobile_network, android.R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        createCheckTask(prompt);
                                        mDialog = null;
                                    }
                                }, android.R.string.no, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        mDialog = null;
                                    }
                                }, true,
                                new DialogInterface.OnCancelListener() {

                                    public void onCancel(DialogInterface dialog) {
                                        mDialog = null;
                                    }
                                });
                    }
                } else {
                    createCheckTask(prompt);
                }
                // Reached from every branch above, including those that started nothing. So a
                // silent call on a mobile or disconnected network still pushes the next due time a
                // full interval away.
                mLastUpdateTime = System.currentTimeMillis();
                mPreferences.putLong("pref_last_update_time_key", mLastUpdateTime, true);
            }
        }
    }

    /**
     * Same interval gate and pending-package handling as the two-argument form, but with no force
     * flag and no network dialogs. It starts a check whenever the device is connected, on any
     * network type, and prints its timing decisions to standard output.
     */
    public synchronized void checkUpdate(boolean prompt) {
        System.out.println("checkUpdate：");
        long now = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日\u00a0HH:mm:ss");
        Date curDate = new Date(now);
        System.out.println("checkUpdate：" + formatter.format(curDate) + "===" + mLastUpdateTime);
        System.out.println("mLastUpdateTime:" + mLastUpdateTime);
        System.out.println("mUpdateInterval:" + mUpdateInterval);
        System.out.println("now:" + now);
        System.out.println("mLastUpdateTime + mUpdateInterval < now;" + (mLastUpdateTime + mUpdateInterval < now));
        if (mLastUpdateTime + mUpdateInterval < now) {
            System.out.println("一天之后--提示更新");
            if (mContext != null && (mContext instanceof Activity)) {
                /* check the version code */
                if (mVersionCode < mPreferences.getInt("pref_version_code_key", 0)) {
                    String fileName = mPreferences.getString("pref_update_file_key", "");
                    if (fileName.length() > 0) {
                        File file = new File(mContext.getFilesDir().getAbsolutePath() + "/"
                                + fileName);
                        if (file.exists()) {
                            mDialog = showDialog(mContext, R.string.title_update_prompt,
                                    R.string.msg_install_prompt,
                                    android.R.string.ok, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            String fileName = mPreferences.getString(
                                                    "pref_update_file_key", "");
                                            appInstall(fileName);
                                            mDialog = null;
                                        }
                                    },
                                    R.string.not_prompt_anymore, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            mPreferences.remove("pref_version_code_key",
                                                    true);
                                            String fileName = mPreferences.getString(
                                                    "pref_update_file_key", "");
                                            File file = new File(mContext.getFilesDir()
                                                    .getAbsolutePath() + "/" + fileName);
                                            if (file.delete()) {
                                                mPreferences.remove("pref_update_file_key",
                                                              true);
                                            }
                                            mDialog = null;
                                        }
                                    },
                                    true, new DialogInterface.OnCancelListener() {

                                        public void onCancel(DialogInterface dialog) {
                                            mDialog = null;
                                        }
                                    });
                        } else {
                            mPreferences.remove("pref_version_code_key", true);
                            if (fileName.length() > 0) {
                                file = new File(mContext.getFilesDir().getAbsolutePath() + "/"
                                        + fileName);
                                if (file.delete()) {
                                    mPreferences.remove("pref_update_file_key", true);
                                }
                            }
                            if (prompt) {
                                if (mCheckUpdateTask != null) {
                                    mCheckUpdateTask.cancel(true);
                                    mCheckUpdateTask = null;
                                }
                                if (mDownloadTask != null) {
                                    mDownloadTask.cancel(true);
                                    mDownloadTask = null;
                                }
                                mState = STATE_IDLE;
                                createCheckTask(prompt);
                            }
                        }
                    } else {
                        mPreferences.remove("pref_version_code_key", true);
                        if (fileName.length() > 0) {
                            File file = new File(mContext.getFilesDir().getAbsolutePath() + "/"
                                    + fileName);
                            if (file.delete()) {
                                mPreferences.remove("pref_update_file_key", true);
                            }
                        }
                        if (prompt) {
                            if (mCheckUpdateTask != null) {
                                mCheckUpdateTask.cancel(true);
                                mCheckUpdateTask = null;
                            }
                            if (mDownloadTask != null) {
                                mDownloadTask.cancel(true);
                                mDownloadTask = null;
                            }
                            mState = STATE_IDLE;
                            createCheckTask(prompt);
                        }
                    }
                } else if (mState != STATE_IDLE) {
                    if (prompt) {
                        if (mCheckUpdateTask != null) {
                            if (mCheckUpdateTask.getStatus() == Status.RUNNING) {
                                mCheckUpdateTask.cancel(true);
                                if (mProgressDialog != null) {
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    mProgressDialog = null;
                                }
                            }
                            mCheckUpdateTask = null;
                        }
                        if (mDownloadTask != null) {
                            if (mDownloadTask.getStatus() == Status.RUNNING) {
                                mDownloadTask.cancel(true);
                                if (mProgressDialog != null) {
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    mProgressDialog = null;
                                }
                            }
                            mDownloadTask = null;
                        }
                        mState = STATE_IDLE;
                        createCheckTask(prompt);
                    }
                } else if (NetworkUtils.isConnect(mContext)) {
                    createCheckTask(prompt);
                }
                mLastUpdateTime = System.currentTimeMillis();
                mPreferences.putLong("pref_last_update_time_key", mLastUpdateTime, true);
            }
        } else {
            System.out.println("没到一天");
        }
    }

    /**
     * Returns true when no dialog is visible, meaning the argument is null or not showing. Callers
     * treat true as permission to show a new dialog.
     */
    private boolean isDialogShow(Dialog dialog) {
        boolean isDialog = false;
        if (dialog == null) {
            isDialog = true;
        } else if (!dialog.isShowing()) {
            isDialog = true;
        }
        return isDialog;
    }

    /**
     * The task's constructor switches mState to checking before execution. THREAD_POOL_EXECUTOR
     * lets the check run alongside other AsyncTasks instead of waiting behind them on the serial
     * executor.
     */
    private synchronized void createCheckTask(boolean prompt) {
        System.out.println("createCheckTask");
        mCheckUpdateTask = new CheckUpdateTask(prompt);
        mCheckUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stops a held check from outside. It does nothing when no check task is held.
     */
    public synchronized void cancelCheckTask() {
        if (mCheckUpdateTask != null) {
            mCheckUpdateTask.cancel(true);
            mCheckUpdateTask = null;
            // A cancelled task never reaches onPostExecute, so its dialog and state end here.
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
            mState = STATE_IDLE;
        }
    }

    /**
     * Reads this package's versionCode. It returns -1 when the package manager cannot find the
     * package or the context is null, and -1 makes any server version code of 0 or more look
     * newer.
     */
    private int getVersionCode() {

        int code = -1;
        PackageManager manager;
        PackageInfo info;

        try {
            manager = mContext.getPackageManager();
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
            code = info.versionCode;
        } catch (NameNotFoundException e) {
            Log.e(TAG, "Version Code not available.");
        } catch (NullPointerException e) {
            Log.e(TAG, "Context is null.");
        }

        return code;
    }

    /**
     * Accepts the archive only if it parses, carries signatures, names this same package, and has
     * a signature set equal to the installed one. Sets ignore order, so the same certificates in
     * another order match, while an extra or missing certificate fails. A failed lookup returns
     * false.
     */
    private boolean hasSameSignature(File apk) {
        PackageManager manager = mContext.getPackageManager();
        PackageInfo archive = manager.getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = manager.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(installed.signatures))
                            .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks the downloaded package against the installed signatures before handing it to the
     * system installer. On a mismatch it deletes the file and both preference keys, so the package
     * is not offered again.
     */
    private void appInstall(String fileName) {
        File apk = new File(mContext.getFilesDir().getAbsolutePath() + "/" + fileName);
        if (!hasSameSignature(apk)) {
            Log.e(TAG, "Installation file signature does not match.");
            apk.delete();
            mPreferences.remove("pref_version_code_key", true);
            mPreferences.remove("pref_update_file_key", true);
            return;
        }
        Intent intent;
        // From API 14, ACTION_INSTALL_PACKAGE with EXTRA_ALLOW_REPLACE is used; older levels fall
        // back to ACTION_VIEW with the package-archive MIME type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
        }
        // Points at the same file checked above: the files directory plus the stored name.
        Uri uri = Uri.parse("file://" + mContext.getFilesDir().getAbsolutePath() + "/" + fileName);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Single-button notice; the null positive listener just dismisses it. builder.show() creates
     * and displays the dialog and returns it, so callers can keep it in mDialog.
     */
    private static Dialog showDialog(Context context, int titleTextId, int messageTextId,
            int buttonTextId, boolean cancelable, OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleTextId);
        builder.setMessage(messageTextId);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(buttonTextId, null);
        builder.setCancelable(cancelable);
        builder.setOnCancelListener(onCancelListener);
        return builder.show();
    }

    /**
     * Single button with a click handler. Cancelling, for example with the back key when
     * cancelable, calls onCancelListener instead of the click handler.
     */
    private static Dialog showDialog(Context context, int titleTextId, int messageTextId,
            int buttonTextId, OnClickListener listener, boolean cancelable,
            OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleTextId);
        builder.setMessage(messageTextId);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(buttonTextId, listener);
        builder.setCancelable(cancelable);
        builder.setOnCancelListener(onCancelListener);
        return builder.show();
    }

    /**
     * Two buttons from string resources, positive then negative.
     */
    private static Dialog showDialog(Context context, int titleTextId, int messageTextId,
            int button1TextId, OnClickListener listener1, int button2TextId,
            OnClickListener listener2, boolean cancelable, OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleTextId);
        builder.setMessage(messageTextId);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(button1TextId, listener1);
        builder.setNegativeButton(button2TextId, listener2);
        builder.setCancelable(cancelable);
        builder.setOnCancelListener(onCancelListener);
        return builder.show();
    }

    /**
     * Same as the overload above, but the message is a string built at run time, as the
     * new-version text is.
     */
    private static Dialog showDialog(Context context, int titleTextId, String message,
            int button1TextId, OnClickListener listener1, int button2TextId,
            OnClickListener listener2, boolean cancelable, OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleTextId);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(button1TextId, listener1);
        builder.setNegativeButton(button2TextId, listener2);
        builder.setCancelable(cancelable);
        builder.setOnCancelListener(onCancelListener);
        return builder.show();
    }

    /**
     * Three buttons: positive, neutral and negative, in argument order.
     */
    private static Dialog showDialog(Context context, int titleTextId, String message,
            int button1TextId, OnClickListener listener1, int button2TextId,
            OnClickListener listener2, int button3TextId, OnClickListener listener3,
            boolean cancelable, OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleTextId);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(button1TextId, listener1);
        builder.setNeutralButton(button2TextId, listener2);
        builder.setNegativeButton(button3TextId, listener3);
        builder.setCancelable(cancelable);
        builder.setOnCancelListener(onCancelListener);
        return builder.show();
    }

    /**
     * Downloads the package named in mVersionInfo into the app files directory and reports
     * progress. Result 0 means complete, -1 means failed, and -2 means cancelled inside the read
     * loop.
     */
    private class DownloadTask extends AsyncTask<Void, Integer, Integer> {

        private boolean mPrompt;
        private HttpURLConnection mHttpURLConnection;

        /**
         * Constructing the task marks the updater as downloading, before execute is called.
         */
        public DownloadTask(boolean prompt) {
            mPrompt = prompt;
            mState = STATE_DOWNLOADING_FILE;
        }

        public boolean getPrompt() {
            return mPrompt;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is only built here; it appears on the first progress value of 0 from
            // doInBackground. It is not cancelable, so the user cannot close it in the middle of a
            // download.
            if (mPrompt) {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog
                        .setMessage(mContext.getString(R.string.msg_downloading_installation_file));
                mProgressDialog.setMax(100);
                mProgressDialog.setCancelable(false);
            }
            /*
             * before download file, clear self defined "pref_version_code_key"
             * key.
             */
            mPreferences.remove("pref_version_code_key");
            // Any earlier downloaded package is forgotten before the new file is written, so a
            // failed download leaves no key pointing at a partial file.
            mPreferences.remove("pref_update_file_key", true);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (mPrompt) {
                publishProgress(0);
            }
            try {
                // mVersionInfo is read on the background thread; the check that led to this
                // download set it.
                URL url = new URL(mVersionInfo.downloadURL);
                mHttpURLConnection = (HttpURLConnection) url.openConnection();
                mHttpURLConnection.setConnectTimeout(HTTP_CONNECT_TIME_OUT);
                // Progress is based on the size the server announced, not on an HTTP length.
                long fileSize = mVersionInfo.fileSize;
                InputStream is = mHttpURLConnection.getInputStream();
                // The file name is the last segment of the download address: ".../pkg/app-13.apk"
                // gives "app-13.apk". onPostExecute and MSG_INSTALL_APP repeat the same
                // expression, so all three must stay in step.
                String fileName = mVersionInfo.downloadURL.substring(mVersionInfo.downloadURL
                        .lastIndexOf('/') + 1);
                // openFileOutput creates or truncates the file in the app files directory.
                FileOutputStream fos = mContext.openFileOutput(fileName, Activity.MODE_WORLD_READABLE);
                // Copies in 4096-byte chunks until read returns -1.
                byte[] data = new byte[4096];
                long total = 0;
                int count;
                while ((count = is.read(data)) != -1) {
                    // Tested on every chunk, so cancel(true) ends the copy after the current
                    // chunk.
                    if (isCancelled()) {
                        is.close();
                        fos.flush();
                        fos.close();
                        return -2;
                    }
                    total += count;
                    if (mPrompt) { // multiply before dividing, total / fileSize alone is 0
                        // Example: total 2048 of fileSize 8192 gives 2048 * 100 / 8192 = 25.
                        publishProgress((int) (total * 100 / fileSize));
                    }
                    fos.write(data, 0, count);
                }
                is.close();
                fos.flush();
                fos.close();
                return 0;
            } catch (Exception e) {
                Log.e(TAG, "Download installation file fail.");
                e.printStackTrace();
            } finally {
                if (mHttpURLConnection != null) {
                    mHttpURLConnection.disconnect();
                    mHttpURLConnection = null;
                }
            }
            return -1;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The first update, 0, shows the dialog; every update sets the bar's percentage.
            if (mPrompt && (mProgressDialog != null)) {
                if (progress[0] == 0) {
                    mProgressDialog.show();
                }
                mProgressDialog.setProgress(progress[0]);
            }
        }

        /**
         * Runs only when the task was not cancelled. On success, the file name and version code
         * are saved and committed together, so checkUpdate's pending-package branch can offer the
         * file later; installation is then requested at once. On failure, mState stays at
         * downloading until the failure dialog is closed.
         */
        @Override
        protected void onPostExecute(Integer result) {
            if (mPrompt && (mProgressDialog != null)) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
            if (result == 0) {
                mState = STATE_IDLE;
                String fileName = mVersionInfo.downloadURL
                        .substring(mVersionInfo.downloadURL.lastIndexOf('/') + 1);
                /*
                 * after download file success, put custom key-value in
                 * preference.
                 */
                mPreferences.putString("pref_update_file_key", fileName);
                mPreferences.putInt("pref_version_code_key", mVersionInfo.versionCode);
                mPreferences.commit();
                mShowHandler.sendEmptyMessage(MSG_INSTALL_APP);
            } else if (result == -1) {
                mShowHandler.sendEmptyMessage(MSG_GET_INSTALLATION_FAIL);
            }
            mDownloadTask = null;
        }

        /**
         * After cancel, this runs on the main thread instead of onPostExecute. Disconnecting here
         * closes the stream that the background loop is reading.
         */
        @Override
        public void onCancelled() {
            if (mHttpURLConnection != null) {
                mHttpURLConnection.disconnect();
                mHttpURLConnection = null;
            }
        }
    }

    /**
     * Posts the installed version code and language to UPDATEURL and parses the reply into a
     * VersionInfo; any failure yields null.
     */
    private class CheckUpdateTask extends AsyncTask<Void, Integer, VersionInfo> {

        private boolean mPrompt;
        private HttpURLConnection mHttpConnection = null;

        /**
         * Marks the updater as checking as soon as the task is constructed.
         */
        public CheckUpdateTask(boolean prompt) {
            mPrompt = prompt;
            mState = STATE_CHECKING_UPDATE;
        }

        public boolean getPrompt() {
            return mPrompt;
        }

        @Override
        protected void onPreExecute() {
            System.out.println("onPreExecute");
            // The spinner is prepared only for prompted checks and shown from onProgressUpdate. It
            // is not cancelable, so it closes only when the task ends or is cancelled through
            // checkUpdate or cancelCheckTask.
            if (mPrompt) {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                /** checking for update */
                mProgressDialog.setMessage(mContext.getString(R.string.msg_checking_update));
                mProgressDialog.setCancelable(false);
            }
        }

        @Override
        protected VersionInfo doInBackground(Void... params) {
            if (mPrompt) {
                publishProgress(0);
            }
            VersionInfo versionInfo = null;
            System.out.println("doInBackground");
            try {
                URL url = new URL(UPDATEURL);
                mHttpConnection = (HttpURLConnection) url.openConnection();
                mHttpConnection.setConnectTimeout(HTTP_CONNECT_TIME_OUT);
                mHttpConnection.setReadTimeout(HTTP_CHECK_INFO_READ_TIME_OUT);
                // A POST with a form-encoded body; caching is off so that each check reaches the
                // server.
                mHttpConnection.setDoOutput(true);
                mHttpConnection.setDoInput(true);
                mHttpConnection.setRequestMethod("POST");
                mHttpConnection.setUseCaches(false);
                mHttpConnection.setInstanceFollowRedirects(true);
                mHttpConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                mHttpConnection.connect();
                DataOutputStream out = new DataOutputStream(mHttpConnection.getOutputStream());
                // Body example: installed code 12 with an English locale sends "ver=12&lang=en".
                String content = "ver=" + mVersionCode;
                String locale = mContext.getResources().getConfiguration().locale.getLanguage();
                content += "&lang=" + locale;
                out.writeBytes(content);
                out.flush();
                out.close();
                InputStream is = mHttpConnection.getInputStream();
                // 获得json数据后，解析吧
                String jsonString = toStringBuffer(is).toString();
                // The whole reply is read as text and handed to VersionInfo.parse; an exception at
                // any step falls through to return null.
                versionInfo = VersionInfo.parse(jsonString);
                return versionInfo;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mHttpConnection != null) {
                    mHttpConnection.disconnect();
                    mHttpConnection = null;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            System.out.println("onProgressUpdate");
            // The spinner appears only for prompted checks that were not triggered by a broadcast.
            if (mPrompt && (progress[0] == 0)) {
                if ((mProgressDialog != null) && (isBroadcast == false)) {
                    mProgressDialog.show();
                }
            }
        }

        /**
         * Sends the outcome to ShowHandler. A newer server version is reported even on silent
         * checks, and mState stays at checking until that dialog is answered. The latest-version
         * and failure notices are sent only when prompted; silent checks just return to idle.
         */
        @Override
        protected void onPostExecute(VersionInfo versionInfo) {
            System.out.println("onPostExecute");
            if (mPrompt && (mProgressDialog != null)) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
            if (versionInfo != null) {
                mVersionInfo = versionInfo;
                // Installed 12 with server 13 reports a new version; a server code of 12 or lower
                // counts as current.
                if (mVersionCode < mVersionInfo.versionCode) {
                    mShowHandler.sendEmptyMessage(MSG_HAVE_NEW_VERSION);
                } else {
                    if (mPrompt) {
                        mShowHandler.sendEmptyMessage(MSG_LASTEST_VERSION);
                    } else {
                        mState = STATE_IDLE;
                    }
                }
            } else {
                if (mPrompt) {
                    mShowHandler.sendEmptyMessage(MSG_GET_VERSION_INFO_FAIL);
                } else {
                    mState = STATE_IDLE;
                }
            }
            mCheckUpdateTask = null;
        }

        /**
         * Disconnects so that a blocked request ends when the task is cancelled.
         */
        @Override
        public void onCancelled() {
            if (mHttpConnection != null) {
                mHttpConnection.disconnect();
                mHttpConnection = null;
            }
        }
    }

    /**
     * Reads the stream line by line and appends a newline after every line, the last included, so
     * "a\nb" comes back as "a\nb\n". Returns null for a null stream or any read error; the stream
     * is closed only when reading finishes normally.
     */
    private StringBuffer toStringBuffer(InputStream is) {
        if (is == null) {
            return null;
        }
        BufferedReader in;
        StringBuffer buffer = null;
        try {
            in = new BufferedReader(new InputStreamReader(is));
            buffer = new StringBuffer();
            String line = "";
            while ((line = in.readLine()) != null) {
                buffer.append(line).append("\n");
            }
            is.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            buffer = null;
        }
        return buffer;
    }

    /**
     * Turns task results into dialogs on the updater's thread. With no Activity attached, messages
     * are copied into msgQueueBuffer and replayed by restoreMessage once setContext receives an
     * Activity.
     */
    private class ShowHandler extends Handler {

        /**
         * A Vector, so each of the buffer's own operations is synchronized.
         */
        final Vector<Message> msgQueueBuffer = new Vector<>();

        public void restoreMessage() {

            // Takes from the front, so messages are resent in arrival order. Each one passes
            // through handleMessage again and is buffered once more if the context is still not an
            // Activity.
            while (msgQueueBuffer.size() > 0) {
                Message msg = msgQueueBuffer.elementAt(0);
                msgQueueBuffer.removeElementAt(0);
                sendMessage(msg);
            }
        }

        private void processMessage(Message msg) {

            switch (msg.what) {
                case MSG_GET_VERSION_INFO_FAIL:
                    // Checks triggered by a broadcast get no failure dialog.
                    if (!isBroadcast) {
                        mDialog = showDialog(mContext, R.string.title_prompt,
                                R.string.msg_get_version_info_fail, android.R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        mState = STATE_IDLE;
                                        mDialog = null;
                                    }
                                }, true, new DialogInterface.OnCancelListener() {

                                    public void onCancel(DialogInterface dialog) {
                                        mState = STATE_IDLE;
                                        mDialog = null;
                                    }
                                });

                    } else {
                        // No dialog to answer, so the check ends here.
                        mState = STATE_IDLE;
                    }
                    break;
                case MSG_LASTEST_VERSION:
                    if (!isBroadcast) {
                        mDialog = showDialog(mContext, R.string.title_update_prompt,
                                R.string.msg_lastest_version, android.R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        mState = STATE_IDLE;
                                        mDialog = null;
                                    }
                                }, true, new DialogInterface.OnCancelListener() {

                                    public void onCancel(DialogInterface dialog) {
                                        mState = STATE_IDLE;
                                        mDialog = null;
                                    }
                                });
                    } else {
                        mState = STATE_IDLE;
                    }
                    break;
                case MSG_HAVE_NEW_VERSION:
                    // The text is "V" plus the version name and the size. 524,288 bytes gives
                    // 512.00KB and 5,242,880 bytes gives 5.00MB; String.format uses the default
                    // locale, so the decimal mark may be a comma.
                    String message = "V" + mVersionInfo.versionName + "   ";
                    if (mVersionInfo.fileSize < 1024 * 1024) {
                        message += String.format("%.2fKB", ((float) (mVersionInfo.fileSize)) / 1024);
                    } else {
                        message += String.format("%.2fMB", (((float) (mVersionInfo.fileSize)) / 1024 / 1024));
                    }
                    // Adds a note when the current network is mobile, since the download would use
                    // mobile data.
                    if (NetworkUtils.getNetType(mContext) == NetworkUtils.NetworkType.MOBILE) {
                        message += " (" + mContext.getString(R.string.mobile_network) + ")";
                    }
                    // Shown only when no other dialog is visible. Unlike the notices, it is not
                    // held back by isBroadcast.
                    if (isDialogShow(mDialog)) {
                        mDialog = showDialog(mContext, R.string.title_new_version, message,
                                R.string.update_now,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        /** 大于一天就提示更新 */
                                        mUpdateInterval = NORMAL_UPDATE_INTERVAL;
                                        // Back to the one-day interval.
                                        mPreferences.putLong("pref_update_interval_key",
                                                mUpdateInterval);
                                        // Runs on the default serial executor, unlike the check
                                        // task; its constructor sets mState to downloading.
                                        mDownloadTask = new DownloadTask(true);
                                        mDownloadTask.execute();
                                        mDialog = null;
                                    }
                                },
                                R.string.update_later,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        /** 大于三天就提示更新 */
                                        mUpdateInterval = LATER_UPDATE_INTERVAL;
                                        // Makes the next check due three days after
                                        // mLastUpdateTime and persists that choice.
                                        mPreferences.putLong("pref_update_interval_key",
                                                mUpdateInterval, true);
                                        mState = STATE_IDLE;
                                        mDialog = null;
                                    }
                                }, true, new OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        mState = STATE_IDLE;
                                        mDialog = null;
                                    }
                                });
                    }
                    break;
                case MSG_GET_INSTALLATION_FAIL:
                    // Shown even for checks triggered by a broadcast. mState returns to idle only
                    // when this dialog is answered or cancelled.
                    mDialog = showDialog(mContext, R.string.title_update_prompt,
                            R.string.msg_download_installation_file_fail, android.R.string.ok,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    mState = STATE_IDLE;
                                    mDialog = null;
                                }
                            }, true, new DialogInterface.OnCancelListener() {

                                public void onCancel(DialogInterface dialog) {
                                    mState = STATE_IDLE;
                                    mDialog = null;
                                }
                            });
                    break;
                case MSG_INSTALL_APP:
                    // Installs without asking, deriving the same name that DownloadTask used when
                    // it saved the file.
                    String fileName = mVersionInfo.downloadURL
                            .substring(mVersionInfo.downloadURL.lastIndexOf('/') + 1);
                    appInstall(fileName);
                    break;
                default:
                    break;
            }
        }

        /**
         * Processes the message only while an Activity is attached. Otherwise it keeps a copy,
         * because the Looper recycles the original Message once handleMessage returns.
         */
        @Override
        public void handleMessage(Message msg) {
            if (mContext != null && (mContext instanceof Activity)) {
                processMessage(msg);
            } else {
                Message msgCopy = new Message();
                msgCopy.copyFrom(msg);
                msgQueueBuffer.add(msgCopy);
            }
        }
    }
}
