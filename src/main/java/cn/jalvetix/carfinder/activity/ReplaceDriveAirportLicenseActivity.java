/*
 * Fetches and shows a replace-drive rule text for a service type and vendor, and lets the user
 * accept it. launch passes both values as intent extras. getText builds the request from those
 * extras, or from the application's replace-drive search item when no service type extra was
 * given. The activity acts as both parse and download listener: onDataParse SAX-parses the XML
 * stream into a fresh rule adapter, and onHttpDownLoadDone puts its rule description into the text
 * view. Accepting sets isAcceptLicense on the shared search item and closes the screen.
 */
package cn.jalvetix.carfinder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.item.ReplaceDriveSearchReplaceItem;
import cn.jalvetix.carfinder.model.param.CFReplaceDriveDriveRuleParams;
import cn.jalvetix.carfinder.model.parser.CFReplaceDriveDriveRuleParser;
import cn.jalvetix.carfinder.model.parser.adapter.ReplaceDriveDriveRuleAdapter;
import cn.jalvetix.carfinder.service.BasicSimpleService;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.ServiceFactory;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class ReplaceDriveAirportLicenseActivity extends BaseActivity implements
	View.OnClickListener, NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener {
	
	private static final String PRO_TYPE = "pro_type";
	private static final String VENDER_ID = "vender_id";
	
	private CarFinderApplication mApp;

	private BasicSimpleService simpleService; 
	private TextView mLicenseTextView;
	private ReplaceDriveDriveRuleAdapter mDriveRuleAdapter;
	
	/**
	 * Task id of the rule request, compared in both callbacks so that responses from other tasks
	 * are ignored.
	 */
	private int mGetTextTaskID = -1;
	
	private String mProType = null;
	private String mVenderId = null;
	
	public static void launch(Context context, String proType, String venderId) {
		Intent intent = new Intent(context, ReplaceDriveAirportLicenseActivity.class);
		intent.putExtra(PRO_TYPE, proType);
		intent.putExtra(VENDER_ID, venderId);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replace_drive_airport_license_activity);
		mApp = (CarFinderApplication) getApplication();
		initView();
		getText();
	}

	private void initView() {
		initData();
		TextView title = (TextView) findViewById(R.id.help_title).findViewById(R.id.head_title);
		title.setText(getString(R.string.title_replace_drive_license_title));
		mLicenseTextView = ((TextView)findViewById(R.id.replace_drive_license_text));
		findViewById(R.id.button_sure_replace_drive_license).setOnClickListener(this);
	}

	private void initData() {
		mProType = getIntent().getStringExtra(PRO_TYPE);
		mVenderId = getIntent().getStringExtra(VENDER_ID);
	}
	
	// without explicit extras, the rule is requested for the current search item
	private void getText() {
		simpleService = (BasicSimpleService) ServiceFactory.instant().createService(IService.SIMPLE);
		ReplaceDriveSearchReplaceItem item = mApp.getReplaceDriveSearchItem();
		CFReplaceDriveDriveRuleParams param = null;
		if (mProType == null) {
			// Only mProType decides where the values come from; when it is set, both values are
			// taken from the extras.
			param = new CFReplaceDriveDriveRuleParams(item.getServiceTypeId(), item.venderId);
		} else {
			param = new CFReplaceDriveDriveRuleParams(mProType, mVenderId);
		}
		// Passing this twice registers the activity as both the download listener and the parse
		// listener.
		mGetTextTaskID= simpleService.getDataFromService(param, this, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_sure_replace_drive_license:
			// The flag is written on the application-wide search item, so other code reading that
			// item sees the acceptance after this screen finishes.
			mApp.getReplaceDriveSearchItem().isAcceptLicense = true;
			finish();
			break;
		}
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		String result = null; 
		if (id == mGetTextTaskID) {
			try {
				// A fresh adapter is created for each parse and the parser fills it. "Success" is
				// returned only when parsing finishes without an IOException or SAXException;
				// otherwise the result stays null.
				mDriveRuleAdapter = new ReplaceDriveDriveRuleAdapter();
				Xml.parse(is, Xml.Encoding.UTF_8, new CFReplaceDriveDriveRuleParser(mDriveRuleAdapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		if (taskId == mGetTextTaskID) {
			// Both checks are needed: a failed parse can still leave a partly filled adapter
			// behind, so its text is shown only when the result is "Success".
			if ("Success".equals(result) && mDriveRuleAdapter != null) {
				mLicenseTextView.setText(mDriveRuleAdapter.ruleDesc);
			}
		}
	}
}
