/*
 * Shows the list of rentable car models: either every model with its quote summary for a city, or
 * the models one store offers with that store's prices. It also lets the user change rent and
 * return times or filter by a search. Startup first requests a model-version record, and its
 * outcome decides whether the model list comes from the local database or the server; a price
 * request goes out at the same time (city-wide quotes with no store id, store prices otherwise).
 * Each finished request sets one of two flags, and whichever lands second calls updateListData,
 * which joins prices onto models by id and fills the list. Replies reach onHttpDownLoadDone and
 * are routed by the task id each request returned. Store, user, search item, rent and return
 * calendars, and the picked car and price live on the application object.
 */
package cn.jalvetix.carfinder.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.adapter.CarListAdapter;
import cn.jalvetix.carfinder.model.adapter.StoreCarListAdapter;
import cn.jalvetix.carfinder.model.item.CarItem;
import cn.jalvetix.carfinder.model.item.PriceItem;
import cn.jalvetix.carfinder.model.item.SearchItem;
import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.model.item.User;
import cn.jalvetix.carfinder.model.param.CFCarModelListParams;
import cn.jalvetix.carfinder.model.param.CFCarModelVersionParams;
import cn.jalvetix.carfinder.model.param.CFCarPriceListParams;
import cn.jalvetix.carfinder.model.param.CFStoreCarModelPriceListParams;
import cn.jalvetix.carfinder.model.parser.CFCarVersionParser;
import cn.jalvetix.carfinder.model.parser.adapter.CarModelAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.CarVersion;
import cn.jalvetix.carfinder.model.parser.adapter.PriceAdapter;
import cn.jalvetix.carfinder.service.BasicSimpleService;
import cn.jalvetix.carfinder.service.CarService;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.PriceService;
import cn.jalvetix.carfinder.service.ServiceFactory;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.widgets.DateSlider.AlternativeDateSlider;
import cn.jalvetix.common.widgets.DateSlider.DateSlider;
import cn.jalvetix.common.widgets.DateSlider.DateSliderRentReturn;
import cn.jalvetix.common.widgets.DateSlider.DateTimeSliderRentReturn;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Acts as its own listener for list taps, download and parse callbacks, button clicks and the time
 * picker, so each callback branches on a task id or a view id.
 */
