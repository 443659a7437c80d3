/*
 * Collects a business inquiry (message, name, contact and company) and sends it through the user
 * service's feedBack call on submit. The response follows the same two-step path as the feedback
 * screen. onDataParse parses the stream with a CFFeedBackParser for the stored task id.
 * onHttpDownLoadDone then reads that parser to toast success and close, or to toast failure.
 */
package cn.jalvetix.carfinder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.param.CFBusinessParams;
import cn.jalvetix.carfinder.model.parser.CFFeedBackParser;
import cn.jalvetix.carfinder.model.parser.adapter.UserAdapter;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.ServiceFactory;
import cn.jalvetix.carfinder.service.UserService;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class BusinessActivity extends BaseActivity implements
		View.OnClickListener,NetworkManager.OnHttpDownloadListener,NetworkManager.OnDataParseListener {
	private EditText mContent;
	private EditText mUserName;
	private EditText mEmial;
	private EditText mCompany;
	private UserAdapter mUserAdapter;
	private final String tag = "BusinessActivity";
	
	private UserService userService;
	/**
	 * Holds the id of the latest submission; callbacks carrying any other id, including those from
	 * an earlier submit, are ignored.
	 */
	private int mFeedBackTaskID = -1;
	
	private CFFeedBackParser feedbackParser;

	public static void launch(Context context) {
		Intent intent = new Intent(context, BusinessActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_activity);
		initView();
	}

	private void initView() {
		initData();
		TextView title = (TextView) findViewById(R.id.business_title)
				.findViewById(R.id.head_title);
		title.setText(getString(R.string.title_business_page_title));
		mContent = (EditText) findViewById(R.id.business_content);
		mUserName = (EditText) findViewById(R.id.editText_user_name);
		mEmial = (EditText) findViewById(R.id.editText_email_mobile);
		mCompany = (EditText) findViewById(R.id.editText_company_name);
		Button submit = (Button) findViewById(R.id.business_submit);
		submit.setOnClickListener(this);
	}

	private void initData() {
		
	}

	private void businessSub() {
		String content = mContent.getText().toString();
		String userName = mUserName.getText().toString();
		String email = mEmial.getText().toString();
		String company = mCompany.getText().toString();
		// Created on the first submit and kept for later ones.
		if(userService == null){
			userService = (UserService) ServiceFactory.instant().createService(IService.USER);
		}
		// The constructor takes the contact before the user name, unlike the order in which the
		// fields are read above.
		CFBusinessParams param = new CFBusinessParams(content, email, userName, company);
		mFeedBackTaskID = userService.feedBack(param, this, this);
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		if (taskId == mFeedBackTaskID) {
			// Reads the parser that onDataParse set for this task id, so it relies on the parse
			// callback having run first.
			if (feedbackParser.isFeedBackSuccess()) {
				Toast.makeText(this, getString(R.string.tips_business_success),
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(this, getString(R.string.tips_business_failed),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.business_submit:
			businessSub();
			break;
		default:
			break;
		}
	}
	@Override
	public String onDataParse(int id, InputStream is) {
		String message = null;
		if (id == mFeedBackTaskID) {
			feedbackParser = new CFFeedBackParser();
			try {
				
				Xml.parse( is, Xml.Encoding.UTF_8, feedbackParser );
				// "Success" is returned only when parsing ends without an IOException or
				// SAXException; on those errors, or for another id, null is returned.
				message = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return message;
	}
}
