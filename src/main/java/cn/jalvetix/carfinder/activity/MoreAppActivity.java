/*
 * Lists other apps fetched from a server and lets the user download and install one of them.
 * onCreate builds the list and sends an asynchronous request whose answer arrives in
 * onHttpDownLoadDone, matched by task id. A confirmed list tap starts updateApp, which opens a
 * progress dialog and runs mDownApkRunnable on a worker thread. That thread shares apkFile,
 * progress and isCancelUpdate with the UI thread and reports through updateHandler messages 1
 * (progress), 2 (finished) and 3 (failed).
 */
package cn.jalvetix.carfinder.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.adapter.AppListAdapter;
import cn.jalvetix.carfinder.model.item.AppItem;
import cn.jalvetix.carfinder.model.param.CFAppListParams;
import cn.jalvetix.carfinder.model.parser.adapter.AppAdapter;
import cn.jalvetix.carfinder.service.AppService;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.ServiceFactory;
import cn.jalvetix.common.util.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MoreAppActivity extends BaseActivity implements NetworkManager.OnHttpDownloadListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private CarFinderApplication mApp;
    
    private ListView mAppList;
    
    private AppListAdapter mListAdapter;
    
    private AppAdapter mAdapter;
    
    private LinearLayout mListLayout;
    
    /**
     * Stays -1 until getAppList stores the id returned by the service; onHttpDownLoadDone ignores
     * callbacks whose task id differs.
     */
    private int mGetAppListTaskID = -1;
    
    private AppService<AppItem> appService;
    
    private ProgressDialog mDialog;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MoreAppActivity.class));
    }

    private String tag = "MoreAppActivity";
    /* 下载包安装路径 */
    private String apkFile;
    private String apkUrl;
    
    private int progress = 0;
    private Dialog mProgressDialog;
    private ProgressBar mProgress;
    private ProgressBar mProgressLarge;
    private TextView mProgressText;
    /* 是否取消更新 */
    private boolean isCancelUpdate = false;
    
    /**
     * Runs on the thread made in downloadStart, so it never touches views and posts every update
     * to updateHandler. Progress is count/length*100: with 2048 bytes announced, a first 1024-byte
     * read gives 50. When the server gives no length, getContentLength returns -1, so 1024 bytes
     * give -102400 and the handler falls back to the indeterminate bar.
     */
    private Runnable mDownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(apkUrl);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();

                InputStream inputStream = conn.getInputStream();

                File file = new File(getApplication().getFilesDir().getAbsolutePath());
                if (!file.exists()) {
                    file.mkdir();
                }

                // apkFile is written here on the worker thread and read later by installApk on the
                // UI thread, after message 2.
                apkFile = getApplication().getFilesDir().getAbsolutePath() + "/temp_ika.apk";
                FileOutputStream fos = openFileOutput("temp_ika.apk",
                        Context.MODE_WORLD_READABLE);

                int count = 0;

                byte[] buf = new byte[1024];

                do {

                    // The progress message goes out before the end check, so the bar is updated
                    // even for the final read, which returns -1 or 0.
                    int bytesRead = inputStream.read(buf);
                    count += bytesRead;
                    progress = (int) (((float) count / length) * 100);

                    updateHandler.sendEmptyMessage(1);
                    if (bytesRead <= 0) {
                        break;
                    }
                    fos.write(buf, 0, bytesRead);
                } while (!isCancelUpdate);
                fos.close();
                inputStream.close();

                updateHandler.sendEmptyMessage(2);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                updateHandler.sendEmptyMessage(3);
            } catch (IOException e) {
                e.printStackTrace();
                updateHandler.sendEmptyMessage(3);
            }
        }
    };
    
    /**
     * Built during field initialisation on the UI thread, so handleMessage runs there and may
     * change the dialog views that the worker thread must not touch.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    // A percentage between 0 and 100 shows the determinate bar and text; any other
                    // value, such as the negative one from an unknown length, shows only the large
                    // spinning bar.
                    if(progress<=100 && progress>=0 ){
                        mProgressText.setVisibility(View.VISIBLE);
                        mProgress.setVisibility(View.VISIBLE);
                        mProgressLarge.setVisibility(View.GONE);
                        mProgress.setProgress(progress);
                        mProgressText.setText(progress + "%");
                    }else{
                        mProgressText.setVisibility(View.GONE);
                        mProgress.setVisibility(View.GONE);
                        mProgressLarge.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    progress = 0;
                    // A cancelled download still sends message 2; the dialog then closes without
                    // starting the installer.
                    if (isCancelUpdate) {
                        mProgressDialog.dismiss();
                    } else {
                        installApk();
                        mProgressDialog.dismiss();
                    }
                    break;
                case 3:
                    // The download failed: the dialog closes and the user is told.
                    mProgressDialog.dismiss();
                    Toast.makeText(MoreAppActivity.this, R.string.tips_get_net_data_failed, Toast.LENGTH_SHORT).show();
                    break;
            }

            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_app);
        mApp = (CarFinderApplication) getApplication();
        // initView must run first because the list adapter it creates is needed when the result
        // arrives; mDialog is dismissed in both result paths.
        initView();
        getAppList();
        mDialog = DisplayUtils.showLoadingDialog(this);
    }

    private void initView() {

        initData();

        TextView title = (TextView) findViewById(R.id.about_title).findViewById(R.id.head_title);
        title.setText(getString(R.string.title_more_app_item));
        
        mListLayout = (LinearLayout)findViewById(R.id.list_layout);
        mListAdapter = new AppListAdapter(this, null);

        mAppList = (ListView) findViewById(R.id.app_list);
        mAppList.setAdapter(mListAdapter);
        mAppList.setOnItemClickListener(this);

    }
    
    private void initData() {}
    
    private void getAppList() {
        // Clears the application's current activity item before the list is loaded.
        mApp.setActivityItem(null);

        if (appService == null) {
            appService = (AppService<AppItem>)ServiceFactory.instant().createService(IService.APP);// 创建下载服务对象
        }
        CFAppListParams param = new CFAppListParams();
        mGetAppListTaskID = appService.getDataFromService(param, this, null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
       
        // The anonymous button listener below can only capture final locals, so the parameters are
        // copied.
        final AdapterView<?> parent = adapterView;
        final int position = itemPosition;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_notice);

        builder.setMessage(R.string.tips_sure_download);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
            	AppItem app = (AppItem)parent.getAdapter().getItem(position);
            	
            	apkUrl = app.getUrl();
            	// An item without a URL closes the dialog and starts nothing.
            	if(apkUrl == null || "".equals(apkUrl)){  
            		return ;
            	}        	        
                updateApp();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), null);
        builder.create().show();
    }
    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
    
    private void getAppListDataEnd(){
        mDialog.dismiss();
        mListAdapter.setData(mAdapter);
        mListAdapter.notifyDataSetChanged();
        // The list container is shown only when at least one app came back; with an empty result
        // it keeps its layout visibility.
        if(mAdapter.size()>0){
            //sync ui
            mListLayout.setVisibility(View.VISIBLE);
        }
    }

    private void getAppListDataFailed(){
        mDialog.dismiss();
    }
    
    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Only the list request is handled; on success the first parsed adapter from the service
        // is used, and it counts as valid only when its code is "0".
        if (taskId == mGetAppListTaskID) {
            if ("Success".equals(result)) {
                mAdapter = appService.getDownloadAdapterData().get(0);
                if (mAdapter != null && mAdapter.getCode().equals("0")) {
                    getAppListDataEnd();
                } else {
                    getAppListDataFailed();
                }
            } else {
                getAppListDataFailed();
            }
        }
    }

    private void updateApp() {
        // Reset on every download so a cancel from an earlier download doesn't stop this one at
        // its first read.
        isCancelUpdate = false;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
       
        View view = inflater.inflate(R.layout.download_apk_progress_item, null);
        mProgress = (ProgressBar) view.findViewById(R.id.progressBar_download);
        mProgressLarge =  (ProgressBar) view.findViewById(R.id.progressBar_large);
        
        mProgress.setProgress(0);
        mProgressText = (TextView) view.findViewById(R.id.textView_download_percent);
        mProgressText.setText("0%");
        

        mProgressDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.title_is_downloading).setView(view).setPositiveButton(R.string.title_cancel_download, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isCancelUpdate = true;
                    }
                }).create();
        // The dialog can't be dismissed with Back, so the cancel button, which sets
        // isCancelUpdate, is the only way to stop the loop.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        downloadStart();
    }
    private void downloadStart(){
        Thread downloadThread = new Thread(mDownApkRunnable);
        downloadThread.start();
        // Resets progress for the new download; the worker thread overwrites it after its first
        // read.
        progress=0;
    }  
    private void installApk() {
        File apkfile = new File(apkFile);
        // If the file is missing, for example after a failed write, the method returns without
        // launching anything.
        if (!apkfile.exists()) {
            return;
        }
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type makes ACTION_VIEW open the system package installer on the
        // downloaded file.
        installIntent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        startActivity(installIntent);
    }

}
