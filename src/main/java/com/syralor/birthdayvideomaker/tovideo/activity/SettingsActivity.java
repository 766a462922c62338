/*
 * Settings screen for the image orientation mode and for linking Facebook and Instagram accounts,
 * plus a link to the help pages. The chosen mode and the linked user names are saved in
 * PreferenceManager. onCreate checks the radio button that matches the saved mode, and the group's
 * listener writes "square", "portrait" or "landscape" back on every change. Tapping the Facebook
 * row logs in when no name is saved, then fetches the user's name with a Graph "me" request; when
 * a name is saved, the tap logs out instead. The Instagram row clears the saved name and starts a
 * fresh authorization, and its listener stores the new name.
 */
package com.syralor.birthdayvideomaker.tovideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.instagram.InstagramApp;
import com.syralor.birthdayvideomaker.tovideo.slider.ImagePagerActivity;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.syralor.birthdayvideomaker.tovideo.view.CustomTextView;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends Activity {

    Context mContext;
    Toolbar mToolbar;
    CustomTextView toolbarTitle;
    ImageButton ivBtnBack;
    ImageButton ivBtnNext;

    LinearLayout llLoginFb;
    AccessToken accessToken = null;
    CallbackManager callbackManager;
    /**
     * Joins to "id,name" and is sent as the "fields" parameter of the Graph request.
     */
    private static final String REQUEST_FIELDS = TextUtils.join(",", new String[]{"id", "name"});
    private static final String FIELDS = "fields";
    private static final String NAME = "name";
    private static final String ID = "id";
    TextView tvFbUserName;

    boolean isDropCall = false;
    boolean isFbCall = false;

    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private boolean mLoggedIn;

    //instagram
    LinearLayout llLoginInstagram;
    TextView tvInstaUserName;
    InstagramApp mApp;

    public static final String APIURL = "https://api.instagram.com/v1";
    static final String CLIENT_ID = "YOUR_CLIENT_ID";
    static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public static String CALLBACKURL = "http://yourcallback.com/";

    RadioButton radiobtnRegular;
    RadioButton radiobtnPortait;
    RadioButton radiobtnLandscape;
    RadioGroup radioOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_settings);
        mContext = SettingsActivity.this;
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        findViews();
        // Any saved mode other than "square" or "portrait" checks the landscape button.
        if (PreferenceManager.getImageMode().equals("square")) {
            radiobtnRegular.setChecked(true);
        } else if (PreferenceManager.getImageMode().equals("portrait")) {
            radiobtnPortait.setChecked(true);
        } else {
            radiobtnLandscape.setChecked(true);
        }
    }

    private void findViews() {
        toolbarTitle = (CustomTextView)findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.action_settings));

        ivBtnBack = (ImageButton)findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);

        ivBtnNext = (ImageButton)findViewById(R.id.ivBtnNext);
        ivBtnNext.setVisibility(View.GONE);

        llLoginFb = (LinearLayout)findViewById(R.id.llLoginFb);
        llLoginFb.setOnClickListener(onclickloginfb);
        tvFbUserName = (CustomTextView)findViewById(R.id.tvFbUserName);
        // An empty saved name means no Facebook account is linked; onclickloginfb relies on this
        // to choose between login and logout.
        tvFbUserName.setText(PreferenceManager.getFbUserName());

        llLoginInstagram = (LinearLayout)findViewById(R.id.llLoginInstagram);
        llLoginInstagram.setOnClickListener(onclicklogininstagram);
        tvInstaUserName = (CustomTextView)findViewById(R.id.tvInstaUserName);
        tvInstaUserName.setText(PreferenceManager.getInstaUserName());
        findViewById(R.id.llHelp).setOnClickListener(onclickllHelp);

        radiobtnRegular = (RadioButton)findViewById(R.id.radiobtnRegular);
        radiobtnPortait = (RadioButton)findViewById(R.id.radiobtnPortait);
        radiobtnLandscape = (RadioButton)findViewById(R.id.radiobtnLandscape);
        radioOrientation = (RadioGroup)findViewById(R.id.radioOrientation);
        // findViews runs before onCreate checks the saved button, so that first check also fires
        // this listener and writes the same mode back.
        radioOrientation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radiobtnLandscape:
                        PreferenceManager.setImageMode("landscape");
                        break;
                    case R.id.radiobtnPortait:
                        PreferenceManager.setImageMode("portrait");
                        break;
                    case R.id.radiobtnRegular:
                        PreferenceManager.setImageMode("square");
                        break;
                }
            }
        });
    }

    /**
     * Each call initializes the SDK and creates a new callback manager before registering the
     * login callback. With no token it starts a read-permission login, whose success calls
     * updateUI while cancel or error closes the screen. With an existing token it goes straight to
     * updateUI.
     */
    private void loginfb() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                updateUI();
            }

            @Override
            public void onCancel() {
                SettingsActivity.this.finish();
            }

            @Override
            public void onError(FacebookException exception) {
                SettingsActivity.this.finish();
            }
        });
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_photos", "public_profile", "email"));
        } else {
            updateUI();
        }
    }


    /**
     * Rereads the current token and, if one exists, sends an asynchronous Graph "me" request for
     * id and name. The callback saves the name and shows it in the row.
     */
    private void updateUI() {
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // A failed request has no JSON object and leaves the saved name
                            // unchanged.
                            if (object == null) {
                                return;
                            }
                            try {
                                PreferenceManager.setFbUserName(object.getString(NAME));
                                tvFbUserName.setText(object.getString(NAME));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString(FIELDS, REQUEST_FIELDS);
            request.setParameters(parameters);
            // Runs asynchronously, so the name appears only when onCompleted runs later.
            GraphRequest.executeBatchAsync(request);
        }
    }

    /**
     * Logs out only when a token exists, but always clears the saved name and the label, so the
     * next tap on the row logs in again.
     */
    private void logoutfb() {
        try {
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            }
            PreferenceManager.setFbUserName("");
            tvFbUserName.setText("");
        } catch (Exception e) {
        }
    }
    /**
     * On success, saves the user name from mApp and shows the saved value. On failure, closes the
     * screen.
     */
    InstagramApp.OAuthAuthenticationListener listener = new InstagramApp.OAuthAuthenticationListener() {
        @Override
        public void onSuccess() {
            PreferenceManager.setInstaUserName(mApp.getUserName());
            tvInstaUserName.setText(PreferenceManager.getInstaUserName());
        }

        @Override
        public void onFail(String error) {
            SettingsActivity.this.finish();
        }
    };

    View.OnClickListener onclickBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    View.OnClickListener onclickllHelp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The help pager opens only when a network connection is available; otherwise a toast
            // asks the user to connect.
            if (Utils.isInternetConnected(SettingsActivity.this)) {
                startActivity(new Intent(SettingsActivity.this, ImagePagerActivity.class));
            } else {
                Toast.makeText(getApplicationContext(), "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
            }
        }
    };

    View.OnClickListener onclicklogindropbox = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };
    View.OnClickListener onclickloginfb = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // An empty saved name chooses login and any other value chooses logout, which
                // makes the row a toggle.
                if (PreferenceManager.getFbUserName().equals("")) {
                    loginfb();
                } else {
                    logoutfb();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    View.OnClickListener onclicklogininstagram = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap clears the saved name first, so the row stays empty unless authorization
            // succeeds and the listener stores a new name.
            PreferenceManager.setInstaUserName("");
            mApp = new InstagramApp(SettingsActivity.this, CLIENT_ID, CLIENT_SECRET, CALLBACKURL, true, 0, 0, false);
            mApp.setListener(listener);
            mApp.resetAccessToken();
            mApp.authorize();
        }
    };


    @Override
    public void onBackPressed() {
        // Clears the keep-screen-on flag before leaving; onDestroy clears it again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes login results to the callback manager created in loginfb, so the callbacks
        // registered there run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
