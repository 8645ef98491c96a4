// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: a small working options picker.
// show() opens a dialog listing the options with the selected one checked; tapping one closes it and hands
// its index to the listener (options2/options3 are always 0: the app only uses one column).
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }

    private final Context context;
    private ArrayList<T> options = new ArrayList<T>();
    private boolean cyclic = true;
    private int selected;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setPicker(ArrayList<T> options) {
        this.options = options;
    }

    /** Whether the wheel wraps round; a list has no wheel, so this is only kept. */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setSelectOptions(int option1) {
        this.selected = option1;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the picker. */
    public void show() {
        if (options == null || options.isEmpty()) {
            return;
        }
        CharSequence[] items = new CharSequence[options.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(options.get(i));
        }
        int checked = selected >= 0 && selected < items.length ? selected : 0;
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected = which;
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onOptionsSelect(which, 0, 0);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
