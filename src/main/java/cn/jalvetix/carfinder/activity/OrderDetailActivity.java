/*
 * Shows one rental order and lets the user cancel it or pay for it. The order held by the
 * application fills the views at once, then a detail request is sent and its answer replaces
 * mOrder and redraws everything. Detail, cancel, payment-channel and token requests all report to
 * onHttpDownLoadDone and are told apart by the stored task ids. Payment is handed to PaymentUtil,
 * and its outcome is read in onResume (channel 2) or onActivityResult (channel 1), but only while
 * flag is set. A successful payment is saved under the order id through StringUtils, so every
 * later resume or result shows the pay status at index 2 and hides both buttons.
 */
package cn.jalvetix.carfinder.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.adapter.NVPairListAdapter;
import cn.jalvetix.carfinder.model.item.OrderItem;
import cn.jalvetix.carfinder.model.item.PayItem;
import cn.jalvetix.carfinder.model.item.User;
import cn.jalvetix.carfinder.model.param.CFOrderCancelParams;
import cn.jalvetix.carfinder.model.param.CFOrderDetailParams;
import cn.jalvetix.carfinder.model.param.CFPayChannelsParams;
import cn.jalvetix.carfinder.model.param.CFPaymentTokenParams;
import cn.jalvetix.carfinder.model.parser.adapter.OrderAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.PayAdapter;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.OrderService;
import cn.jalvetix.carfinder.service.PayService;
import cn.jalvetix.carfinder.service.ServiceFactory;
import cn.jalvetix.common.util.DisplayUtils;
import cn.jalvetix.common.util.PaymentUtil;
import cn.jalvetix.common.util.StringUtils;

