/*
 * Shows a login form and, once a network is available and both fields are non-blank, posts the
 * credentials to the server's login endpoint. The input goes under the "mobile" key when it
 * matches the phone-number pattern in isMobileNO, and under "username" otherwise. On code "200"
 * the returned user id and token are put into the application-wide user info, the static login
 * flag and SharedPreferences, and then the screen closes; any other code shows the server's
 * message. The isDestroy flag, set in onDestroy, keeps the asynchronous callbacks from touching
 * the dialog or showing toasts after the screen is gone.
 */
package com.cyvaza.srs.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.tools.CustomProgressDialog;
import com.cyvaza.srs.tools.Tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves all four clickable views, and onClick tells them apart by view id.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private ImageView mImgTitle;//标题图片
    private ImageView mImgMenu;//菜单图片
    private LinearLayout mLLtop;//标题的LInearLayout
    private RelativeLayout mRLmenu;
    private TextView mTxtTitle;
    private EditText mEt_Username;
    private EditText mEt_Password;
    private TextView mTxtForgetPwd;
    private Button mBtnLogin;
    /**
     * Replaced on every showProgress call; getLoginData calls showProgress before posting, so the
     * callbacks never see it null.
     */
    public CustomProgressDialog progressDialog;

    // 请求码
    public static final int LOGIN_REQUEST = 99;
    public static final int LOGIN_SUCCESS = 1;
    public static final int REGISTER_LOGIN_SUCCESS = 2;
    public static final int LOGIN_CANCEL = 0;

    private boolean isHidden = true;
    /**
     * Set in onDestroy; the HTTP callbacks check it because a response can arrive after the
     * activity has been destroyed.
     */
    private boolean isDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
    }

    private void initView() {
        mImgTitle = (ImageView) findViewById(R.id.login_city_top);
        mLLtop = (LinearLayout) findViewById(R.id.login_city_top_layout);
        mRLmenu = (RelativeLayout) findViewById(R.id.rl_login_menu_top);
        mImgMenu = (ImageView) findViewById(R.id.login_menu_top);
        mTxtTitle = (TextView) findViewById(R.id.login_title_top);
        mTxtForgetPwd = (TextView) findViewById(R.id.txt_login_forgetpwd);
        mEt_Username = (EditText) findViewById(R.id.et_login_username);
        mEt_Password = (EditText) findViewById(R.id.et_login_password);
        mBtnLogin = (Button) findViewById(R.id.btn_login);

        mImgTitle.setVisibility(View.VISIBLE);
        mTxtTitle.setVisibility(View.VISIBLE);
        mImgMenu.setVisibility(View.VISIBLE);
        mTxtTitle.setText("登录");
        mImgTitle.setImageResource(R.drawable.left_arrow);
        mImgMenu.setImageResource(R.drawable.register);

        // The title area works as a back button and the menu area opens registration; both are
        // handled in onClick.
        mLLtop.setOnClickListener(this);
        mRLmenu.setOnClickListener(this);
        mTxtForgetPwd.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isDestroy = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_login_forgetpwd:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), FindPwdActivity.class);
                startActivity(intent);
                // Finishing after the start means pressing back on the password screen does not
                // return to this form.
                finish();
                break;
            case R.id.btn_login:
                // The network is checked first, so no field validation or request happens while
                // offline.
                if (Tools.isConnectingToInternet(this)) {
                    // Because of trim, whitespace-only input counts as empty: "   " becomes "" and
                    // takes the empty-field branch below.
                    String username = mEt_Username.getText().toString().trim();
                    String password = mEt_Password.getText().toString().trim();
                    if (username == null || username.trim().length() == 0 || "".equals(username.trim())) {
                        Toast.makeText(this, "手机号不能为空，请重新输入", Toast.LENGTH_SHORT).show();
                        // Making the field focusable before requesting focus moves the cursor into
                        // the empty field so the user can retype.
                        mEt_Username.setFocusable(true);
                        mEt_Username.setFocusableInTouchMode(true);
                        mEt_Username.requestFocus();
                        mEt_Username.requestFocusFromTouch();
                    } else {
                        // The password is only checked once the username has passed, so one click
                        // shows at most one toast.
                        if (password == null || password.trim().length() == 0 || "".equals(password.trim())) {
                            Toast.makeText(this, "密码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
                            mEt_Password.setFocusable(true);
                            mEt_Password.setFocusableInTouchMode(true);
                            mEt_Password.requestFocus();
                            mEt_Password.requestFocusFromTouch();
                        } else {
                            getLoginData(username, password);
                        }
                    }
                } else {
                    Tools.toast(this, "网络不可用！");
                }
                break;
            case R.id.login_city_top_layout:
                finish();
                break;
            case R.id.rl_login_menu_top:
                Intent registIntent = new Intent();
                registIntent.setClass(getApplicationContext(), RegisterActivity.class);
                startActivity(registIntent);
                // Finishing here means the login form is not left on the back stack under the
                // registration screen.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the progress dialog and then posts; the result only arrives through the callbacks,
     * which dismiss the dialog.
     */
    private void getLoginData(String mobile,String password) {
        showProgress(R.string.dialog_msg, true);

        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        // For example "13812345678" is sent as mobile, while "alice" or "12345678901" (second
        // digit 2) is sent as username.
        if(!isMobileNO(mobile)){
            params.put("username", mobile);
        }else{
            params.put("mobile", mobile);
        }
        params.put("password", password);
        if (!isDestroy) {
            fh.post(getResources().getString(R.string.baseUrl) + "/api/user/login.json", params, new AjaxCallBack<Object>() {
                public void onStart() {
                    super.onStart();
                }

                // Network or HTTP failure: the dialog is closed and a generic toast is shown, but
                // only while the activity is alive.
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    if (!isDestroy) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
                    }
                }

                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    try {
                        JSONObject jsonobject = new JSONObject(t.toString());
                        // Only the exact code "200" counts as success; if "data", "user_id" or
                        // "token" is missing, getString throws and the catch block below handles
                        // it.
                        if (jsonobject.getString("code").equals("200")) {
                            JSONObject data = jsonobject.getJSONObject("data");
                            UserInfo userinfo = new UserInfo();
                            userinfo.setUser_id(data.getString("user_id"));
                            userinfo.setToken(data.getString("token"));
                            // Kept in the application singleton so other screens can read the
                            // logged-in user.
                            MyApplication.getInstance().setUserinfo(userinfo);

                            if (!isDestroy) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                            }
                            // Unlike the dialog and toast, the login flag, saved preferences and
                            // finish run even if the activity was already destroyed.
                            MyApplication.isLogin = true;
                            SharedPreferences spf = getSharedPreferences("52bianli", MODE_PRIVATE);
                            SharedPreferences.Editor editor = spf.edit();
                            editor.putString("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
                            editor.putString("token", MyApplication.getInstance().getUserinfo().getToken());
                            editor.putString("isLogin", "true");
                            // commit writes synchronously; isLogin is stored as the string "true",
                            // and MyAccountActivity.updateExitInfo writes the same three keys when
                            // it logs out.
                            editor.commit();
                            SConfig.MyAccountActivity_type="1";
                            finish();
                        } else {
                            if (!isDestroy) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // A non-200 reply shows the server's "message"; if that key is
                                // missing, getString throws into the catch below.
                                Toast.makeText(getApplicationContext(), jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // In the catch block the toast appears only when the dialog was still
                        // showing.
                        if (!isDestroy && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "网络连接错误，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Cancels any earlier dialog before creating a new one, so at most one progress dialog belongs
     * to this screen.
     */
    public void showProgress(int resID, boolean canBack) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new CustomProgressDialog(this, getResources().getString(resID));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**验证手机格式*/
    public boolean isMobileNO(String phone) {
        // Requires the whole string to be 11 digits, with a first digit of 1 and a second digit
        // from 3 to 9; matches() rejects partial matches.
        Pattern p = Pattern.compile("[1][3-9]\\d{9}");
        Matcher m = p.matcher(phone);
        return m.matches();
    }


}
