/*
 * Runs a registration screen that checks the typed user name and the two password fields, then
 * sends a registration request through a UserService it creates on first use. A second link asks
 * the same service to resend the SMS to the number in the user name field. Each request returns a
 * task id kept in a field, and onHttpDownLoadDone tells the replies apart by comparing ids. For
 * the resend request, this activity is also the parse listener: onDataParse fills resendParser
 * from the XML reply, and the download callback reads it. A registration that returns a user id
 * saves both fields in the "user_info" preferences, which resendSms falls back to.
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

import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.param.CFResendSmsParams;
import cn.jalvetix.carfinder.model.param.CFUserRegisterParams;
import cn.jalvetix.carfinder.model.parser.CFResendSmsParser;
import cn.jalvetix.carfinder.model.parser.adapter.UserAdapter;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.ServiceFactory;
import cn.jalvetix.carfinder.service.UserService;
import cn.jalvetix.common.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class UserRegisterActivity extends BaseActivity implements
		View.OnClickListener, NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener {

	EditText mUserName;
	EditText mPassword;
	EditText mPasswordConfirm;
	private UserService userService;
	UserAdapter mUserAdapter;
	private CFResendSmsParser resendParser;

	private final String tag = "UserRegisterActivity";
	/**
	 * -1 marks that no request has been sent yet; the ids returned by the service are compared
	 * against these in both callbacks.
	 */
	private int mUserRegisterTaskID = -1;
	private int mResendSmsTaskID = -1;

	/**
	 * Static entry point so any context can open this screen without building the intent itself.
	 */
	public static void launch(Context context) {
		Intent i = new Intent(context, UserRegisterActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
	}

	private void initView() {
		initData();

		View vTitle = findViewById(R.id.register_title);
		// The title text lives inside the included header view, so it is looked up there rather
		// than on the activity root.
		TextView tvTitle = (TextView) vTitle.findViewById(R.id.head_title);
		tvTitle.setText(this.getString(R.string.title_register));

		mUserName = (EditText) findViewById(R.id.register_user_name);
		mPassword = (EditText) findViewById(R.id.register_password_1);
		mPasswordConfirm = (EditText) findViewById(R.id.register_password_2);

		Button btSubmit = (Button) findViewById(R.id.user_register_submit);
		btSubmit.setOnClickListener(this);

		View tvResendSms = findViewById(R.id.textView_did_not_receive_sms);
		tvResendSms.setOnClickListener(this);
	}

	private void initData() {
	}

	/**
	 * The checks run in order and only the first failure shows a toast, with no request sent; for
	 * example "abc", "123", "124" passes the empty checks and stops at the mismatch message.
	 */
	private void register(String UserName, String Password, String PasswordConfirm) {
		if(UserName == null || UserName.length() == 0){
			Toast.makeText(this,this.getString(R.string.tips_login_name_null), Toast.LENGTH_SHORT).show();
		}else if(Password == null || Password.length() == 0){
			Toast.makeText(this,this.getString(R.string.tips_pass_word_null), Toast.LENGTH_SHORT).show();
		}else if(PasswordConfirm == null || PasswordConfirm.length() == 0){
			Toast.makeText(this,this.getString(R.string.tips_pass_word_confirm_null), Toast.LENGTH_SHORT).show();
		}else if((Password != null && PasswordConfirm != null) && (!PasswordConfirm.equals(Password))){
			Toast.makeText(this,this.getString(R.string.tips_pass_word_not_equal), Toast.LENGTH_SHORT).show();
		}else{
			// The service is created lazily and shared with resendSms, so whichever runs first
			// creates it.
			if (userService == null) {
				userService = (UserService) ServiceFactory.instant()
						.createService(IService.USER);
			}

			// Empties the list from a previous reply before a new request.
			if (null != mUserAdapter && mUserAdapter.size() > 0) {
				mUserAdapter.getList().clear();
			}

			// Only the registration branch of onHttpDownLoadDone calls endLoading, which matches
			// this being the only request that shows loading.
			showLoading();

			// Both passwords go through StringUtils.server_encrypt, so the request parameters
			// never hold the typed text.
			CFUserRegisterParams param = new CFUserRegisterParams(UserName,
					StringUtils.server_encrypt(Password),
					StringUtils.server_encrypt(PasswordConfirm));

			mUserRegisterTaskID = userService.registerUser(param, this);
		}
	}

	private void resendSms() {
		SharedPreferences sp = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// The user name field doubles as the mobile number for the SMS.
		String mobile = mUserName.getText().toString();
		if(mobile == null || mobile.length() == 0){
			// Falls back to the name saved after a successful registration; stays null if nothing
			// was ever saved.
			mobile = sp.getString("user_name", null);
		}
		
		if (userService == null) {
			userService = (UserService) ServiceFactory.instant()
					.createService(IService.USER);
		}
		
		// A result of 0 from isMoPhone is what counts as a valid number here.
		if(mobile != null && mobile.length() > 0 && (StringUtils.isMoPhone(mobile) == 0)){
			CFResendSmsParams param = new CFResendSmsParams(mobile);
			// Passing this activity twice registers it both for download completion and for
			// parsing, which is how onDataParse gets the reply stream.
			mResendSmsTaskID = userService.resendSms(param, this, this);
		}else{
			Toast.makeText(this, getString(R.string.tips_input_correct_mobile), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		if (taskId == mUserRegisterTaskID) {
			endLoading();
			if ("Success".equals(result)) {
				// The first element of the service's downloaded adapter data is taken as this
				// reply.
				mUserAdapter = (UserAdapter) userService
						.getDownloadAdapterData().get(0);
				if (null != mUserAdapter
						&& "0".equals(mUserAdapter.getCode())) {
					if (mUserAdapter.getUid() != null
							&& mUserAdapter.getUid().length() > 0) {

						Toast.makeText(
								this,
								this.getString(R.string.tips_register_success),
								Toast.LENGTH_LONG).show();
						SharedPreferences sp = getSharedPreferences("user_info",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						// Stores the field text as typed; resendSms later reads "user_name" back
						// as the mobile number.
						ed.putString("user_name", mUserName.getText()
								.toString());
						ed.putString("pass_word", mPassword.getText()
								.toString());
						ed.commit();
					}
				} else if (null != mUserAdapter) {
					Toast.makeText(this, mUserAdapter.getErrorDescription(),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (taskId == mResendSmsTaskID) {
			// The parser's own message is preferred over the generic failure text when it is
			// non-empty. The parser is read only when this request's reply was parsed.
			if("Success".equals(result) && resendParser.isResendSuccess()){
				Toast.makeText(this, this.getString(R.string.tips_resend_sms_success), Toast.LENGTH_SHORT).show();
			}else{
				if("Success".equals(result) && resendParser.getMessage() != null && resendParser.getMessage().length() > 0){
					Toast.makeText(this, resendParser.getMessage(), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, this.getString(R.string.tips_resend_sms_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_register_submit:
			register(mUserName.getText().toString(), mPassword.getText()
					.toString(), mPasswordConfirm.getText().toString());
			break;
		case R.id.textView_did_not_receive_sms :
			resendSms();
			break;
		default:
			break;
		}
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		// Returns null for any other task id or when parsing throws; "Success" only after the
		// whole stream parsed.
		String result = null;
		if (id == mResendSmsTaskID) {
			// A fresh parser per reply keeps state from an earlier resend out of the result.
			resendParser = new CFResendSmsParser();
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, resendParser);
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
