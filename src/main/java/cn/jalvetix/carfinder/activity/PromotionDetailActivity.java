/*
 * Shows the promotion chosen in PromotionListActivity, which stores it in the application before
 * launching this screen. The title, body, link and a banner image loaded from its banner URL are
 * filled once in onCreate. The share button posts the body through UMSnsService.
 */
package cn.jalvetix.carfinder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.item.Promotion;
import cn.jalvetix.common.util.StringUtils;

import com.umeng.api.sns.UMSnsService;

public class PromotionDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private CarFinderApplication mApp;
	private Promotion mPromotion;

	public static void launch(Context context) {
		Intent i = new Intent(context, PromotionDetailActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_detail);
		initView();
	}

	private void initView() {
		initData();

		TextView title = (TextView) findViewById(R.id.notice_title)
				.findViewById(R.id.head_title);
		// A promotion without a title falls back to the generic detail title.
		if (mPromotion.getTitle() != null) {
			title.setText(mPromotion.getTitle());
		} else {
			title.setText(getString(R.string.title_promotion_detail));
		}

		TextView bodyView = (TextView) findViewById(R.id.textView_body);
		bodyView.setText(mPromotion.getBody());

		TextView linkView = (TextView) findViewById(R.id.textView_link);
		linkView.setText(mPromotion.geturl());

		ImageView banner = (ImageView) findViewById(R.id.imageView_pic);
		StringUtils.showNetPicture(banner, mPromotion.getBannerUrl(), this,
				true, null);
		
		findViewById(R.id.share_button).setOnClickListener(this);
	}

	private void initData() {
		// The promotion is read here, so it must be set in the application before launch.
		mApp = (CarFinderApplication) getApplication();
		mPromotion = mApp.getSelectedPromotion();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_button:
			// Nothing is shared without a body. When a link is present it goes on a new line: body
			// "Weekend deal" with link "u" gives "Weekend deal\nu".
			if (mPromotion.getBody() != null) {
				String content = mPromotion.getBody();
				if (mPromotion.geturl() != null) {
					content += "\n" + mPromotion.geturl();
				}
				UMSnsService.share(this, content, null);
			}
			break;
		default:
			break;
		}
	}
}
