/*
 * Shows the logged-in user's orders under four status tabs and opens an order's detail page when
 * it is tapped. onCreate closes the screen at once when offline, and otherwise asks for login if
 * no user id is known; onActivityResult closes it again unless that login succeeds. onResume
 * builds the views and starts the download. onHttpDownLoadDone matches the task id, keeps the
 * first downloaded OrderAdapter and passes it to sortOrder. sortOrder alone picks the tab's
 * orders, puts the newest booking first and refreshes the list, and the tab buttons call it
 * without a new download.
 */
package cn.jalvetix.carfinder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.adapter.OrderListAdapter;
import cn.jalvetix.carfinder.model.item.OrderItem;
import cn.jalvetix.carfinder.model.item.User;
import cn.jalvetix.carfinder.model.param.CFOrderListParams;
import cn.jalvetix.carfinder.model.parser.adapter.OrderAdapter;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.OrderService;
import cn.jalvetix.carfinder.service.ServiceFactory;

import java.util.Comparator;

public class OrderListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, NetworkManager.OnHttpDownloadListener {
    private static final String tag = "OrderListActivity";
    /**
     * Index of the selected tab, 0 to 3 as passed to sortOrder; onResume rebuilds and reloads only
     * while it is 0.
     */
    private int ORDER_STATUS = 0;
    private ListView mListView;

    private Button mOrdering;
    private Button mRenting;
    private Button mCompleted;
    private Button mCancel;

    private OrderService<OrderItem> mOrderService;
    /**
     * Id of the pending list request, -1 until one is sent; download callbacks carrying any other
     * id are ignored.
     */
    private int mGetOrderListTaskID = -1;

    private OrderListAdapter mListAdpater;
    /**
     * Holds the adapter from the last successful download; mDisplayAdapter holds the result of
     * sorting it by the current tab type.
     */
    private OrderAdapter mOrderAdapter;
    private OrderAdapter mDisplayAdapter;
    private User mUserItem;
    private CarFinderApplication mApp;

    
    /**
     * Request code for the login screen; onActivityResult keeps the screen open only for this code
     * with RESULT_OK.
     */
    private static final int CODE_REQUEST_LOGIN = 110;
    
