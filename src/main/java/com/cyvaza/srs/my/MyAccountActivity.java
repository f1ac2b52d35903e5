/*
 * Account screen that opens the nickname editor and lets the user replace the avatar with a camera
 * photo or an album image chosen from an action sheet. The chosen image goes to
 * getUpdateAvaterData, which shrinks it, writes it to a file and posts it with the stored user id
 * and token to the change_avater endpoint. For the camera, the output path is picked before launch
 * and held in mPath.dst, which is saved in the instance state so it survives the activity being
 * recreated meanwhile. A reply whose message is 请登录 clears the stored login through updateExitInfo
 * and opens LoginActivity; isDestroy keeps late callbacks from touching the dialog once the screen
 * is gone.
 */
package com.cyvaza.srs.my;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.Path;
import com.cyvaza.srs.bean.UserInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.main.MyApplication;
import com.cyvaza.srs.tools.CustomProgressDialog;
import com.cyvaza.srs.tools.FileUtil;
import com.cyvaza.srs.tools.ImageUtil;
import com.cyvaza.srs.tools.IntentCenter;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its views, as selection listener for the action sheet (OnClick with
 * an int index) and as its cancel listener.
 */
public class MyAccountActivity extends Activity implements View.OnClickListener,
        FeedbackActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {

    private ImageView mImgTitle;//标题图片
    private TextView mTxtTitle;
    private LinearLayout mLLtop;//标题的LInearLayout
    private ImageView mImgNicename;
    private ImageView mImgUrl;
    private RelativeLayout mRlnicename;
    private RelativeLayout mRlImgurl;
    public CustomProgressDialog progressDialog;

    /**
     * Computed once when the class loads; the upload reads SDPATH + fileName + ".png", so this
     * folder and suffix must match where FileUtil.save writes.
     */
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/52bianli/update/";
    /**
     * These codes let onActivityResult tell an album result from a camera result.
     */
    public static final int REQ_CODE_ALBUM = 0X01;
    public static final int REQ_CODE_CAMERA = 0X02;

    /**
     * src holds the album image path; dst holds the camera output path, which must outlive the
     * trip to the camera app.
     */
    private Path mPath = new Path();
    /**
     * Path of the last saved upload file without its ".png" suffix.
     */
    public String img_url;
    private boolean isDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        initView();
        // The camera's file path, kept while this screen was gone behind the camera.
        if (savedInstanceState != null) {
            mPath.dst = savedInstanceState.getString("dst");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; without it a recreated activity would lose where the
        // camera wrote the photo.
        outState.putString("dst", mPath.dst);
    }

    private void initView() {
        mImgTitle = (ImageView) findViewById(R.id.login_city_top);
        mTxtTitle = (TextView) findViewById(R.id.login_title_top);
        mImgNicename = (ImageView) findViewById(R.id.img_account_nicename);
        mLLtop = (LinearLayout) findViewById(R.id.login_city_top_layout);
        mImgUrl = (ImageView) findViewById(R.id.img_account_url);
        mRlnicename = (RelativeLayout) findViewById(R.id.rl_nicename);
        mRlImgurl = (RelativeLayout) findViewById(R.id.rl_account_url);

        mImgTitle.setVisibility(View.VISIBLE);
        mTxtTitle.setVisibility(View.VISIBLE);
        mTxtTitle.setText("账号管理");
        mImgTitle.setImageResource(R.drawable.left_arrow);

        mLLtop.setOnClickListener(this);
        mRlnicename.setOnClickListener(this);
        mRlImgurl.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_nicename:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), AccountNicenameActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_account_url:
                // The activity passes itself as context, selection listener and cancel listener;
                // the choice comes back in OnClick(int) or onCancel.
                FeedbackActionSheet.showSheet(this, this, this);
                break;
            case R.id.login_city_top_layout:
                // Leaving this screen always sets MyAccountActivity_type to "1", as the camera,
                // album and logout paths also do.
                SConfig.MyAccountActivity_type="1";
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Toast.makeText(this, "--取消--", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnClick(int whichBtton) {
        // Sheet index 0 is the camera, 1 is the album and 2 is cancel.
        switch (whichBtton) {
            case 0: {
                String imagePath = FileUtil.dir_image + "/img_" + System.currentTimeMillis() + ".png";
                // Stored before launch because the camera result intent is not read for a path;
                // onActivityResult uploads from mPath.dst.
                mPath.dst = imagePath;
                Uri dstUri = Uri.fromFile(new File(imagePath));
                Intent cameraIntent = IntentCenter.getCameraIntent(dstUri); //获取相机intent
                startActivityForResult(cameraIntent, REQ_CODE_CAMERA);
                SConfig.MyAccountActivity_type="1";
                break;
            }
            case 1: {
                Intent intent = IntentCenter.getAlbumIntent();//获取相册从相册中获取照片的intent
                startActivityForResult(intent, REQ_CODE_ALBUM);
                SConfig.MyAccountActivity_type="1";
                break;
            }
            case 2:
                Toast.makeText(this, "您点击了取消", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera or album pick does nothing and no
        // upload starts.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQ_CODE_ALBUM:
                        // For the album, the content Uri is resolved to a file path and mPath.src
                        // is uploaded; unlike the camera branch, this one shows no preview.
                        Uri uri = data.getData();
                        String srcPath = ImageUtil.getAlbumImagePath(this, uri);

                        mPath.src = srcPath;
                        mPath.dst = FileUtil.dir_image + "/img_" + System.currentTimeMillis() + ".png";
                        String user = MyApplication.getInstance().getUserinfo().getUser_id();
                        String toke = MyApplication.getInstance().getUserinfo().getToken();
                        getUpdateAvaterData(user, toke, mPath.src);
                        break;
                    case REQ_CODE_CAMERA:
                        // For the camera, the photo is previewed from dst first and then uploaded
                        // from that same path.
                        showImage(mPath.dst);
                        String user_id = MyApplication.getInstance().getUserinfo().getUser_id();
                        String token = MyApplication.getInstance().getUserinfo().getToken();
                        getUpdateAvaterData(user_id, token, mPath.dst);
                        break;
                }
                break;
        }
    }

    /**
     * 处理图片显示
     *
     * @param path
     */
    public void showImage(String path) {
        // An empty path or a bitmap that fails to load leaves the current avatar image unchanged.
        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = ImageUtil.getResizedBitmap(path, 160);
            if (bitmap != null) {
                mImgUrl.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Shrinks the image, saves it under a millisecond timestamp name, then posts user_id, token
     * and the file as "avater".
     */
    private void getUpdateAvaterData(String user_id, String token, String avater) {
        showProgress(R.string.dialog_msg, true);
        Bitmap bm = FileUtil.getSmallBitmap(avater);
        String fileName = String.valueOf(System.currentTimeMillis());
        FileUtil.save(bm, fileName);
        // fileName has no extension, so the ".png" below must be added to reach the saved file.
        img_url = SDPATH + fileName;

        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();

        params.put("user_id", user_id);
        params.put("token", token);
        try {
            // If the file is missing, the exception is only logged and the post goes ahead without
            // the avatar field.
            params.put("avater", new File(img_url + ".png"));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        if (!isDestroy) {
            fh.post(getResources().getString(R.string.baseUrl) + "/api/user/change_avater.json", params, new AjaxCallBack<Object>() {
                public void onStart() {
                    super.onStart();
                }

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
                        // On "200" the screen closes, even when it was already destroyed; the
                        // toast and dialog dismissal are skipped in that case.
                        if (jsonobject.getString("code").equals("200")) {
                            if (!isDestroy) {
                                Toast.makeText(getApplicationContext(), "上传头像成功！", Toast.LENGTH_SHORT).show();

                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            finish();
                        } else {
                            if (!isDestroy) {
                                // A message equal to 请登录 means the session is no longer valid:
                                // stored login data is cleared and the login screen opens, while
                                // this screen stays open underneath.
                                if (jsonobject.getString("message").equals("请登录")) {
                                    updateExitInfo();
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(MyAccountActivity.this, "登录信息已失效，请重新登录", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(MyAccountActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                } else {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(MyAccountActivity.this, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON, or lacks "code" or "message", ends here.
                        e.printStackTrace();
                        if (!isDestroy) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Reverses what LoginActivity stores: an empty id and token in the singleton and the same
     * preference keys, with isLogin set to "false".
     */
    protected void updateExitInfo() {
        MyApplication.isLogin = false;
        UserInfo userinfo = new UserInfo();
        userinfo.setUser_id("");
        userinfo.setToken("");
        MyApplication.getInstance().setUserinfo(userinfo);

        SharedPreferences spf = getSharedPreferences("52bianli", MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        // Reads back from the singleton, so the saved values are the empty strings set just above.
        editor.putString("user_id", MyApplication.getInstance().getUserinfo().getUser_id());
        editor.putString("token", MyApplication.getInstance().getUserinfo().getToken());
        editor.putString("isLogin", "false");
        editor.commit();
        SConfig.MyAccountActivity_type="1";
    }

    /**
     * Same behaviour as in LoginActivity: any earlier dialog is cancelled, so only one shows at a
     * time.
     */
    public void showProgress(int resID, boolean canBack) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new CustomProgressDialog(this, getResources().getString(resID));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

}
