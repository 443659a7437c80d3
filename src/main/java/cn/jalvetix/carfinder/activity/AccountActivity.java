/*
 * Shows and edits the logged-in user's profile. initData must read the login user from the
 * application before initView fills the labels from it. Tapping a field swaps its label for an
 * edit box, and modifyUserInfo sends the edit box's text when that box is visible, otherwise the
 * stored value, together with the stored password encrypted. The update response is parsed by
 * onDataParse into modifyParser before onHttpDownLoadDone reads its result and, on success, copies
 * the edits into the user object. Logout replaces the login user with one that carries only a uid,
 * and a date slider writes the driving issue date label.
 */
package cn.jalvetix.carfinder.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.item.User;
import cn.jalvetix.carfinder.model.param.CFUserUpdateParams;
import cn.jalvetix.carfinder.model.parser.CFUserModifyParser;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.ServiceFactory;
import cn.jalvetix.carfinder.service.UserService;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.widgets.DateSlider.AlternativeDateSlider;
import cn.jalvetix.common.widgets.DateSlider.DateSlider;
import cn.jalvetix.common.widgets.DateSlider.DateTimeSlider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.xml.sax.SAXException;

public class AccountActivity extends BaseActivity implements View.OnClickListener,
        NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener {

    private CarFinderApplication mApp;
    /**
     * Set in initData; it must be non-null before initView runs, because initView reads it
     * throughout.
     */
    private User mUserItem;
    private UserService userService;
    /**
     * Stays -1 until an update is sent; callbacks carrying other ids are ignored.
     */
    private int mUserModifyTaskID = -1;
    private final String tag = AccountActivity.class.getSimpleName();

    TextView mUserName;

    TextView mRealName;

    TextView mPaperType;

    TextView mPaperNo;

    TextView mGender;

    TextView mCellPhone;

    TextView mEmail;

    TextView mScore;

    TextView mModifyPassword;

    TextView mDrivingIssueDate;

    /**
     * Hidden until the matching label is tapped; their visibility decides whether their text or
     * the stored value is sent.
     */
    private EditText mRealNameEditText;
    private EditText mCellPhoneEditText;
    private EditText mEmailEditText;
    private EditText mPaperNoEditText;
    private EditText mModifyPasswordEditText;

    /**
     * Passed to createTimeDialog to choose which slider opens.
     */
    static final int ALTERNATIVEDATESELECTOR_ID = 1;
    static final int DATETIMESELECTOR_ID = 2;
    /**
     * Created on the first dialog open and kept, so later dialogs reopen at the last chosen date.
     */
    private Calendar mCalendar;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, AccountActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);
        mApp = (CarFinderApplication) getApplication();
        initView();
    }

    private void initView() {
        // Must run first, because the following lines dereference mUserItem.
        initData();
        TextView title = (TextView) findViewById(R.id.account_title).findViewById(R.id.head_title);
        title.setText(getString(R.string.title_account));

        mUserName = (TextView) findViewById(R.id.name_text);
        mRealName = (TextView) findViewById(R.id.realname_text);
        mCellPhone = (TextView) findViewById(R.id.telephone_text);
        mEmail = (TextView) findViewById(R.id.email_text);
        mModifyPassword = (TextView) findViewById(R.id.change_pwd_text);
        mScore = (TextView) findViewById(R.id.refund_text);
        mPaperType = (TextView) findViewById(R.id.license_type_text);
        findViewById(R.id.license_type_layout).setOnClickListener(this);
        mPaperNo = (TextView) findViewById(R.id.license_num_text);
        findViewById(R.id.gender_layout).setOnClickListener(this);
        mGender = (TextView) findViewById(R.id.gender_text);
        mDrivingIssueDate = (TextView) findViewById(R.id.license_date_text);
        findViewById(R.id.license_date_layout).setOnClickListener(this);

        mRealNameEditText = (EditText) findViewById(R.id.realname_edit);
        mRealNameEditText.setText(mUserItem.getName());
        mCellPhoneEditText = (EditText) findViewById(R.id.telephone_edit);
        mCellPhoneEditText.setText(mUserItem.getTelephone());
        mEmailEditText = (EditText) findViewById(R.id.email_edit);
        mEmailEditText.setText(mUserItem.getEmail());
        mModifyPasswordEditText = (EditText) findViewById(R.id.change_pwd_edit);
        mPaperNoEditText = (EditText) findViewById(R.id.license_num_edit);
        mPaperNoEditText.setText(mUserItem.getPaperNo());

        Button logout = (Button) findViewById(R.id.button_logout);
        logout.setOnClickListener(this);
        Button modify = (Button) findViewById(R.id.button_modify);
        modify.setOnClickListener(this);

        mUserName.setText(mUserItem.getLoginName());
        mRealName.setText(mUserItem.getName());
        // A gender of "0" shows the female string; any other value, including null, shows male.
        if ("0".equals(mUserItem.getGender())) {
            mGender.setText(getString(R.string.female));
        } else {
            mGender.setText(getString(R.string.male));
        }
        mCellPhone.setText(mUserItem.getTelephone());
        mEmail.setText(mUserItem.getEmail());
        // Appends the score to the label's laid-out text.
        mScore.setText(mScore.getText() + mUserItem.getAvailableScore());
        // Paper type "43" is shown as the id_card string and "123" as the passport string; any
        // other value leaves the label as laid out.
        if (mUserItem.getPaperType().equals("43")) {
            mPaperType.setText(getString(R.string.id_card));
        } else if (mUserItem.getPaperType().equals("123")) {
            mPaperType.setText(getString(R.string.passport));
        }
        mPaperNo.setText(mUserItem.getPaperNo());
        mDrivingIssueDate.setText(mUserItem.getDrivingIssueDate());

        mRealName.setOnClickListener(this);
        mCellPhone.setOnClickListener(this);
        mEmail.setOnClickListener(this);
        mModifyPassword.setOnClickListener(this);
        mPaperNo.setOnClickListener(this);
        findViewById(R.id.refund_layout).setOnClickListener(this);
    }

    private void initData() {
        mUserItem = mApp.getLoginUser();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.realname_text:
            mRealNameEditText.setVisibility(View.VISIBLE);
            mRealName.setVisibility(View.GONE);
            break;
        case R.id.telephone_text:
            mCellPhoneEditText.setVisibility(View.VISIBLE);
            mCellPhone.setVisibility(View.GONE);
            break;
        case R.id.email_text:
            mEmailEditText.setVisibility(View.VISIBLE);
            mEmail.setVisibility(View.GONE);
            break;
        case R.id.change_pwd_text:
            UserChangePasswordActivity.launch(this);
            break;
        case R.id.refund_layout:
            GetCashActivity.launch(this);
            break;
        case R.id.license_type_layout:
            // The chosen index selects from the card_type array; modifyUserInfo later compares
            // this label text with the passport string.
            StringUtils.showCardTypeDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String type = getResources().getStringArray(R.array.card_type)[which];
                    mPaperType.setText(type);
                    dialog.dismiss();
                }
            }, mPaperType.getText());
            break;
        case R.id.license_num_text:
            mPaperNoEditText.setVisibility(View.VISIBLE);
            mPaperNo.setVisibility(View.GONE);
            break;
        case R.id.gender_layout:
            StringUtils.showGenderDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String type = getResources().getStringArray(R.array.gender)[which];
                    mGender.setText(type);
                    dialog.dismiss();
                }
            }, mGender.getText().toString());
            break;
        case R.id.license_date_layout:
            // Only the alternative date slider is ever opened from this screen.
            createTimeDialog(ALTERNATIVEDATESELECTOR_ID);
            break;
        case R.id.button_modify:
            modifyUserInfo();
            break;
        case R.id.button_logout:
            // Logout removes the auto_login key and installs a fresh User holding only
            // StringUtils.getUid, so the application still has a user object, then closes the
            // screen.
            mApp.setLoginUser(null);
            SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.remove("auto_login");
            ed.commit();
            String uid = StringUtils.getUid(this);
            User user = new User();
            user.setId(uid);
            mApp.setLoginUser(user);
            Toast.makeText(this, getString(R.string.tips_logout_success), Toast.LENGTH_SHORT).show();
            finish();
            break;
        default:
            break;
        }
    }

    private void modifyUserInfo() {
        showLoading();
        // Uses the stored password, not the password field; if it is null or empty, no request is
        // sent and the failure toast is shown.
        String password = mUserItem.getPassWord();
        String realName;
        String genderString;
        String telephone;
        String email;
        String drivingIssueDate;
        String paperNumber;
        String paperTypeString;
        // A visible edit box means the user tapped that field; otherwise the stored value is sent
        // unchanged.
        if (mRealNameEditText.getVisibility() == View.VISIBLE) {
            realName = mRealNameEditText.getText().toString();
        } else {
            realName = mUserItem.getName();
        }
        // Gender comes from the label text: the female string maps to "0" and anything else to
        // "1", mirroring initView.
        if (getString(R.string.female).equals(mGender.getText())) {
            genderString = "0";
        } else {
            genderString = "1";
        }
        if (mCellPhoneEditText.getVisibility() == View.VISIBLE) {
            telephone = mCellPhoneEditText.getText().toString();
        } else {
            telephone = mUserItem.getTelephone();
        }
        if (mEmailEditText.getVisibility() == View.VISIBLE) {
            email = mEmailEditText.getText().toString();
        } else {
            email = mUserItem.getEmail();
        }
        if (mPaperNoEditText.getVisibility() == View.VISIBLE) {
            paperNumber = mPaperNoEditText.getText().toString();
        } else {
            paperNumber = mUserItem.getPaperNo();
        }
        // Only the passport label maps to "123"; any other text, including an unchosen type, is
        // sent as "43".
        if (mPaperType.getText().equals(getString(R.string.passport))) {
            paperTypeString = "123";
        } else {
            paperTypeString = "43";
        }
        // Always taken from the label, even when no date was picked, so it may be empty.
        drivingIssueDate = mDrivingIssueDate.getText().toString();

        if (userService == null) {
            userService = (UserService) ServiceFactory.instant().createService(IService.USER);
        }
        if (password != null && password.length() > 0) {
            // The stored password is trimmed and passed through server_encrypt before sending.
            CFUserUpdateParams param = new CFUserUpdateParams(mUserItem.getId(), StringUtils.server_encrypt(password
                    .trim()), telephone, realName, genderString, email, paperTypeString, paperNumber,
                    drivingIssueDate);
            // This activity is both the download listener and the parse listener, so onDataParse
            // creates modifyParser before onHttpDownLoadDone reads it.
            mUserModifyTaskID = userService.modifyFromService(param, this, this);
        } else {
            endLoading();
            Toast.makeText(this, getString(R.string.tips_modify_fail), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Applies the same mapping as modifyUserInfo to the user object, and is called only after the
     * server answers "Y"; fields whose edit box stayed hidden are left untouched.
     */
    private void updateUserItem() {
        if (mRealNameEditText.getVisibility() == View.VISIBLE) {
            mUserItem.setName(mRealNameEditText.getText().toString());
        }
        if (getString(R.string.female).equals(mGender.getText())) {
            mUserItem.setGender("0");
        } else {
            mUserItem.setGender("1");
        }
        if (mCellPhoneEditText.getVisibility() == View.VISIBLE) {
            mUserItem.setTelephone(mCellPhoneEditText.getText().toString());
        }
        if (mEmailEditText.getVisibility() == View.VISIBLE) {
            mUserItem.setEmail(mEmailEditText.getText().toString());
        }
        if (mPaperNoEditText.getVisibility() == View.VISIBLE) {
            mUserItem.setPaperNo(mPaperNoEditText.getText().toString());
        }
        if (mPaperType.getText().equals(getString(R.string.passport))) {
            mUserItem.setPaperType("123");
        } else {
            mUserItem.setPaperType("43");
        }
        mUserItem.setDrivingIssueDate(mDrivingIssueDate.getText().toString());
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Loading is hidden for every response to this task, whatever its result.
        if (taskId == mUserModifyTaskID) {
            endLoading();
            if ("Success".equals(result)) {
                // "Success" only means the XML was parsed; the edit counts as accepted only when
                // the parser's result is "Y".
                if ("Y".equals(modifyParser.getResult())) {
                    Toast.makeText(this, getString(R.string.tips_modify_success), Toast.LENGTH_LONG).show();
                    updateUserItem();
                    finish();
                } else {
                    Toast.makeText(this, getString(R.string.tips_modify_fail), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.tips_modify_fail), Toast.LENGTH_LONG).show();
            }
        }
    }

    CFUserModifyParser modifyParser;

    @Override
    public String onDataParse(int id, InputStream is) {
        // Returns null for other task ids and when parsing throws, and "Success" only after the
        // whole stream has been parsed.
        String result = null;
        if (id == mUserModifyTaskID) {
            modifyParser = new CFUserModifyParser();
            try {
                Xml.parse(is, Xml.Encoding.UTF_8, modifyParser);
                result = "Success";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * get date string
     */
    private String getDateString() {
        return mCalendar.get(Calendar.YEAR) + "-" + (mCalendar.get(Calendar.MONTH) + 1) + "-"
                + mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    // the callback received when the user "sets" the date in the dialog
    private DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() {

        public void onDateSet(DateSlider view, Calendar selectedDate) {
            // Stores the chosen date in mCalendar so the next open starts there, and formats the
            // label with a 1-based month.
            mCalendar.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate
                    .get(Calendar.DAY_OF_MONTH));
            mDrivingIssueDate.setText(StringUtils.formatDateWithoutTime(selectedDate.get(Calendar.YEAR),
                    selectedDate.get(Calendar.MONTH) + 1, selectedDate.get(Calendar.DAY_OF_MONTH)));
        }
    };

    private DateSlider.OnDateSetListener mDateTimeSetListener = new DateSlider.OnDateSetListener() {

        public void onDateSet(DateSlider view, Calendar selectedDate) {
        }
    };

    protected void createTimeDialog(int id) {
        // Runs only on the first open. A label such as "2008-6-15" is split on '-' into year 2008,
        // MONTH 5 (Calendar months start at 0) and day 15. An empty label or any parse error sets
        // the date to ten years before today.
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
            try {
                if (mDrivingIssueDate.getText() != null && mDrivingIssueDate.getText().length() > 0) {
                    String[] date = mDrivingIssueDate.getText().toString().trim().split("-");
                    mCalendar.set(Calendar.YEAR, Integer.valueOf(date[0]));
                    mCalendar.set(Calendar.MONTH, Integer.valueOf(date[1]) - 1);
                    mCalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(date[2]));
                } else {
                    mCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR) - 10);
                }
            } catch (Exception e) {
                mCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR) - 10);
                e.printStackTrace();
            }
        }
        // The current time is passed to the slider alongside mCalendar; the two slider types
        // receive it in different argument positions.
        Calendar c = Calendar.getInstance();
        switch (id) {
        case ALTERNATIVEDATESELECTOR_ID:
            new AlternativeDateSlider(this, mDateSetListener, mCalendar, null, c).show();
            break;
        case DATETIMESELECTOR_ID:
            new DateTimeSlider(this, mDateTimeSetListener, mCalendar, c, null).show();
            break;
        }
    }

}
