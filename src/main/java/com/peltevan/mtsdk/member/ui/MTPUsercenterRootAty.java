/*
 * Single activity serving both member SDK flows. Started with EXTRA_LOGIN, it only asks
 * AuthorizationLogin to send the request to gulugulu and shows no layout. Otherwise it inflates
 * the root layout, creates a loading dialog and, on first creation, places
 * MTPChargeChannelFragment with the EXTRA_ARGS bundle in mtp_root_content. Child screens read
 * MtConfig values through its getters and report payment results through setPaymentCallback. They
 * open the result page with jumpNotifyFragment, and goBack pops that page or finishes the
 * activity.
 */
package com.peltevan.mtsdk.member.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevan.mtsdk.AuthorizationLogin;
import com.peltevan.mtsdk.MTSDK;
import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.member.ui.fragment.MTPChargeChannelFragment;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.mtsdk.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心: 登录模式下跳转 gulugulu 授权, 否则显示充值中心(参数见 EXTRA_ARGS)
 */
public class MTPUsercenterRootAty extends Activity {
    public static final String EXTRA_LOGIN = "login";
    public static final String EXTRA_ARGS = "args";
    public static String boxTitleCenterAreaContainerResName = "mtp_box_title_center";

    private Dialog loadingDialog;
    /**
     * Kept so setPaymentCallback can read productId and tradeNo. It is null in login mode and when
     * the intent has no EXTRA_ARGS.
     */
    private Bundle args;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This branch returns before setContentView, so loadingDialog and args stay null in login
        // mode.
        if (getIntent().getBooleanExtra(EXTRA_LOGIN, false)) {
            new AuthorizationLogin(this).SendDataToGulugulu(this);
            return;
        }
        setContentView(ResUtil.getLayout("mtp_usercenter_root"));
        loadingDialog = new Dialog(this);
        loadingDialog.setContentView(new ProgressBar(this));
        args = getIntent().getBundleExtra(EXTRA_ARGS);
        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = new MTPChargeChannelFragment();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(ResUtil.getId("mtp_root_content"), fragment).commit();
        }
    }

    public Dialog getLoadingDialog() {
        return loadingDialog;
    }

    /**
     * The TextView is created with the named string but is not attached. The caller has to place
     * it in a layout.
     */
    public TextView setBoxTitle(String stringResName, Context context) {
        TextView title = new TextView(context);
        title.setText(ResUtil.getString(stringResName));
        return title;
    }

    public Context getContext() {
        return this;
    }

    /**
     * These getters return the live MtConfig statics, so they reflect the latest init and login.
     */
    public UserInfo getUserInfo() {
        return MtConfig.mtUserInfo;
    }

    public String getAppId() {
        return MtConfig.mtAppId;
    }

    public String getChannelId() {
        return MtConfig.mtChannelId;
    }

    public String getWxAppkey() {
        return MtConfig.wxPayAppKey;
    }

    public String getWxPartnerID() {
        return MtConfig.wxPayPartnerId;
    }

    public void showMTDialog(String title, String msg, String button, DialogInterface.OnClickListener listener) {
        // A null or empty button label falls back to the platform's OK text.
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(TextUtils.isEmpty(button) ? getString(android.R.string.ok) : button, listener).show();
    }

    /** 支付结果交给 SDK 回调; 购买道具时 msg 为 {"productId":…, "orderId":…} */
    public void setPaymentCallback(boolean payItem, int code) {
        // A plain recharge (payItem false) reports an empty message. When payItem is true, args
        // must be non-null.
        JSONObject msg = new JSONObject();
        try {
            if (payItem) {
                msg.put("productId", args.getString("productId"));
                msg.put("orderId", args.getString("tradeNo"));
            }
        } catch (JSONException e) {
            // the keys are plain strings
        }
        // The code is passed on unchanged, and YeSDK maps any nonzero value to status 1.
        MTSDK._callback.onPay(code, payItem ? msg.toString() : "");
    }

    /** 显示支付结果页 (type: 0 成功, 1 失败) */
    public void jumpNotifyFragment(String icon, int type, String msg) {
        // Only icon and msg go into the bundle. icon is a drawable resource name that
        // NotifyFragment resolves.
        Bundle notify = new Bundle();
        notify.putString("icon", icon);
        notify.putString("msg", msg);
        Fragment fragment = new NotifyFragment();
        fragment.setArguments(notify);
        // The result page goes on the back stack, so goBack from it returns to the previous screen
        // instead of finishing.
        getFragmentManager().beginTransaction().replace(ResUtil.getId("mtp_root_content"), fragment).addToBackStack(null).commit();
    }

    public void goBack() {
        // When the back stack has entries, one screen is popped; when it is empty, the activity
        // finishes.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Result page that shows the drawable named by icon together with the msg text.
     */
    public static class NotifyFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_notify"), container, false);
            ((ImageView) view.findViewById(ResUtil.getId("iv_notify_icon"))).setImageResource(ResUtil.getDrawable(getArguments().getString("icon")));
            ((TextView) view.findViewById(ResUtil.getId("tv_notify_msg"))).setText(getArguments().getString("msg"));
            view.findViewById(ResUtil.getId("but_notify_close")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close finishes the whole activity rather than popping back to the previous
                    // screen.
                    getActivity().finish();
                }
            });
            return view;
        }
    }
}