    public static void launch(Context context) {
        context.startActivity(new Intent(context, OrderListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order);
        mApp = (CarFinderApplication)getApplication();
        mUserItem = mApp.getLoginUser();
        // When connected with no user or no user id, login starts; its result reaches
        // onActivityResult before the next onResume, which then sees the refreshed user.
        if(NetworkManager.instance().isConnectInternet()){
            if(mUserItem == null || mUserItem.getId() == null){//没有登录时，请求登录
                UserLoginActivity.launchForResult(this, CODE_REQUEST_LOGIN);
            }
        }else{
            Toast.makeText(this,R.string.title_replace_drive_wait_check_net_work,Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    
    @Override
    public void onResume() {
        // Coming back while a tab other than the first is selected keeps the current list and
        // views. On tab 0 the views and adapter are rebuilt and the list is downloaded again, and
        // initData resets the tab to 0.
        if (ORDER_STATUS == 0) {
            initView();    
            getOrderListData();
        }
        super.onResume();
    }
    
    private void getOrderListData() {
        //重新加载数据时需要清掉以前的数据
        showLoading();
        // Empties the list kept from the previous download; the same OrderAdapter object stays
        // referenced until a new one arrives.
        if (mOrderAdapter != null) {
            mOrderAdapter.getList().clear();
        }
        if(mOrderService == null) {
            mOrderService = (OrderService<OrderItem>)ServiceFactory.instant().createService(IService.ORDER);
        }
        // The request is sent only when the user id is known; the returned task id is what
        // onHttpDownLoadDone compares against.
        if(mUserItem != null && mUserItem.getId() != null) {
            CFOrderListParams param = new CFOrderListParams(mUserItem.getId(), mUserItem.getLoginName());
            mGetOrderListTaskID = mOrderService.getDataFromService(param, this, null);
        }
    }
    
    private void initView(){
        initData();
        TextView title = (TextView)findViewById(R.id.order_title).findViewById(R.id.head_title);
        title.setText(getString(R.string.title_order));
        mOrdering = (Button)findViewById(R.id.ordering);
        mOrdering.setOnClickListener(this);
        mRenting = (Button)findViewById(R.id.renting);
        mRenting.setOnClickListener(this);
        mCompleted = (Button)findViewById(R.id.completed);
        mCompleted.setOnClickListener(this);
        mCancel = (Button)findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        // Tab 0 starts highlighted: the selected button takes the "down" drawable, matching
        // onClick's case for R.id.ordering.
        mOrdering.setBackgroundResource(R.drawable.orderlist_down_left);
        mRenting.setBackgroundResource(R.drawable.orderlist_mid);
        mCompleted.setBackgroundResource(R.drawable.orderlist_mid);
        mCancel.setBackgroundResource(R.drawable.orderlist_right);
        
        mListView = (ListView)findViewById(R.id.order_list);
        // mListAdpater was just created by initData, so each call attaches a fresh, empty adapter
        // until sortOrder supplies data.
        mListView.setAdapter(mListAdpater);
        mListView.setEmptyView(findViewById(R.id.empty_view));
        mListView.setOnItemClickListener(this);
    }
    
    private void initData() {
        mListAdpater = new OrderListAdapter(this, null);
        ORDER_STATUS = 0;
    }

    private void getOrderListFailed(){
        Toast.makeText(this, R.string.order_list_failed, Toast.LENGTH_LONG).show();
    }
    
    private void getOrderListEnd(){
        sortOrder(ORDER_STATUS);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads through the parent's adapter so the item matches the sorted order on screen; it is
        // stored in the application before launching, self-drive orders open OrderDetailActivity,
        // and all others open ReplaceDriveOrderDetailActivity with false.
        OrderItem order = (OrderItem)parent.getAdapter().getItem(position);
        mApp.setOrder(order);
        if(order.isDriveTypeSelf()){
            OrderDetailActivity.launch(this);
        }else{
            ReplaceDriveOrderDetailActivity.launch(this,false);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab gives its own button the "down" drawable, resets the other three, and calls
        // sortOrder with its index: ordering 0, renting 1, completed 2, cancel 3.
        switch(v.getId()){
        case R.id.ordering:
            mOrdering.setBackgroundResource(R.drawable.orderlist_down_left);
            mRenting.setBackgroundResource(R.drawable.orderlist_mid);
            mCompleted.setBackgroundResource(R.drawable.orderlist_mid);
            mCancel.setBackgroundResource(R.drawable.orderlist_right);
            sortOrder(0);
            break;
        case R.id.renting:
            mOrdering.setBackgroundResource(R.drawable.orderlist_left);
            mRenting.setBackgroundResource(R.drawable.orderlist_down_mid);
            mCompleted.setBackgroundResource(R.drawable.orderlist_mid);
            mCancel.setBackgroundResource(R.drawable.orderlist_right);
            sortOrder(1);
            break;
        case R.id.completed:
            mOrdering.setBackgroundResource(R.drawable.orderlist_left);
            mRenting.setBackgroundResource(R.drawable.orderlist_mid);
            mCompleted.setBackgroundResource(R.drawable.orderlist_down_mid);
            mCancel.setBackgroundResource(R.drawable.orderlist_right);
            sortOrder(2);
            break;
        case R.id.cancel:
            mOrdering.setBackgroundResource(R.drawable.orderlist_left);
            mRenting.setBackgroundResource(R.drawable.orderlist_mid);
            mCompleted.setBackgroundResource(R.drawable.orderlist_mid);
            mCancel.setBackgroundResource(R.drawable.orderlist_down_right);
            sortOrder(3);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Only the result string "Success" counts; the first element of the service's download
        // data is taken as the OrderAdapter, and a null there is handled like a failed request.
        if(taskId == mGetOrderListTaskID) {
            endLoading();    
            if( "Success".equals(result) ) {
                mOrderAdapter = (OrderAdapter)mOrderService.getDownloadAdapterData().get(0);
                if( mOrderAdapter != null ){
                    getOrderListEnd();
                } else {
                    getOrderListFailed();                    
                }
                
            } else {
                getOrderListFailed();
            }
        }
    }

    private void sortOrder(int type){
        // Stored even before any data has arrived, so getOrderListEnd later applies the last
        // chosen tab.
        ORDER_STATUS = type;
        if(mOrderAdapter != null){
            // The type is passed as a string, e.g. tab 2 becomes "2"; the result is shown, then
            // sorted by bookTimeComparator before the list is notified.
            mDisplayAdapter = mOrderAdapter.sort(String.valueOf(type));
            mListAdpater.setData(mDisplayAdapter);
            mListAdpater.sort(bookTimeComparator);
            mListAdpater.notifyDataSetChanged();
        }
    }
    
    final Comparator<OrderItem> bookTimeComparator = new Comparator<OrderItem>() {

        @Override
        public int compare(OrderItem object1, OrderItem object2) {
            // Arguments are swapped to sort in descending order: if object1 was booked before
            // object2, the result is positive and object1 moves after it, so the newest booking
            // comes first.
            return object2.getBookTime().compareTo(object1.getBookTime());
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than a successful login with this request code closes the screen, and
        // so does a successful login that still leaves the user without an id or login name.
        if(requestCode == CODE_REQUEST_LOGIN && resultCode == RESULT_OK){//登录成功后，对操作的情况分类
            mUserItem = mApp.getLoginUser();
            if(mUserItem == null || mUserItem.getId() == null || mUserItem.getLoginName() == null){//如果没有登录，则返回上一个界面
                finish();
            }
        }else{//登录失败，返回前一个界面
            finish();
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
}