public class CarModelListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener, View.OnClickListener,
        DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    private static final String tag = "CarModelListActivity";
    private CarFinderApplication mApp;
    private User mUserItem;
    private StoreItem mStoreItem;
    private CarVersion mCarVersion;
    private TextView mNoContent;
    private ImageView mShowAllCars;
    private TextView mShowCarNum;
    private RelativeLayout mShowAllCarsLayout;
    private Calendar mRentCalendar;
    private Calendar mReturnCalendar;
    /**
     * Ids returned by the four requests; onHttpDownLoadDone and onDataParse compare the incoming
     * id with these to tell which reply arrived, and -1 marks a request not yet sent.
     */
    private int mGetCarListTaskID = -1;
    private int mGetCarVersion = -1;
    private int mGetModelPriceList = -1;
    private int mGetPriceListTaskID = -1;
    /**
     * Join flags: the list is built only once both the model list and a price list have finished,
     * in either order. The city quote flow and the store price flow set the same second flag.
     */
    private boolean isCarListEnd = false;
    private boolean isCarPriceListEnd = false;//获取车型报价标志
    private ListView mListView;
    /**
     * A CarListAdapter when there is no store id, a StoreCarListAdapter otherwise; updateListData
     * and onClick cast it by the same test, so mStoreID must not change after initView.
     */
    private ListAdapter mListAdapter;
    private String mStoreID, mCityID;
    private SearchItem mSearchItem;
    private BasicSimpleService carVersionService;
    private CarService<CarItem> carService;
    private CarService<CarItem> carPriceListService;
    private PriceService<PriceItem> priceService;
    /**
     * Full model list, from the database or the server; the price lists look models up in it by
     * id.
     */
    private CarModelAdapter mAdapter;
    private CarModelAdapter mCarPriceListAdapter;//车型报价List
    /**
     * Models on screen: with no store, the models that have a quote; with a store, the models the
     * store prices, in price-list order.
     */
    private CarModelAdapter mDisplayAdapter;
    /**
     * Every model, quoted or not, shown when the show-all toggle is on.
     */
    private CarModelAdapter mDisplayAllCarsAdapter;
    private PriceAdapter mPriceAdapter;
    /**
     * View id of the time text being edited through the picker dialog; the complete button writes
     * into this view.
     */
    private int mSelectTimeId = -1;
    private Calendar mSelectCalendar;
    private Dialog mTimeSettingDlg;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    static final int ALTERNATIVEDATESELECTOR_ID = 1;
    static final int DATETIMESELECTOR_ID = 2;
    /**
     * Show-all toggle state; updateListData resets it to false on every rebuild.
     */
    private boolean mIsShowAllCars = false;

    /**
     * Sorts ascending by getPriceForCompare, so items priced 120 and 80 come out as 80 then 120.
     * Equal prices compare as 0 and keep their order, because Collections.sort is stable.
     */
    final Comparator<CarItem> carPriceComparator = new Comparator<CarItem>() {

        public int compare(CarItem object1, CarItem object2) {
            return object1.getPriceForCompare() < object2.getPriceForCompare() ? -1 : (object1.getPriceForCompare() == object2.getPriceForCompare() ? 0 : 1);
        }

    };

    /**
     * A null store id is left out of the intent, so getStringExtra later returns null and the
     * screen runs in all-models mode. FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an
     * instance already in the back stack instead of stacking another on top.
     */
    public static void launch(Activity activity, String store_id, String city_id) {
        Intent intent = new Intent(activity, CarModelListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (store_id != null) {
            intent.putExtra("store_id", store_id);
        }
        intent.putExtra("city_id", city_id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_list);
        mApp = (CarFinderApplication) getApplication();

        // initView runs initData first, which sets mStoreID; the version reply later uses it to
        // choose the price request. The loading indicator shown here is removed by endLoading in
        // updateListData or getCarListFailed.
        initView();
        getCarVersionData();
        showLoading();
    }

    private void getCarVersionData() {
        if (carVersionService == null) {
            // Created once and reused on later refreshes, such as after a new return time.
            carVersionService = (BasicSimpleService) ServiceFactory.instant().createService(IService.SIMPLE);
        }
        // Only this request passes the activity as parse listener, so onDataParse only ever parses
        // the version reply.
        mGetCarVersion = carVersionService.getDataFromService(
                new CFCarModelVersionParams("0"), this, this);
    }

    private void initView() {
        initData();

        TextView title = (TextView) findViewById(R.id.head_title);
        TextView titleLong = (TextView) findViewById(R.id.head_title_long);

        // The store title needs a store item with a short name and a store id. Otherwise the
        // generic title and the search button are shown instead of the store detail button.
        if (mStoreItem != null && mStoreItem.getShortName() != null && mStoreID != null) {
            titleLong.setText(mStoreItem.getVendorName() + "-" + mStoreItem.getShortName());
            titleLong.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            findViewById(R.id.store_detail_button).setVisibility(View.VISIBLE);
            findViewById(R.id.search_cars_button).setVisibility(View.GONE);
        } else {
            title.setText(R.string.all_car_model);
            titleLong.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            findViewById(R.id.store_detail_button).setVisibility(View.GONE);
            findViewById(R.id.search_cars_button).setVisibility(View.VISIBLE);
        }
        //时间选择部分
        findViewById(R.id.modify_button_rent).setOnClickListener(this);
        findViewById(R.id.modify_button_return).setOnClickListener(this);
        findViewById(R.id.modify_button_rent_return).setOnClickListener(this);
        ((TextView) findViewById(R.id.rent_time_text)).setText(mApp.getStringRentTime());
        ((TextView) findViewById(R.id.return_time_text)).setText(mApp.getStringReturnTime());

        /* car list */
        if (mStoreID == null)
            mListAdapter = new CarListAdapter(this, mAdapter);
        else
            mListAdapter = new StoreCarListAdapter(this, mAdapter);
        mListView = (ListView) findViewById(R.id.car_list);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mListAdapter);
        findViewById(R.id.store_detail_button).setOnClickListener(this);
        findViewById(R.id.search_cars_button).setOnClickListener(this);
        mShowAllCars = (ImageView) findViewById(R.id.img_select);
        mShowAllCars.setOnClickListener(this);
        mShowAllCarsLayout = (RelativeLayout) findViewById(R.id.show_all_cars_layout);
        mShowCarNum = (TextView) findViewById(R.id.carmodel_number_text);
        findViewById(R.id.all_car_list_button).setOnClickListener(this);

        findViewById(R.id.car_list_no_content_tip_text).setOnClickListener(this);
        mNoContent = (TextView) findViewById(R.id.car_list_no_content_tip_text);
    }

    /**
     * Fills mAdapter with the full model list and reports through getCarListEnd. The server path
     * answers later in onHttpDownLoadDone, while the database path reads off the main thread.
     */
    private void getCarListData(boolean isServer) {
        isCarListEnd = false;
        if (carService == null) {
            carService = (CarService<CarItem>) ServiceFactory.instant().createService(IService.CAR);
        }
        if (isServer) {
            /* get data from server */
            isCarListEnd = false;
            String pub_id = mUserItem == null ? null : mUserItem.getId();
            /*清空*/
            carService.getDownloadAdapterData().get(0).getList().clear();
            if (mAdapter != null)
                mAdapter.getList().clear();
            mGetCarListTaskID = carService.getDataFromService(new CFCarModelListParams(
                    pub_id), this, null);
        } else {
            /* get data from database */
            mAdapter = new CarModelAdapter();
            AsyncTask<Void, Void, Void> getCarListFromDBTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    mAdapter.setList(carService.getDataFromDB());
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // onPostExecute runs on the main thread, so getCarListEnd may touch views from
                    // here.
                    getCarListEnd();
                }
            };
            getCarListFromDBTask.execute();
        }
    }

    /**
     * Requests city-wide quotes for the current rent and return times, used only with no store id;
     * the reply comes back under mGetModelPriceList.
     */
    private void getCarPriceListData() {
        isCarPriceListEnd = false;
        if (carPriceListService == null) {
            carPriceListService = (CarService<CarItem>) ServiceFactory.instant().createService(IService.CAR);
        }
        String pub_id = null;
        if (mUserItem != null)
            pub_id = mUserItem.getId();
        /*清空*/
        if (mCarPriceListAdapter != null)
            mCarPriceListAdapter.getList().clear();
        mGetModelPriceList = carPriceListService.getCarPriceList(new CFCarPriceListParams(
                pub_id, mCityID, mApp.getStringRentTime(), mApp.getStringReturnTime()), this, null);

    }

    /**
     * 获取门店车型报价列表
     */
    private void getPriceListData() {
        /* get data from server */
        isCarPriceListEnd = false;
        if (priceService == null) {
            priceService = (PriceService<PriceItem>) ServiceFactory.instant().createService(IService.PRICE);
        }
        String pub_id = null;
        if (mUserItem != null)
            pub_id = mUserItem.getId();
        /*清空*/
        if (mPriceAdapter != null)
            mPriceAdapter.getList().clear();
        // Store prices depend on user, city, store and both times, so a changed time needs a new
        // request.
        CFStoreCarModelPriceListParams param = new CFStoreCarModelPriceListParams(
                pub_id, mCityID, mStoreID, mApp.getStringRentTime(), mApp.getStringReturnTime());
        mGetPriceListTaskID = priceService.getDataFromService(param, this, null);
    }

    /**
     * Shared failure path for every list and price request: it ends loading, hides the list and
     * shows the empty tip. A non-empty error description from the store price reply appears in a
     * dialog; any other failure gets a toast.
     */
    private void getCarListFailed() {
        endLoading();
        findViewById(R.id.all_car_list_button).setVisibility(View.VISIBLE);
        findViewById(R.id.car_list_no_content_tip).setVisibility(View.VISIBLE);
        if (mPriceAdapter != null && mPriceAdapter.getErrorDescription() != null && mPriceAdapter.getErrorDescription().length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_notice);
            builder.setMessage(mPriceAdapter.getErrorDescription());
            builder.setPositiveButton(getString(android.R.string.ok), null);
            builder.setCancelable(true);
            builder.create().show();
        } else {
            Toast.makeText(this, R.string.car_list_failed, Toast.LENGTH_LONG).show();
        }
        mListView.setVisibility(View.GONE);
    }

    /**
     * Whichever list finishes second triggers the rebuild. If the model list is still loading, its
     * own end handler calls updateListData later.
     */
    private void getPriceListEnd() {
        isCarPriceListEnd = true;
        if (isCarListEnd) {
            updateListData();
        }
    }

    private void getCarListEnd() {
        isCarListEnd = true;
        if (isCarPriceListEnd) {
            updateListData();
        }
    }

    private void updateListData() {
        mIsShowAllCars = false;
        mShowAllCars.setBackgroundResource(R.drawable.uncheck);
        endLoading();
        mListView.setVisibility(View.VISIBLE);
        if (mStoreID == null) {
            //车型web
            mShowAllCarsLayout.setVisibility(View.VISIBLE);
            //显示
            mDisplayAdapter = new CarModelAdapter();
            // Keeps only models that have a quote. For each quote, the matching model from
            // mAdapter gets the offer count and price range copied in; a quote whose id is not in
            // mAdapter is dropped.
            for (int i = 0; i < mCarPriceListAdapter.size(); i++) {
                CarItem tmp = mCarPriceListAdapter.get(i);
                CarItem item = mAdapter.findItemById(tmp.getId());
                if (item != null) {
                    item.setOfferNum(tmp.getOfferNum());
                    item.setMaxPrice(tmp.getMaxPrice());
                    item.setMinPrice(tmp.getMinPrice());

                    // The same CarItem objects go into both display lists, so values written here
                    // also show in the all-models list.
                    mDisplayAdapter.add(item);
                }
            }
            // Cheapest quoted models come first.
            Collections.sort(mDisplayAdapter.getList(), carPriceComparator);
            //全部车型web
            mDisplayAllCarsAdapter = new CarModelAdapter();
            // Every model is kept; a model without a quote keeps whatever offer and price values
            // it already carried.
            for (int i = 0; i < mAdapter.size(); i++) {
                CarItem item = mAdapter.get(i);
                CarItem tmp = mCarPriceListAdapter.findItemById(item.getId());
                if (item != null && tmp != null) {
                    item.setOfferNum(tmp.getOfferNum());
                    item.setMaxPrice(tmp.getMaxPrice());
                    item.setMinPrice(tmp.getMinPrice());
                }
                mDisplayAllCarsAdapter.add(item);
            }
            Collections.sort(mDisplayAllCarsAdapter.getList(), carPriceComparator);
            // The flag is tested once, so both lists are filtered, even though searchCarModel
            // clears the flag during its first call.
            if (mSearchItem != null && mSearchItem.getIsUseSearch()) {
                /*搜索*/
                searchCarModel(mDisplayAdapter);
                searchCarModel(mDisplayAllCarsAdapter);
                // This tip text also decides what tapping it does in onClick: the search hint
                // opens the search screen, the other text opens the time slider.
                mNoContent.setText(R.string.tips_no_car_fills);
            } else {
                mNoContent.setText(R.string.tips_no_cars_try_new_time);
            }
            //显示
            CarListAdapter listAdapter = (CarListAdapter) mListAdapter;
            listAdapter.setData(mDisplayAdapter);
            listAdapter.notifyDataSetChanged();
            if (mDisplayAdapter.size() > 0) {
                findViewById(R.id.car_list_no_content_tip).setVisibility(View.GONE);
            } else {
                // With no quoted model left, the all-models button is hidden here, while the store
                // branch shows it for an empty store list.
                findViewById(R.id.all_car_list_button).setVisibility(View.GONE);
                findViewById(R.id.car_list_no_content_tip).setVisibility(View.VISIBLE);
            }
            // Count line: show part, shown count, divider, total, models part. With 12 quoted
            // models out of 40, it reads show part, 12, divider, 40, models part.
            mShowCarNum.setText(getString(R.string.titlepart_show) + mDisplayAdapter.size() + getString(R.string.titlepart_divider) + mDisplayAllCarsAdapter.size() + getString(R.string.titlepart_car_model));
            LogUtils.e(tag, "mStoreID==null: mDisplayAdapter.size()=" + mDisplayAdapter.size() + ", mCarPriceListAdapter.size()=" + mCarPriceListAdapter.size());
        } else { //门店web

            // A store list has no show-all toggle; only priced models are listed.
            mShowAllCarsLayout.setVisibility(View.GONE);
            mDisplayAdapter = new CarModelAdapter();
            PriceAdapter displayPrices = new PriceAdapter();
            // Display order follows the price list, and a price whose model is not listed is
            // dropped with it. onItemClick reads the price at the same position as the car.
            for (int i = 0; i < mPriceAdapter.size(); i++) {
                PriceItem tmp = mPriceAdapter.get(i);
                CarItem item = mAdapter.findItemById(tmp.getModelId());
                if (item != null) {
                    item.setMaxPrice(tmp.getMaxPrice());
                    item.setMinPrice(tmp.getMinPrice());
                    mDisplayAdapter.add(item);
                    displayPrices.add(tmp);
                }
            }
            StoreCarListAdapter listAdapter = (StoreCarListAdapter) mListAdapter;
            listAdapter.setData(mDisplayAdapter);
            listAdapter.setPriceData(displayPrices);
            listAdapter.notifyDataSetChanged();
            if (mDisplayAdapter.size() > 0) {
                findViewById(R.id.car_list_no_content_tip).setVisibility(View.GONE);
            } else {
                findViewById(R.id.all_car_list_button).setVisibility(View.VISIBLE);
                findViewById(R.id.car_list_no_content_tip).setVisibility(View.VISIBLE);
            }
        }
    }

    //获取车型报价成功后操作
    private void getCarPriceListEnd() {
        isCarPriceListEnd = true;
        if (isCarListEnd) {
            updateListData();
        }
    }

    /**
     * Store and city ids come from the intent; store, user, calendars and search item come from
     * the application object.
     */
    private void initData() {
        mStoreItem = mApp.getStoreItem();
        mUserItem = mApp.getLoginUser();
        mStoreID = getIntent().getStringExtra("store_id");
        mCityID = getIntent().getStringExtra("city_id");
        mRentCalendar = mApp.getRentCalendar();
        mReturnCalendar = mApp.getReturnCalendar();
        mSearchItem = mApp.getSearchItem();
        mApp.addActivityToStack(this);
    }

    /**
     * With no store, a tap passes the car on to the store list. With a store, the price at the
     * same position is put on the application together with the car before the detail screen
     * opens.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mStoreID == null) {
            CarItem mCarItem = (CarItem) mListAdapter.getItem(position);
            gotoStoreList(mCarItem);
        } else {
            CarItem mCarItem = (CarItem) mListAdapter.getItem(position);
            PriceItem price = ((StoreCarListAdapter) mListAdapter).getPriceData().get(position);
            mApp.setPriceItem(price);
            gotoCarDetail(mCarItem);
        }
    }

    /**
     * The car is put on the application first so the next screen can read it; a static flag picks
     * the map flavour.
     */
    private void gotoStoreList(CarItem item) {
        mApp.setCarItem(item);
        if (CarFinderApplication.IS_GOOGLE_MAP) {
            CarStoreGoogleMapActivity.launch(this);
        } else {
            CarStoreActivity.launch(this);
        }
    }

    private void gotoCarDetail(CarItem item) {
        mApp.setCarItem(item);
        CarModelDetailActivity.launch(this);
    }

    /**
     * Only the result "Success" counts as success. For list and price tasks, any other result,
     * null included, goes to getCarListFailed, while a failed version request still loads models
     * from the database.
     */
    public void onHttpDownLoadDone(int taskId, String result) {
        if (mGetCarListTaskID == taskId) {
            if ("Success".equals(result)) {
                mAdapter = carService.getDownloadAdapterData()
                        .get(0);
                if (mAdapter != null) {
                    getCarListEnd();
                } else {
                    getCarListFailed();
                }
            } else {
                getCarListFailed();
            }
        } else if (mGetCarVersion == taskId) {
            if ("Success".equals(result)) {
                // An empty version string takes the database path and any other value a server
                // download; both report through getCarListEnd.
                if (mCarVersion.getVersion().equals("")) {
                    getCarListData(false);
                } else {
                    getCarListData(true);
                }
            } else {
                getCarListData(false);
            }
            // The price request is sent whatever the version outcome, so the model list and the
            // price list load in parallel and meet in updateListData.
            if (mStoreID == null) {
                getCarPriceListData();
            } else {
                getPriceListData();
            }
        } else if (mGetModelPriceList == taskId) {//车型报价
            if ("Success".equals(result)) {
                // A reply whose first adapter is null counts as a failure.
                mCarPriceListAdapter = carPriceListService.getDownloadAdapterData().get(0);
                if (mCarPriceListAdapter != null) {
                    getCarPriceListEnd();
                } else {
                    getCarListFailed();
                }
            } else {
                getCarListFailed();
            }
        } else if (mGetPriceListTaskID == taskId) { //车辆报价
            if ("Success".equals(result)) {
                mPriceAdapter = priceService.getDownloadAdapterData().get(0);
                // Store prices also need code "0" in the reply; any other code leads to
                // getCarListFailed, which shows the reply's error description when one is present.
                if (mPriceAdapter != null && "0".equals(mPriceAdapter.getCode())) {
                    getPriceListEnd();
                } else {
                    getCarListFailed();
                }
            } else {
                getCarListFailed();
            }
        }
    }

    /**
     * Only the version reply is parsed here. A fresh CarVersion is filled by the SAX parser, and
     * "Success" is returned only when parsing ends without IOException or SAXException; any other
     * id, or a parse error, returns null.
     */
    public String onDataParse(int id, InputStream inputStream) {
        String result = null;
        if (id == mGetCarVersion) {
            try {

                mCarVersion = new CarVersion();
                Xml.parse(inputStream, Xml.Encoding.UTF_8,
                        new CFCarVersionParser(mCarVersion));
                result = "Success";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Reopens this screen in all-models mode for the rent city; with no rent city the tap
            // does nothing.
            case R.id.all_car_list_button:  //全部车型
                if( mApp.getRentCity()!= null ){
                    CarModelListActivity.launch( this, null, mApp.getRentCity().getId() );
                }
                break;
            case R.id.store_detail_button:  //门店详情
                if (CarFinderApplication.IS_GOOGLE_MAP) {
                    StoreDetailGoogleMapActivity.launch(this);
                } else {
                    StoreDetailActivity.launch(this);
                }
                break;
            case R.id.search_cars_button:   //车型搜索
                SearchCarModelActivity.launch(this);
                break;
            // Complete button of the picker dialog: writes the edited time into the text view that
            // started the edit and passes the calendar to the application as rent or return time.
            case R.id.complete://设置时间按钮
                TextView tv = (TextView) findViewById(mSelectTimeId);
                tv.setText(getTimeString());
                mTimeSettingDlg.dismiss();
                if (R.id.rent_time_text == mSelectTimeId) {
                    mApp.setRentCalendar(mSelectCalendar);
                } else {
                    mApp.setReturnCalendar(mSelectCalendar);
                }
                break;
            case R.id.modify_button_rent://取车按钮
                // mSelectCalendar refers to the same Calendar object as mRentCalendar, so picker
                // changes land in mRentCalendar as they happen.
                mSelectTimeId = R.id.rent_time_text;
                mSelectCalendar = mRentCalendar;//TODO clone
                showTimeSettingDlg();
                break;
            case R.id.modify_button_return://还车按钮
                mSelectTimeId = R.id.return_time_text;
                mSelectCalendar = mReturnCalendar;//TODO clone
                showTimeSettingDlg();
                break;
            case R.id.modify_button_rent_return:
                createTimeDialog(DATETIMESELECTOR_ID);
                break;
            // Switches between quoted models and all models. Each branch swaps data only after
            // updateListData has built the lists, and in all-models mode the count line shows the
            // total twice.
            case R.id.img_select:
                if (mIsShowAllCars) {//全部车型
                    mIsShowAllCars = false;
                    mShowAllCars.setBackgroundResource(R.drawable.uncheck);
                    if (mDisplayAdapter != null) {
                        CarListAdapter listAdapter = (CarListAdapter) mListAdapter;
                        listAdapter.setData(mDisplayAdapter);
                        listAdapter.notifyDataSetChanged();
                        mShowCarNum.setText(getString(R.string.titlepart_show) + mDisplayAdapter.size() + getString(R.string.titlepart_divider) + mDisplayAllCarsAdapter.size() + getString(R.string.titlepart_car_model));
                    }
                } else {
                    mIsShowAllCars = true;
                    mShowAllCars.setBackgroundResource(R.drawable.check);
                    if (mDisplayAllCarsAdapter != null) {
                        CarListAdapter listAdapter = (CarListAdapter) mListAdapter;
                        listAdapter.setData(mDisplayAllCarsAdapter);
                        listAdapter.notifyDataSetChanged();
                        mShowCarNum.setText(getString(R.string.titlepart_show) + mDisplayAllCarsAdapter.size() + getString(R.string.titlepart_divider) + mDisplayAllCarsAdapter.size() + getString(R.string.titlepart_car_model));
                    }
                }
                break;
            case R.id.car_list_no_content_tip_text:
                // Compares the tip text with the search hint to tell an empty search result from
                // an empty list for the chosen times.
                if (getString(R.string.tips_no_car_fills).equals(mNoContent.getText().toString())) {
                    SearchCarModelActivity.launch(this);
                } else {
                    createTimeDialog(DATETIMESELECTOR_ID);
                }
                break;
        }
    }

    private void showTimeSettingDlg() {
        mTimeSettingDlg = createTimeSettingDialog();
        mTimeSettingDlg.show();
    }

    /**
     * The pickers are seeded from mSelectCalendar, so it must be set first, as the rent and return
     * button cases do; the complete button is routed back to onClick.
     */
    private Dialog createTimeSettingDialog() {
        Dialog ret = new Dialog(this);
        ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = getLayoutInflater().inflate(R.layout.time_setting, null);

        //日期
        mDatePicker = (DatePicker) dialogView.findViewById(R.id.date);
        mDatePicker.init(mSelectCalendar.get(Calendar.YEAR), mSelectCalendar.get(Calendar.MONTH), mSelectCalendar.get(Calendar.DAY_OF_MONTH), this);

        //时间
        mTimePicker = (TimePicker) dialogView.findViewById(R.id.time);
        mTimePicker.setCurrentHour(mSelectCalendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(mSelectCalendar.get(Calendar.MINUTE));
        mTimePicker.setOnTimeChangedListener(this);

        //完成按钮
        View view = dialogView.findViewById(R.id.complete);
        view.setOnClickListener(this);

        ret.setContentView(dialogView);
        return ret;
    }

    //时间改变事件
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Keeps the date fields and replaces only hour and minute.
        mSelectCalendar.set(mSelectCalendar.get(Calendar.YEAR), mSelectCalendar.get(Calendar.MONTH),
                mSelectCalendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
    }

    //日期改变事件
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
        mSelectCalendar.set(year, monthOfYear, dayOfMonth);
    }

    private String getTimeString() {
        // Adds 1 because Calendar.MONTH counts from 0. Numbers are not zero-padded, so hour 9 and
        // minute 5 print as 9:5.
        return mSelectCalendar.get(Calendar.YEAR) + "-" + (mSelectCalendar.get(Calendar.MONTH) + 1)
                + "-" + mSelectCalendar.get(Calendar.DAY_OF_MONTH) + " " + mSelectCalendar.get(Calendar.HOUR_OF_DAY)
                + ":" + mSelectCalendar.get(Calendar.MINUTE);
    }

    /**
     * Both sliders start from the current time. The rent-return slider also receives the rent and
     * return calendars, and its listener writes the picks back into them.
     */
    protected void createTimeDialog(int id) {
        Calendar c = Calendar.getInstance();

        switch (id) {
            case ALTERNATIVEDATESELECTOR_ID:
                new AlternativeDateSlider(this, mDateSetListener, c, null, c).show();
                break;

            case DATETIMESELECTOR_ID:
                new DateTimeSliderRentReturn(this, mDateTimeSetListener, mRentCalendar, mReturnCalendar, c, null).show();
                break;
        }
    }

    private DateSlider.OnDateSetListener mDateSetListener =
            new DateSlider.OnDateSetListener() {

                public void onDateSet(DateSlider view, Calendar selectedDate) {
                }
            };

    private DateSliderRentReturn.OnDateSetListener mDateTimeSetListener =
            new DateSliderRentReturn.OnDateSetListener() {

                // Copies year through minute into mRentCalendar in place and updates the rent
                // text; unlike the return callback, it does not reload the list.
                public void onDateSetRent(DateSliderRentReturn view, Calendar selectedDate) {
                    mRentCalendar.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                            selectedDate.get(Calendar.DAY_OF_MONTH), selectedDate.get(Calendar.HOUR_OF_DAY),
                            selectedDate.get(Calendar.MINUTE));
                    TextView tv = (TextView) findViewById(R.id.rent_time_text);
                    String tmp = StringUtils.formatDate(mRentCalendar.get(Calendar.YEAR), mRentCalendar.get(Calendar.MONTH) + 1,
                            mRentCalendar.get(Calendar.DAY_OF_MONTH), mRentCalendar.get(Calendar.HOUR_OF_DAY),
                            mRentCalendar.get(Calendar.MINUTE));
                    tv.setText(tmp);
                }

                public void onDateSetReturn(DateSliderRentReturn view, Calendar selectedDate) {
                    mReturnCalendar.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                            selectedDate.get(Calendar.DAY_OF_MONTH), selectedDate.get(Calendar.HOUR_OF_DAY),
                            selectedDate.get(Calendar.MINUTE));
                    TextView tv = (TextView) findViewById(R.id.return_time_text);
                    String tmp = StringUtils.formatDate(mReturnCalendar.get(Calendar.YEAR), mReturnCalendar.get(Calendar.MONTH) + 1,
                            mReturnCalendar.get(Calendar.DAY_OF_MONTH), mReturnCalendar.get(Calendar.HOUR_OF_DAY),
                            mReturnCalendar.get(Calendar.MINUTE));
                    tv.setText(tmp);
                    //刷新车型页面
                    getCarVersionData();
                    if (mSearchItem != null)
                        mSearchItem.setClearTrue();
                    showLoading();
                }
            };


    /**
     * Filters the given adapter by mSearchItem and keeps a car only if it passes every check. "-1"
     * means a criterion is unset, and a slider progress of 0 on a minimum or 100 on a maximum
     * means no bound.
     */
    private void searchCarModel(CarModelAdapter adapter) {
        //Brand_name	车型品牌
        //Name	车型名称
        //Gear	变速箱
        //CoachCount	载客数
        //Min_price	租金
        //Min_diliverycapacity	载货量
        //Seating    座位
        List<CarItem> temp = new ArrayList<CarItem>();
        List<CarItem> mCarList = adapter.getList();
        for (CarItem c : mCarList) {
            boolean isAdd = true;
            //关键字
            if (!"-1".equals(mSearchItem.getKeyWords()) && !c.getBrandName().contains(mSearchItem.getKeyWords())
                    && !c.getDescription().contains(mSearchItem.getKeyWords()) && !c.getName().contains(mSearchItem.getKeyWords())) {
                isAdd = false;
            }
            //变速箱
            if (!"-1".equals(mSearchItem.getGear()) && !getString(R.string.title_search_all).equals(mSearchItem.getGear())
                    && !c.getGear().equals(mSearchItem.getGear())) {
                isAdd = false;
            }
            //载客数
            if (!"-1".equals(mSearchItem.getcoachCount()) && c.getCoachCount() != null
                    && !c.getCoachCount().equals(mSearchItem.getcoachCount())) {
                isAdd = false;
            }

            //租金
            if ((mSearchItem.getMinPriceProgress() != 0 && c.getMinPrice() != null && Float.parseFloat(c.getMinPrice()) < Float.parseFloat(mSearchItem.getMinPriceShow()))
                    || (mSearchItem.getMinPriceProgress() != 0 && c.getMinPrice() == null))
                isAdd = false;
            if ((100 != mSearchItem.getMaxPriceProgress() && c.getMaxPrice() != null && Float.parseFloat(c.getMaxPrice()) > Float.parseFloat(mSearchItem.getMaxPriceShow()))
                    || (100 != mSearchItem.getMaxPriceProgress() && c.getMaxPrice() == null))
                isAdd = false;
            //载货量
            if (mSearchItem.getMinDeliverycapacityProgress() != 0 && Float.parseFloat(c.getDiliveryCapacity()) < Float.parseFloat(mSearchItem.getMinDeliverycapacityShow())) {
                isAdd = false;
            }
            if (100 != mSearchItem.getMaxDeliverycapacityProgress() && Float.parseFloat(c.getDiliveryCapacity()) > Float.parseFloat(mSearchItem.getMaxDeliverycapacityShow())) {
                isAdd = false;
            }

            //座位
            if (!"-1".equals(mSearchItem.getSeating()) && c.getSeating() != null &&
                    mSearchItem.getSeating().equals(getString(R.string.value_less_than_5_seating))
                    && Integer.valueOf(c.getSeating()) >= 5) {
                isAdd = false;
            }
            if (!"-1".equals(mSearchItem.getSeating()) && c.getSeating() != null &&
                    mSearchItem.getSeating().equals(getString(R.string.value_5_seating))
                    && Integer.valueOf(c.getSeating()) != 5) {
                isAdd = false;
            }
            if (!"-1".equals(mSearchItem.getSeating()) && c.getSeating() != null &&
                    mSearchItem.getSeating().equals(getString(R.string.value_more_than_5_seating))
                    && Integer.valueOf(c.getSeating()) <= 5) {
                isAdd = false;
            }

            if (isAdd) {
                temp.add(c);
            }
        }
        // The adapter takes the filtered list, and the search flag is cleared, so later rebuilds
        // show unfiltered lists unless a new search sets it again.
        adapter.setList(temp);
        mSearchItem.setIsUseSearch(false);
    }
}
