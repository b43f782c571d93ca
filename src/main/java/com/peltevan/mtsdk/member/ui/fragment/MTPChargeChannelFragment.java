/*
 * Lets the user pay for a game-coin recharge or an item purchase by choosing a payment channel
 * fetched from the billing server, with an optional coupon balance taken off an item's price.
 * onCreate resets the shared static state, onCreateView builds the views and runs initData and
 * initEvent, and initData fetches the channel list and reads the arguments that set the amount.
 * Tapping a channel row calls pay with that row's id, which posts a signed order and hands the
 * returned trade number to the Alipay, WeChat or UnionPay launcher picked by the returned cid.
 * When the coupon covers the whole price, the channel block is hidden and the pay button charges
 * the balance instead. Each outcome is reported to the host activity through setPaymentCallback,
 * and success or failure also opens a notify screen.
 */
package com.peltevan.mtsdk.member.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.SignMaker;
import com.peltevan.mtsdk.common.config.HttpContants;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.common.ui.BaseFragment;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;
import com.peltevan.utils.Utils;
import com.peltevan.utils.alipay.AliPay;
import com.peltevan.utils.alipay.PayResult;
import com.peltevan.utils.alipay.PayResultCallBack;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each channel row created by createNewItem uses this fragment as its click listener, so onClick
 * below receives the row whose view id is the channel cid.
 */
public class MTPChargeChannelFragment extends BaseFragment implements View.OnClickListener {

    private MTPUsercenterRootAty root;
    private MTPLog log = MTPLog.getInstance();

    private Dialog loadingDialog;
    private LinearLayout channelListLayout, channelsBlock, couponBlock;
    private CheckBox cbCoupon;
    private TextView tvTotal, tvCoupon, tvPay, tvProductName;
    private Button btnPay;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate");

        // The host must be MTPUsercenterRootAty; the cast fails otherwise, and user info, dialogs,
        // navigation and payment callbacks all go through root.
        root = (MTPUsercenterRootAty) getActivity();

        loadingDialog = root.getLoadingDialog();
        handler = new Handler();

        unit = getString(ResUtil.getString("mtp_defines_charge_unit"));

        // These fields are static, so they are shared by every instance of the fragment; resetting
        // them here keeps one payment from carrying over amounts, coupon or purchase data from an
        // earlier one.
        id = 0;
        coupon = 0;
        amount = 0.00;
        ip = "";
        encodeExtra = "";
        extra = "";

        payItem = false;

        // The local IP is looked up off the main thread and written to the static ip field, which
        // pay and payByCoupon later put into their requests.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ip = Utils.getLocalIpAddress();
                log.i("ip::" + ip);
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.d("onCreateView");

        View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_charge_channel"), container, false);

        // Order matters: initData writes into the views that initView finds, and initEvent
        // attaches listeners to them.
        initView(view);
        initData();
        initEvent();