public class OrderDetailActivity extends BaseActivity implements NetworkManager.OnHttpDownloadListener,
        View.OnClickListener, PaymentUtil.OnPayListener {

    private static final String tag = "OrderDetailActivity";
    private CarFinderApplication mApp;

    public static void launch(Context context) {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and removes the activities
        // above it, instead of stacking a second detail screen.
        context.startActivity(new Intent(context, OrderDetailActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private OrderItem mOrder;

    private OrderAdapter mOrderAdapter;

    private ListView mOrderFeeList;

    private NVPairListAdapter mOrderFeeAdapter;

    /**
     * Each task id stays -1 until its request is sent; onHttpDownLoadDone compares incoming ids
     * against these to pick a branch.
     */
    private int mGetOrderDetailTaskID = -1;

    private int mOrderCancelTaskID = -1;

    private OrderService<OrderItem> orderService;

    private Button cancelOrder;

    private Button payOrder;
    
    // set while a payment started from this screen awaits its result
    private boolean flag = false;
    
    private int mGetPaymentChannels = -1;
    
    private int mGetPaymentToken = -1;
    
    private PayAdapter mPayAdapter;
    private PayService<PayItem> payService;
    private PayItem mPayItem;
    private User mUserItem;
    
    
    private PaymentUtil payUtil;
    /**
     * Mirrors what StringUtils has saved for this order, refreshed in onResume and
     * onActivityResult; getOrderDetailEnd reads it to override the server's pay status.
     */
    private boolean mIsOrderIdSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        mApp = (CarFinderApplication) getApplication();
        initView();
        getOrderDetailData();
    }

    @Override
    public void onResume(){
        
        // Channel 2 returns control to this screen by resuming it, so its outcome is read here.
        // flag is cleared first so a later resume doesn't show the success dialog again.
        if(flag && payUtil.getPayChannel() == 2){
            flag = false;
            if(payUtil.yidaComplete()){
                payResultSuccessDialog();
                // 如果支付成功，则更新界面
                StringUtils.savePaySuccessOrderId(this,mOrder.getId());
            }
        }
        
        // Runs on every resume, including the first after onCreate, so a payment saved in an
        // earlier visit shows at once as the status at index 2 with both buttons hidden.
        mIsOrderIdSuccess = StringUtils.getPaySuccessOrderId(this, mOrder.getId());
        if(mIsOrderIdSuccess){
            TextView payStatusView = (TextView) findViewById(R.id.textView_pay_status);
            String[] payStatusArr = getResources().getStringArray(R.array.pay_status);
            payStatusView.setText(payStatusArr[2]);
            
            cancelOrder.setVisibility(View.GONE);
            payOrder.setVisibility(View.GONE);

        }
        super.onResume();
    }
    
    private void initView() {

        // initData must run first: every view below reads from mOrder, which it loads from the
        // application.
        initData();

        TextView title = (TextView) findViewById(R.id.order_detail_title).findViewById(
                R.id.head_title);
        title.setText(getString(R.string.title_order_detail));

        TextView userNameView = (TextView) findViewById(R.id.user_name);
        userNameView.setText(mOrder.getName());

        TextView telephoneView = (TextView) findViewById(R.id.telephone);
        telephoneView.setText(mOrder.getCellPhone());

        TextView rentTimeView = (TextView) findViewById(R.id.rent_time);
        rentTimeView.setText(mOrder.getRentTime());

        TextView rentStoreView = (TextView) findViewById(R.id.rent_store);
        rentStoreView.setText(mOrder.getRentStoreName());

        TextView returnTimeView = (TextView) findViewById(R.id.return_time);
        returnTimeView.setText(mOrder.getReturnTime());

        TextView returnStoreView = (TextView) findViewById(R.id.return_store);
        returnStoreView.setText(mOrder.getReturnStoreName());

        TextView carNameView = (TextView) findViewById(R.id.car_name);
        carNameView.setText(mOrder.getModelName());

        TextView carDescView = (TextView) findViewById(R.id.car_desc);
        carDescView.setText(mOrder.getModelDescription());

        TextView preauthView = (TextView) findViewById(R.id.preauth);
        preauthView.setText(mOrder.getPreAuthFee());

        TextView mileageView = (TextView) findViewById(R.id.mileage);
        mileageView.setText(mOrder.getLimitMileage());

        TextView refundView = (TextView) findViewById(R.id.refund);
        refundView.setText(mOrder.getRefund());

        cancelOrder = (Button) findViewById(R.id.cancel_button);
        cancelOrder.setOnClickListener(this);
        
        payOrder = (Button) findViewById(R.id.pay_button);
        payOrder.setOnClickListener(this);

        mOrderFeeList = (ListView) findViewById(R.id.cost_list);
        mOrderFeeAdapter = new NVPairListAdapter(this, null);
        mOrderFeeList.setAdapter(mOrderFeeAdapter);

    }

    private void initData() {
        mOrder = mApp.getOrder();
        mUserItem = mApp.getLoginUser();
        payUtil = PaymentUtil.instance();
    }

    private void getOrderDetailData() {

        showLoading();
        if (orderService == null) {
            orderService = (OrderService<OrderItem>) ServiceFactory.instant().createService(IService.ORDER);// 创建下载服务对象
        }
        // The request is built from the id of the order taken from the application; the reply
        // replaces mOrder entirely.
        CFOrderDetailParams param = new CFOrderDetailParams(mOrder.getId());
        mGetOrderDetailTaskID = orderService.getOrderDetailService(param, this, null);
    }

    private void getOrderDetailEnd() {
        endLoading();
        // Called only after onHttpDownLoadDone has checked that the adapter holds at least one
        // order, so get(0) has an element.
        mOrderFeeAdapter.setData(mOrderAdapter.get(0).getOrderFee());
        mOrderFeeAdapter.notifyDataSetChanged();
        if (mOrderFeeList != null) {
            DisplayUtils.setListViewHeightBasedOnChildren(mOrderFeeList, 0);
        }

        TextView userNameView = (TextView) findViewById(R.id.user_name);
        userNameView.setText(mOrder.getCustName());

        TextView telephoneView = (TextView) findViewById(R.id.telephone);
        telephoneView.setText(mOrder.getCellPhone());

        TextView rentTimeView = (TextView) findViewById(R.id.rent_time);
        rentTimeView.setText(mOrder.getRentTime());

        TextView rentStoreView = (TextView) findViewById(R.id.rent_store);
        rentStoreView.setText(mOrder.getVendorName() + "-" + mOrder.getRentStoreName());

        TextView returnTimeView = (TextView) findViewById(R.id.return_time);
        returnTimeView.setText(mOrder.getReturnTime());

        TextView returnStoreView = (TextView) findViewById(R.id.return_store);
        returnStoreView.setText(mOrder.getVendorName() + "-" + mOrder.getReturnStoreName());

        TextView carNameView = (TextView) findViewById(R.id.car_name);
        carNameView.setText(mOrder.getModelName());

        TextView carDescView = (TextView) findViewById(R.id.car_desc);
        carDescView.setText(mOrder.getSeating() + getString(R.string.title_seating)
                + mOrder.getDeliveryCapacity() + mOrder.getGear()
                + getString(R.string.title_car_attribute_divider) + mOrder.getCoachCount()
                + getString(R.string.title_coach));

        TextView preauthView = (TextView) findViewById(R.id.preauth);
        preauthView.setText(getString(R.string.title_renminbi)
                + mOrder.getPreAuthFee());

        TextView mileageView = (TextView) findViewById(R.id.mileage);
        mileageView.setText(mOrder.getLimitMileage()
                + getString(R.string.title_kilometres));

        TextView refundView = (TextView) findViewById(R.id.refund);
        refundView.setText(getString(R.string.title_refund_content) + mOrder.getRefund());

        TextView orderIdView = (TextView) findViewById(R.id.textView_order_id);
        orderIdView.setText(getString(R.string.title_order_id)+mOrder.getId());

        TextView bookTimeView = (TextView) findViewById(R.id.textView_order_book_time);
        bookTimeView.setText(getString(R.string.title_order_submit_time) + mOrder.getBookTime());

        TextView orderStatusView = (TextView) findViewById(R.id.textView_order_status);
        // The numeric status indexes the order_status array; a value at or beyond the array's
        // length leaves the view's text unchanged.
        String status = mOrder.getStatus().trim();
        if(status!=null && status.length()>0){
            int statusValue = Integer.valueOf(status);
            String[] orderStatus = getResources().getStringArray(R.array.order_status);
            if(statusValue<orderStatus.length){
                orderStatusView.setText(orderStatus[statusValue]);
            }
        }

        TextView payStatusView = (TextView) findViewById(R.id.textView_pay_status);
        String payStatus = mOrder.getPayStatus().trim();
        if(payStatus!=null && payStatus.length()>0){
            int statusValue = Integer.valueOf(payStatus);
            String[] payStatusArr = getResources().getStringArray(R.array.pay_status);
            // A locally saved payment wins over the server value. Otherwise pay status 1 or 2
            // shows its own entry and every other value shows entry 0, for example "5" shows
            // payStatusArr[0].
            if (mIsOrderIdSuccess) {
                payStatusView.setText(payStatusArr[2]);
            } else {
                if (statusValue == 1 || statusValue == 2) {
                    payStatusView.setText(payStatusArr[statusValue]);
                } else {
                    payStatusView.setText(payStatusArr[0]);
                }
            }
            
        }
        
        // order can cancel if status =0
        if("0".equals(mOrder.getStatus())){
            // 保存支付成功的更新
            if (mIsOrderIdSuccess) {
                payOrder.setVisibility(View.GONE);
                cancelOrder.setVisibility(View.GONE);
            }

            // 只有支付方式为费用后付并且支付状态为未支付才显示支付按钮
            if (payStatus != null && !"1".equals(payStatus)) {
                payOrder.setVisibility(View.GONE);
            }

            // 如果已支付,则隐藏取消按钮
            if (payStatus != null && "2".equals(payStatus)) {
                cancelOrder.setVisibility(View.GONE);
            }

            // 支付方式为：费用预付，则隐藏支付按钮
            if ("2".equals(mOrder.getPayMethod())) {
                payOrder.setVisibility(View.GONE);
            }

        }else{
            cancelOrder.setVisibility(View.GONE);
            payOrder.setVisibility(View.GONE);
        }
    }

    private void getOrderDetailFailed() {
        endLoading();
        Toast.makeText(this, R.string.order_list_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {

        if (taskId == mGetOrderDetailTaskID) {
            if ("Success".equals(result)) {
                // The service keeps its parsed results; the first one holds this request's orders,
                // and an empty adapter counts as a failure.
                mOrderAdapter = (OrderAdapter) orderService.getDownloadAdapterData().get(0);
                if (mOrderAdapter != null && mOrderAdapter.size() > 0) {
                    mOrder = mOrderAdapter.get(0);
                    getOrderDetailEnd();
                } else {
                    getOrderDetailFailed();
                }
            } else {
                getOrderDetailFailed();
            }
        } else if (taskId == mOrderCancelTaskID) {
            // The loading animation from cancelOrder is ended on every cancel reply; a reply that
            // isn't "Success" shows no message.
            endLoading();
            if ("Success".equals(result)) {
                OrderAdapter mTempAdapter = (OrderAdapter) orderService.getDownloadAdapterData().get(0);
                // Code "0" means the cancel was accepted, and the screen closes; any other code
                // shows the server's error description.
                if("0".equals(mTempAdapter.getCode())){
                    Toast.makeText(this, getString(R.string.tips_cancel_success), Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    Toast.makeText(this, mTempAdapter.getErrorDescription(), Toast.LENGTH_LONG).show();
                }
                
            }
        }else if( taskId == mGetPaymentChannels){
            if ("Success".equals(result)) {
                mPayAdapter = payService.getDownloadAdapterData().get(0);
                if (mPayAdapter != null && mPayAdapter.size() > 0) {
                    mPayItem = mPayAdapter.get(0);
                    // Only the first returned channel is used, and the token request follows
                    // immediately, chaining the two calls.
                    String mChannelId =  mPayItem.getPaymentChannelIdFromList();
                    getToken(mChannelId);
                }
            }
        
        }else if( taskId == mGetPaymentToken){
            if ("Success".equals(result)) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                cancelOrder();
                break;
            case R.id.pay_button:
                gotoPay();
                break;
        }
    }

    private void cancelOrder() {
        showLoading();
        if (orderService == null) {
            orderService = (OrderService<OrderItem>) ServiceFactory.instant().createService(IService.ORDER);// 创建下载服务对象
        }
        CFOrderCancelParams param = new CFOrderCancelParams(mOrder.getId());
        // The cancel request goes through the same service method as the detail request, and only
        // the stored task id tells their replies apart.
        mOrderCancelTaskID = orderService.getOrderDetailService(param, this, null);
    }

    private void gotoPay() {
        // Set before handing off to PaymentUtil so that onResume or onActivityResult knows the
        // next return comes from this payment.
        flag = true;
        payUtil.pay(this,this,mApp,mOrder.getId());
        
    }
    
    private void getPayChannels(){
        if (payService == null) {
            payService = (PayService<PayItem>)  ServiceFactory.instant().createService(IService.PAY);
        }

        // Both payment requests are keyed by the logged-in user from initData, so mUserItem must
        // be non-null before either is sent.
        CFPayChannelsParams param = new CFPayChannelsParams(mUserItem.getId());
        mGetPaymentChannels = payService.getPaymentChannelsFromService(param, this, null);
    }
    
    private void getToken(String channelId) {
        if (payService == null) {
            payService = (PayService< PayItem>) ServiceFactory.instant().createService(IService.PAY);
        }
        CFPaymentTokenParams param = new CFPaymentTokenParams(mUserItem.getId(),mOrder.getId(),"1");
        mGetPaymentToken = payService.getPaymentTokenFromService(param, this, null);
    }

    // Pay Method
    @Override
    public void payComplete(){
    }
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // Channel 1 returns through an activity result, and umPayComplete judges success from the
        // request and result codes.
        if(flag && payUtil!=null && payUtil.getPayChannel() == 1){
            flag = false;
            if(payUtil.umPayComplete(requestCode,resultCode)){
                payResultSuccessDialog();
                //如果支付成功，则更新界面
                StringUtils.savePaySuccessOrderId(this,mOrder.getId());
            }
        }
        // The same refresh as in onResume, so a payment saved just above is shown without waiting
        // for another resume.
        mIsOrderIdSuccess = StringUtils.getPaySuccessOrderId(this, mOrder.getId());
        if(mIsOrderIdSuccess){
            TextView payStatusView = (TextView) findViewById(R.id.textView_pay_status);
            String[] payStatusArr = getResources().getStringArray(R.array.pay_status);
            payStatusView.setText(payStatusArr[2]);

            cancelOrder.setVisibility(View.GONE);
            payOrder.setVisibility(View.GONE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void payResultSuccessDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_notice);
        builder.setMessage(R.string.tips_pay_success);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Back or a tap outside closes the dialog too; the cancel listener does nothing extra.
        builder.setCancelable(true);
        builder.setOnCancelListener(
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        builder.create().show();
    }
}
