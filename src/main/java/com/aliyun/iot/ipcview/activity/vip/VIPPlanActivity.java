/*
 * Lists membership packages fetched from the server in a horizontal banner, tracks which one is
 * selected, and pays for it through a bottom dialog whose options depend on the user's rIndex.
 * onCreate reads iotId and the current user, then getVipList posts rIndex, and a successful reply
 * reaches initData, which binds the cards and sets the default selePackBean. Tapping the Alipay
 * entry calls openVipByBG, which posts the order and routes the server reply through
 * messageHandler by message code: 1 builds a WeChat PayReq, 2 runs an Alipay PayTask on a worker
 * thread that posts 4 back, and 4 reads the outcome. The PayPal entry hands the order to
 * PaypalWebViewActivity instead. selePackBean is the shared state every step reads, so no payment
 * path should run before it is set.
 */
package com.aliyun.iot.ipcview.activity.vip;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.tbrest.utils.LogUtil;
import com.alipay.sdk.app.PayTask;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.manager.EqIdManager;
import com.aliyun.iot.ilop.eyrizon.manager.UserManager;
import com.aliyun.iot.ilop.eyrizon.page.bean.AppUser;
import com.aliyun.iot.ilop.eyrizon.page.bean.BaseNewListBean;
import com.aliyun.iot.ilop.eyrizon.utils.PayResult;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseNewBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.LoadCallBack;
import com.aliyun.iot.ilop.eyrizon.utils.http.OkHttpManager;
import com.aliyun.iot.ipcview.beans.PackBean;
import com.aliyun.iot.ipcview.beans.WXPrepayIdBack;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaeger.library.StatusBarUtil;
import com.stx.xhb.xbanner.XBanner;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 套餐
 */
