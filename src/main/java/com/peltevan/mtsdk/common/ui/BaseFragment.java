/*
 * Base for member SDK screens built on the framework Fragment, not the support one. Subclasses
 * supply initData and initEvent and may override the title-bar id names.
 */
package com.peltevan.mtsdk.common.ui;

import android.app.Fragment;
import android.content.Context;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment {
    // 标题栏返回、关闭按钮的 id 名
    protected String componentBackName = "mtp_title_back";
    protected String componentCloseName = "mtp_title_close";

    protected abstract void initData();

    protected abstract void initEvent();

    protected void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
