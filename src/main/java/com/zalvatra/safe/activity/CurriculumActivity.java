/*
 * Shows a course's details and price, lets the user choose a quantity and a payment channel, and
 * then starts payment. onCreate binds the views and calls initdata, whose response fills payInfo
 * and the labels. The quantity buttons recompute the total from payInfo's price in cents times the
 * count shown in num. The pay button opens a bottom sheet through showDialog; the sheet's rows set
 * typetag, targetSys and devType, and its own pay button calls payOrder. payOrder starts the mini
 * program directly for typetag 1; otherwise it posts an order and passes the reply's "data" to the
 * pay method for the chosen channel.
 */
package com.zalvatra.safe.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.idcby.commonlibrary.utils.LogUtils;
import cn.idcby.commonlibrary.utils.NetUtils;
import cn.idcby.commonlibrary.utils.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.zalvatra.safe.R;
import com.zalvatra.safe.bean.PayInfo;
import com.zalvatra.safe.util.SPUtil;
import com.zalvatra.safe.util.UrlUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;

public class CurriculumActivity extends FragmentActivity {

    private RadioButton wxtype, alipay, alipayMini;
    private TextView billTile, certType, price, num, add, jian,billContent,title_name;
    private String TAG = CurriculumActivity.class.getName();
    private TextView totalAmountTV;
    private PayInfo payInfo;
    private String totalAmount = "";
    private TextView mPayResult;
    private String mid = "mid";
    private String merOrderId = "111";
    private String msgSrc = "11";
    private String tid = "tid";
    private String secureTransaction = "false";
    private String mobile = "13800000000";
    private String merchantUserId = "12123123";
    private String sing = "sing";
    /**
     * Both targetSys and devType are sent with each order request. showDialog resets them, and the
     * channel rows in the sheet overwrite them.
     */
    private String targetSys = "Alipay 2.0";
    private String devType = "AliMini";
    private RadioGroup rgvalue;
    /**
     * Selects the channel: 1 leads to payWX, 2 to payAliPayMiniPro and 3 to payCloudQuickPay. It
     * starts at 2, and showDialog sets it back to 2 each time the sheet opens.
     */
    private int typetag = 2;
    private ImageView zfb, wx, ysf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curriculum);
        jian = (TextView) findViewById(R.id.jian);
        add = (TextView) findViewById(R.id.add);
        num = (TextView) findViewById(R.id.num);
        billTile = (TextView) findViewById(R.id.billTile);
        certType = (TextView) findViewById(R.id.certType);
        price = (TextView) findViewById(R.id.price);
        billContent = (TextView) findViewById(R.id.billContent);
        title_name = (TextView) findViewById(R.id.title_name);
        mPayResult = (TextView) findViewById(R.id.tv_callback);
        totalAmountTV = (TextView) findViewById(R.id.totalAmount);
        // The request is asynchronous, so payInfo stays null until the response arrives.
        // The quantity buttons, showDialog and payOrder return early while it is null.
        initdata();
        rgvalue = (RadioGroup) findViewById(R.id.radio_group);
        wxtype = (RadioButton) findViewById(R.id.weixin_pay);
        alipay = (RadioButton) findViewById(R.id.alibaba_pay);
        alipayMini = (RadioButton) findViewById(R.id.cloud_quick_pay);

        jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payInfo == null) {
                    return;
                }
                int number = Integer.parseInt(num.getText().toString());
                // The count never drops below 1, because a tap at 1 does nothing.
                if (number == 1) {
                    return;
                }
                number--;
                num.setText(number + "");
                // Cents are multiplied by the count before dividing by 100.0, which keeps the
                // product exact. Example: 2500 cents and count 2 give 5000 / 100.0, shown as
                // ¥50.0.
                String amount = (payInfo.getData().getFen() * Integer.parseInt(num.getText().toString()) / 100.0) + "";
                totalAmountTV.setText("¥" + amount);

            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payInfo == null) {
                    return;
                }
                int number = Integer.parseInt(num.getText().toString());
                // The count has no upper limit.
                number++;
                num.setText(number + "");
                String amount = (payInfo.getData().getFen() * Integer.parseInt(num.getText().toString()) / 100.0) + "";
                totalAmountTV.setText("¥" + amount);
            }
        });

        title_name.setText("课程详情");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    /**
     * Fetches the course details with the stored token and an empty parameter map; no loading
     * indicator is shown while waiting.
     */
    private void initdata() {
        Map<String, String> map = new HashMap<>();
        LogUtils.showLog("initdata", UrlUtil.Detail);
        NetUtils.getDataFromServerByJsonHeader(CurriculumActivity.this, UrlUtil.Detail, map, SPUtil.getString(CurriculumActivity.this, "token"), new StringCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.showLog("资格证失败>>" + e.getMessage());
                ToastUtils.showNetErrorToast(CurriculumActivity.this);

            }

            @Override
            public void onResponse(String response, int id) {
                // An expired session has no course data: back to login, as on the other screens.
                JSONObject reply = JSONObject.parseObject(response);
                if (reply.getIntValue("result") == UrlUtil.INVALID_TOKEN) {
                    LoginActivity.toLogin(CurriculumActivity.this, reply.getString("msg"));
                    return;
                }
                // The second parse maps the whole reply to PayInfo. Once this is assigned, the
                // quantity buttons and the pay sheet start working.
                payInfo = JSONObject.parseObject(response, PayInfo.class);
                billTile.setText("课程标题：" + payInfo.getData().getBillTile() + "");
                certType.setText("课程类型：" + payInfo.getData().getCertType() + "");
                price.setText("课程价格：¥" + payInfo.getData().getFen() / 100.0);
                billContent.setText("课程简介："+payInfo.getData().getBillContent()+"");
                // The total first shows the price of one unit; the lines below then overwrite it
                // with the price times the count currently in num.
                totalAmountTV.setText("¥" + payInfo.getData().getFen() / 100.0);
                LogUtils.showLog("资格证成功>>" + response + "===" + payInfo.getData().getFen() / 100);
                String amount = (payInfo.getData().getFen() * Integer.parseInt(num.getText().toString()) / 100.0) + "";
                totalAmountTV.setText("¥" + amount);
            }
        });


    }

    /**
     * Builds a WXLaunchMiniProgram request whose path carries the stored "user_num" as its id, and
     * sends it through an IWXAPI created for the app id.
     */
    private void payWX(String s) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "MINI_PROGRAM_ID_PLACEHOLDER"; // 填小程序原始id
        req.path = "pages/appPay/main?id=" + SPUtil.getString(this, "user_num", "");  // 拉起小程序页面的可带参路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        msgApi.sendReq(req);

    }

    /**
     * Passes the order data unchanged to UnifyPayPlugin, under its own payChannel value.
     */
    private void payAliPay(String s) {
        //依赖SDK包
        UnifyPayRequest msg = new UnifyPayRequest();
        msg.payChannel = "02";
        msg.payData = s;
        UnifyPayPlugin.getInstance(this).sendPayRequest(msg);

    }

    private void payCloudQuickPay(String s) {
        // If s is not JSON or lacks "tn", no payment starts and the user is told.
        String tn = "空";
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(s);
            tn = jsonObject.getString("tn");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showNetErrorToast(this);
            return;
        }
        // Starts the UPPayAssistEx payment using only the tn taken from the order reply, with this
        // activity as the context.
        UPPayAssistEx.startPay(this, null, null, tn, "00");
        Log.d("payCloudQuickPay", "云闪付支付" + " tn = " + tn);

    }

    /**
     * Same as payAliPay except for the payChannel value; typetag 2 reaches this method.
     */
    private void payAliPayMiniPro(String s) {
        //依赖SDK包
        UnifyPayRequest msg = new UnifyPayRequest();
        msg.payChannel = "04";
        msg.payData = s;
        UnifyPayPlugin.getInstance(this).sendPayRequest(msg);

    }

    /**
     * Type 1 skips the server and starts the mini program right away. The other types need payInfo
     * and post an order first.
     */
    private void payOrder() {
        if (typetag == 1) {
            payWX("");
            return;
        } else {
            if (payInfo == null) {
                return;
            }
            // The order's total is sent in cents, while the screen divides by 100.0. Example: 2500
            // cents and count 3 send "7500".
            String amount = (payInfo.getData().getFen() * Integer.parseInt(num.getText().toString())) + "";
            Map<String, String> map = new HashMap<>();
            map.put("price", payInfo.getData().getFen() + "");
            map.put("payPeriod", num.getText().toString() + "");
            map.put("totalAmount", amount);
            // These hold the values from the sheet row tapped last, or the defaults that
            // showDialog restored.
            map.put("targetSys", targetSys);
            map.put("devType", devType);
            Log.e("para", map.toString());
            NetUtils.getDataFromServerByJsonHeader(CurriculumActivity.this, UrlUtil.PayOrder, map, SPUtil.getString(CurriculumActivity.this, "token"), new StringCallback() {

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtils.showNetErrorToast(CurriculumActivity.this);
                }

                @Override
                public void onResponse(String response, int id) {
                    Log.e("AppPayRequest", response);
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        // The "data" object is passed as a JSON string to the chosen channel. If
                        // it is missing, the catch is reached, no payment starts and the user is
                        // told.
                        JSONObject data = jsonObject.getJSONObject("data");
                        String s = data.toString();
                        Log.e("appPayRequest", s);
                        // typetag is read when the reply arrives. Since the sheet stays open, a
                        // row tapped after pressing pay changes which channel receives the data.
                        if (typetag == 1) {
                            payWX(s);
                        } else if (typetag == 2) {
                            payAliPayMiniPro(s);
                        } else if (typetag == 3) {
                            payCloudQuickPay(s);
                        }
                    } catch (Exception ex) {
                        ToastUtils.showNetErrorToast(CurriculumActivity.this);
                    }

                }
            });
        }
    }
    /**
     * 弹出付款方式dialog
     */
    private void showDialog() {
        // Resets the selection to type 2 each time the sheet opens, so a choice made in an earlier
        // sheet does not carry over. The reset happens even while payInfo is still null.
        typetag = 2;
        targetSys = "Alipay 2.0";
        devType = "AliMini";
        if (payInfo == null) {
            return;
        }
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_bottomsheet, null, false);
        // A new sheet is inflated on every tap. Being focusable and outside-touchable lets a tap
        // outside it, or the back key, dismiss it, which fires the listener that restores the
        // window alpha.
        final PopupWindow popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.main_popupwindow_style);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(inflate, Gravity.BOTTOM, 0, 0);

        // Dims the activity window while the sheet is showing; the dismiss listener set in
        // windowAlpha restores full opacity.
        windowAlpha(popupWindow);
        View mAliPay_rl = inflate.findViewById(R.id.zfb_rl);
        View mWxPay_rl = inflate.findViewById(R.id.wx_rl);
        View mUnionPay_rl = inflate.findViewById(R.id.ysf_rl);
        View pay = inflate.findViewById(R.id.pay);
        TextView tv_price = (TextView) inflate.findViewById(R.id.tv_price);
        // Whole cents are multiplied first, as in the list total, so the amount is exact. Example:
        // fen 1990 and quantity 3 give 5970 / 100.0, shown as "59.7".
        totalAmount = payInfo.getData().getFen() * Integer.parseInt(num.getText().toString()) / 100.0 + "";

        tv_price.setText(totalAmount);
        // The sheet stays open after this tap; payOrder uses whichever channel has been chosen so
        // far.
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payOrder();
            }
        });
        zfb = (ImageView) inflate.findViewById(R.id.zfb);
        wx = (ImageView) inflate.findViewById(R.id.wx);
        ysf = (ImageView) inflate.findViewById(R.id.ysf);
        mAliPay_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Glide.with(zfb).load(R.mipmap.sel).into(zfb);
                Glide.with(wx).load(R.mipmap.nosel).into(wx);
                Glide.with(ysf).load(R.mipmap.nosel).into(ysf);
                typetag = 2;
                targetSys = "Alipay 2.0";
                devType = "AliMini";
            }
        });
        // Unlike the other two rows, this row leaves devType unchanged, so the default or the
        // value from the last row tapped is kept.
        mWxPay_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Glide.with(zfb).load(R.mipmap.nosel).into(zfb);
                Glide.with(wx).load(R.mipmap.sel).into(wx);
                Glide.with(ysf).load(R.mipmap.nosel).into(ysf);
                typetag = 1;
                targetSys = "WXPay";
            }
        });
        mUnionPay_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Glide.with(zfb).load(R.mipmap.nosel).into(zfb);
                Glide.with(wx).load(R.mipmap.nosel).into(wx);
                Glide.with(ysf).load(R.mipmap.sel).into(ysf);
                typetag = 3;
                targetSys = "APP";
                devType = "YSF";
            }
        });
    }

    // 设置背景透明度
    private void windowAlpha(PopupWindow popupWindow) {
        // Changes the alpha of the whole activity window rather than adding a separate dim layer.
        // The attributes have to be set back on the window for the change to take effect.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

}
