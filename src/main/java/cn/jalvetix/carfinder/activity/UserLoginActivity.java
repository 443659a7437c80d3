/*
 * Logs a user in by name and password and keeps the credentials, save-password and auto-login
 * choices in the user_info preferences. It can also request a forgotten password by mobile number.
 * initData reads the saved name and password, and turns both flags on when no name is stored.
 * initView shows the flags as check images, pre-fills the fields and logs in at once when
 * auto-login is on and both values exist. login and getPassword each start a user service task,
 * and its stored id routes the shared onHttpDownLoadDone callback. A successful login puts the
 * user on the application, saves the preferences and finishes, returning RESULT_OK when started
 * through launchForResult.
 */
package cn.jalvetix.carfinder.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.item.User;
import cn.jalvetix.carfinder.model.param.CFGainPwdParams;
import cn.jalvetix.carfinder.model.param.CFUserLoginParams;
import cn.jalvetix.carfinder.model.parser.CFGainPasswordParser;
import cn.jalvetix.carfinder.model.parser.adapter.UserAdapter;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.ServiceFactory;
import cn.jalvetix.carfinder.service.UserService;
import cn.jalvetix.common.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener,
        NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener {

    private CarFinderApplication mApp;

    private final String tag = "UserLoginActivity";

    private EditText mUserName;

    private EditText mPassWord;

    private UserService userService;

    private UserAdapter mUserAdapter;

    private Button mLogin;

    private ImageView mSavePwd;

    private ImageView mAutoLogin;

    /**
     * Saved credentials read by initData; each is null when nothing was stored.
     */
    String userName;

    String passWord;

    /**
     * Preferences file name, also written by UserChangePasswordActivity after a password change.
     */
    public static final String USER_INFO = "user_info";

    /**
     * Extra that marks a launch through launchForResult; RESULT_OK or RESULT_CANCELED is set only
     * when it is true.
     */
    private static final String IS_FOR_RESULT = "is_for_result";

    /**
     * Task ids start at -1, and onHttpDownLoadDone compares against them to tell a login reply
     * from a password-recovery reply.
     */
    private int mUserLoginTaskID = -1;

    private int mUserGetPasswordTaskID = -1;

    private CFGainPasswordParser gainPasswordParser;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, UserLoginActivity.class));
    }

    public static void launchForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.putExtra(IS_FOR_RESULT, true);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mApp = (CarFinderApplication) getApplication();
        initView();
    }

    private void initView() {
        initData();
        TextView title = (TextView) findViewById(R.id.login_title).findViewById(R.id.head_title);
        title.setText(getString(R.string.title_login));

        mUserName = (EditText) findViewById(R.id.username_text);

        mPassWord = (EditText) findViewById(R.id.password_text);

        mLogin = (Button) findViewById(R.id.login_button);
        mLogin.setOnClickListener(this);

        Button register = (Button) findViewById(R.id.register);

        register.setOnClickListener(this);

        View view = findViewById(R.id.save_pwd);
        view.setOnClickListener(this);

        view = findViewById(R.id.auto_login);
        view.setOnClickListener(this);

        mSavePwd = (ImageView) findViewById(R.id.radio_button_pwd);
        mAutoLogin = (ImageView) findViewById(R.id.radio_button_auto);

        SharedPreferences sp = getSharedPreferences(USER_INFO, MODE_PRIVATE);

        // Both flags are stored as present or absent, because the click handlers remove the keys
        // instead of writing false; the false default here covers the cleared state.
        boolean save_to_file = sp.getBoolean("save_pwd", false);
        if (save_to_file) {
            mSavePwd.setImageResource(R.drawable.check);
        } else {
            mSavePwd.setImageResource(R.drawable.uncheck);
        }

        boolean auto_login = sp.getBoolean("auto_login", false);
        if (auto_login) {
            mAutoLogin.setImageResource(R.drawable.check);
        } else {
            mAutoLogin.setImageResource(R.drawable.uncheck);
        }

        // Both values present means a full saved login; with auto-login on, the request goes out
        // from onCreate, so loading appears as the page opens.
        if (userName != null && passWord != null) {
            mUserName.setText(userName);
            mPassWord.setText(passWord);
            if (auto_login)
                login(userName, passWord);
        } else if (userName != null) {
            mUserName.setText(userName);
        }

        findViewById(R.id.get_password).setOnClickListener(this);
    }

    private void initData() {

        SharedPreferences sp = getSharedPreferences(USER_INFO, MODE_PRIVATE);

        userName = sp.getString("user_name", null);
        passWord = sp.getString("pass_word", null);

        // When no name has been saved, both flags are turned on before initView reads them, so a
        // first visit shows both boxes ticked; once a name exists the user's choices are kept.
        if (userName == null) {
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean("auto_login", true);
            ed.putBoolean("save_pwd", true);
            ed.commit();
        }
    }

    private void login(String userName, String password) {

        showLoading();

        if (userService == null)
            userService = (UserService) ServiceFactory.instant().createService(IService.USER);

        CFUserLoginParams param = new CFUserLoginParams(userName,
                StringUtils.server_encrypt(password));

        // No parse listener is passed, unlike getPassword, so the login result is read later from
        // the service's adapter data rather than from a parser in this class.
        mUserLoginTaskID = userService.getDataFromService(param, this, null);

    }

    private void userLoginEnd() {
        // Uses the first user in the adapter's list and keeps on it the plain password from the
        // field, not the encrypted one that was sent.
        User mUser = mUserAdapter.getList().get(0);
        mUser.setPassWord(mPassWord.getText().toString());
        mApp.setLoginUser(mUser);

        SharedPreferences sp = getSharedPreferences(USER_INFO, MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("user_name", mUserName.getText().toString());

        // The password is stored only while save_pwd is set, and any earlier one is removed
        // otherwise; the name is always stored.
        if (sp.getBoolean("save_pwd", false)) {
            ed.putString("pass_word", mPassWord.getText().toString());
        } else {
            ed.remove("pass_word");
        }
        ed.commit();
        // A caller that used launchForResult gets RESULT_OK; a plain launch just finishes.
        if (getIntent().getBooleanExtra(IS_FOR_RESULT, false))
            setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                UserRegisterActivity.launch(this);
                break;
            case R.id.save_pwd:
                SharedPreferences sp2 = getSharedPreferences(USER_INFO, MODE_PRIVATE);
                SharedPreferences.Editor ed2 = sp2.edit();
                // Turning save-password off also clears auto-login, since initView logs in
                // automatically only when a stored password exists; turning it on leaves
                // auto-login as it was.
                if (sp2.getBoolean("save_pwd", false)) {
                    ed2.remove("save_pwd");
                    mSavePwd.setImageResource(R.drawable.uncheck);
                    ed2.remove("auto_login");
                    mAutoLogin.setImageResource(R.drawable.uncheck);
                } else {
                    ed2.putBoolean("save_pwd", true);
                    mSavePwd.setImageResource(R.drawable.check);
                }
                ed2.commit();
                break;
            case R.id.auto_login:
                SharedPreferences sp3 = getSharedPreferences(USER_INFO, MODE_PRIVATE);
                SharedPreferences.Editor ed3 = sp3.edit();
                // Turning auto-login on forces save-password on as well, so auto-login is never
                // set without save_pwd; turning it off leaves save-password alone.
                if (sp3.getBoolean("auto_login", false)) {
                    ed3.remove("auto_login");
                    mAutoLogin.setImageResource(R.drawable.uncheck);
                } else {
                    ed3.putBoolean("auto_login", true);
                    mAutoLogin.setImageResource(R.drawable.check);
                    ed3.putBoolean("save_pwd", true);
                    mSavePwd.setImageResource(R.drawable.check);
                }
                ed3.commit();
                break;
            case R.id.get_password:
                showDeliveryModeDialog();
                break;
            case R.id.login_button:
                login(mUserName.getText().toString(), mPassWord.getText().toString());
                break;

            default:
                break;
        }
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Loading ends for every task before the id checks, so the login and recovery requests
        // share it.
        endLoading();
        if (taskId == mUserLoginTaskID) {
            if ("Success".equals(result)) {
                // Takes the first adapter from the service's download data; a code of "0" is the
                // only success, and any other code shows the adapter's error description.
                mUserAdapter = (UserAdapter) userService.getDownloadAdapterData().get(0);
                if (mUserAdapter != null && mUserAdapter.getCode().equals("0")) {
                    userLoginEnd();
                } else if (mUserAdapter != null) {
                    Toast.makeText(this, mUserAdapter.getErrorDescription(), Toast.LENGTH_LONG)
                            .show();
                    // A rejected login clears the saved password and both flags but keeps the
                    // name, so the next visit neither fills in the password nor logs in
                    // automatically.
                    SharedPreferences sp = getSharedPreferences(USER_INFO, MODE_PRIVATE);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.remove("pass_word");
                    ed.remove("save_pwd");
                    ed.remove("auto_login");
                    ed.commit();
                }
            }
        } else {
            if (taskId == mUserGetPasswordTaskID) {
                // A successful recovery takes precedence; otherwise the parser's error message is
                // shown, or a generic failure when there is none.
                if (gainPasswordParser.isGainSuccess()) {
                    Toast.makeText(this, getString(R.string.tips_send_password_success),
                            Toast.LENGTH_SHORT).show();
                } else if (gainPasswordParser.getErrorMsg() != null) {
                    Toast.makeText(this, gainPasswordParser.getErrorMsg(), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(this, getString(R.string.tips_send_password_fail),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public String onDataParse(int id, InputStream is) {
        // Only the recovery task is parsed here; login replies go through the service's adapter
        // path because login passes no parse listener.
        if (id == mUserGetPasswordTaskID) {
            gainPasswordParser = new CFGainPasswordParser();
            try {
                Xml.parse(is, Xml.Encoding.UTF_8, gainPasswordParser);
                return "Success";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back mirrors a successful login: a result is set only for launchForResult callers, and
        // the page always finishes.
        if (getIntent().getBooleanExtra(IS_FOR_RESULT, false))
            setResult(RESULT_CANCELED);
        finish();
    }

    private void getPassword(String login_name, String delivery_mode) {
        showLoading();

        if (userService == null)
            userService = (UserService) ServiceFactory.instant().createService(IService.USER);

        // No user id is sent, only the entered mobile number as the login name and a delivery mode
        // of "1"; the request goes through the service's changePassword method, as on the
        // change-password page.
        CFGainPwdParams param = new CFGainPwdParams(null, login_name, delivery_mode);

        mUserGetPasswordTaskID = userService.changePassword(param, this, this);

    }

    /**
     * Builds the recovery dialog from its layout; OK validates the mobile field, and Cancel closes
     * the dialog without sending anything.
     */
    private Dialog showDeliveryModeDialog() {
        View viewDia = LayoutInflater.from(this).inflate(R.layout.forget_pass_word_dialog, null);
        final EditText mobile = (EditText) viewDia.findViewById(R.id.editText_mobile);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_choose_delivery_mode));
        builder.setView(viewDia);

        builder.setPositiveButton(R.string.title_set_time_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A result of 0 from isMoPhone is the only value accepted; any other value
                        // shows a hint and sends no request.
                        if (mobile.getText() != null
                                && StringUtils.isMoPhone(mobile.getText().toString()) == 0) {
                            getPassword(mobile.getText().toString(), "1");
                        } else {
                            Toast.makeText(UserLoginActivity.this,
                                    getString(R.string.tips_input_login_name_at_lest),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        builder.setNegativeButton(R.string.title_set_time_cancel, null);
        Dialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
        return dialog;
    }
}
