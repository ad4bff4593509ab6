/*
 * Settings screen: findView binds each row of home_more_layout to this activity as click listener,
 * and onClick dispatches on the view id to web pages in UrlWebView, the phone dialer, the welcome
 * screen, an update check, image-cache clearing, or login and logout. The login state read through
 * SharedPrefUtil decides the bottom button's label and action, and onResume rechecks it each time
 * the screen returns. Logging out clears the stored credentials and then asks the server to drop
 * the token captured just before. shareText is a standalone static helper for plain-text sharing.
 */
package com.renlera.yinwan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.ProductShopSearchActivity;
import com.renlera.yinwan.activity.UrlWebView;
import com.renlera.yinwan.activity.WelcomeActivity;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.task.LoadDeleteTokenTask;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class HomeMoreActivity extends UIBaseActivity implements View.OnClickListener {
    /**
     * Points at this activity itself; intents, toasts, dialogs, SharedPrefUtil calls and the
     * anonymous listeners below all use it.
     */
    private Context mContext;

    private LinearLayout llmoreback;
    /**
     * 清除
     */
    private RelativeLayout rlClear;
    /**
     * 检查更新
     */
    private RelativeLayout rlUpdate;
    /**
     * 常见问题
     */
    private RelativeLayout rlProblem;
    /**
     * 反馈
     */
    private RelativeLayout rlFanKui;
    /**
     * 合作
     */
    private RelativeLayout rlHeZuo;
    /**
     * 关于
     */
    private RelativeLayout rlAbout;
    /**
     * 欢迎页面
     */
    private RelativeLayout rlWelCome;
    /**
     * 客服
     */
    private RelativeLayout rlKeFu;

    /**
     * 设置
     */
    private TextView tvmoreleft;
    /**
     * 搜索
     */
    private Button btnmoreright;


    /**
     * 用户退出登录
     */
    private Button btnExitLogin;

    /**
     * 当前版本
     */
    private TextView tvAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_more_layout);
        // Assigned before onResume runs, which passes mContext to SharedPrefUtil.checkLogin.
        mContext = HomeMoreActivity.this;
        findView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so after LoginActivity closes the label switches to
        // logout with no extra code; it relies on findView in onCreate having already bound
        // btnExitLogin.
        if (SharedPrefUtil.checkLogin(mContext)) {
            btnExitLogin.setText("退出");
        } else {
            btnExitLogin.setText("登录");
        }
    }

    @Override
    public void findView() {
        super.findView();
        rlKeFu = (RelativeLayout) findViewById(R.id.rlKeFu);
        rlKeFu.setOnClickListener(this);
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);

        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("设置");

        btnmoreright = (Button) findViewById(R.id.btnmoreright);
        btnmoreright.setVisibility(View.GONE);

        tvAppVersion = (TextView) findViewById(R.id.tvAppVersion);
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        // Reads versionName of this app's own package; if the lookup throws, the stack trace is
        // printed and the version text is left unchanged.
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            tvAppVersion.setText("当前版本 " + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        rlWelCome = (RelativeLayout) findViewById(R.id.rlWelCome);
        rlAbout = (RelativeLayout) findViewById(R.id.rlAbout);
        rlHeZuo = (RelativeLayout) findViewById(R.id.rlHeZuo);
        rlFanKui = (RelativeLayout) findViewById(R.id.rlFanKui);
        rlProblem = (RelativeLayout) findViewById(R.id.rlProblem);
        rlUpdate = (RelativeLayout) findViewById(R.id.rlUpdate);
        rlClear = (RelativeLayout) findViewById(R.id.rlClear);

        // All rows share this activity as their listener, so onClick tells them apart only by view
        // id.
        rlWelCome.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        rlHeZuo.setOnClickListener(this);
        rlFanKui.setOnClickListener(this);
        rlProblem.setOnClickListener(this);
        rlUpdate.setOnClickListener(this);
        rlClear.setOnClickListener(this);

        btnExitLogin = (Button) findViewById(R.id.btnExitLogin);
        btnExitLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each web row passes a url and a title extra to UrlWebView; ids with no case fall to
        // default and do nothing.
        switch (v.getId()) {
            case R.id.llmoreback:
                finish();
                break;
            case R.id.btnmoreright:
                startActivity(new Intent(mContext,
                        ProductShopSearchActivity.class));
                break;
            case R.id.rlAbout:
                Intent intent3 = new Intent(mContext, UrlWebView.class);
                intent3.putExtra("url", "http://app2.service.example/about");
                intent3.putExtra("title", "关于我们");
                startActivity(intent3);
                break;
            case R.id.rlHeZuo:
                Intent Uriintent = new Intent(mContext, UrlWebView.class);
                Uriintent.putExtra("url", "http://app2.service.example/consociation");
                Uriintent.putExtra("title", "申请合作");
                startActivity(Uriintent);
                break;
            case R.id.rlFanKui:
                // Logged-in users get the stored username appended as a query parameter; otherwise
                // the bare feedback page opens under the same title.
                if (SharedPrefUtil.checkLogin(mContext)) {
                    Intent feedbackintent = new Intent(mContext, UrlWebView.class);
                    feedbackintent.putExtra("url", "http://app2.service.example/feedback?username="
                            + SharedPrefUtil.getUserBean(mContext).getUsername());
                    feedbackintent.putExtra("title", "意见反馈");
                    startActivity(feedbackintent);
                } else {
                    Intent feedbackintent = new Intent(mContext, UrlWebView.class);
                    feedbackintent.putExtra("url", "http://app2.service.example/feedback");
                    feedbackintent.putExtra("title", "意见反馈");
                    startActivity(feedbackintent);
                }
                break;
            case R.id.rlKeFu:
                Intent intentPhone = new Intent();
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is involved.
                intentPhone.setAction(Intent.ACTION_DIAL);
                intentPhone.setData(Uri.parse("tel:4000000000"));
                startActivity(intentPhone);
                break;
            case R.id.rlWelCome:
                startActivity(new Intent(mContext, WelcomeActivity.class));
                break;
            case R.id.rlProblem:
                Intent intent6 = new Intent(mContext, UrlWebView.class);
                intent6.putExtra("url", "http://app2.service.example/question");
                intent6.putExtra("title", "常见问题");
                startActivity(intent6);
                break;
            case R.id.rlUpdate:
                // Auto popup is turned off, so the library shows nothing by itself; the listener
                // below decides the outcome, and a found update appears only through
                // showUpdateDialog.
                UmengUpdateAgent.update(this.getParent());
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent
                        .setUpdateListener(new UmengUpdateListener() {
                            @Override
                            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                                // Any status outside the four handled cases falls through the
                                // switch and shows nothing.
                                switch (updateStatus) {
                                    case 0: // has update
                                        UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
                                        break;
                                    case 1: // has no update
                                        Toast.makeText(mContext, "当前为最新版本", Toast.LENGTH_SHORT).show();
                                        break;
                                    case 2: // none wifi
                                        Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    case 3: // time out
                                        Toast.makeText(mContext, "连接超时",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        });
                break;
            case R.id.rlClear:
                // The image loader belongs to the application object, so clearing its cache here
                // affects every screen that uses getImgLoader.
                CommonApplication c = (CommonApplication) getApplicationContext();
                c.getImgLoader().clearCache();
                // The toast appears as soon as clearCache returns; nothing here checks whether the
                // clearing succeeded.
                Toast.makeText(mContext, "缓存清除成功", Toast.LENGTH_LONG).show();
                break;
            case R.id.btnExitLogin:
                // Logged in: ask for confirmation before logging out. Not logged in: open
                // LoginActivity, and onResume refreshes the label when the user comes back.
                if (SharedPrefUtil.checkLogin(mContext)) {
                    // The builder gets mContext, which is the activity, because an AlertDialog
                    // needs an activity context for its window.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("退出")
                            .setMessage("您确定要退出吗？")
                            .setPositiveButton("是",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            // Logout clears the stored user bean and blanks
                                            // mobile, nickname, password and account, then
                                            // starts LoadDeleteTokenTask with the token read
                                            // before the clearing removed it.
                                            String accessToken = SharedPrefUtil.getToken(mContext);
                                            SharedPrefUtil.clearUserBean(mContext);
                                            SharedPrefUtil.setMobile(mContext, "");
                                            SharedPrefUtil.setNICKNAME(mContext, "");
                                            SharedPrefUtil.setpasswd(mContext, "");
                                            SharedPrefUtil.setzhanghao(mContext, "");
                                            // Set directly, because showing a dialog does not
                                            // pause the activity, so onResume will not run to
                                            // update the label.
                                            btnExitLogin.setText("登录");
                                            CommonApplication.getInstance().logout();
                                            new LoadDeleteTokenTask(accessToken).execute();
                                            Toast.makeText(mContext, "帐号已退出！", Toast.LENGTH_LONG)
                                                    .show();
                                            dialog.cancel();
                                        }
                                    })
                            .setNegativeButton("否",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            // Cancelling leaves all stored login data untouched.
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    Intent intentLogin = new Intent(mContext, LoginActivity.class);
                    startActivity(intentLogin);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds a plain-text ACTION_SEND intent and wraps it in a chooser titled with subject, so the
     * user picks the target app; no FLAG_ACTIVITY_NEW_TASK is added, so context should be an
     * Activity.
     */
    public static void shareText(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
