/*
 * Shows the about screen with the app version, links to the advice and business screens, and a
 * list of other apps fetched through an AppService. The list request is issued in onCreate, and
 * onHttpDownLoadDone fills the list when its task id answers. Tapping an app asks for confirmation
 * and then downloads its APK on a background thread. That thread posts codes 1 (progress), 2
 * (finished or cancelled) and 3 (failed) to updateHandler, which redraws the progress dialog and
 * on success opens the package installer. The fields apkUrl, apkFile, progress and isCancelUpdate
 * are shared between the UI thread and the download thread.
 */
package cn.jalvetix.carfinder.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AboutActivity extends BaseActivity implements NetworkManager.OnHttpDownloadListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Created lazily in getAppList; onHttpDownLoadDone reads its downloaded adapter data.
     */
    private AppService<AppItem> appService;
    /**
     * Holds the first parsed result of the list request and stays null until a "Success" response
     * arrives.
     */
    private AppAdapter mAdapter;
    private AppListAdapter mListAdapter;

    private String apkUrl;
    private String apkFile;
    private CarFinderApplication mApp;
    private Dialog mProgressDialog;
    private ProgressBar mProgress, mProgressLarge;
    private TextView mProgressText;
    private ListView mAppList;
    private LinearLayout mListLayout;

    /**
     * Stays -1 until the list request is sent; download callbacks carrying any other id are
     * ignored.
     */
    private int mGetAppListTaskID = -1;
    private String tag = "AboutActivity";

    /**
     * Percent written by the download thread and read by updateHandler; values outside 0..100
     * switch the dialog to its indeterminate bar.
     */
    private int progress = 0;
    /**
     * Set by the dialog's cancel button and checked by the download loop after each written chunk.
     */
    private boolean isCancelUpdate = false;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        mApp = (CarFinderApplication) getApplication();
        initView();
        // The request is started before the loading view is shown; endLoading is called from both
        // the success and failure paths.
        getAppList();
        showLoading();
    }

    private void initView() {
        initData();
        TextView title = (TextView) findViewById(R.id.about_title).findViewById(R.id.head_title);
        title.setText(getString(R.string.title_about));
        mListLayout = (LinearLayout) findViewById(R.id.list_layout);
        mListAdapter = new AppListAdapter(this, null);
        mAppList = (ListView) findViewById(R.id.app_list);
        LinearLayout footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.app_item_footer, null);
        mAppList.addFooterView(footer);
        mAppList.setAdapter(mListAdapter);
        mAppList.setOnItemClickListener(this);
        TextView textView = (TextView) findViewById(R.id.textView_advice);
        textView.setOnClickListener(this);

        TextView businessView = (TextView) findViewById(R.id.textView_business);
        businessView.setOnClickListener(this);

        TextView versionView = (TextView) findViewById(R.id.textView_version);

        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            // Appends versionName to the label's laid-out text; on any exception the label keeps
            // its original text.
            versionView.setText(versionView.getText() + version);
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.logo_layout).setOnClickListener(this);
    }

    private void initData() {

    }

    private void getAppList() {
        mApp.setActivityItem(null);
        if (appService == null) {
            appService = (AppService) ServiceFactory.instant().createService(IService.APP);
        }
        CFAppListParams param = new CFAppListParams();
        // Passes this activity as the download listener and no parse listener; the returned id is
        // matched in onHttpDownLoadDone.
        mGetAppListTaskID = appService.getDataFromService(param, this, null);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        // Once setCountTwo has been applied and isCountTwo reports true, position 2 opens
        // MoreAppActivity, while every other position is treated as an app row to download.
        if (mListAdapter.isCountTwo() && position == 2) {
            MoreAppActivity.launch(AboutActivity.this);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_notice);
            builder.setMessage(R.string.tips_sure_download);
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The item is looked up through the parent's adapter only when OK is pressed;
                    // a null or empty URL makes the tap do nothing.
                    AppItem app = (AppItem) parent.getAdapter().getItem(position);
                    apkUrl = app.getUrl();
                    if (apkUrl != null && !"".equals(apkUrl)) {
                        updateApp();
                    }
                }
            });
            builder.setNegativeButton(getString(android.R.string.cancel), null);
            builder.create().show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.logo_layout:
            Uri uri = Uri.parse("http://www.vendor.example");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            break;
        case R.id.textView_advice:
            AdviceActivity.launch(this);
            break;
        case R.id.textView_business:
            BusinessActivity.launch(this);
            break;
        default:
            break;
        }
    }

    /**
     * Reached only for a response whose code is "0"; the list layout becomes visible only when the
     * adapter holds at least one item.
     */
    private void getAppListDataEnd() {
        endLoading();
        mListAdapter.setData(mAdapter);
        mListAdapter.setCountTwo();
        mListAdapter.notifyDataSetChanged();

        // /////显示listView
        if (mAdapter.size() > 0) {
            mListLayout.setVisibility(View.VISIBLE);
        }
    }

    private void getAppListDataFailed() {
        endLoading();
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // A result other than "Success", a null adapter, or a code other than "0" all take the
        // failure path, which only hides the loading view.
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

    /**
     * The dialog cannot be dismissed by back or outside touches, so its button is the only way to
     * set the cancel flag.
     */
    private void updateApp() {
        isCancelUpdate = false;
        View view = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.download_apk_progress_item, null);
        mProgress = (ProgressBar) view.findViewById(R.id.progressBar_download);
        mProgressLarge = (ProgressBar) view.findViewById(R.id.progressBar_large);
        mProgress.setProgress(0);
        mProgressText = (TextView) view.findViewById(R.id.textView_download_percent);
        mProgressText.setText("0%");
        mProgressDialog = new AlertDialog.Builder(this).setTitle(R.string.title_is_downloading).setView(view)
                .setPositiveButton(R.string.title_cancel_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isCancelUpdate = true;
                    }
                }).create();
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        downloadStart();
    }

    private void downloadStart() {
        Thread downloadThread = new Thread(mDownApkRunnable);
        downloadThread.start();
        // progress is reset only after the thread has started.
        progress = 0;
    }

    private Runnable mDownApkRunnable = new Runnable() {
        public void run() {
            try {
                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // getContentLength returns -1 when the length is unknown, which makes the computed
                // percent negative and selects the indeterminate bar.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                File file = new File(getApplication().getFilesDir().getAbsolutePath());
                if (!file.exists()) {
                    file.mkdir();
                }
                // This path matches the file that openFileOutput writes inside getFilesDir, so
                // installApk can find it.
                apkFile = getApplication().getFilesDir().getAbsolutePath() + "/temp_ika.apk";
                FileOutputStream fos = openFileOutput("temp_ika.apk", Context.MODE_WORLD_READABLE);
                int count = 0, numread = 0;
                byte buf[] = new byte[1024];
                // Every read posts a progress message, including the final read that returns -1.
                // For example, 1024 bytes read of 2048 gives (1024/2048)*100 = 50.
                do {
                    numread = is.read(buf);
                    count += numread;
                    progress = (int) (((float) count / length) * 100);
                    updateHandler.sendEmptyMessage(1);
                    if (numread <= 0) {
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!isCancelUpdate);
                fos.close();
                is.close();
                // Message 2 covers both completion and cancellation; the handler distinguishes
                // them by isCancelUpdate.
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
     * Created during activity construction, so handleMessage runs on the UI thread and may touch
     * the dialog views.
     */
    Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (progress > 100 || progress < 0) {
                    mProgressText.setVisibility(View.GONE);
                    mProgress.setVisibility(View.GONE);
                    mProgressLarge.setVisibility(View.VISIBLE);
                } else {
                    mProgressText.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.VISIBLE);
                    mProgressLarge.setVisibility(View.GONE);
                    mProgress.setProgress(progress);
                    mProgressText.setText(progress + "%");
                }
                break;
            case 2:
                progress = 0;
                // When cancelled, the dialog is closed without launching the installer.
                if (isCancelUpdate) {
                    mProgressDialog.dismiss();
                    break;
                } else {
                    installApk();
                }
                mProgressDialog.dismiss();
                break;
            case 3:
                // The download failed: the dialog closes and the user is told.
                mProgressDialog.dismiss();
                Toast.makeText(AboutActivity.this, R.string.tips_get_net_data_failed, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Does nothing if the downloaded file is missing; otherwise hands the file to a viewer with
     * the package-archive MIME type.
     */
    private void installApk() {
        File apkfile = new File(apkFile);
        if (!apkfile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