        return view;
    }

    private void initView(View view) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        view.setLayoutParams(lp);

        //显示标题图标文字
        RelativeLayout boxTitle = view.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName));
        // The title area is filled by the host activity, which builds the title view from the
        // given string resource name.
        boxTitle.addView(root.setBoxTitle("mtp_content_title_user_center_charge_center", view.getContext()));

        tvTotal = view.findViewById(ResUtil.getId("tv_user_charge_total"));
        tvCoupon = view.findViewById(ResUtil.getId("tv_coupon"));
        tvPay = view.findViewById(ResUtil.getId("tv_pay_money"));
        tvProductName = view.findViewById(ResUtil.getId("tv_product_name"));
        channelListLayout = view.findViewById(ResUtil.getId("ll_channel_list"));
        cbCoupon = view.findViewById(ResUtil.getId("cb_coupon"));
        channelsBlock = view.findViewById(ResUtil.getId("ll_charge_channel_area"));
        couponBlock = view.findViewById(ResUtil.getId("ll_coupon_pay"));
        btnPay = view.findViewById(ResUtil.getId("but_pay"));

        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
    }

    @Override
    public void onPause() {
        super.onPause();
        log.d("onPause");
    }

    @Override
    protected void initData() {
        try {
            // WeChat registration failures are only logged, so the channel list and other channels
            // still load; weixinCallback uses api later.
            api = WXAPIFactory.createWXAPI(root.getContext(), null);
            api.registerApp(MtConfig.wxAppId);
        } catch (Exception e) {
            log.e(e);
        }

        // The channel list request starts before the arguments are read; its rows are added when
        // the response arrives.
        getChannelList();

        Bundle receiveArgs = this.getArguments();
        if (receiveArgs != null) {
            id = receiveArgs.getInt("id");
            amount = receiveArgs.getDouble("amount");
            coupon = receiveArgs.getInt("coupon");

            //0 - 充值; 1 - 购买
            int source = receiveArgs.getInt("source");
            // For a recharge the amount is shown and charged as is and the coupon block is hidden;
            // amounts are divided by 10 for display, so 60 shows as 6.0 followed by the unit text.
            if (source == 0) {
                tvTotal.setText((amount / 10.0) + unit);
                couponBlock.setVisibility(View.GONE);

                finalAmount = amount;
                tvPay.setText((amount / 10.0) + unit);
                tvProductName.setText((int)amount + getString(ResUtil.getString("mtp_defines_charge_game_coin_unit")) + getString(ResUtil.getString("mtp_defines_charge_game_coupon_unit")));
            } else {
                // Purchase mode: the item details are kept in static fields so payByCoupon can
                // build the order later, and the price becomes both the base and the payable
                // amount until a coupon is applied.
                payItem = true;
                couponBlock.setVisibility(View.VISIBLE);

                serverName = receiveArgs.getString("serverName");
                productId = receiveArgs.getString("productId");
                productName = receiveArgs.getString("productName");
                tradeNo = receiveArgs.getString("tradeNo");
                para = receiveArgs.getString("para");
                notifyUrl = receiveArgs.getString("notifyUrl");
                price = receiveArgs.getInt("price");
                amount = price;
                finalAmount = amount;

                tvTotal.setText((amount / 10.0) + unit);
                tvProductName.setText(productName);

                // A coupon of -1 means the balance is unknown, so it is fetched from the server
                // and applied when it arrives; any other value is applied at once.
                if (coupon == -1) {
                    getBalance();
                } else {
                    tvCoupon.setText((coupon / 10.0) + unit);
                    tvPay.setText(fixForPayPrice(coupon));
                }
            }
        }
    }

    @Override
    protected void initEvent() {
        cbCoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking applies the coupon through fixForPayPrice, which may hide the channels;
                // unchecking restores the full amount and always shows the channels again.
                if (isChecked) {
                    tvPay.setText(fixForPayPrice(coupon));
                } else {
                    switchPay(false);
                    finalAmount = amount;
                    tvPay.setText((amount / 10.0) + unit);
                }
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pay button is only shown when the coupon covers the whole price; here
                // payByCoupon returns the signed parameters without the notify prefix, and they
                // are sent as the query of the internal charge URL.
                if (payItem) {
                    extra = payByCoupon(serverName, productId, productName, price, tradeNo, notifyUrl, para, true);
                }

                String payUrl = HttpContants.getBillingUrl(HttpContants.CHARGE_INTERNAL);
                log.d("onClick::recharge->url: " + payUrl);

                loadingDialog.show();

                String url = payUrl + "?" + extra;

                log.i("network::send " + url);

                HttpUtil.get(url, new HttpResponseHandler() {
                    @Override
                    public void onResponse(String url, int httpCode, String response) throws JSONException {
                        log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);

                        // A non-200 status shows a network error dialog and reports no payment
                        // result; code 0 in the body counts as success, any other code as failure.
                        if (httpCode == 200) {
                            JSONObject json = new JSONObject(response);

                            if (json.getInt("code") == 0) {
                                loadingDialog.hide();

                                paySuccess();
                            } else {
                                payFailure();
                            }
                        } else {
                            log.d("network::connect failure.");

                            root.showMTDialog(
                                    "",
                                    getString(ResUtil.getString("tips_network_connection_failure")),
                                    "",
                                    null
                            );
                        }

                        loadingDialog.hide();
                    }
                });
            }
        });
    }

    private static int id;
    private static double amount;
    private static int coupon;
    private static String ip;
    private static String encodeExtra, extra;
    /**
     * Charset name used both to URL-encode the order extra and to decode the Base64 Alipay order
     * string.
     */
    private static final String encode = "utf-8";
    private static String unit;
    private static double finalAmount;
    private IWXAPI api;

    private static boolean payItem;
    private static String serverName, productId, productName, tradeNo, para, notifyUrl;
    private static int price;

    /**
     * Returns the display text for the amount still to pay after the coupon and switches between
     * channel list and pay button. Example: amount 60 and coupon 20 give 40, shown as 4.0 plus the
     * unit, with channels visible; coupon 80 gives -20, clamped to 0, which hides the channels and
     * shows the pay button.
     */
    private String fixForPayPrice(int couponVal) {
        double finalVal = amount - couponVal;
        if (finalVal <= 0) {
            finalVal = 0;
            switchPay(true);
        } else {
            switchPay(false);
        }
        finalAmount = finalVal;
        return (finalVal / 10.0) + unit;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is a channel row whose id was set to the channel cid in createNewItem.
        pay(view.getId());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Creates an order for channel cid through the recharge URL; the amount sent is finalAmount
     * divided by 10, so any coupon already applied lowers what the channel charges.
     */
    private void pay(final int cid) {
        final String payUrl = HttpContants.getBillingUrl(HttpContants.CHARGE_RECHARGE);
        final String pName = (int)finalAmount + getString(ResUtil.getString("mtp_defines_charge_game_coin_unit")) + getString(ResUtil.getString("mtp_defines_charge_game_coupon_unit"));

        if (payItem) {
            // For purchases payByCoupon also sets encodeExtra, which the replace after signing
            // depends on, so this call must come before the URL is built.
            extra = payByCoupon(serverName, productId, productName, price, tradeNo, notifyUrl, para, false);
        }

        log.d("onClick::recharge->url: " + payUrl);

        loadingDialog.show();

        // Channel rows are disabled while the order request runs, so another tap cannot start a
        // second order.
        setChannelListEnabled(false);

        JSONObject data = new JSONObject();
        try {
            data.put("lk", root.getUserInfo().getLk());
            data.put("method", "get");
            data.put("rid", root.getUserInfo().getRid());
            data.put("cid", cid);
            data.put("tid", 1);
            data.put("pid", id);
            data.put("pname", pName);
            data.put("eid", 1);
            data.put("amount", finalAmount / 10.0);
            data.put("ramount", finalAmount / 10.0);
            data.put("ip", ip);
            data.put("fromsite", root.getAppId());
            data.put("extend_p", extra);
            data.put("buyaccount", "1");
        } catch (JSONException e) {
            log.e(e);
        }

        // The extra is signed and placed in extend_p in raw form, then swapped in the final URL
        // for its URL-encoded copy so its own ampersands and equals signs stay inside that one
        // parameter.
        String url = SignMaker.getSignUrl(data, payUrl, 2).replace(extra, encodeExtra);
        log.i("network::send " + url);

        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);

                if (httpCode == 200) {
                    JSONObject json = new JSONObject(response);

                    if (json.getInt("code") == 0) {
                        loadingDialog.hide();

                        JSONObject data = json.getJSONObject("data");

                        int cid = data.getInt("cid");
                        String payTradeNo = data.getString("pay_trade_no");

                        // The cid from the response, not the tapped one, picks the launcher: 1 is
                        // Alipay, 3 WeChat, 4 UnionPay; any other value starts nothing.
                        switch (cid) {
                            case 1:
                                alipayCallback(payTradeNo);
                                break;

                            case 3:
                                weixinCallback(payTradeNo);
                                break;

                            case 4:
                                upPayCallback(payTradeNo);
                                break;

                            default:
                                break;
                        }

                        // On success the rows are enabled again one second later, giving the
                        // payment app time to open before another tap is accepted; on error they
                        // are enabled at once.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setChannelListEnabled(true);
                            }
                        }, 1000);
                    } else {
                        root.showMTDialog("", json.getString("msg"), "", null);
                        setChannelListEnabled(true);
                    }
                } else {
                    log.d("network::connect failure.");

                    root.showMTDialog(
                            "",
                            getString(ResUtil.getString("tips_network_connection_failure")),
                            "",
                            null
                    );
                    setChannelListEnabled(true);
                }

                loadingDialog.hide();
            }
        });
    }

    /**
     * Walks every child of the list, so the separator lines are toggled along with the channel
     * rows.
     */
    private void setChannelListEnabled(boolean flag) {
        for (int i = 0; i < channelListLayout.getChildCount(); i++) {
            View child = channelListLayout.getChildAt(i);

            child.setEnabled(flag);
        }
    }

    /**
     * Builds the signed item order parameters. With fromBalance true they are returned as is for
     * the internal charge; otherwise they get the internalchargenotify function prefix and a
     * URL-encoded copy is saved in encodeExtra for pay. If a JSON or encoding exception occurs, it
     * is only logged, and the method returns the URL string it had built up to then.
     */
    private String payByCoupon(String serverName, String productId, String productName, int price, String tradeNo, String notifyUrl, String para, boolean fromBalance) {
        String url = "";

        JSONObject data = new JSONObject();
        try {
            data.put("lk", root.getUserInfo().getLk());
            data.put("rid", root.getUserInfo().getRid());
            data.put("appid", root.getAppId());
            data.put("channel_name", root.getChannelId());
            data.put("region", serverName);
            data.put("product_id", productId);
            data.put("product_name", productName);
            data.put("count", price);
            data.put("out_trade_no", tradeNo);
            data.put("notify_url", notifyUrl);
            data.put("para", para);
            data.put("ip", ip);

            if (fromBalance) {
                url = SignMaker.getSign(data, 2);
            } else {
                url = "function_name=internalchargenotify" + "&" + SignMaker.getSign(data, 2);
                encodeExtra = URLEncoder.encode(url, encode);
            }
        } catch (JSONException e) {
            log.e(e);
        } catch (UnsupportedEncodingException ex) {
            log.e(ex);
        }

        log.i("payByCoupon::" + url);

        return url;
    }

    /**
     * Fetches the user's balance and uses it as the coupon value; a non-zero code in the response
     * leaves the view unchanged.
     */
    private void getBalance() {
        final String balanceUrl = HttpContants.getBillingUrl(HttpContants.USER_BALANCE);
        log.d("onClick::get_balance->url: " + balanceUrl);

        JSONObject data = new JSONObject();
        try {
            data.put("lk", root.getUserInfo().getLk());
        } catch (JSONException e) {
            log.d(e);
        }

        String url = SignMaker.getSignUrl(data, balanceUrl, 2);

        log.i("network::send " + url);

        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);

                if (httpCode == 200) {
                    JSONObject json = new JSONObject(response);

                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");

                        coupon = data.getInt("balance");
                        // The UI update is posted to the main thread because fixForPayPrice
                        // touches views and may hide the channel block.
                        root.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvCoupon.setText((coupon / 10.0) + unit);
                                tvPay.setText(fixForPayPrice(coupon));
                            }
                        });
                    }
                } else {
                    log.d("network::connect failure.");
                }
            }
        });
    }

    private void getChannelList() {
        final String channelUrl = HttpContants.getBillingUrl(HttpContants.CHARGE_CHANNEL_LIST);
        log.d("onClick::get_charge_channel_list->url: " + channelUrl);

        loadingDialog.show();

        JSONObject data = new JSONObject();
        try {
            data.put("rid", root.getUserInfo().getRid());
        } catch (JSONException e) {
            log.d(e);
        }

        // The channel list request is signed with mode 1, while the order, item and balance
        // requests use mode 2.
        String url = SignMaker.getSignUrl(data, channelUrl, 1);
        log.i("network::send " + url);

        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);

                if (httpCode == 200) {
                    loadingDialog.hide();

                    JSONObject json = new JSONObject(response);

                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");

                        JSONArray channels = data.getJSONArray("channels");

                        for (int i = 0; i < channels.length(); i++) {
                            JSONObject item = channels.getJSONObject(i);

                            // Only channels with status 1 get a row. WeChat (cid 3) is skipped
                            // only when app id, app key and partner id are all empty in MtConfig.
                            if (item.optInt("status") == 1) {
                                if (item.optInt("cid") == 3 && TextUtils.isEmpty(MtConfig.wxAppId) && TextUtils.isEmpty(MtConfig.wxPayAppKey) && TextUtils.isEmpty(MtConfig.wxPayPartnerId)) {
                                    continue;
                                }

                                channelListLayout.addView(createNewItem(item.optInt("cid"),
                                        item.getString("cname"),
                                        ""));
                            }

                            // A separator follows every entry except the last in the array,
                            // counted by array position, so a skipped or disabled entry still adds
                            // its separator.
                            if (i + 1 != channels.length()) {
                                channelListLayout.addView(addLine());
                            }
                        }
                    }
                } else {
                    log.d("network::connect failure.");

                    root.showMTDialog(
                            "",
                            getString(ResUtil.getString("tips_network_connection_failure")),
                            "",
                            null
                    );
                }

                loadingDialog.hide();
            }
        });
    }

    /**
     * Builds one channel row: left icon, weighted title, optional right-aligned subtitle, and
     * right arrow. The view id is the channel cid, which pay later receives.
     */
    private LinearLayout createNewItem(int id, String title, String subTitle) {
        LinearLayout newItemLayout = new LinearLayout(root.getContext());
        newItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        newItemLayout.setClickable(true);
        newItemLayout.setGravity(Gravity.CENTER_VERTICAL);

        //设置内边距
        newItemLayout.setPadding(
                (int) getResources().getDimension(ResUtil.getDimen("mtp_container_padding_rl_0")),
                0,
                (int) (getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_pr"))),
                0
        );

        ViewGroup.LayoutParams lpContainer = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_height"))
        );
        //设置id和监听
        newItemLayout.setId(id);

        newItemLayout.setOnClickListener(this);

        newItemLayout.setLayoutParams(lpContainer);

        //左侧图标
        String iconName = "c" + id;
        ImageView ivIconChannel = new ImageView(root.getContext());

        ivIconChannel.setImageResource(ResUtil.getDrawable(iconName));

        ViewGroup.LayoutParams lpIconChannel = new ViewGroup.LayoutParams(
                (int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_title_icon_size")),
                (int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_title_icon_size"))
        );

        ivIconChannel.setLayoutParams(lpIconChannel);

        newItemLayout.addView(ivIconChannel);

        //标题文字
        TextView tvTitle = new TextView(root.getContext());
        // Zero width with weight 1 lets the title take all space left between the icons and the
        // subtitle.
        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1
        );
        tvTitle.setLayoutParams(lpTitle);

        tvTitle.setPadding(
                (int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_title_pl")),
                0,
                0,
                0
        );
        tvTitle.setTextColor(getResources().getColor(ResUtil.getColor("mtp_uc_list_title")));
        // The dimension is read in pixels and converted with px2dip before being used as an sp
        // size.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.px2dip(root.getContext(), getResources().getDimension(ResUtil.getDimen("mtp_text_max_up"))));
        tvTitle.setText(title);
        newItemLayout.addView(tvTitle);

        // The subtitle view is only added for non-empty text, so rows without one keep the arrow
        // right after the title.
        if (!TextUtils.isEmpty(subTitle)) {
            TextView tvSubTitle = new TextView(root.getContext());

            ViewGroup.LayoutParams lpPrice = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            tvSubTitle.setLayoutParams(lpPrice);
            tvSubTitle.setGravity(Gravity.RIGHT);
            tvSubTitle.setPadding(
                    0,
                    0,
                    (int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_right_arrow_ml")),
                    0
            );
            tvSubTitle.setTextColor(getResources().getColor(ResUtil.getColor("text_tint")));
            tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.px2dip(root.getContext(), getResources().getDimension(ResUtil.getDimen("mtp_text_normal"))));

            tvSubTitle.setText(subTitle);
            newItemLayout.addView(tvSubTitle);
        }

        //右侧提示图标
        ImageView ivIcon = new ImageView(root.getContext());
        ivIcon.setImageResource(ResUtil.getDrawable("right"));

        ViewGroup.LayoutParams lpIcon = new ViewGroup.LayoutParams(
                (int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_right_arrow_width")),
                (int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_right_arrow_height"))
        );

        ivIcon.setLayoutParams(lpIcon);

        newItemLayout.addView(ivIcon);

        return newItemLayout;
    }

    private View addLine() {
        View viewLine = new View(root.getContext());
        // A full-width separator with a fixed height of 2 pixels.
        ViewGroup.LayoutParams lpLine = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 2
        );

        viewLine.setBackgroundColor(getResources().getColor(ResUtil.getColor("frame_border")));
        viewLine.setLayoutParams(lpLine);

        return viewLine;
    }

    private void paySuccess() {
        // Reports 0 to the host and opens the success notice; payFailure reports -1, and a
        // cancelled Alipay payment reports -2 without a notice.
        root.setPaymentCallback(payItem, 0);
        root.jumpNotifyFragment("n6", 0, getString(ResUtil.getString("mtp_user_center_notify_pay_success")));
    }

    private void payFailure() {
        root.setPaymentCallback(payItem, -1);
        root.jumpNotifyFragment("n7", 1, getString(ResUtil.getString("mtp_user_center_notify_pay_failure")));
    }

    private View.OnClickListener onBackEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            root.goBack();
        }
    };

    private View.OnClickListener onCloseEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            root.finish();
        }
    };

    /**
     * True hides the channel list and shows the balance pay button; false does the reverse, so
     * only one way to pay is visible at a time.
     */
    private void switchPay(boolean can) {
        channelsBlock.setVisibility(can ? View.GONE : View.VISIBLE);
        btnPay.setVisibility(can ? View.VISIBLE : View.GONE);
    }

    private void alipayCallback(final String payTradeNo) {
        // For Alipay the server's pay_trade_no holds the Base64 of the order string passed to
        // AliPay, decoded here as UTF-8 text.
        byte[] value = Base64.decode(payTradeNo, Base64.DEFAULT);
        String payInfo = null;
        try {
            payInfo = new String(value, encode);
        } catch (UnsupportedEncodingException e) {
            log.e(e);
        }

        log.d("payInfo" + payInfo);

        new AliPay(getActivity(), payInfo, new PayResultCallBack() {
            @Override
            public void onPayResult(PayResult result, int payFlag) {
                String resultStatus = result.getResultStatus();
                // resultStatus 为“9000”代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    showShortToast(root.getContext(), getString(ResUtil.getString("tips_alipay_pay_success")));

                    paySuccess();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    showShortToast(root.getContext(), getString(ResUtil.getString("tips_alipay_pay_confirming")));

                    payFailure();
                } else {
                    showShortToast(root.getContext(), getString(ResUtil.getString("tips_alipay_pay_cancel")));

                    root.setPaymentCallback(payItem, -2);
                }
            }
        });
    }

    private void weixinCallback(String payTradeNo) {
        // WeChat payment needs both the configured app id and the host's app key; without either a
        // toast is shown and no request is sent.
        if (TextUtils.isEmpty(MtConfig.wxAppId)) {
            showShortToast(root.getContext(), getString(ResUtil.getString("tips_weixin_pay_not_set_appid")));

            return;
        }

        if (root.getWxAppkey() == null || root.getWxAppkey().equals("")) {
            showShortToast(root.getContext(), getString(ResUtil.getString("tips_weixin_pay_not_set_appkey")));

            return;
        }

        // The nonce is the MD5 of a random number below 10000, and the timestamp is in whole
        // seconds.
        String nonceStr = Utils.MD5(String.valueOf(new Random().nextInt(10000)));

        PayReq request = new PayReq();
        request.appId = MtConfig.wxAppId;
        request.partnerId = root.getWxPartnerID();
        request.prepayId = payTradeNo;
        //写死
        request.packageValue = "Sign=WXPay";
        request.nonceStr = nonceStr;
        request.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        // A LinkedHashMap keeps insertion order, and the keys are put in alphabetical order, so
        // genAppSign joins them sorted by key.
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("appid", request.appId);
        params.put("noncestr", request.nonceStr);
        params.put("package", request.packageValue);
        params.put("partnerid", request.partnerId);
        params.put("prepayid", request.prepayId);
        params.put("timestamp", request.timeStamp);
        request.sign = genAppSign(params);

        // sendReq returning false is treated as WeChat not being installed, and a toast says so.
        if (!api.sendReq(request)) {
            showShortToast(root.getContext(), getString(ResUtil.getString("tips_weixin_pay_not_install")));

            return;
        }
    }

    /**
     * Joins the parameters as key=value& in map order, appends key= and the app key, and returns
     * the upper-case MD5 of that text. Example: appid A and noncestr N alone give
     * appid=A&noncestr=N&key=K before hashing; null or empty params give just key=K.
     */
    private String genAppSign(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();

        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                sb.append(key);
                sb.append('=');
                sb.append(params.get(key));
                sb.append('&');
            }
        }

        sb.append("key=");
        sb.append(root.getWxAppkey());

        String appSign = Utils.MD5(sb.toString()).toUpperCase();

        log.d("orion->" + appSign);

        return appSign;
    }

    private void upPayCallback(String payTradeNo) {
        // UnionPay takes the server's trade number directly; a return of -1 starts the plugin
        // install prompt instead of a payment.
        int ret = UPPayAssistEx.startPay(getActivity(), null, null, payTradeNo, "00");

        if (ret == -1) {
            // 如果未安装银联全额支付控件，则进行提示（含控件信息）
            UPPayAssistEx.installUPPayPlugin(root.getContext());
        }
    }
}
