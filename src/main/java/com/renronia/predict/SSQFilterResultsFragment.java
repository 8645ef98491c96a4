/*
 * Shows a list of filtered number rows passed in through the fragment arguments and lets the user
 * save or copy them, one row at a time or all at once. onCreateView reads the arguments into
 * numberRows, builds the count and percentage line, and hands the same list to NumberAdapter, so
 * the adapter and the save and copy actions all share one list. Each row is a String array holding
 * the lottery's red numbers followed by its blue numbers, with both counts taken from trendInfo.
 * Saving all rows runs on a worker thread and reports back through handler, while single-row save,
 * copy and DNA actions are wired per list item.
 */
package com.renronia.predict;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.common.config.LotteryLinks;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.BetTicket;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.util.LotteryResultManager;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class SSQFilterResultsFragment extends FragmentBase implements View.OnClickListener {

    private TextView saveAllButton;
    private TextView copyAllButton;
    /**
     * Created in onCreateView on the main thread, so messages posted from the save thread are
     * handled where the button text and toast can be changed.
     */
    private Handler handler;
    private final String saveSuccessMessage = "已成功保存选号, 可到‘号码库’查看";
    private final String copySuccessMessage = "已成功复制选号";
    private ListView resultList;
    private NumberAdapter numberAdapter;
    private TextView numsAmountView;
    /**
     * Each entry is one comma-split row from the "key_nums" argument; filled by readArguments and
     * shared by reference with NumberAdapter, so it must be filled before the adapter is built.
     */
    ArrayList<String[]> numberRows = new ArrayList<>();
    private LinearLayout bottomLayout;
    /**
     * Issue string from the arguments; save-all refuses to run while it is null or empty.
     */
    private String issue = "";
    private MyNumsDbManager dbManager;
    /**
     * Its red and blue counts decide how each row is split into red and blue numbers for saving,
     * copying and display.
     */
    private TrendUtil.LotteryConfig2 trendInfo;
    /**
     * Number of rows before filtering, used as the denominator of the percentage.
     */
    private int totalCount = 0;
    private final int defaultIndex = 0;
    /**
     * Read from preferences; when false, the save-all button and every row's save button are
     * hidden.
     */
    private boolean showSaveButton = true;


    @Override
    public void onResume() {
        super.onResume();
        // Locks the screen to portrait each time the fragment resumes.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ssq_filter_results, container, false);
        setupTitle(v, "缩水-过滤结果");
        // The config comes from the lottery type currently held by LotteryResultManager, not from
        // the arguments.
        trendInfo = TrendUtil.getConfig(TrendUtil.fromCode(LotteryResultManager.getInstance().lotteryType));
        showSaveButton = PreferenceHelper.getInstance().getBooleanAfterInit(getActivity(), "key_filter_show_save_btn");

        numsAmountView = (TextView) v.findViewById(R.id.nums_amount_view);
        resultList = (ListView) v.findViewById(R.id.result_nums_list);
        resultList.setEmptyView(v.findViewById(R.id.nums_list_empty));
        bottomLayout = (LinearLayout) v.findViewById(R.id.result_bottom_layout);
        bottomLayout.setVisibility(View.GONE);
        saveAllButton = (TextView) v.findViewById(R.id.result_saveall_btn);
        saveAllButton.setOnClickListener(this);
        if (!showSaveButton) {
            saveAllButton.setVisibility(View.GONE);
        }
        copyAllButton = (TextView) v.findViewById(R.id.result_copyall_btn);
        copyAllButton.setOnClickListener(this);
        createHandler();
        // Must run before the visibility, percentage and adapter steps below, which all read
        // numberRows and totalCount.
        readArguments();
        bottomLayout.setVisibility(numberRows.size() > 0 ? View.VISIBLE : View.GONE);
        numsAmountView.setVisibility(numberRows.size() > 0 ? View.VISIBLE : View.GONE);
        // Share of rows kept: for example 5 rows out of 200 gives 2.5; a totalCount of zero gives
        // 0 instead of dividing by zero.
        float precent = totalCount > 0 ? numberRows.size() * 100.0f / totalCount : 0;
        // Rounds to one decimal by formatting and parsing back; Locale.US keeps the decimal
        // separator a '.', which Float.valueOf needs. For 1 row out of 100000, 0.001 formats as
        // ".0" and parses to 0.0.
        float floatPercent = Float.valueOf(new DecimalFormat(".0", new DecimalFormatSymbols(Locale.US)).format(precent));
        // Any rounded value under 0.01, including that 0.0, is shown as 0.01.
        String text = "" + totalCount + "注 过滤后得到" + numberRows.size() + "" + (floatPercent < 0.01f ? 0.01f : floatPercent) + "%";
        numsAmountView.setText(text);
        numberAdapter = new NumberAdapter(getActivity(), numberRows);
        resultList.setAdapter(numberAdapter);
        // Created before the view is returned, so it exists before any row's save button can be
        // tapped.
        dbManager = new MyNumsDbManager(getActivity());
        return v;
    }

    private void readArguments() {
        // Expects arguments holding "key_nums" as a string list; a missing bundle or list fails
        // with a NullPointerException at the loop.
        Bundle bundle = getArguments();
        ArrayList<String> list = new ArrayList<String>();
        list = bundle.getStringArrayList("key_nums");
        for (int i = 0; i < list.size(); i++) {
            String numString = list.get(i);
            // Null entries are skipped; each other entry is split on commas into one String array
            // per row.
            if (numString != null) {
                numberRows.add(numString.split(","));
            }
        }
        issue = bundle.getString("issue");
        // getInt returns 0 when the key is absent, which makes the percentage 0.
        totalCount = bundle.getInt("key_nums_amount");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.result_saveall_btn) {
            // Without an issue nothing is saved and only a toast is shown.
            if (TextUtils.isEmpty(issue)) {
                Toast.makeText(getActivity(), "未获取到期号, 不进行保存", Toast.LENGTH_SHORT).show();
            } else {
                saveAllButton.setText("正在保存号码");
                // Disabled before the thread starts so a second tap cannot launch another save of
                // the same rows.
                saveAllButton.setClickable(false);
                // Database writes run off the main thread; completion comes back as handler
                // message 0.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveAllNums();
                    }
                }).start();
            }
        } else if (id == R.id.result_copyall_btn) {
            copyAllNums();
        }
    }

    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 0, sent by saveAllNums after every row is written, is handled.
                switch (msg.what) {
                    case 0:
                        // getActivity is null once the fragment is detached; then the result is
                        // dropped without touching the views.
                        if (getActivity() != null) {
                            saveAllButton.setText("已保存所有号码");
                            Toast.makeText(getActivity(), saveSuccessMessage, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Runs on the worker thread and passes showTip false so no toast is made there, then posts a
     * single message so one success toast shows on the main thread.
     */
    private void saveAllNums() {
        for (int i = 0; i < numberRows.size(); i++) {
            saveNums(numberRows.get(i), false);
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * Rows shorter than seven entries are skipped. Reds are joined with commas, then "+" and the
     * blues; with redCount 6 and blueCount 1 a row becomes "01,02,03,04,05,06+07".
     */
    private void saveNums(String[] arr, boolean showTip) {
        if (arr == null || arr.length < 7) {
            return;
        }
        String nums = "";
        for (int i = 0; i < trendInfo.redCount; i++) {
            nums += arr[i];
            if (i < trendInfo.redCount - 1) {
                nums += ",";
            }
        }
        // The "+" appears only for lotteries that have blue numbers.
        if (trendInfo.blueCount > 0) {
            nums += "+";
        }
        for (int i = 0; i < trendInfo.blueCount; i++) {
            nums += arr[trendInfo.redCount + i];
            if (i < trendInfo.blueCount - 1) {
                nums += ",";
            }
        }
        // Stored under the config's code and the issue read from the arguments.
        BetTicket myNums = new BetTicket(trendInfo.code, issue, 0, nums);
        dbManager.insertRecord(MyNumsDbManager.tableName(), myNums);
        // Only single-row taps pass true, and they run on the main thread.
        if (showTip) {
            Toast.makeText(getActivity(), saveSuccessMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one line per row with formatNums and copies the whole text in one clipboard call; the
     * toast shows only if AppUtil reports success, and any exception is printed, not shown.
     */
    private void copyAllNums() {
        try {
            String nums = "";
            for (int i = 0; i < numberRows.size(); i++) {
                String numString = formatNums(numberRows.get(i));
                nums += numString + "\n";
            }
            if (nums != null && AppUtil.copyToClipboard(nums, getActivity())) {
                Toast.makeText(getActivity(), copySuccessMessage, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the red numbers and then the blue numbers, each followed by a space, in the order set
     * by trendInfo.
     */
    private String formatNums(String[] arr) {
        String numString = "" + "";
        for (int i = 0; i < trendInfo.redCount; i++) {
            numString += arr[i] + " ";
        }
        numString += "";
        for (int i = 0; i < trendInfo.blueCount; i++) {
            numString += arr[trendInfo.redCount + i] + " ";
        }
        numString += "]";
        return numString;
    }

    /**
     * Copies one row; rows shorter than seven entries are ignored, and the clipboard is written
     * only when showTip is true.
     */
    private void copyNums(String[] arr, boolean showTip) {
        if (arr == null || arr.length < 7) {
            return;
        }
        String text = formatNums(arr);
        if (showTip && text != null && AppUtil.copyToClipboard(text, getActivity())) {
            Toast.makeText(getActivity(), copySuccessMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws each row as red then blue number views with per-row save, copy and DNA buttons; rows
     * is the fragment's numberRows list itself.
     */
    class NumberAdapter extends BaseAdapter implements ListAdapter {
        private final Context context;
        private LayoutInflater inflater;
        ArrayList<String[]> rows = new ArrayList<String[]>();
        private float itemTextSize = 0;
        private boolean showDnaButton = false;

        public NumberAdapter(Context context, ArrayList<String[]> rows) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            // Pixel text size is the screen width over 25 with integer division, e.g. 1080 pixels
            // gives 43.
            itemTextSize = getResources().getDisplayMetrics().widthPixels / 25;
            this.rows = rows;
            // The DNA button is offered only when TrendUtil.isShuangseqiu accepts the current
            // code.
            this.showDnaButton = TrendUtil.isShuangseqiu(trendInfo.code);
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Cached in each item view's tag so recycled items skip the findViewById lookups.
         */
        class ViewHolder {
            NumsView numsView;
            TextView saveButton;
            TextView copyButton;
            TextView dnaButton;

        }

        private NumberView createNumberView(String number, boolean ratio) {
            // Single-digit numbers are zero-padded, e.g. "7" becomes "07".
            String num = number.length() == 1 ? "0" + number : number;

            NumberView numberView = NumberView.createRed(getActivity(), num, ratio);
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            numberView.textSizeScale = 0.8f;
            return numberView;
        }

        /**
         * Same as createNumberView but builds a blue number view.
         */
        private NumberView createAltNumberView(String number, boolean ratio) {
            String num = number.length() == 1 ? "0" + number : number;

            NumberView numberView = NumberView.createBlue(getActivity(), num, ratio);
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            numberView.textSizeScale = 0.8f;
            return numberView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // inflate the layout
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_filter_resultnum_item, parent, false);
                holder.numsView = (NumsView) convertView.findViewById(R.id.nums_view);
                holder.dnaButton = (TextView) convertView.findViewById(R.id.dna_btn);
                holder.saveButton = (TextView) convertView.findViewById(R.id.save_btn);
                holder.copyButton = (TextView) convertView.findViewById(R.id.copy_btn);
                // DNA visibility depends only on values fixed for the adapter, so it is set once
                // when the item is inflated.
                if (SysInfo.supportsSubscribe && showDnaButton) {
                    holder.dnaButton.setVisibility(View.VISIBLE);
                } else {
                    holder.dnaButton.setVisibility(View.GONE);
                }
                convertView.setTag(holder);
            } else {
                // recycle the already inflated view
                holder = (ViewHolder) convertView.getTag();
            }
            final String[] row = rows.get(position);

            // A recycled item still holds the previous row's numbers, so they are cleared before
            // this row's are added.
            holder.numsView.removeAllViews();

            holder.numsView.columns = 7;
            holder.numsView.spacing = NumberUtils.dpToPx(getActivity(), 4.0f);
            holder.numsView.itemSizeRatio = 1.75f;
            // Reds come from the front of the row and blues from the positions after redCount; a
            // row shorter than redCount plus blueCount throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < trendInfo.redCount; i++) {
                holder.numsView.addNumbers(new NumberView[]{createNumberView(row[i], true)});
            }
            for (int i = 0; i < trendInfo.blueCount; i++) {
                holder.numsView.addNumbers(new NumberView[]{createAltNumberView(row[trendInfo.redCount + i], true)});
            }
            holder.numsView.setAllNumbersClickable(false);
            // Listeners are replaced on each bind so the row captured here, not a row from an
            // earlier use of the view, is saved or copied.
            holder.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveNums(row, true);
                }
            });
            // This only hides the button; since showSaveButton is fixed, every row stays
            // consistent.
            if (!showSaveButton) {
                holder.saveButton.setVisibility(View.GONE);
            }
            holder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyNums(row, true);
                }
            });
            holder.dnaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends every entry of the row joined by commas, without the "+" separator
                    // used when saving.
                    String nums = "";
                    for (int i = 0; i < row.length; i++) {
                        nums += row[i];
                        if (i < row.length - 1) {
                            nums += ",";
                        }
                    }
                    LotteryLinks.openDnaPageOrLogin(trendInfo.code, nums, SysInfo.supportsNotify, getActivity());
                }
            });
            return convertView;
        }
    }

}
