/*
 * Collects a feedback message, a contact entry, an age from a slider and a gender choice, and
 * submits them through the user service when submit is clicked. The submit stores the returned
 * task id. onDataParse then fills a CFFeedBackParser from the response stream for that id.
 * onHttpDownLoadDone reads that parser to toast success and close the screen, or to toast failure.
 * Both callbacks act only when their id matches the stored task id.
 */
package cn.jalvetix.carfinder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.item.User;
import cn.jalvetix.carfinder.model.param.CFFeedBackParams;
import cn.jalvetix.carfinder.model.parser.CFFeedBackParser;
import cn.jalvetix.carfinder.model.parser.adapter.UserAdapter;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.ServiceFactory;
import cn.jalvetix.carfinder.service.UserService;
import cn.jalvetix.common.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class AdviceActivity extends BaseActivity implements View.OnClickListener,
		NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener {
	private EditText mFeedBackContent;
	private EditText mEmailMobile;
	UserAdapter mUserAdapter;
	private final String tag = "AdviceActivity";

	private UserService userService;
	/**
	 * Stays -1 until a submit stores the id returned by feedBack; each later submit overwrites it,
	 * so callbacks from earlier submissions are ignored.
	 */
	private int mFeedBackTaskID = -1;
	private User mUserItem;
	private CFFeedBackParser feedbackParser;
	SeekBar mAge;
	private TextView mTextViewAge;
	private CarFinderApplication mApp;
	private String mAgeValue = "1";

	public static void launch(Context context) {
		Intent intent = new Intent(context, AdviceActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_activity);
		mApp = (CarFinderApplication) getApplication();
		initView();
	}

	private void initView() {
		// Runs first so mUserItem holds the application's login user as read once at creation;
		// this screen reads it nowhere else.
		initData();
		TextView title = (TextView) findViewById(R.id.feed_back_title)
				.findViewById(R.id.head_title);
		title.setText(getString(R.string.title_advice));

		mFeedBackContent = (EditText) findViewById(R.id.feed_back_content);
		mEmailMobile = (EditText) findViewById(R.id.editText_email_mobile);
		Button submit = (Button) findViewById(R.id.feed_back_submit);
		submit.setOnClickListener(this);
		mTextViewAge = (TextView) findViewById(R.id.age_value);
		// Label and slider both start at 30; the listener below keeps the label equal to the
		// progress after that.
		mTextViewAge.setText(String.valueOf(30));
		mAge = (SeekBar) findViewById(R.id.seekBar_age);
		mAge.setProgress(30);
		mAge.setMax(100);
		mAge.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mTextViewAge.setText(String.valueOf(progress));
			}
		});

	}

	private void initData() {
		mUserItem = mApp.getLoginUser();
	}

	private void feedBack() {
		// map the selected age onto the server's age-group codes
		int rd = mAge.getProgress();
		// Every progress from 0 to 100 lands in exactly one band, e.g. 27 falls in 25 to 30 and
		// sends "3", while 60 and above send "8".
		if (rd < 18) {
			mAgeValue = "1";
		} else if (rd >= 18 && rd <= 24) {
			mAgeValue = "2";
		} else if (rd >= 25 && rd <= 30) {
			mAgeValue = "3";
		} else if (rd >= 31 && rd <= 35) {
			mAgeValue = "4";
		} else if (rd >= 36 && rd <= 40) {
			mAgeValue = "5";
		} else if (rd >= 41 && rd <= 50) {
			mAgeValue = "6";
		} else if (rd >= 51 && rd <= 59) {
			mAgeValue = "7";
		} else if (rd >= 60) {
			mAgeValue = "8";
		}

		String content = mFeedBackContent.getText().toString() + "["
				+ mEmailMobile.getText().toString() + "]";
		mEmailMobile.getText().toString();
		String age = mAgeValue;
		RadioButton rd1 = (RadioButton) findViewById(R.id.radio_male);
		String gender = null;
		// Any state other than male checked, including neither option checked, sends "2".
		if (rd1.isChecked()) {
			gender = "1";
		} else {
			gender = "2";
		}

		String uid = null;
		String name = null;
		// Without a logged-in user, the id comes from StringUtils.getUid and the name is the
		// not-logged-in tip text.
		if (mUserItem != null) {
			uid = mUserItem.getId();
			name = mUserItem.getName();
		} else {
			uid = StringUtils.getUid(this);
			name = getString(R.string.tips_not_login);
		}
		// Created on the first submit and reused for later ones.
		if (userService == null) {
			userService = (UserService) ServiceFactory.instant().createService(IService.USER);
		}
		CFFeedBackParams param = new CFFeedBackParams(content, uid, name,gender,age);
		mFeedBackTaskID = userService.feedBack(param, this, this);
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		if (taskId == mFeedBackTaskID) {
			// Uses the parser that onDataParse created for this same task id, so the parse
			// callback must have run first.
			if (feedbackParser.isFeedBackSuccess()) {
				Toast.makeText(this, getString(R.string.tips_feedback_success),
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(this, getString(R.string.tips_feedback_failed),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feed_back_submit:
			feedBack();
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
				// Set only when parsing finishes without an IOException or SAXException; on those
				// errors, or for any other id, null is returned.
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
