/*
 * Builds a loading dialog that the back key can cancel but an outside touch cannot, and shows it
 * at once, through one lazily created shared helper.
 */
package com.pelmebex.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.pelmebex.common.widget.SSQCommonLoadingDialog;

/**
 * 等待界面助手
 *
 */
public class LoadingDialogHelper {

    private LoadingDialogHelper() {
    }

    private static class SingletonHolder {
        static LoadingDialogHelper INSTANCE = new LoadingDialogHelper();
    }

    public static LoadingDialogHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Dialog createLoadingDialog(Context context) {
        SSQCommonLoadingDialog loadingDialog =
                new SSQCommonLoadingDialog.Builder(context)
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(false)
                        .build();

        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // here.
        loadingDialog.setOwnerActivity((Activity) context);
        // The dialog is already showing when it is returned, so callers keep the reference to
        // dismiss it later.
        showDialog(loadingDialog);
        return loadingDialog;
    }

    private void showDialog(Dialog dialog) {
        dialog.show();
    }
}
