/*
 * Helper shared by the activity and fragment base classes: it finds the common page header views
 * by id inside either an Activity or a View and then binds, hides or titles them. It also shows at
 * most one loading dialog and one error dialog at a time. The two dialog fields are the only
 * state; each is non-null while its dialog is tracked, and dismiss listeners set it back to null.
 * handleResultCode forwards into handleError, which closes any loading dialog before picking an
 * error dialog. Loading calls must run on the UI thread.
 */
package com.pelmebex.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.datahandler.ResponseError;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.LoadingDialog;
import com.pelmebex.login.LoginActivity;

import mango.common.navigation.FragmentSpec;

/**
 * 处理一些Activity和Fragment基类中通用的问题，如BackButton和通用的dialog
 */
public class ActivityFragmentUtil {
    /**
     * Set by showLoading and cleared either by its dismiss listener or directly by dismissLoading;
     * while it is non-null, later showLoading calls do nothing.
     */
    private Dialog loadingDialog;
    /**
     * Non-null while an error dialog is up; any error that arrives during that time is dropped
     * rather than stacked on top.
     */
    private Dialog errorDialog;

    /**
     * Target is an Activity or a View such as a fragment root; any other type, or a layout without
     * the header back button, leaves nothing bound.
     */
    protected void bindBackButton(final Object target) {
        if (target != null) {
            View backBtn = null;
            if (target instanceof Activity) {
                backBtn = ((Activity) target).findViewById(AppResources.IdRes.page_header_back_btn);
            } else if (target instanceof View) {
                backBtn = ((View) target).findViewById(AppResources.IdRes.page_header_back_btn);
            }
            if (backBtn != null) {
                backBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The target type is checked again at click time because one listener
                        // serves both kinds; for a View, the activity is finished only when the
                        // view's context is itself an Activity.
                        if (target instanceof Activity) {
                            finishActivity((Activity) target);
                        } else if (target instanceof View) {
                            View targetView = (View) target;
                            if (targetView.getContext() instanceof Activity) {
                                finishActivity((Activity) targetView.getContext());
                            }
                        }

                    }
                });
            }
        }
    }

    private void finishActivity(final Activity activity) {
        // When the keyboard is up, the hide request goes first and finish is posted 100 ms later
        // on a Handler for the calling thread's looper, so the activity does not close in the same
        // step as the keyboard change.
        if (AppUtil.isSoftInputShown(activity)) {
            AppUtil.hideSoftInput(activity);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    activity.finish();
                }
            }, 100);
        } else {
            activity.finish();
        }
    }


    /**
     * INVISIBLE keeps the button's space in the header, while hideBackButton uses GONE and removes
     * the button from layout.
     */
    protected void makeBackButtonInvisible(Object target) {
        View backBtn = null;
        if (target instanceof Activity) {
            backBtn = ((Activity) target).findViewById(AppResources.IdRes.page_header_back_btn);
        } else if (target instanceof View) {
            backBtn = ((View) target).findViewById(AppResources.IdRes.page_header_back_btn);
        }
        if (backBtn != null) {
            backBtn.setVisibility(View.INVISIBLE);
        }
    }

    protected void hideHeaderRoot(Object target) {
        View header = null;
        if (target instanceof Activity) {
            header = ((Activity) target).findViewById(AppResources.IdRes.page_header_root);
        } else if (target instanceof View) {
            header = ((View) target).findViewById(AppResources.IdRes.page_header_root);
        }
        if (header != null) {
            header.setVisibility(View.GONE);
        }
    }

    protected void hideBackButton(Object target) {
        View backBtn = null;
        if (target instanceof Activity) {
            backBtn = ((Activity) target).findViewById(AppResources.IdRes.page_header_back_btn);
        } else if (target instanceof View) {
            backBtn = ((View) target).findViewById(AppResources.IdRes.page_header_back_btn);
        }
        if (backBtn != null) {
            backBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Text is set only when the view with the title id is a TextView; otherwise the call does
     * nothing.
     */
    protected void setHeaderTitle(Object target, String titleString) {
        View view = null;
        if (target instanceof Activity) {
            view = ((Activity) target).findViewById(AppResources.IdRes.page_header_title);
        } else if (target instanceof View) {
            view = ((View) target).findViewById(AppResources.IdRes.page_header_title);
        }
        if (view != null && view instanceof TextView) {
            TextView title = (TextView) view;
            title.setText(titleString);
        }
    }

    /**
     * 处理一些常见的错误状态，如果不能处理，应该返回false，给子类以处理机会
     */
    protected boolean handleResultCode(Context context, int code, Object... data) {
        // Only code 9999 is handled here, and data must then hold at least one element, whose
        // first item is passed to handleError as the error. A null context or any other code
        // returns false so that a subclass can react.
        boolean handled = false;
        if (context != null) {
            switch (code) {
                case 9999:
                    Object errorData = data[0];
                    handleError(-1, errorData, null, context);
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    /**
     * 根据错误的种类给用户相应提示，如果处理了，就返回true
     */
    public boolean handleError(int requestCode, Object errorData, Object response, Context context) {
        boolean handled = false;
        if (loadingDialog != null) {
            dismissLoading();
        }

        // If errorData is not a Throwable, the method returns false without showing anything,
        // although the loading dialog has already been closed.
        if (errorData instanceof Throwable) {
            ((Throwable) errorData).printStackTrace();
            String msg = ((Throwable) errorData).getMessage();
            // A null message becomes an empty string so that the concatenations below never print
            // "null".
            if (msg == null) {
                msg = "";
            }
            if (errorData instanceof ResponseError) {
                ResponseError error = ((ResponseError) errorData);
                // A ResponseError whose response JSON has status 60000 gets the dialog whose
                // button opens login; any other ResponseError shows its own message unchanged.
                if (error.responseJson != null && error.responseJson.optInt("status") == 60000) {
                    showLoginErrorDialog(context, msg);
                } else {
                    showErrorDialog(context, msg);
                }
                handled = true;
            } else if (errorData instanceof ServerError) {
                String errorMsg = "对不起，暂时无法完成您的请求。" + "请确定您已经升级到最新版本，";
                errorMsg += "或稍后再试。\n\n" + msg;
                showErrorDialog(context, errorMsg);
                handled = true;
            } else if (errorData instanceof VolleyError) {
                String errorMsg = "请检查您的网络是否连通，并且您已经升级到最新版本。\n\n";
                errorMsg += msg;
                showErrorDialog(context, errorMsg);
                handled = true;
            } else {
                String errorMsg = "对不起，暂时无法完成您的请求。" + "请确定您已经升级到最新版本，";
                errorMsg += "或稍后再试。\n\n" + msg;
                showErrorDialog(context, errorMsg);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * A null context, or an error dialog already showing, makes this a no-op; the dismiss listener
     * clears the field so that the next error can show.
     */
    protected void showErrorDialog(final Context context, String msg) {
        if (context != null && errorDialog == null) {
            errorDialog = CommonDialog.showDialog(context, "出错了", msg, "确定", true);
            if (errorDialog != null) {
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        errorDialog = null;
                    }
                });
                errorDialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    /**
     * Follows the same single-dialog rule as showErrorDialog, but the dialog's button starts
     * LoginActivity with a null FragmentSpec.
     */
    protected void showLoginErrorDialog(final Context context, String msg) {
        if (context != null && errorDialog == null) {
            errorDialog = CommonDialog.showDialogWithListener(context, "出错了", msg, "确定", true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity.startWithFragmentSpec(context, (FragmentSpec) null);
                }
            });
            if (errorDialog != null) {
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        errorDialog = null;
                    }
                });
                errorDialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    /**
     * Calls are not counted: a second showLoading while one is up does nothing, so a single
     * dismissLoading closes it however many shows came before.
     */
    public void showLoading(Context context) {
        AppUtil.checkUiThread();
        if (context != null && loadingDialog == null) {
            if (context instanceof ActivityBase && ((ActivityBase) context).isFinishing()) {
                //donot show loading if activity is finishing
                return;
            }
            loadingDialog = LoadingDialog.create(context);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        AppUtil.checkUiThread();
        if (loadingDialog != null) {
            // The listener is removed first so that dismiss does not run the field-clearing
            // callback; the field is then cleared directly here.
            loadingDialog.setOnDismissListener(null);
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


}
