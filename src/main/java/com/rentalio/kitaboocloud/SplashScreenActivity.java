/*
 * Runs the app's launch screen. It picks a layout and a bookshelf type from the launch request
 * code, sets package-specific broadcast names and storage paths, and then decides where the user
 * goes next. Start-up work runs in two strands. One copies the old data folder into app storage
 * once the storage permission is granted. The other handles a VIEW deep link: it logs every user
 * out and validates the link's user token through the service adapter, with this activity as
 * listener. On success both strands reach startLoading, which waits the splash timeout, opens the
 * login screen or a bookshelf activity, and finishes; login state, the deep-link user and book id,
 * and the back-press flag are shared between them.
 */
package com.rentalio.kitaboocloud;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.notifier.GlobalBookPositionManager;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.epubreader.ICallBacks.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.ValidateUserTokenResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.io.File;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class SplashScreenActivity extends Activity implements IServiceResponseListener, OnDialogOkActionListner {


    /**
     * Static, so a value set by one launch is seen by the next instance in the process. When a
     * launch carries isSessionExpired=true, onCreate skips the orientation lock, asset extraction,
     * deep-link check, splash image and path setup, but still runs CheckDirectory.
     */
    public static boolean mIsSessionExpired = false;
    /**
     * Set on Back; the delayed runnable in startLoading checks it, so a pending navigation is
     * dropped once the user has left.
     */
    private boolean isBackPressed = false;
    /**
     * Contain Login Status
     */
    private boolean mIsLogin;
    /**
     * Contain user validated from the custom URL token
     */
    private UserVO mCustomeUserVo;
    /**
     * Contain SplashScreen Object
     */
    private ImageView mImageSplashScreen;

    /**
     * Book id from the deep link's bookID parameter. It stays empty when there is none and is
     * passed to the bookshelf activity either way.
     */
    private String mCustumeBookid = "";
    private ProgressBar mProgressBarUnzipping;
    private SharedPreferences _sharedpreferences;
    String ua;
    private TextView mConfiguringText, Config;
    private int mOrientation;
    private int STORAGE_PERMISSION_CODE = 23;

    /**
     * mHandler is handed to islaunchedfirst in extractDataFromAssetsToSDCard. Codes 1 and 0 take
     * the same path: the deep-link check runs and the unzip progress bar hides; any other code is
     * ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    checkCustomURL();
                    mProgressBarUnzipping.setVisibility(View.GONE);
                    break;

                case 0:
                    checkCustomURL();
                    mProgressBarUnzipping.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Launch request code from the intent extras, 0 when there are none; 1005 and 1006 choose the
     * loading-text layout and steer the bookshelf type.
     */
    int requestCode = 0;
    /**
     * Path of the old data folder (OLDDATA plus the root folder name), which CheckDirectory tests
     * before starting the copy.
     */
    String Source = Constants.OLDDATA + Constants.getROOTFOLDER();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        getIntent().getData();

        if (extras != null)
            requestCode = extras.getInt("requestCode");

        if (requestCode == 1005 || requestCode == 1006)
            setContentView(R.layout.loadingtextscreen);
        else
            setContentView(R.layout.splashscreen);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DBController.getInstance(this).getManager().getLogInUserVO();

        // Must run before the orientation check below, which reads the bookshelf type this call
        // has just written to prefs.
        dynamicConstantInitialization();
        mConfiguringText = (TextView) findViewById(R.id.configuringText);
        if (mConfiguringText != null) {
            mConfiguringText.setVisibility(View.GONE);

            mConfiguringText.setText(getResources().getString(R.string.configuring_package_details));
        }

        // If the DB manager is null, mIsLogin keeps its default false, so startLoading sends the
        // user to the login screen.
        if (DBController.getInstance(this).getManager() != null) {
            mIsLogin = DBController.getInstance(this).getManager().isCheckLogin();
        }

        mProgressBarUnzipping = (ProgressBar) findViewById(R.id.progressBarUnzipping);
        Config = (TextView) findViewById(R.id.configuring);
        mOrientation = getApplicationContext().getResources().getConfiguration().orientation;
        mImageSplashScreen = (ImageView) findViewById(R.id.imageSplashScreen);
        Utils.insertSharedPrefernceStringValues(this, "myPrefs", "app_version", getResources().getString(R.string.app_version_name));

        if (extras != null && this.getIntent().hasExtra("isSessionExpired")) {
            mIsSessionExpired = extras.getBoolean("isSessionExpired");
        }

        _sharedpreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        if (Constants.IS_DEBUG_ENABLED) {
            Log.d("TEST", " isSessionExpired: " + mIsSessionExpired);
        }
        if (!mIsSessionExpired) {

            String strBookshelfType = Utils.getSharedPreferenceStringValue(this,
                    "myPrefs", Constants.BOOKSHELF_TYPE, "");
            // Only the collection bookshelf may rotate. Every other stored type, including the
            // empty default, locks the screen to portrait in either direction.
            if (!strBookshelfType.equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION.toString())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            // With prepackaged content enabled, the deep-link check waits for mHandler's message
            // after extraction; otherwise it runs right away.
            if (getResources().getBoolean(R.bool.isPrepackagedAllowed)) {
                extractDataFromAssetsToSDCard();
            } else {
                checkCustomURL();
            }

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mImageSplashScreen != null) {
                    mImageSplashScreen.setImageResource(R.drawable.splashscreen_portrait);
                }
            } else {
                if (mImageSplashScreen != null) {
                    mImageSplashScreen.setImageResource(R.drawable.splashscreen_landscape);
                }
            }


            // DATA ends as the app-specific external files directory, and ALLBOOKROOTPATH is that
            // path plus "/" and the root folder name. This is the same place AppUpdatedTask copies
            // the old data into.
            try {
                Constants.DATA = com.rentalio.kitaboocloud.utils.Utils.pathdata(this);

                File f = this.getExternalFilesDir("");
            try {

                Constants.DATA = String.valueOf(f);

                Constants.ALLBOOKROOTPATH = Constants.DATA + "/" + Constants.getROOTFOLDER();
            } catch (Exception e) {
                e.printStackTrace();
            }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
        // The flag is for this start only; later starts in the same process run in full.
        mIsSessionExpired = false;
        // Runs even for an expired session, so the data copy and the delayed start still happen.
        CheckDirectory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume called", "onResume");
    }

    /**
     * Starts the old-data copy once storage access is available. From Android 6.0 (M) the
     * permission is checked at runtime; if it is missing, it is requested with code 1 and
     * onRequestPermissionsResult carries on from there. Older versions grant it at install time,
     * so the task starts at once.
     */
    private void CheckDirectory() {
        if (Source != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (com.rentalio.kitaboocloud.utils.Utils.checkPermission(this))  // Checking permission if it is already granted then doing operation
                {
                    new AppUpdatedTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } else
                    ActivityCompat.requestPermissions(this, Constants.PERMISSIONS_STORAGE, 1);
            } else {
                new AppUpdatedTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

            }
        } else {
            startLoading();
        }
    }

    private void loadTheamAsperClients() {
        UserSettingVO settingvo;
        if (!DBController.getInstance(getBaseContext()).getManager().isCheckLogin()) {
            settingvo = com.rentalio.kitaboocloud.utils.Utils.getSettingVOFromAssets(this, 1);

            DBController.getInstance(getBaseContext()).getManager().logoutAllUsers();

            UserVO anayauser = new UserVO();
            anayauser.setClientID("0001");
            anayauser.setColor("#000000");
            anayauser.setDisplayName("Sample");
            anayauser.setEMail("sample@sample.example");
            anayauser.setFirstName("Sample");
            anayauser.setUserName("sample");
            anayauser.setUserPassword("PASSWORD_PLACEHOLDER");
            anayauser.setLastName("sample");
            anayauser.setRoleName("test");
            anayauser.setLogoUrl("");
            long anayauseruid = DBController.getInstance(getBaseContext()).getManager().insertUser(anayauser);
            DBController.getInstance(getBaseContext()).getManager().insertUserSettings(settingvo, anayauseruid);
        }

    }

    /**
     * Builds each broadcast action name by putting the package name in front of its tag. The sync
     * DB name swaps dots for underscores, so a package com.example.app gives com_example_app.db,
     * appended to ALLBOOKROOTPATH as it stands when this runs.
     */
    private void dynamicConstantInitialization() {
        Constants.DOWNLOAD_BROADCAST_ACTION = getPackageName() + Constants.DOWNLOAD_BROADCAST_ACTION_TAG;
        Constants.DOWNLOAD_BROADCAST_START_OR_STOP = getPackageName() + Constants.DOWNLOAD_BROADCAST_START_OR_STOP_TAG;
        Constants.UNZIP_BROADCAST_ACTION = getPackageName() + Constants.UNZIP_BROADCAST_ACTION_TAG;
        Constants.UNZIP_BROADCAST_START_OR_STOP = getPackageName() + Constants.UNZIP_BROADCAST_START_OR_STOP_TAG;
        Constants.BROADCAST_START_UGC_SYNC = getPackageName() + Constants.BROADCAST_START_UGC_SYNC_TAG;
        Constants.UGC_SYNC_DB_FILE_NAME = getPackageName().replace(".", "_") + ".db";
        Constants.UGC_SYNC_DB_FILE_PATH = Constants.ALLBOOKROOTPATH + Constants.UGC_SYNC_DB_FILE_NAME;
        Constants.HOME_BROADCAST_ACTION = getPackageName() + Constants.HOME_BROADCAST_ACTION_TAG;

        // The branches are tested in order and the first match wins. A phone always gets the
        // collection bookshelf with the mobile player, whatever request code was passed.
        if (Utils.isMobile(this)) {
            Utils.insertSharedPrefernceStringValues(this, "myPrefs", Constants.BOOKSHELF_TYPE, KitabooBookShelfType.BOOK_COLLECTION.toString());
            Utils.insertSharedPrefernceStringValues(this, "myPrefs", Constants.PLAYER_TYPE, KitabooPlayerType.MOBILE.toString());

        } else if (requestCode == 1005) {
            Utils.insertSharedPrefernceStringValues(this, "myPrefs", Constants.BOOKSHELF_TYPE, KitabooBookShelfType.TAB_ENTERPRISE.toString());
        } else if (DBController.getInstance(this).getManager().isOldBookshelf(DBController.getInstance(this).getManager().getLogInUserVO().getUserID())) {
            Utils.insertSharedPrefernceStringValues(this, "myPrefs", Constants.BOOKSHELF_TYPE, KitabooBookShelfType.TAB_ENTERPRISE.toString());
        } else if (requestCode == 1006) {
            Utils.insertSharedPrefernceStringValues(this, "myPrefs", Constants.BOOKSHELF_TYPE, KitabooBookShelfType.BOOK_COLLECTION.toString());
        } else {
            Utils.insertSharedPrefernceStringValues(this, "myPrefs", Constants.BOOKSHELF_TYPE, KitabooBookShelfType.BOOK_COLLECTION.toString());
            Utils.insertSharedPrefernceStringValues(this, "myPrefs", Constants.PLAYER_TYPE, KitabooPlayerType.TAB_ENTERPRISE.toString());
        }


    }

    /**
     * Method for extracting data from assets and storing it on SDCard
     */
    private void extractDataFromAssetsToSDCard() {
        // The progress bar is shown only when islaunchedfirst returns true; mHandler later hides
        // it and runs the deep-link check.
        if (com.rentalio.kitaboocloud.utils.Utils.islaunchedfirst(getAssets(), this, mHandler)) {
            mProgressBarUnzipping.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Besides finishing, this stops the delayed runnable in startLoading from opening the
            // next screen.
            isBackPressed = true;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This method contain code of custom url of LTI
     */
    private void checkCustomURL() {

        // Writes firstlaunch=true to the launchedfrombrowser prefs on every call, deep link or
        // not. commit writes it synchronously before the rest of the check.
        SharedPreferences settings = getSharedPreferences("launchedfrombrowser",
                Context.MODE_PRIVATE);
        settings.edit().putBoolean("firstlaunch", true).commit();
        Log.d("CURL", " \n\n\n\n FIRST_LAUNCH set to true");


        Intent intent = getIntent();
        Uri data = intent.getData();

        // Only a VIEW intent counts as a deep link. All logged-in users are signed out first, so
        // the user behind the token replaces them.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            logout();
            //signout all logged in users
            try {
                // The token goes into a global constant that other code can read. A VIEW intent
                // without data throws here and lands in the catch, which shows error 101.
                Constants.CUSTOME_URL_TOKEN = data.getQueryParameter("usertoken");
                mCustumeBookid = data.getQueryParameter("bookID");
                if (Constants.IS_DEBUG_ENABLED) {
                    Log.e("LTI-BookID--->", mCustumeBookid);
                }

                // The book id is kept in prefs only when it is non-empty, and the first-launch
                // flag in GlobalDataManager is set with it.
                if (mCustumeBookid != null && !mCustumeBookid.isEmpty()) {
                    Utils.insertSharedPrefernceStringValues(this, "myPrefs", Constants.customBookID, mCustumeBookid);
                    GlobalDataManager.getInstance().setLtifirstlaunch(true);
                }

                // An empty token shows error 101 and returns without a request, so neither
                // requestCompleted nor requestErrorOccured is called.
                if (Constants.CUSTOME_URL_TOKEN != null && Constants.CUSTOME_URL_TOKEN.isEmpty()) {
                    DialogUtils.displayToast(this,
                            Utils.getMessageForError(this, 101),
                            Toast.LENGTH_LONG, Gravity.CENTER);
                    return;
                }

                // Asynchronous. The result comes back through requestCompleted or
                // requestErrorOccured on this activity.
                KitabooServiceAPI.getObject().getServiceAdapter().validateUserToken(Constants.CUSTOME_URL_TOKEN, this);
            } catch (Exception e) {
                DialogUtils.displayToast(this,
                        Utils.getMessageForError(this, 101),
                        Toast.LENGTH_LONG, Gravity.CENTER);
            }
        }

    }

    /**
     * Signs out every user in the DB and clears the book positions held by
     * GlobalBookPositionManager.
     */
    private void logout() {
        DBController.getInstance(this).getManager().logoutAllUsers();
        GlobalBookPositionManager.getInstance().clear();
    }

    /**
     * Contain Loading Timeout
     */
    private void startLoading() {
        // Waits splash_screen_timeout milliseconds, then routes. A user who is not logged in goes
        // to the login screen chosen by LoginScreen_V2; a logged-in user goes to the bookshelf
        // activity for the stored type. The finally block finishes this activity in every case,
        // including after Back.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent i = null;
                try {

                    if (!isBackPressed) {

                        GlobalDataManager.getInstance().setBookReaderOpen(false);

                        String strBookshelfType = Utils.getSharedPreferenceStringValue(
                                SplashScreenActivity.this, "myPrefs",
                                Constants.BOOKSHELF_TYPE, "");

                        // mIsLogin comes from the DB in onCreate, or is set by a validated
                        // deep-link token in requestCompleted.
                        if (!mIsLogin) {

                            if (getApplicationContext().getResources().getBoolean(R.bool.LoginScreen_V2)) {
                                i = new Intent(SplashScreenActivity.this, NewLoginScreen.class);
                                overridePendingTransition(0, 0);
                            } else {
                                i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                overridePendingTransition(0, 0);
                            }
                            startActivity(i);
                        } else {
                            try {
                                // TAB_ENTERPRISE opens the corporate shelf and MOBILE the mobile
                                // shelf. BOOK_COLLECTION opens the mobile shelf on phones and the
                                // collection shelf elsewhere. Any other value, such as the empty
                                // default, leaves i null; putExtra then throws and the catch
                                // finishes without opening anything.
                                if (strBookshelfType.equalsIgnoreCase(KitabooBookShelfType.TAB_ENTERPRISE.toString())) {
                                    i = new Intent(SplashScreenActivity.this, KitabooCorporate.class);
                                } else if (strBookshelfType
                                        .equalsIgnoreCase(KitabooBookShelfType.MOBILE.toString())) {
                                    i = new Intent(SplashScreenActivity.this,
                                            KitabooMobileActivity.class);
                                } else if (strBookshelfType
                                        .equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION.toString())) {
                                    if (Utils.isMobile(SplashScreenActivity.this)) {
                                        i = new Intent(SplashScreenActivity.this,
                                                KitabooMobileActivity.class);
                                    } else {
                                        i = new Intent(SplashScreenActivity.this,
                                                KitabooBookCollectionActivity.class);
                                    }
                                }

                                // mCustomeUserVo is null and the book id is empty unless a
                                // deep-link token was validated.
                                i.putExtra(Constants.FROM_CUSTUME_USER, mCustomeUserVo);
                                i.putExtra(Constants.CUSTOME_BOOK_ID, mCustumeBookid);

                                // NEW_TASK together with CLEAR_TASK starts the bookshelf in a
                                // fresh task, so the splash screen is not left beneath it.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivityForResult(i, 1001);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } catch (Exception e) {
                                finish();
                            }
                        }
                    }
                } finally {
                    finish();
                }
            }
        }, getBaseContext().getResources().getInteger(R.integer.splash_screen_timeout));
    }

    @Override
    public void onOKClick(View view) {

    }

    /**
     * Acts only on VALID_USER_TOKEN responses; any other request type is ignored.
     */
    @Override
    public void requestCompleted(IServiceResponse responseObj) {

        if ((responseObj.getResponseRequestType()).equals(Constants.SERVICETYPES.VALID_USER_TOKEN)) {
            ValidateUserTokenResponse validateUserTokenResponse = (ValidateUserTokenResponse) responseObj;
            mCustomeUserVo = validateUserTokenResponse.getUserVO();
            // The same timestamp goes into the user record and into prefs, so the two agree.
            long loginTime = System.currentTimeMillis();
            mCustomeUserVo.setLoginTime(loginTime);
            // The relogin check of ApplicationController reads the login time from this pref.
            _sharedpreferences.edit().putLong("LOGIN_TIME", loginTime).commit();

            DBController.getInstance(this).getManager().insertUser(mCustomeUserVo);
            // mIsLogin is set before startLoading, so its runnable takes the bookshelf branch and
            // passes on mCustomeUserVo and the book id.
            mIsLogin = true;
            startLoading();
        }

    }

    /**
     * Every branch ends on the login screen and finishes this activity; the branches differ only
     * in their toasts. With invalid fields, the error code of the first entry the map's iterator
     * returns picks the message. When offline, a network-error toast is shown as well.
     */
    @Override
    public void requestErrorOccured(ServiceException exceptionObj) {
        if(exceptionObj != null && exceptionObj.getInvalidFields() != null && !exceptionObj.getInvalidFields().isEmpty()) {

            if (exceptionObj.getInvalidFields() != null
                    && !exceptionObj.getInvalidFields().isEmpty()) {

                Map.Entry<String, Integer> entry = exceptionObj.getInvalidFields().entrySet()
                        .iterator().next();
                DialogUtils
                        .displayToast(this,
                                Utils.getMessageForError(this, entry.getValue()),
                                Toast.LENGTH_LONG, Gravity.CENTER);
                if (!com.rentalio.kitaboocloud.utils.Utils.checkInternetConnection(this)) {

                    DialogUtils
                            .displayToast(this,
                                    getResources().getString(R.string.network_error),
                                    Toast.LENGTH_LONG, Gravity.CENTER);

                    Intent i = null;
                    if (getApplicationContext().getResources().getBoolean(R.bool.LoginScreen_V2)) {
                        i = new Intent(SplashScreenActivity.this, NewLoginScreen.class);
                        overridePendingTransition(0, 0);
                    } else {
                        i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                        overridePendingTransition(0, 0);
                    }
                    this.startActivity(i);
                    this.finish();
                }
                else {
                    Intent i = null;
                    if (getApplicationContext().getResources().getBoolean(R.bool.LoginScreen_V2)) {
                        i = new Intent(SplashScreenActivity.this, NewLoginScreen.class);
                        overridePendingTransition(0, 0);
                    } else {
                        i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                        overridePendingTransition(0, 0);
                    }
                    this.startActivity(i);
                    this.finish();
                }
            }
        } else {

            // Covers a null exception or one with no invalid fields: the user goes to login and
            // sees the generic error 101.
            Intent i = null;
            if (getApplicationContext().getResources().getBoolean(R.bool.LoginScreen_V2)) {
                i = new Intent(SplashScreenActivity.this, NewLoginScreen.class);
                overridePendingTransition(0, 0);
            } else {
                i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                overridePendingTransition(0, 0);
            }
            this.startActivity(i);
            this.finish();
            DialogUtils.displayToast(this,
                    Utils.getMessageForError(this, 101),
                    Toast.LENGTH_LONG, Gravity.CENTER);
        }

    }

    /**
     * Called only when the activity handles configuration changes itself. It swaps the splash
     * image to match the new orientation, as onCreate does at start.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mImageSplashScreen != null) {
                mImageSplashScreen.setImageResource(R.drawable.splashscreen_portrait);
            }
        } else {
            if (mImageSplashScreen != null) {
                mImageSplashScreen.setImageResource(R.drawable.splashscreen_landscape);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mImageSplashScreen = null;
        mCustomeUserVo = null;
        mProgressBarUnzipping = null;
    }

    /**
     * Copies the old data folder into the app-specific external directory, then deletes the
     * original. Because the copy comes first, a copy that throws leaves the source in place. The
     * task returns true only if both steps finish without an exception; a missing source, for
     * example, yields false.
     */
    class AppUpdatedTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Same path as the activity's Source field; the task reads this copy.
         */
        String Source = Constants.OLDDATA + Constants.getROOTFOLDER();

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean moveResult = false;


            try {
                // Equals ALLBOOKROOTPATH as set in onCreate: the external files directory, "/",
                // and the root folder name.
                String Destination = SplashScreenActivity.this.getExternalFilesDir("") + "/" + Constants.getROOTFOLDER();
                File F;
                F = new File(Source);

                if (Destination != null) {
                    FileUtils.copyDirectory(new File(Source), new File(Destination));
                    FileUtils.deleteDirectory(F);

                } else {
                    FileUtils.moveDirectory(new File(Source), new File(Destination));
                }

                moveResult = true;
            } catch (Exception e) {
                e.printStackTrace();
                moveResult = false;
            }
            return moveResult;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the copy, so the configuring text shows for as long
            // as the copy takes.
            if (mConfiguringText != null)
                mConfiguringText.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mConfiguringText != null)
                mConfiguringText.setVisibility(View.GONE);
            // A deep link (VIEW with data) goes on after its token check; the relogin start is a VIEW without data.
            if (!Intent.ACTION_VIEW.equals(getIntent().getAction()) || getIntent().getData() == null) {
                startLoading();
            }
        }
    }

    /**
     * The requestCode parameter shadows the field of the same name, so the switch reads the
     * permission request code, not the launch code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)     // Looking for Permission in case of required permission.
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the code 1 used in CheckDirectory. An empty result array takes neither
            // branch, so no copy starts and startLoading is not called.
            case 1:

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new AppUpdatedTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // A true rationale means the user may still be asked, so an OK dialog reruns
                    // CheckDirectory, which requests the permission again. A false rationale after
                    // a denial means the system will not ask again, so the user gets a toast and
                    // startup goes on without the copy.
                    if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                        String strMessage = String.format(
                                getResources().getString(R.string.permission_msg),
                                getResources().getString(R.string.app_name));
                        DialogUtils.showOKAlert(new View(SplashScreenActivity.this), 1,
                                SplashScreenActivity.this,
                                getResources().getString(R.string.permission_title),
                                strMessage, new OnDialogOkActionListner() {

                                    @Override
                                    public void onOKClick(View view) {
                                        CheckDirectory();
                                    }
                                });
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.permission_never_ask_msg), Toast.LENGTH_LONG).show();
                        startLoading();
                    }
                }
        }
    }
}
