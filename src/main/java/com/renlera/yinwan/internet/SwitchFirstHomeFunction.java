/*
 * Opens the screen behind one home-page function entry and does all of its work in the
 * constructor. A "url" entry gets the stored access token and location id added to its address
 * when needed, then opens in WebViewActivity. A "native" entry goes to an anonymous
 * SwitchFirstHomeNativeVal whose handlers each check login and either start their screen or send
 * the user to LoginActivity. The repair handler first runs LoadAddressListTask, which fetches the
 * user's addresses and then either opens the repair screen or shows an add-address prompt. Any
 * other model value opens nothing.
 */
package com.renlera.yinwan.internet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.renlera.yinwan.activity.AddressAddActivity;
import com.renlera.yinwan.activity.CompanyFeedBackAllActivity;
import com.renlera.yinwan.activity.CompanyRepairAllActivity;
import com.renlera.yinwan.activity.CompanyVisitActivity;
import com.renlera.yinwan.activity.CostOfLivingActivity;
import com.renlera.yinwan.activity.GasChooseActivity;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.MoreFunctionActivity;
import com.renlera.yinwan.activity.NeighbourMainActivity;
import com.renlera.yinwan.activity.OfPayOrderActivity;
import com.renlera.yinwan.activity.OrderCenterActivity;
import com.renlera.yinwan.activity.PropertyCostActivity;
import com.renlera.yinwan.activity.RedPackageActivity;
import com.renlera.yinwan.activity.TaskActivity;
import com.renlera.yinwan.activity.UserAdviserActivity;
import com.renlera.yinwan.activity.WebViewActivity;
import com.renlera.yinwan.bean.AddressBean;
import com.renlera.yinwan.bean.FirstHomeFunctionBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.ProgressDialog;
import com.renlera.yinwan.util.base.Constants;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchFirstHomeFunction {

    /**
     * Used for every Intent, preference read, dialog and toast, including those made later in the
     * background task's callbacks.
     */
    private Context mContext;

    /**
     * Loading dialog, created the first time LoadAddressListTask runs and shown again on later
     * runs started from this object.
     */
    protected Dialog pd;

    /**
     * Navigation happens here in the constructor, so creating the object is the action; no method
     * has to be called afterwards.
     */
    public SwitchFirstHomeFunction(Context mContext, final FirstHomeFunctionBean functionBean) {
        this.mContext = mContext;
        // Only the values "url" and "native" are handled; any other model starts nothing.
        String model = functionBean.getModel();
        //判定模块
        if(model.equals("url")){
            //进入网页模块
            String url = functionBean.getVal();
            // Parameters are added only when the address has neither name, e.g. page becomes
            // page?accessToken=T&locationId=L, and page?a=1 becomes
            // page?a=1&accessToken=T&locationId=L.
            if(!url.contains("accessToken") && !url.contains("locationId")){
                //都没有
                url = url + (url.contains("?") ? "&" : "?") + "accessToken=" + SharedPrefUtil.getToken(mContext);
                // The token was just added, so a query string exists and & is the right separator
                // here.
                url = url + "&locationId="+SharedPrefUtil.getLocationId(mContext);
            }else{
                //包含两者其中之一
                if(url.endsWith("accessToken=")){
                    //accessToken 在locationId前面
                    url = url + SharedPrefUtil.getToken(mContext);
                    // The address ends with an empty accessToken=, so the token fills it and the
                    // location id follows, e.g. x?accessToken= becomes
                    // x?accessToken=T&locationId=L.
                    url = url+"&locationId="+SharedPrefUtil.getLocationId(mContext);
                }else if(url.endsWith("locationId=")){
                    // Only the location value is appended; an address that contains either name
                    // but ends with neither is left unchanged.
                    url = url + SharedPrefUtil.getLocationId(mContext);
                }
            }
            // The finished address and the entry's title reach the web view screen as extras.
            Intent intent = new Intent(mContext,WebViewActivity.class);
            intent.putExtra("url",url);
            intent.putExtra("title",functionBean.getTitle());
            mContext.startActivity(intent);

        }else if(model.equals("native")){
            //进入原生模块
            String val = functionBean.getVal();
            // Every handler below follows the same rule: if SharedPrefUtil reports a logged-in
            // user it starts its screen, otherwise it calls reLoginAction.
            new SwitchFirstHomeNativeVal(val) {

                @Override
                public void toActivity() {
                    if (SharedPrefUtil.checkLogin(mContext)) {
                        Intent intent = new Intent(mContext, NeighbourMainActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        reLoginAction();
                    }
                }


                @Override
                public void toNotice() {
                    if (SharedPrefUtil.checkLogin(mContext)) {
                        Intent intentOpen = new Intent(mContext, WebViewActivity.class);
                        // The notice page opens in the web view, with an address that carries the
                        // location id, a from=android marker and the access token.
                        intentOpen.putExtra("url", "http://api.service.example/post/?locationId="+SharedPrefUtil.getLocationId(mContext)+"&from=android&accessToken=" + SharedPrefUtil.getToken(mContext));
                        intentOpen.putExtra("title", "小区公告");
                        mContext.startActivity(intentOpen);
                    } else {
                        reLoginAction();
                    }
                }

                @Override
                public void toRepair() {

                    if (SharedPrefUtil.checkLogin(mContext)) {
                        // Repair does not open directly: the address task must first confirm that
                        // the user has at least one address before CompanyRepairAllActivity
                        // starts.
                        new LoadAddressListTask().execute();
                    } else {
                        reLoginAction();
                    }
                }

                @Override
                public void toFeedBack() {
                    if (SharedPrefUtil.checkLogin(mContext)) {
                        Intent intent = new Intent(mContext, CompanyFeedBackAllActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        reLoginAction();
                    }
                }

                @Override
                public void toPayment() {
                    if (SharedPrefUtil.checkLogin(mContext)) {
                        mContext.startActivity(new Intent(mContext, PropertyCostActivity.class));
                    } else {
                        reLoginAction();
                    }
                }

                @Override
                public void toMobile() {
                    if (SharedPrefUtil.checkLogin(mContext)) {
                        Intent intent = new Intent();
                        // Mobile, charge and gasoline build an empty Intent and then set its
                        // class, which has the same effect as the class-taking constructor used by
                        // the other handlers.
                        intent.setClass(mContext, OfPayOrderActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        reLoginAction();
                    }
                }

                @Override
                public void toCharge() {
                    if (SharedPrefUtil.checkLogin(mContext)) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, CostOfLivingActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        reLoginAction();
                    }
                }

                @Override
                public void toGasoline() {
                    if (SharedPrefUtil.checkLogin(mContext)) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, GasChooseActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        reLoginAction();
                    }
                }

                @Override
                public void toVisitor() {
                    if (SharedPrefUtil.checkLogin(mContext)) {
                        Intent intent = new Intent(mContext, CompanyVisitActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        reLoginAction();
                    }
                }

                @Override
                public void toSteward() {
                    if (SharedPrefUtil.checkLogin(mContext)) {
                        Intent intent = new Intent(mContext, UserAdviserActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        reLoginAction();
                    }
                }

                @Override
                public void toMore() {
                    if (SharedPrefUtil.checkLogin(mContext)) {
                        Intent intent = new Intent(mContext, MoreFunctionActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        reLoginAction();
                    }
                }

                @Override
                public void toTask() {
                    if (SharedPrefUtil.checkLogin(mContext)) {
                        mContext.startActivity(new Intent(mContext, TaskActivity.class));
                    } else {
                        reLoginAction();
                    }
                }

                @Override
                public void toOrder() {
                    if (SharedPrefUtil.checkLogin(mContext)) {
                        Intent orderCenter = new Intent(mContext, OrderCenterActivity.class);
                        mContext.startActivity(orderCenter);
                    } else {
                        reLoginAction();
                    }
                }

                @Override
                public void toRedPackage() {
                    if (SharedPrefUtil.checkLogin(mContext)) {
                        Intent intentOpen = new Intent(mContext, WebViewActivity.class);
                        // Only the access token is appended for this page; no location id is
                        // passed.
                        intentOpen.putExtra("url","http://api.service.example/coupon/index?accessToken="+SharedPrefUtil.getToken(mContext));
                        intentOpen.putExtra("title", "我的红包");
                        mContext.startActivity(intentOpen);
                    } else {
                        reLoginAction();
                    }
                }

                @Override
                public void toShare() {
                    if (SharedPrefUtil.checkLogin(mContext)) {
                        // Share opens the native RedPackageActivity, while toRedPackage uses a web
                        // page.
                        Intent intent = new Intent(mContext, RedPackageActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        reLoginAction();
                    }
                }
            };
        }
    }

    //未登录 重新登陆
    private void reLoginAction(){
        // Called only from the handlers above; it just starts LoginActivity with no extras.
        Intent intentlogin = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intentlogin);
    }

    /**
     * Background lookup of the user's addresses at the current location, started from the repair
     * handler; its three callbacks run before, during and after the network call.
     */
    class LoadAddressListTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            // Created once per SwitchFirstHomeFunction and reused on each later run.
            if (pd == null) {
                pd = ProgressDialog.createLoadingDialog(mContext, "请稍后...");
            }
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                List<PostParameter> pp = new ArrayList<>();
                // Posted parameters: the stored access token, and the location id under the name
                // query.locationId.
                pp.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));
                pp.add(new PostParameter("query.locationId", SharedPrefUtil.getLocationId(mContext)));
                // A SystemException from the call is printed and leaves json null, which
                // onPostExecute reports as a load failure.
                json = new BusinessHelper().call("address/mine", pp);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // The dialog is closed first, whatever the outcome, so it does not stay on screen
            // after a result or an error.
            if (pd != null && pd.isShowing()) pd.dismiss();
            if (json != null) {
                try {
                    // SUCCESS parses the addresses array and opens the repair screen only if at
                    // least one address came back; an empty list shows nothing, and so does any
                    // status other than SUCCESS or FAIL.
                    if (json != null && json.getInt("status") == Constants.SUCCESS) {
                        List<AddressBean> temp = AddressBean.constractList(json.getJSONArray("addresses"));
                        if (temp.size() > 0) {
                            Intent intentApply = new Intent(mContext, CompanyRepairAllActivity.class);
                            mContext.startActivity(intentApply);
                        }
                    } else if (json != null && json.getInt("status") == Constants.FAIL) {
                        //判断是否弹出提示  提示信息：本功能仅限此小区业主使用
                        CommonDialog.Builder builder = new CommonDialog.Builder(mContext);
                        // On FAIL the prompt's positive button opens AddressAddActivity for a
                        // logged-in user, or LoginActivity otherwise.
                        builder.setPositiveButton("添加地址", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (SharedPrefUtil.checkLogin(mContext))
                                    mContext.startActivity(new Intent(mContext, AddressAddActivity.class));
                                else
                                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                                // The dialog is dismissed after the screen is started, in both
                                // branches.
                                dialog.dismiss();
                            }
                        });
                        builder.setTitle("提示");
                        builder.setMessage("本功能仅限此小区业主使用");
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } catch (JSONException e) {
                    // A JSON read error and a SystemException raised in this block both end in the
                    // same short load-failure toast.
                    e.printStackTrace();
                    Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
                } catch (SystemException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                // json is null here when the background call threw or returned null.
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
