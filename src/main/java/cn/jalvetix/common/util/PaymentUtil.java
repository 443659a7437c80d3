/*
 * A single shared instance holds the state of one payment at a time. pay resets that state and
 * starts the channel request. onHttpDownLoadDone tells the channel reply from the information
 * reply by the task id each request returned. onDataParse fills a fresh PaymentAdapter from the
 * information reply. Every ending, success or failure, calls the listener's payComplete, so
 * callers judge the result afterwards through getPayChannel and the two complete checks.
 */
package cn.jalvetix.common.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Xml;
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.item.PayItem;
import cn.jalvetix.carfinder.model.param.CFGetPaymentInformationParam;
import cn.jalvetix.carfinder.model.param.CFPayChannelsParams;
import cn.jalvetix.carfinder.model.parser.CFPaymengInformationParser;
import cn.jalvetix.carfinder.model.parser.adapter.PayAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.PaymentAdapter;
import cn.jalvetix.carfinder.service.BasicSimpleService;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.PayService;
import cn.jalvetix.carfinder.service.ServiceFactory;

import com.umpay.UmpayActivity;
import com.yidapay.YidaPayActivity;

import java.io.InputStream;

/**
 * Pays an order: asks the server for the user's payment channel, then for the order's payment
 * information, and hands it to that channel's plug-in. Channel 1 answers through
 * onActivityResult (umPayComplete), channel 2 is judged when the screen resumes (yidaComplete).
 */
public class PaymentUtil implements NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener {

	/**
	 * payComplete marks the end of this helper's work and is called after failure too; it does not
	 * mean the payment succeeded.
	 */
	public interface OnPayListener {
		public void payComplete();
	}

	/**
	 * Used to start the channel 1 plug-in and checked again by umPayComplete.
	 */
	public static final int REQUEST_CODE = 5001;
	/**
	 * Shared by all callers: a second pay overwrites the first one's activity, listener and task
	 * ids.
	 */
	private static PaymentUtil sInstance;

	private Activity mActivity;
	private OnPayListener mListener;
	private String mUid;
	private String mOrderId;
	/**
	 * 0 means no plug-in was started; set to 1 or 2 just before a plug-in starts.
	 */
	private int mPayChannel = 0;
	private PayService<PayItem> mPayService;
	private BasicSimpleService mSimpleService;
	private PaymentAdapter mPaymentAdapter;
	private int mChannelsTaskId;
	private int mInformationTaskId;

	public static PaymentUtil instance() {
		if (sInstance == null) {
			sInstance = new PaymentUtil();
		}
		return sInstance;
	}

	public void pay(Activity activity, OnPayListener l, CarFinderApplication app, String orderId) {
		mActivity = activity;
		mListener = l;
		// The uid sent with both requests is the logged-in user's inherited id.
		mUid = app.getLoginUser().getId();
		mOrderId = orderId;
		// Reset so that a failure leaves getPayChannel at 0.
		mPayChannel = 0;
		mPayService = (PayService<PayItem>) ServiceFactory.instant().createService(IService.PAY);
		// No parse listener is given, so the service parses the channel reply itself and the
		// result is read through getDownloadAdapterData.
		mChannelsTaskId = mPayService.getPaymentChannelsFromService(new CFPayChannelsParams(mUid), this, null);
	}

	public int getPayChannel() {
		return mPayChannel;
	}

	public boolean umPayComplete(int requestCode, int resultCode) {
		// True only for this request code together with the plug-in's success result.
		return requestCode == REQUEST_CODE && resultCode == UmpayActivity.RESULT_PAY_SUCCESS;
	}

	public boolean yidaComplete() {
		return YidaPayActivity.lastPaymentSucceeded();
	}

	@Override
	public void onHttpDownLoadDone(int id, String result) {
		// Each reply is matched against the id its request returned.
		if (id == mChannelsTaskId) {
			String channel = null;
			if (result != null) {
				PayAdapter adapter = mPayService.getDownloadAdapterData().get(0);
				if (adapter.size() > 0) {
					// The channel is taken from the last entry of the first downloaded PayAdapter.
					channel = adapter.get(adapter.size() - 1).getPaymentChannelIdFromList();
				}
			}
			// A null result, an empty list or a null channel id all end in fail.
			if (channel == null) {
				fail();
				return;
			}
			mSimpleService = (BasicSimpleService) ServiceFactory.instant().createService(IService.SIMPLE);
			// This object is both the download and the parse listener, so onDataParse handles the
			// information reply.
			mInformationTaskId = mSimpleService.getDataFromService(new CFGetPaymentInformationParam(mUid, mOrderId, channel), this, this);
		} else if (id == mInformationTaskId) {
			// The information reply must carry code "0"; otherwise the payment fails.
			if (result == null || !"0".equals(mPaymentAdapter.getCode())) {
				fail();
				return;
			}
			if ("1".equals(mPaymentAdapter.getChannel())) {
				Intent intent = new Intent(mActivity, UmpayActivity.class);
				intent.putExtra(UmpayActivity.EXTRA_TRADE_NO, mPaymentAdapter.getTradeNo());
				intent.putExtra(UmpayActivity.EXTRA_TOKEN, mPaymentAdapter.getToken());
				mPayChannel = 1;
				// The token and trade number go to the channel 1 plug-in, whose answer comes back
				// through onActivityResult.
				mActivity.startActivityForResult(intent, REQUEST_CODE);
			} else if ("2".equals(mPaymentAdapter.getChannel())) {
				Intent intent = new Intent(mActivity, YidaPayActivity.class);
				intent.putExtra(YidaPayActivity.EXTRA_XML, mPaymentAdapter.getXmlMessage());
				mPayChannel = 2;
				// Started without a result request; the outcome is checked later through
				// yidaComplete.
				mActivity.startActivity(intent);
			} else {
				fail();
				return;
			}
			// Called right after the plug-in starts, before it finishes, so the caller checks the
			// outcome later.
			mListener.payComplete();
		}
	}

	@Override
	public String onDataParse(int id, InputStream stream) {
		try {
			// A fresh adapter for each parse, so fields from an earlier reply never carry over.
			mPaymentAdapter = new PaymentAdapter();
			Xml.parse(stream, Xml.Encoding.UTF_8, new CFPaymengInformationParser(mPaymentAdapter));
			// Any non-null string reports success; the catch returns null.
			return "Success";
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Shows the failure toast and still calls payComplete, so the caller is always told the flow
	 * ended.
	 */
	private void fail() {
		Toast.makeText(mActivity, R.string.tips_pay_fail, Toast.LENGTH_LONG).show();
		mListener.payComplete();
	}
}