public class VIPPlanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Banner whose pages are the package cards; initData gives it the data, the card binder and
     * the page listener.
     */
    private XBanner mXBanner;
    private Context context;
    /**
     * Bottom payment dialog, created on each buy tap; togoWebPaypal dismisses the current one.
     */
    private Dialog priceDialog;
    private String iotId;
    /**
     * Package currently selected: the first list entry after loading, then whichever banner page
     * was last selected. The buy tap is ignored while it is null.
     */
    private PackBean selePackBean;
    private TextView priceText;

    /**
     * Current user, read once in onCreate; its rIndex chooses the currency sign and which payment
     * entry the dialog shows.
     */
    private AppUser appUser;
    /**
     * Payment type sent to the server as "type" and checked in the reply: 1 routes to the WeChat
     * branch, any other value to the Alipay branch. It starts at 2.
     */
    private int zfType = 2 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_vip_plan);
        // Device id passed by the caller; it is sent as eqId with the order and forwarded to the
        // PayPal page.
        iotId = getIntent().getStringExtra("iotId");
        appUser = UserManager.getCurrentMonitorUserBean();
        context = this;
        TextView topMainTv = (TextView) findViewById(R.id.titleText);
        topMainTv.setText(getResources().getString(R.string.PackagePlan));
        ImageView backImageView = (ImageView) findViewById(R.id.leftImgview);
        backImageView.setOnClickListener(this);
        LinearLayout bybuy = (LinearLayout) findViewById(R.id.bybuy);
        bybuy.setOnClickListener(this);
        // The banner must exist before getVipList runs, because the reply callback hands the list
        // straight to initData, which uses mXBanner.
        initView();
        getVipList();
    }

    private void initView() {
        mXBanner = (XBanner)findViewById(R.id.xbanner_view);
        mXBanner.setPointsIsVisible(false);


    }


    /**
     * 套餐选择列表
     */
    private void getVipList(){
        JSONObject jsonObject = new JSONObject();
        // The package list is requested for the current user's rIndex only.
        jsonObject.put("rIndex", UserManager.getCurrentMonitorUserBean().getrIndex());
        Log.e("BaseActivity", new Gson().toJson(jsonObject.toString()));
        OkHttpManager.getInstance().postRequest("https://iot.vendor.example/provider/vip/data/inner/list", new LoadCallBack<BaseNewListBean<PackBean>>(context) {
            @Override
            public void onError(Call call, int httpCode, Exception e, String OtherResponse) {
                LogUtil.e("dev Exception = " + e.toString());
                // A 200 reply that failed to parse as a package list is parsed again as a plain
                // BaseNewBean so that the server's own message can be shown. Any other failure, or
                // a second parse error, shows the generic post-failed text.
                if (httpCode == 200 && e instanceof JsonSyntaxException && !TextUtils.isEmpty(OtherResponse)) {
                    try {
                        BaseNewBean baseBeanData = new Gson().fromJson(OtherResponse, BaseNewBean.class);
                        if (baseBeanData != null) {
                            Toast.makeText( VIPPlanActivity.this.context, baseBeanData.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e2) {
                        Toast.makeText( VIPPlanActivity.this.context, getString(R.string.http_post_failed), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText( VIPPlanActivity.this.context, getString(R.string.http_post_failed), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(Call call, Response response, BaseNewListBean<PackBean> baseBeanData) {
                Log.e("BaseActivity", "URL_List onSuccess = " + new Gson().toJson(baseBeanData));
                if(baseBeanData != null   ){
                    String message = baseBeanData.getMessage();
                    // The server reports success as the string code "200" inside the body,
                    // separate from the HTTP status. Any other code shows the server message and
                    // leaves the banner empty.
                    if ("200".equals(baseBeanData.getCode())){        //请求成功
                        initData(baseBeanData.getData());
                    }else {
                        Toast.makeText(VIPPlanActivity.this.context, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, jsonObject,context);

    }

    private void initData( List<PackBean> packList ){

        // The list is given to the banner before it is sorted. From here on, the adapter and the
        // page listener both index into this same packList by position.
        mXBanner.setData(R.layout.card_adapter, packList, null);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later, packList is sorted in place by id, so the default selection
            // below is the entry with the smallest id. Older devices keep server order.
            Collections.sort(packList, Comparator.comparing(PackBean ::getId));
        }
        // An empty list leaves selePackBean null, which makes the buy tap do nothing.
        if(packList.size() > 0){
            selePackBean = packList.get(0);
            Log.e("xxxx pri",""+selePackBean.getPackagePrice());
        }

        mXBanner.setmAdapter(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // The currency sign is "$" unless rIndex is "86", where it is "￥"; for example, a
                // package price of 30 is shown as "$30" or "￥30".
                String fransformat = "$";
                if(appUser.getrIndex().equals("86")){
                    fransformat = "￥";
                }
                // selectedCardView is overwritten by each card as it binds, so it ends up holding
                // the last card bound, not necessarily the visible or selected one. Every card
                // gets the same selected background.
                selectedCardView = (CardView)view.findViewById(R.id.card_layout);
                selectedCardView.setBackgroundResource(R.mipmap.sel_card_icon);
                TextView byPrice = (TextView)view.findViewById(R.id.byPrice);
                TextView byContant = (TextView)view.findViewById(R.id.byContant);
                TextView byTitle = (TextView)view.findViewById(R.id.byTitle);
                TextView bytime = (TextView)view.findViewById(R.id.bytime);
                // bytime is hidden on every card, so the specification text set below never shows.
                bytime.setVisibility(View.GONE);
                TextView getTwo = (TextView)view.findViewById(R.id.getTwo);
                // Chinese labels are used only when the locale language is exactly "zh"; any other
                // language gets the English name and a "Months" suffix with no space, for example
                // "6Months".
                String languageStr = getResources().getConfiguration().locale.getLanguage();
                Log.e("BaseActivity", "language " + languageStr);
                IoTSmart.getShortRegionId();

                // The first card shows the package name in getTwo and never sets byTitle. Every
                // other card uses getTwo for a struck-through original price instead.
                if(position == 0){

                    if(languageStr.equals("zh")){
                        getTwo.setText(packList.get(position).getPackageNameCn());
                        byPrice.setText(fransformat+packList.get(position).getPackagePrice());
                        byContant.setText(packList.get(position).getPackageMonths()+"个月");
                        bytime.setText(packList.get(position).getPackageSpecification());
                    }else{
                        getTwo.setText(packList.get(position).getPackageNameUs());
                        byPrice.setText(fransformat+packList.get(position).getPackagePrice());
                        byContant.setText(packList.get(position).getPackageMonths() + "Months");
                        bytime.setText(packList.get(position).getPackageSpecification());
                    }

                }else {
                    int months = packList.get(position).getPackageMonths();
                    if(languageStr.equals("zh")){
                        // Packages of 12 months or more show the original price struck through
                        // next to the current price; shorter ones hide getTwo. For example, a
                        // 12-month package shows "$" plus getOriginalPrice crossed out, while an
                        // 11-month one shows only the current price.
                        if(months > 11){
                            // 显示划线原价
                            getTwo.setVisibility(View.VISIBLE);
                            getTwo.setText(fransformat + packList.get(position).getOriginalPrice());
                            // setFlags replaces all paint flags with strike-through and anti-alias
                            // rather than adding to the existing ones.
                            getTwo.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG);
                        }else{
                            getTwo.setVisibility(View.GONE);
                        }
                        byPrice.setText(fransformat + packList.get(position).getPackagePrice());
                        byContant.setText(months+"个月");
                        byTitle.setText(packList.get(position).getPackageNameCn());
                        bytime.setText(packList.get(position).getPackageSpecification());
                    }else{
                        if(months > 11 ){
                            getTwo.setVisibility(View.VISIBLE);
                            getTwo.setText(fransformat + packList.get(position).getOriginalPrice());
                            getTwo.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG);
                        }else{
                            getTwo.setVisibility(View.GONE);
                        }
                        byPrice.setText(fransformat + packList.get(position).getPackagePrice());
                        byContant.setText(months + "Months");
                        byTitle.setText(packList.get(position).getPackageNameUs());
                        bytime.setText(packList.get(position).getPackageSpecification());
                    }
                }


            }
        });


        // Selection only follows page selection, so before the first swipe selePackBean stays at
        // list entry 0.
        mXBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("xxxsel ","到");
                // Maps the banner page back to the package at the same index in packList; this
                // relies on the banner showing packList in its current order.
                selePackBean = packList.get(position);
                Log.e("xxxsel ",""+selePackBean.getPackagePrice());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }
    /**
     * Card last bound by the banner adapter; it is reassigned on every bind.
     */
    public CardView selectedCardView ;
    /**
     * 弹框
     * @param view
     */
    private void initUpdateEqNameView(View view) {
        LinearLayout zfbLayout = (LinearLayout)view.findViewById(R.id.zfbLayout);
        zfbLayout.setOnClickListener(this);

        LinearLayout paypalLayout = (LinearLayout)view.findViewById(R.id.paypalLayout);
        paypalLayout.setOnClickListener(this);

        // Exactly one payment entry is shown: Alipay when rIndex is "86", PayPal otherwise.
        if(appUser.getrIndex().equals("86")){
            zfbLayout.setVisibility(View.VISIBLE);
            paypalLayout.setVisibility(View.GONE);
        }else{
            zfbLayout.setVisibility(View.GONE);
            paypalLayout.setVisibility(View.VISIBLE);
        }

        priceText = (TextView)view.findViewById(R.id.priceText);
        Log.e("xxxsel ",""+selePackBean.getPackagePrice());
        // The dialog shows the bare package price, without the currency sign used on the cards.
        priceText.setText(""+selePackBean.getPackagePrice());

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftImgview) {
            finish();

        }else if( v.getId() == R.id.bybuy && selePackBean != null){

            // The dialog view is inflated and wired first, so its two payment entries route their
            // clicks back to this same onClick before the dialog is shown.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_plan, null);
            initUpdateEqNameView(view);  //选择支付方式
            priceDialog = Utils.getBottomDialog(context,view);
            priceDialog.show();

        }else if(v.getId() == R.id.zfbLayout){

            // Reached only from inside the dialog, which opens only once selePackBean is non-null.
            // The price is sent as a string.
            openVipByBG(""+selePackBean.getPackagePrice());

        }else if(v.getId() == R.id.paypalLayout){

            // PayPal is paid in a web page; this activity closes once that page starts.
            togoWebPaypal();


        }

    }

    private void openVipByBG(final String price){
        JSONObject jsonObject = new JSONObject();
        // The order payload is the stored userId, the payment type, the device id, the package id
        // and its price as total.
        jsonObject.put("muserId", SharedDataUtil.getSharedStringData(context,"userId"));
        jsonObject.put("type", zfType);
        jsonObject.put("eqId", iotId);
        jsonObject.put("id", selePackBean.getId());
        jsonObject.put("total", price );
        // On a "200" reply, the data must carry either a prepay id (WeChat) or a signed order
        // string in splicing (Alipay) before any payment SDK is started.
        OkHttpManager.getInstance().postRequest("https://iot.vendor.example/provider/pay/payment/inner/membership", new LoadCallBack<BaseNewBean<WXPrepayIdBack>>(context) {
            @Override
            public void onError(Call call, int httpCode, Exception e, String OtherResponse) {
                LogUtil.e("dev Exception = " + e.toString());
                // Same fallback as the list request: a 200 body that does not fit the expected
                // type is reparsed to show the server message.
                if (httpCode == 200 && e instanceof JsonSyntaxException && !TextUtils.isEmpty(OtherResponse)) {
                    try {
                        BaseNewBean baseBeanData = new Gson().fromJson(OtherResponse, BaseNewBean.class);
                        if (baseBeanData != null) {
                            Toast.makeText( VIPPlanActivity.this.context, baseBeanData.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e2) {
                        Toast.makeText( VIPPlanActivity.this.context, getString(R.string.http_post_failed), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText( VIPPlanActivity.this.context, getString(R.string.http_post_failed), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(Call call, Response response, BaseNewBean<WXPrepayIdBack> baseBeanData) {
                LogUtil.e("URL_vipPackge onSuccess = " + new Gson().toJson(baseBeanData));
                if(baseBeanData != null   ){
                    String message = baseBeanData.getMessage();
                    if ("200".equals(baseBeanData.getCode())){        //请求成功
                        WXPrepayIdBack wxPrepayIdBack = baseBeanData.getData();
                        if( wxPrepayIdBack != null && (!TextUtils.isEmpty(wxPrepayIdBack.getPrepay_id())
                        ||  !TextUtils.isEmpty(wxPrepayIdBack.getSplicing()))  ){
                            // The SDK step is posted to messageHandler rather than run here, so
                            // the payment starts from the handler's looper.
                            if(zfType == 1){
                                //微信支付
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = wxPrepayIdBack;
                                messageHandler.sendMessage(msg);
                            }else{
                                //阿里支付
                                Log.e("WXPrepayIdBack","------11111");
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = wxPrepayIdBack;
                                messageHandler.sendMessage(msg);
                            }
                        }else if(wxPrepayIdBack != null && !TextUtils.isEmpty(baseBeanData.getMessage())){
                            // Data came back without either payment field, so the server message
                            // is shown if it has one.
                            Toast.makeText(VIPPlanActivity.this.context, baseBeanData.getMessage(), Toast.LENGTH_LONG).show();
                        } else{
                            // Also reached when data is null, or when the message is empty.
                            Toast.makeText(VIPPlanActivity.this.context, getString(R.string.paymentFailed), Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(VIPPlanActivity.this.context, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, jsonObject,context);
    }

    //--------------------------------------------paypal支付------start--------------------------------
    /**
     * 跳转paypal网页支付
     */
    private void togoWebPaypal(){


        // Every extra is turned into a string with "" + value, so a null userId or iotId arrives
        // as the text "null".
        Intent intent = new Intent(this, PaypalWebViewActivity.class);

        intent.putExtra("muserId",""+SharedDataUtil.getSharedStringData(context,"userId"));
        intent.putExtra("id",""+selePackBean.getId());
        intent.putExtra("iotId",""+iotId);
        intent.putExtra("price",""+selePackBean.getPackagePrice());
        startActivity(intent);
        // The dialog must have been shown, which is always the case when this runs from the PayPal
        // entry inside it.
        priceDialog.dismiss();
        finish();
    }

    //--------------------------------------------paypal支付------end---------------------------------


    public IWXAPI wxApi;

    {
        IoTSmart.getShortRegionId();
    }

    //aliWX
    public Handler messageHandler = new Handler() {
        // Receives the payment steps by what code: 1 starts WeChat, 2 starts Alipay, 4 handles the
        // Alipay result, and 3 and 4 both lead to PaySuccessActivity. The Handler is created with
        // the activity, so it runs on the main looper.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) { //微信
                WXPrepayIdBack wxPrepayIdBackData = (WXPrepayIdBack) msg.obj;
                PayReq request = new PayReq();
                request.appId = wxPrepayIdBackData.getAppid();
                request.partnerId = wxPrepayIdBackData.getMchid();
                request.prepayId = wxPrepayIdBackData.getPrepay_id();
                // The package field is the fixed value "Sign=WXPay"; the other fields are copied
                // from the server reply, whose sign covers them.
                request.packageValue = "Sign=WXPay";
                request.nonceStr = wxPrepayIdBackData.getRandomString();
                request.timeStamp = wxPrepayIdBackData.getTimeStamp();
                request.sign = wxPrepayIdBackData.getSign();
                wxApi.sendReq(request);
            }
            if (msg.what == 2) {//zfb
                Log.e("WXPrepayIdBack","------dddddddd");
                final WXPrepayIdBack wxPrepayIdBackData = (WXPrepayIdBack) msg.obj;
                //拿到签名的订单信息
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // payV2 blocks until the user finishes or cancels, which is why this runs
                        // on a separate thread. Its result map is posted back as message 4 so the
                        // handling happens on the main thread.
                        PayTask alipay = new PayTask(VIPPlanActivity.this);
                        Log.e("WXPrepayIdBack","------22222222"+wxPrepayIdBackData.getSplicing());
                        Map<String, String> result = alipay.payV2(wxPrepayIdBackData.getSplicing(), true);
                        Log.e("WXPrepayIdBack", result.toString());
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = result;
                        messageHandler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
            // Marks the device as VIP and opens the success page with request code 666, which
            // onActivityResult checks.
            if(msg.what == 3){
                Log.e("xxxxx",""+selePackBean.getPackagePrice());
                EqIdManager.getInstance().isEqVip = true;
                Intent intent = new Intent(context, PaySuccessActivity.class);
                intent.putExtra("priceStr", ""+selePackBean.getPackagePrice());
                startActivityForResult(intent,666);
            }
            if (msg.what == 4) {

                // PayResult splits the SDK map into a status and a result string.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                final String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                try {
                    // Parsing out_trade_no is only for logging; a missing or malformed result is
                    // caught and does not change the outcome below.
                    JSONObject jsonObject = JSON.parseObject(resultInfo);
                    JSONObject alipay_trade_app_pay_response = JSON.parseObject(jsonObject.getString("alipay_trade_app_pay_response"));
                    String tradeNo = alipay_trade_app_pay_response.getString("out_trade_no");
                    Log.e("BaseActivity", " resultInfo "+resultInfo +"  tradeNo   " + tradeNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the status decides what happens next; the trade number above plays no part.
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    Log.e("xxxxx",""+selePackBean.getPackagePrice()+"   ");
                    Log.e("BaseActivity", payResult.getResult().toString()+ "   " +resultStatus);

                    // On status 9000 the device is marked VIP locally, then PaySuccessActivity
                    // opens with the displayed price; any other status shows the payment-failed
                    // text and stays on this page.
                    EqIdManager.getInstance().isEqVip = true;
                    Intent intent = new Intent(context, PaySuccessActivity.class);
                    intent.putExtra("priceStr", ""+selePackBean.getPackagePrice());
                    startActivityForResult(intent , 666);


                } else {
                    // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    Toast.makeText(context, getString(R.string.paymentFailed), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the success page returns 999 for request 666, that code is passed on to this
        // activity's caller and this page closes; any other result leaves it open.
        if(resultCode == 999 && requestCode ==666){
            setResult(999);
            finish();
        }
    }
}
