/*
 * Lets the logged-in user change their password through the user service. On success it updates
 * the in-memory user and the password stored with the login preferences. A submit click runs
 * changePassword, which checks the input locally, shows loading, encrypts all three passwords with
 * StringUtils.server_encrypt and starts a service task whose id is kept. onDataParse parses the
 * response into modifyParser and returns "Success" only when parsing completes. onHttpDownLoadDone
 * checks that string and then the parser's result to choose a message. Both callbacks ignore task
 * ids other than the stored one.
 */
package cn.jalvetix.carfinder.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.item.User;
import cn.jalvetix.carfinder.model.param.CFUserChangePwdParams;
import cn.jalvetix.carfinder.model.parser.CFUserModifyParser;
import cn.jalvetix.carfinder.model.parser.adapter.UserAdapter;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.ServiceFactory;
import cn.jalvetix.carfinder.service.UserService;
import cn.jalvetix.common.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class UserChangePasswordActivity extends BaseActivity implements View.OnClickListener,
        NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener {

    private CarFinderApplication mApp;

    private final String tag = "UserRegisterActivity";

    private UserService userService;

    UserAdapter mUserAdapter;

    /**
     * Filled by onDataParse for the change-password task and read afterwards by
     * onHttpDownLoadDone.
     */
    CFUserModifyParser modifyParser;

    EditText mOldPassword;

    EditText mPassword;

    EditText mPasswordConfirm;

    private User mUserItem;

    /**
     * Stays -1 until a request starts; incoming task ids are compared with it so that callbacks
     * for other tasks are ignored.
     */
    private int mUserChangePasswordTaskID = -1;

    private int mUserModifyTaskID = -1;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, UserChangePasswordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);

        mApp = (CarFinderApplication) getApplication();
        initView();
    }

    private void initView() {
        initData();
        TextView title = (TextView) findViewById(R.id.change_pass_title).findViewById(
                R.id.head_title);
        title.setText(getString(R.string.title_change_password));

        mOldPassword = (EditText) findViewById(R.id.old_password);

        mPassword = (EditText) findViewById(R.id.new_password);

        mPasswordConfirm = (EditText) findViewById(R.id.new_password_2);

        Button submit = (Button) findViewById(R.id.user_change_submit);

        submit.setOnClickListener(this);

    }

    private void initData() {
        // Read once at creation; changePassword takes this user's id for the request.
        mUserItem = mApp.getLoginUser();

    }

    private void changePassword(String oldPassword, String newPassword, String confirmPassword) {
        // Only emptiness of the old password is checked here; the new password just has to equal
        // the confirmation, so an empty pair passes.
        if (oldPassword.length() < 1) {
            Toast.makeText(this, getString(R.string.tips_input_corrrect_old_password),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(this, getString(R.string.tips_new_passwords_not_identical),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Loading starts before the request, and onHttpDownLoadDone ends it when the matching task
        // reports back.
        showLoading();
        // The service is created on the first submit and reused for later ones.
        if (userService == null)
            userService = (UserService) ServiceFactory.instant().createService(IService.USER);

        // The confirmation is sent along with the new password, and each of the three values is
        // encrypted separately.
        CFUserChangePwdParams param = new CFUserChangePwdParams(mUserItem.getId(),
                StringUtils.server_encrypt(oldPassword), StringUtils.server_encrypt(newPassword),
                StringUtils.server_encrypt(confirmPassword));
        mUserChangePasswordTaskID = userService.changePassword(param, this, this);
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        if (taskId == mUserChangePasswordTaskID) {
            // Loading ends for this task whatever the outcome, before the result is examined.
            endLoading();
            if ("Success".equals(result)) {
                // Only "Y" from the parser counts as success; any other value shows the server's
                // error message or, when there is none, a generic failure.
                if ("Y".equals(modifyParser.getResult())) {
                    Toast.makeText(this, getString(R.string.tips_modify_success), Toast.LENGTH_LONG)
                            .show();
                    // The plain new password replaces the one on the user object and overwrites
                    // pass_word in UserLoginActivity.USER_INFO, the value the login page pre-fills
                    // from.
                    mUserItem.setPassWord(mPassword.getText().toString());
                    SharedPreferences sp = getSharedPreferences(
                            UserLoginActivity.USER_INFO, MODE_PRIVATE);
                    sp.edit().putString("pass_word", mPassword.getText().toString())
                            .commit();
                    finish();
                } else {
                    if (modifyParser.getErrorMsg() != null) {
                        Toast.makeText(this, modifyParser.getErrorMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, getString(R.string.tips_modify_fail), Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (modifyParser.getErrorMsg() != null) {
                Toast.makeText(this, modifyParser.getErrorMsg(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.tips_modify_fail), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    @Override
    public String onDataParse(int id, InputStream is) {
        // Parsing here fills modifyParser before onHttpDownLoadDone reads it; an IO or SAX error
        // is printed and the method falls through to null.
        if (id == mUserChangePasswordTaskID) {
            modifyParser = new CFUserModifyParser();
            try {
                Xml.parse(is, Xml.Encoding.UTF_8, modifyParser);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_change_submit:
                // Passes the raw field text; all checks and encryption happen in changePassword.
                changePassword(mOldPassword.getText().toString(), mPassword.getText().toString(),
                        mPasswordConfirm.getText().toString());
                break;
            default:
                break;
        }
    }

}
