/*
 * Collects the rental choices held by CarFinderApplication (pickup and return stores, car, price,
 * promotion activity, user), shows them for confirmation and submits them as an order. onCreate
 * runs initView, which first copies those choices into fields through initData, and then
 * getFeeInfo, which asks the order service for the fee breakdown. The submit button sends the same
 * choices through submitOrder. Both replies reach onHttpDownLoadDone, which tells them apart by
 * the stored task ids: the fee reply fills the cost list and price details, and a submitted order
 * with an id opens OrderSubmitCompleteActivity.
 */
package cn.jalvetix.carfinder.activity;

import android.app.Activity;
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
import cn.jalvetix.carfinder.model.item.ActivityItem;
import cn.jalvetix.carfinder.model.item.CarItem;
import cn.jalvetix.carfinder.model.item.NVPair;
import cn.jalvetix.carfinder.model.item.OrderItem;
import cn.jalvetix.carfinder.model.item.PriceItem;
import cn.jalvetix.carfinder.model.item.ServiceItem;
import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.model.item.User;
import cn.jalvetix.carfinder.model.param.CFCarModelFeeInfoParams;
import cn.jalvetix.carfinder.model.param.CFCarModelSubmitOrderParams;
import cn.jalvetix.carfinder.model.parser.adapter.OrderAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.OrderDetailAdapter;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.OrderService;
import cn.jalvetix.carfinder.service.ServiceFactory;
import cn.jalvetix.common.util.DisplayUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class OrderSubmitActivity extends BaseActivity implements View.OnClickListener, NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener {
    private static final String tag = "OrderSubmitActivity";
    
    private StoreItem mStoreItem;
    private StoreItem mReturnStoreItem;
    private CarItem mCarItem;
    private PriceItem mPriceItem;
    private ActivityItem mActivityItem;
    private User mUserItem;
    private ListView mOrderFeeList;
    private NVPairListAdapter mOrderFeeAdapter;

    private OrderAdapter mOrderAdapter;
    private OrderDetailAdapter mOrderDetailAdapter;
    private OrderService<OrderItem> orderService;
    /**
     * Task ids returned by the order service, -1 until each request is sent; onHttpDownLoadDone
     * compares the callback id against both.
     */
    private int mGetCarFeeInfoTaskID = -1;
    private int mSubmitOrderTaskID = -1;
    private OrderItem mOrderItem;
    /**
     * Rent price id sent with both requests; it stays "2" unless initData finds a selected rent
     * price that has an id.
     */
    private String orderType = "2";
    
    private CarFinderApplication mApp;
    
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, OrderSubmitActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_submit);
        mApp = (CarFinderApplication)getApplication();
        initView();
        getFeeInfo();
    }

    private void initView(){
        // initData must run first: every view below reads the fields it fills, and the user, both
        // stores, the car and the price are dereferenced without null checks.
        initData();
        TextView title = (TextView)findViewById(R.id.order_submit_title).findViewById(R.id.head_title);
        title.setText(getString(R.string.title_order_submit));
        
        TextView userName = (TextView)findViewById(R.id.user_name);
        userName.setText(mUserItem.getName());
        TextView telephone = (TextView)findViewById(R.id.telephone);
        telephone.setText(mUserItem.getTelephone());
        TextView rentTime = (TextView)findViewById(R.id.rent_time);
        rentTime.setText(mApp.getStringRentTime());
        TextView rentStore = (TextView)findViewById(R.id.rent_store);
        rentStore.setText(mStoreItem.getVendorName() + "-" + mStoreItem.getShortName());
        TextView returnTime = (TextView)findViewById(R.id.return_time);
        returnTime.setText(mApp.getStringReturnTime());
        TextView returnStore = (TextView)findViewById(R.id.return_store);
        returnStore.setText(mReturnStoreItem.getVendorName() + "-" + mReturnStoreItem.getShortName());
        TextView carName = (TextView)findViewById(R.id.car_name);
        carName.setText(mCarItem.getName());
        TextView carDesc = (TextView)findViewById(R.id.car_desc);
        carDesc.setText(mCarItem.getSeating() + getString(R.string.title_seating) + mCarItem.getDiliveryCapacity() + mCarItem.getGear() + getString(R.string.title_car_attribute_divider) + mCarItem.getCoachCount() + getString(R.string.title_coach));
        TextView preAuth = (TextView)findViewById(R.id.preauth);
        // Initial values come from the chosen price; getOrderFeeDataEnd later overwrites preauth,
        // mileage and refund with the values from the fee reply.
        preAuth.setText(mPriceItem.getPreAuthFee());
        TextView mileage = (TextView)findViewById(R.id.mileage);
        mileage.setText(mPriceItem.getLimitMileage() + getString(R.string.title_kilometres));
        TextView refund = (TextView)findViewById(R.id.refund);
        refund.setText(getString(R.string.title_refund) + mPriceItem.getRefund());
        Button submit = (Button)findViewById(R.id.submit_button);
        submit.setOnClickListener(this);
        
        mOrderFeeList = (ListView)findViewById(R.id.cost_list);
        mOrderFeeAdapter = new NVPairListAdapter(this, null);
        mOrderFeeList.setAdapter(mOrderFeeAdapter);

        // With no activity item the whole activity section is hidden; otherwise its result text
        // follows mIsJoin.
        if(mActivityItem != null){
            TextView des = (TextView)findViewById(R.id.activity_description);
            des.setText(mActivityItem.getDescription());
            TextView res = (TextView)findViewById(R.id.activity_result);     
            if(mActivityItem.mIsJoin){
                res.setText(R.string.tips_joined_activity);
            }else{
                res.setText(R.string.tips_not_join_activity);
            }
        }else{
            findViewById(R.id.activity_layout).setVisibility(View.GONE);
        }
    }
    
    private void initData(){
        // Falls back to the logged-in user only when no temporary user is set; both requests send
        // this user's details.
        mUserItem = mApp.getTempLoginUser();//先拿临时车主
        if(mUserItem == null){
            mUserItem = mApp.getLoginUser();
        }
        mStoreItem = mApp.getStoreItem();
        mReturnStoreItem = mApp.getReturnStoreItem();
        mCarItem = mApp.getCarItem();
        mPriceItem = mApp.getPriceItem();
        mActivityItem = mApp.getActivityItem();
        
        List<NVPair> list = mPriceItem.getRentPrice();
        // The first rent price marked "Y" with a non-null id wins and ends the loop; a "Y" entry
        // with a null id is skipped and the search continues.
        for(NVPair nv : list){
            if("Y".equals(nv.getSelected())){
                if(nv.getId() != null){
                    orderType = nv.getId();
                    break;
                }
            }
        }
        mApp.addActivityToStack(this);
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.submit_button:
            submitOrder();
            break;
        default:
            break;
        }
    }

    private void submitOrder(){
        showLoading();
        if(orderService == null) {
            orderService = (OrderService<OrderItem>)ServiceFactory.instant().createService(IService.ORDER);
        }
        
        // Only services marked "Y" are sent; getFeeInfo builds the same list, so the submitted
        // order matches the priced one.
        List<ServiceItem> mServiceIdList = new ArrayList<ServiceItem>();
        List<ServiceItem> mServiceList = mPriceItem.getServices();
        for(ServiceItem service:mServiceList) {
            if ("Y".equals(service.getSelected())) {
                mServiceIdList.add(service);
            }
        }
        
        // The activity id is sent only when the user joined the activity; otherwise it stays null.
        String mActivityId = null;
        if(mActivityItem != null && mActivityItem.mIsJoin){
            mActivityId = mActivityItem.getActivityId();
        }
        // Unlike CFCarModelFeeInfoParams, the email here comes right after the telephone, and
        // three fixed literals come before the user id; keep each constructor's argument order
        // when editing either call.
        CFCarModelSubmitOrderParams param = new CFCarModelSubmitOrderParams(mStoreItem.getId(), mReturnStoreItem.getId(), 
                mCarItem.getId(), mStoreItem.getVendorId(), mApp.getStringRentTime(), mApp.getStringReturnTime(), orderType, 
                mUserItem.getName(), mUserItem.getGender(), mUserItem.getPaperType(), mUserItem.getPaperNo(), mUserItem.getTelephone(), mUserItem.getEmail(), mUserItem.getDrivingIssueDate(), 
                "tester note", "N", "password", mUserItem.getId(), mServiceIdList,mActivityId);
        mSubmitOrderTaskID = orderService.submitOrderService(param, this, null);
    }
    
    private void getFeeInfo(){
        showLoading();

        if(orderService == null) {
            orderService = (OrderService<OrderItem>)ServiceFactory.instant().createService(IService.ORDER);
        }
        
        List<ServiceItem> mServiceIdList = new ArrayList<ServiceItem>();
        List<ServiceItem> mServiceList = mPriceItem.getServices();
        for(ServiceItem service:mServiceList) {
            if ("Y".equals(service.getSelected())) {
                mServiceIdList.add(service);
            }
        }
        
        String activityId = null;
        if(mActivityItem != null && mActivityItem.mIsJoin){
            activityId = mActivityItem.getActivityId();
        }
        // Same selections as submitOrder, but the email is passed after the service list and no
        // note or flag literals are sent.
        CFCarModelFeeInfoParams param = new CFCarModelFeeInfoParams(mStoreItem.getId(), mReturnStoreItem.getId(),
                mCarItem.getId(), mStoreItem.getVendorId(), mApp.getStringRentTime(), mApp.getStringReturnTime(), orderType, 
                mUserItem.getName(), mUserItem.getGender(), mUserItem.getPaperType(), mUserItem.getPaperNo(), mUserItem.getTelephone(), mUserItem.getDrivingIssueDate(), 
                mUserItem.getId(), mServiceIdList, mUserItem.getEmail(), activityId);
        mGetCarFeeInfoTaskID = orderService.getFeeInfoDataFromService(param, this, null);
    }

    @Override
    public String onDataParse(int id, InputStream is) {
        // Returns null for every id without reading the stream.
        return null;
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Loading ends for any reply, including one that matches neither task id.
        endLoading();
        if(taskId == mGetCarFeeInfoTaskID){	
        	// The first element of the download data is the fee OrderAdapter, and its first order
        	// carries the fees. A null adapter, or an empty one whose error description is shown,
        	// closes the screen because no fees can be displayed.
        	mOrderAdapter = (OrderAdapter)orderService.getDownloadAdapterData().get(0);
        	if(mOrderAdapter != null && mOrderAdapter.size() > 0){
        		mOrderItem = mOrderAdapter.get(0);
        		getOrderFeeDataEnd();
        	}else{
        		if(mOrderAdapter != null)
        			Toast.makeText(this,mOrderAdapter.getErrorDescription(),Toast.LENGTH_LONG).show();
        		finish();
        	}
        }else if(taskId == mSubmitOrderTaskID){
            mOrderDetailAdapter = orderService.getOrderDetailAdapter();
            OrderItem order = mOrderDetailAdapter.getOrder();
            // A submission succeeds only when the reply holds an order with an id; that order is
            // marked with drive type "0" and stored in the application before the complete screen
            // opens. Otherwise the error description is shown and the screen stays open.
            if(order != null && order.getId() != null){
                order.setDriveType("0");
                mApp.setOrder(order);
            	OrderSubmitCompleteActivity.launch(OrderSubmitActivity.this);
            }else{
                Toast.makeText(this, mOrderDetailAdapter.getErrorDescription(), Toast.LENGTH_LONG).show();
            }

        }
    }
    
    private void getOrderFeeDataEnd() {
        // setListViewHeightBasedOnChildren runs after the data change, so it works on the fee rows
        // just set.
        mOrderFeeAdapter.setData(mOrderItem.getOrderFee());
        mOrderFeeAdapter.notifyDataSetChanged();
        DisplayUtils.setListViewHeightBasedOnChildren(mOrderFeeList, 0);
        TextView preAuth = (TextView)findViewById(R.id.preauth);
        // Server values replace the initial ones: preauth gains the currency prefix and refund
        // gets the longer wording. The car description and cost sections become visible only at
        // this point.
        preAuth.setText(getString(R.string.title_renminbi) + mOrderItem.getPreAuthFee());
        TextView mileage = (TextView)findViewById(R.id.mileage);
        mileage.setText(mOrderItem.getLimitMileage() + getString(R.string.title_kilometres));
        TextView refund = (TextView)findViewById(R.id.refund);
        refund.setText(getString(R.string.title_refund_content) + mOrderItem.getRefund() + getString(R.string.titlepart_refund_trust_reall_consumption));
        findViewById(R.id.car_desc_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.cost_layout).setVisibility(View.VISIBLE);
    }
}
