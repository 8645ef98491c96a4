/*
 * Runs a lottery prediction screen that sends the saved prediction type to the server, plays a
 * timed progress animation while waiting, then shows the predicted red and blue numbers, the
 * excluded ones, and random rows built from them. startPredict starts the animation runnable and
 * calls requestPredictData; onSuccess fills the shared number lists and sets predictDone; the last
 * animation tick reads predictDone to pick showResult or showNetworkError. The number lists,
 * issueNo and combinations are shared state between the response handler, the result view, the
 * add/clean/copy buttons and the filter screen launch. A successful response is also saved as a
 * ticket for the current issue.
 */
package com.renronia.predict;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.BetTicket;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;
import com.renronia.predict.sort.StringComparator;

import java.util.ArrayList;
import java.util.Collections;

import mango.common.navigation.TabHostActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProbabilityPredictFragment extends FragmentBase implements OnClickListener, EventCallback, ResponseListener {

	private TextView setBtn;
	private TextView resultBtn;
	RelativeLayout setShowLayout;
	RelativeLayout showLayout;
	LinearLayout bottomLayout;
	LinearLayout bottomDesLayout;
	LinearLayout resultLayout;
	ImageView showBg;
	ImageView showGongshi;
	private TextView titleIssueDate;
	private TextView curPredictType;
	private TextView description;
	private TextView predictBtn;
	private TextView addBtn;
	private TextView cleanBtn;
	private TextView filterBtn;
	private TextView copyBtn;
	private TextView switchPredictTypeBtn;
	private NumsView recommendRedView;
	private NumsView recommendBlueView;
	private TextView titleKillRed;
	private NumsView killRedView;
	private TextView titleKillBlue;
	private NumsView killBlueView;
	private LinearLayout recommendRedBlueLayout;
	private ScrollView contentScrollView;
	/**
	 * Four formula images; the animation shows one picked at random on each tick.
	 */
	private int[] gongshiDrawables;
	private int gongshiOkDrawable;
	/**
	 * Set only by onSuccess and read only by the last animation tick, so a response that arrives
	 * after that tick is not shown by that run.
	 */
	private volatile boolean predictDone = false;
	/**
	 * Number of animation ticks run so far; also the index of the next predictTexts line to show.
	 */
	private int tickCount = 0;
	/**
	 * tickCount times progressStep, compared against progressTarget to end the animation.
	 */
	private int currentProgress = 0;
	/**
	 * Serves both as the tick delay in milliseconds and as the progress each tick adds.
	 */
	private final int progressStep = 100;
	/**
	 * Set in onCreateView to predictTexts.length times progressStep; with the 50 item names that
	 * is 5000, so the animation ends when tickCount reaches 50, about 5.1 seconds after it starts.
	 */
	private int progressTarget = 0;
	private String[] predictTexts;
	/**
	 * Rows added per buildRecommendRows call: 3 on the first result after a reset, then 2 for each
	 * press of the add button.
	 */
	private int rowCount  = 3;
	/**
	 * Set in onDestroy and checked by the animation runnable so it stops rescheduling itself once
	 * the fragment is gone.
	 */
	private volatile boolean destroyed = false;

	// data related
	private TrendUtil.LotteryConfig2 trendData;
	String issueNo = ""; // 数据期号
	String openDate = ""; // 最近一期开奖日期
	ArrayList<String> redNums = new ArrayList<String>(); // 推荐的数字
	ArrayList<String> blueNums = new ArrayList<String>(); // 推荐的数字
	ArrayList<String> killReds = new ArrayList<String>(); // 排除的红球
	ArrayList<String> killBlues = new ArrayList<String>(); // 排除的蓝球
	/**
	 * One entry per random row, as comma-joined reds then blues; read by copyCombinations and
	 * emptied by clearRecommend.
	 */
	ArrayList<String> combinations = new ArrayList<String>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_predict_probability, container, false);
		
		// Loads the counts and code of the current lottery; buildRecommendRows and the request
		// both read this.
		trendData = TrendUtil.getConfig(TrendUtil.fromCode(SysInfo.currentLottery));
		
		setupTitle(rootView, "双色球科学预测");

		setBtn = (TextView) rootView.findViewById(R.id.set_btn);
		setBtn.setOnClickListener(this);
		setBtn.setText("概率手册");
		
		contentScrollView = (ScrollView) rootView.findViewById(R.id.content_scrollview);
		
		setShowLayout = (RelativeLayout) rootView.findViewById(R.id.set_show_layout);
		// Looked up with the same id as setBtn, so the text and listener set below land on that
		// same view and clicks come to onClick as set_btn.
		resultBtn = (TextView) rootView.findViewById(R.id.set_btn);
		showBg = (ImageView) rootView.findViewById(R.id.show_bg);
		showGongshi = (ImageView) rootView.findViewById(R.id.show_gongshi);
		curPredictType = (TextView) rootView.findViewById(R.id.cur_predict_type);
		switchPredictTypeBtn = (TextView) rootView.findViewById(R.id.switch_predict_type_btn);
		rootView.findViewById(R.id.show_bottom_bar).setOnClickListener(this);

		showLayout = (RelativeLayout) rootView.findViewById(R.id.show_layout);
		bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);
		bottomDesLayout = (LinearLayout) rootView.findViewById(R.id.bottom_des_layout);
		resultLayout = (LinearLayout) rootView.findViewById(R.id.result_layout);

		resultBtn.setVisibility(View.VISIBLE);
		resultBtn.setText("预测战绩");
		resultBtn.setOnClickListener(this);
		
		description =(TextView) rootView.findViewById(R.id.des);
		setDescriptionText();
		predictTexts = getPredictItemNames();
		// Must follow getPredictItemNames; appendPredictLine indexes predictTexts by tickCount.
		progressTarget = predictTexts.length * progressStep; 

		titleIssueDate = (TextView) rootView.findViewById(R.id.title_issue_date);
		
		predictBtn = (TextView) rootView.findViewById(R.id.predict_btn);
		predictBtn.setOnClickListener(this);
		
		addBtn = (TextView) rootView.findViewById(R.id.add_btn);
		addBtn.setOnClickListener(this);
		
		cleanBtn = (TextView) rootView.findViewById(R.id.clean_btn);
		cleanBtn.setOnClickListener(this);
		
		filterBtn = (TextView) rootView.findViewById(R.id.filter_btn);
		filterBtn.setOnClickListener(this);
		if (SysInfo.supportsDoubleColor) {
			filterBtn.setVisibility(View.VISIBLE);
		} else {
			filterBtn.setVisibility(View.GONE);
		}
		
		copyBtn = (TextView) rootView.findViewById(R.id.copy_btn);
		copyBtn.setOnClickListener(this);
		
		gongshiDrawables = new int[] {
				R.drawable.probability_predict_midshow_gs1,
				R.drawable.probability_predict_midshow_gs2,
				R.drawable.probability_predict_midshow_gs3,
				R.drawable.probability_predict_midshow_gs4
		};
		
		gongshiOkDrawable = R.drawable.probability_predict_midshow_gs_ok;
		recommendRedView = (NumsView) rootView.findViewById(R.id.layout_recommend_red);
		recommendBlueView = (NumsView) rootView.findViewById(R.id.layout_recommend_blue);

		titleKillRed = (TextView) rootView.findViewById(R.id.title_kill_red);
		killRedView = (NumsView) rootView.findViewById(R.id.layout_kill_red);
		
		titleKillBlue = (TextView) rootView.findViewById(R.id.title_kill_blue);
		killBlueView = (NumsView) rootView.findViewById(R.id.layout_kill_blue);
		
		recommendRedBlueLayout = (LinearLayout) rootView.findViewById(R.id.layout_recommend_redblue);
		
		// Puts the counters and rowCount back to their start values before the idle layout is
		// shown and before any automatic prediction.
		resetState();
		showIdleLayout();
		checkAutoPredict(savedInstanceState);

		PreferenceHelper.getInstance().putBooleanAfterInit(getActivity(), "key_filter_show_save_btn", false);

		return rootView;
	}
	
	/** The header's left button of this tab is its trend list entry (onClick), not a back button. */
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		v.findViewById(R.id.page_header_back_btn).setVisibility(View.VISIBLE);
		v.findViewById(R.id.page_header_back_btn).setOnClickListener(this);
	}

	/** 刷新先前保存的设置值 */
	@Override
	public void onResume() {
		// 固定竖屏显示
		if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		if (curPredictType != null) {
			// Type 3 is the default when nothing is saved and falls into the custom-settings
			// label, as does any value other than 0, 1 or 2.
			int type = PreferenceHelper.getInstance().getIntOrDefault(
					"key_predict_probability_type", 
					3
					);
			if (type == 1) {
				curPredictType.setText("正在使用: 大家最喜欢的设置");
			} else if (type == 2) {
				curPredictType.setText("正在使用: 最近中大奖的设置");
			} else if (type == 0) {
				curPredictType.setText("正在使用: 大师推荐的设置");
			} else {
				curPredictType.setText("正在使用: 自定义参数设置");
			}
		}

		super.onResume();
	}
	
	/**
	 * Called at the start of each prediction and after a network error, so a new run always begins
	 * at tick 0 with 3 rows.
	 */
	private void resetState() {
		currentProgress = 0;
		rowCount = 3;
		predictDone = false;
		tickCount = 0;
	}
	
	private void showIdleLayout() {
		showLayout.setVisibility(View.VISIBLE);
		switchPredictTypeBtn.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		bottomDesLayout.setVisibility(View.GONE);
		description.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Any exception while reading the intent (for example no activity) is printed and the
	 * prediction simply does not start.
	 */
	private void checkAutoPredict(Bundle savedInstanceState) {
		// 尝试从 Intent 参数中自动进行预测
		boolean autoPredict = false;
		try {
			autoPredict = getActivity().getIntent().getBooleanExtra("key_predict_immediately", false);
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		if (autoPredict) {
			startPredict(false);
		}
	}
	
	/**
	 * Shows the animation layout, schedules the first tick after progressStep ms, then sends the
	 * request; the tick runs on the thread that created the Handler.
	 */
	private void startPredict(boolean tryWithoutCache) {
		resetState();

		showLayout.setVisibility(View.VISIBLE);
		switchPredictTypeBtn.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		bottomDesLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		
		final Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				// First run has tickCount 0, so progress goes 0, 100, 200 and so on; the result
				// branch is reached on the run where tickCount is 50.
				currentProgress = tickCount * progressStep;
				// animate gongshi
				int number = (int) Math.floor(Math.random() * gongshiDrawables.length);
				showGongshi.setBackgroundResource(gongshiDrawables[number]);
				// update text view
				appendPredictLine();
				// still not complete ?
				if (currentProgress < progressTarget) {
					h.postDelayed(this, progressStep);
				} else {
					// show result or network error
					if (predictDone) {
						switchPredictTypeBtn.setVisibility(View.VISIBLE);
						showResult();
					} else {
						showNetworkError();
					}
				}
				// Incremented after the end check, so the line added on a run is
				// predictTexts[tickCount] for the value before the increment.
				tickCount++;
			}
		}, progressStep);
		
		// request predict
		requestPredictData(tryWithoutCache);
	}
	
	/**
	 * Adds nothing once tickCount reaches predictTexts.length; keeps at most 12 lines by dropping
	 * the oldest, so the 13th line added removes the first.
	 */
	private void appendPredictLine() {
		if (tickCount < predictTexts.length) {
			TextView tv = new TextView(getActivity());
			tv.setText(predictTexts[tickCount]);
			tv.setTextColor(Color.parseColor("#777777"));
			bottomDesLayout.addView(tv);
			// remove from top
			if (bottomDesLayout.getChildCount() > 12) {
				bottomDesLayout.removeViewAt(0);
			}
		}
	}
	
	/**
	 * Clears predictDone so a result from an earlier run cannot count for this one.
	 */
	private void requestPredictData(boolean restoreCache) {
		predictDone = false;
		int ptype = PreferenceHelper.getInstance().getIntOrDefault(
				"key_predict_probability_type", 
				3
				);
		String customData = PreferenceHelper.getInstance().getString("key_seek_predict_probability_prefix_all");
		ApiRequester.getInstance().submitPredictNums(
				1, 
				this, 
				SysInfo.deviceUuid, 
				trendData.code, 
				2, 
				(ptype == 3 ? "" + ptype + customData : "" + ptype), // 预测类型 
				restoreCache
				);
	}
	
	private void showNetworkError() {
		// Returns to the idle layout with counters reset, so the predict button can start a fresh
		// run.
		resetState();
		showIdleLayout();
		Toast.makeText(getActivity(), "网络异常, 请联网后重试!", Toast.LENGTH_SHORT).show();
	}
	
	private void showResult() {
		// Reads redNums, blueNums, killReds and killBlues as filled by onSuccess; each view is
		// emptied first so repeated results do not stack.
		currentProgress = 0;
		showLayout.setVisibility(View.VISIBLE);
		switchPredictTypeBtn.setVisibility(View.VISIBLE);
		showBg.setVisibility(View.VISIBLE);
		showGongshi.setVisibility(View.VISIBLE);
		showGongshi.setBackgroundResource(gongshiOkDrawable);
		bottomLayout.setVisibility(View.VISIBLE);
		bottomDesLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		description.setVisibility(View.VISIBLE);

		titleIssueDate.setText(buildTitle());
		
		// 显示预测号码
		recommendRedView.removeAllViews();
		NumberView tmpNv;
		for (int i = 0; i < redNums.size(); i++) {
			tmpNv = NumberView.createRed(getActivity(), redNums.get(i), true);
			tmpNv.setTextSize(20);
			recommendRedView.addNumbers(tmpNv);
		}
		recommendRedView.setAllNumbersClickable(false);

		recommendBlueView.removeAllViews();
		for (int i = 0; i < blueNums.size(); i++) {
			tmpNv = NumberView.createBlue(getActivity(), blueNums.get(i), true);
			tmpNv.setTextSize(20);
			recommendBlueView.addNumbers(tmpNv);
		}
		recommendBlueView.setAllNumbersClickable(false);

		killRedView.removeAllViews();
		for (int i = 0; i < killReds.size(); i++) {
			tmpNv = NumberView.createRed(getActivity(), killReds.get(i), true);
			tmpNv.selectedBgColor = Color.parseColor("#663333");
			tmpNv.setTextSize(20);
			killRedView.addNumbers(tmpNv);
		}
		// An empty kill list still clears its view and only changes the heading.
		if (killReds.size() <= 0) {
			titleKillRed.setText("红球杀号 (无)");
		} else {
			titleKillRed.setText("红球杀号");
		}
		killRedView.setAllNumbersClickable(false);

		killBlueView.removeAllViews();
		for (int i = 0; i < killBlues.size(); i++) {
			tmpNv = NumberView.createBlue(getActivity(), killBlues.get(i), true);
			tmpNv.selectedBgColor = Color.parseColor("#222255");
			tmpNv.setTextSize(20);
			killBlueView.addNumbers(tmpNv);
		}
		if (killBlues.size() <= 0) {
			titleKillBlue.setText("蓝球杀号 (无)");
		} else {
			titleKillBlue.setText("蓝球杀号");
		}
		killBlueView.setAllNumbersClickable(false);
		
		// build combinations
		clearRecommend();
		buildRecommendRows();
		
		// Posted so the scroll runs after the new result layout has been measured; otherwise
		// getTop could still be the old position.
		new android.os.Handler().post(new Runnable() {
			@Override
			public void run() {
				int scrollY = resultLayout.getTop();
				contentScrollView.smoothScrollTo(0, scrollY);
			}
		});
	}
	
	private void clearRecommend() {
		recommendRedBlueLayout.removeAllViews();
        combinations.clear();
	}
	
	/**
	 * Adds rowCount rows below any existing ones; each row draws redCount reds and blueCount blues
	 * from the predicted lists via randomPick, shows them and records them in combinations.
	 */
	private void buildRecommendRows() {
		NumsView tmpNv;
		LinearLayout tmpLayout;
		String allNumsStr;
		String allNumsStrRaw;
		ArrayList<String> tmpL;
		for (int i = 0; i < rowCount; i++) {
			tmpLayout = new LinearLayout(getActivity());
			tmpLayout.setOrientation(LinearLayout.HORIZONTAL);
			tmpLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			tmpNv = new NumsView(getActivity());
			// For 6 reds and 1 blue this is 7; larger totals are capped at 7 columns below.
			tmpNv.columns = trendData.redCount + trendData.blueCount;
			tmpNv.spacing = 0;
			// 7 is the max columns
			if (tmpNv.columns > 7) {
				tmpNv.columns = 7;
			}
			// Returns an empty list if fewer predicted reds exist than redCount, giving a row with
			// no reds.
			tmpL = randomPick(true, trendData.redCount);
			allNumsStr = "";
			allNumsStrRaw = "";
			for (int j = 0; j < tmpL.size(); j++) {
				NumberView tv = NumberView.createRed(getActivity(), tmpL.get(j), true);
				tv.setTextSize(NumberUtils.scaleByDensity(getActivity(), 18, 0.9f));
				tmpNv.addNumbers(tv);
				allNumsStr += tmpL.get(j);
				// allNumsStr is the spaced display form and allNumsStrRaw the stored form; for
				// reds 03,11,19,24,28,32 and blue 09 the raw form is "03,11,19,24,28,32,09".
				allNumsStrRaw += tmpL.get(j);
				if (j < tmpL.size() - 1) {
					allNumsStr += ", ";
					allNumsStrRaw += ",";
				}
			}
			tmpL = randomPick(false, trendData.blueCount); // 蓝球随机抽取数目
			for (int j = 0; j < tmpL.size(); j++) {
				// 当有蓝球时,添加一个"+"号
				if (j == 0) {
					// The display form separates reds and blues with " + ", while the raw form
					// only adds a comma.
					allNumsStr += " + ";
					allNumsStrRaw += ",";
				}
				NumberView tv = NumberView.createBlue(getActivity(), tmpL.get(j), true);
				tv.setTextSize(NumberUtils.scaleByDensity(getActivity(), 18, 0.9f));
				tmpNv.addNumbers(tv);
				allNumsStr += tmpL.get(j);
				allNumsStrRaw += tmpL.get(j);
				if (j < tmpL.size() - 1) {
					allNumsStr += ", ";
					allNumsStrRaw += ", ";
				}
			}
			tmpLayout.addView(tmpNv);
			combinations.add(allNumsStrRaw);
			tmpNv.setAllNumbersClickable(false);
			// The label with the raw combination is added only when subscription is enabled and
			// the lottery is the double-color one.
			if (SysInfo.supportsSubscribe && TrendUtil.isShuangseqiu(trendData.code)) {
				tmpLayout.addView(AppUtil.createLabelView(getActivity(), allNumsStrRaw));
			}
			recommendRedBlueLayout.addView(tmpLayout);
		}
		// Later calls, such as from the add button, add two rows each until resetState sets it
		// back to 3.
		rowCount = 2;
	}

	/** 复制推荐的所有组合 */
	private void copyCombinations () {
		// Each combination is wrapped as " [ ... ] " on its own line; with no rows the text is
		// only the header.
		String res = " 投注推荐组合: \n";
		for (int i = 0; i < combinations.size(); i++) {
			res += " [ ";
			res += combinations.get(i);
			res += " ] \n";
		}
		if (AppUtil.copyToClipboard(res, getActivity())) {
			Toast.makeText(getActivity(), "已成功复制选号", Toast.LENGTH_SHORT).show();
		}
	}
	
	/** 保存所有推荐的号码到 "我的投注" */
	private void saveToMyNums (String numsStr) {
		// Stores the string under the current lottery code and the issue number from the same
		// response, so onSuccess must set issueNo before calling this.
		BetTicket bt = new BetTicket(trendData.code, issueNo, 1, numsStr);
		new MyNumsDbManager(getActivity()).insertRecord(MyNumsDbManager.tableName(), bt);
	}
	
	/** 构造所有预测到的号码 */
	private String buildNumsString() {
		// Unlike the combinations format, reds and blues are joined with "+", for example
		// "03,11,19+09"; with no blues there is no "+".
		String allNumsStr = "";
		for (int j = 0; j < redNums.size(); j++) {
			allNumsStr += redNums.get(j);
			if (j < redNums.size() - 1) {
				allNumsStr += ",";
			}
		}
		for (int j = 0; j < blueNums.size(); j++) {
			// 当有蓝球时,添加一个"+"号
			if (j == 0) {
				allNumsStr += "+";
			}
			allNumsStr += blueNums.get(j);
			if (j < blueNums.size() - 1) {
				allNumsStr += ",";
			}
		}
		return allNumsStr;
	}
	
	/**
	 * Picks count distinct values at random from the predicted reds or blues, sorted. Returns an
	 * empty list when the source is empty or count is greater than its size, so the rejection
	 * loop below always ends.
	 */
	private ArrayList<String> randomPick(boolean red, int count) {
		ArrayList<String> res = new ArrayList<String>();
		ArrayList<String> source = new ArrayList<String>();
		if (red) {
			if (redNums == null || redNums.size() <= 0) {
				return new ArrayList<String>();
			}
			// Uses the live list, not a copy; only res is changed here.
			source = redNums;
		} else {
			if (blueNums == null || blueNums.size() <= 0) {
				return new ArrayList<String>();
			}
			source = blueNums;
		}
		
		// no loop
		if(count > source.size()) {
			return new ArrayList<String>();
		}

		for (int i = 0; i < count; i++) {
			String temp = "";
			boolean canPick = false;
			while (!canPick) {
				// A value already taken is redrawn, which is why the guard above needs the source
				// to hold at least count values.
				int ranNum = (int) Math.floor(Math.random() * source.size());
				temp = source.get(ranNum);
				if (!res.contains(temp)) {
					canPick = true;
				} else {
					canPick = false;
				}
				if (canPick) {
					res.add(temp);
				}
			}
		}

		// sort the results
		StringComparator cc = new StringComparator();
		// Sorted with the same comparator sortAllNums uses, so rows read in the same order as the
		// predicted lists.
		Collections.sort(res, cc);
		return res;
	}
	
	@Override
	public void onClick(View v) {
		// Clicks from the header left button, the bottom bar and each action button all come here
		// and are told apart by id.
		int id = v.getId();
		if (id == R.id.page_header_back_btn) {
			TrendListFragment.openTrendList(v.getContext(), TrendListFragment.TREND_TYPES_PRIMARY);
		} else if (id == R.id.predict_btn) {
			startPredict(false);
		} else if (id == R.id.add_btn) {
			// Appends rows without clearing, so combinations keeps growing until the clean button
			// or a new result.
			buildRecommendRows();
		} else if (id == R.id.set_btn) {
			TabHostActivity.startWithFragment(getActivity(), MyNumsFragment.class, null);
		} else if (id == R.id.filter_btn) {
			// 传入当前的推荐号码列表
			ArrayList<Integer> reds = new ArrayList<Integer>();
			for (int i = 0; i < redNums.size(); i++) {
				// Requires every predicted number to be a decimal string; Integer.valueOf throws
				// NumberFormatException otherwise.
				reds.add(Integer.valueOf(redNums.get(i)));
			}
			ArrayList<Integer> blues = new ArrayList<Integer>();
			for (int i = 0; i < blueNums.size(); i++) {
				blues.add(Integer.valueOf(blueNums.get(i)));
			}
			Bundle bd = new Bundle();
			// Passes the current issue and the predicted numbers as integers; the lists are empty
			// if no prediction has succeeded yet.
			bd.putString("issue", issueNo);
			bd.putIntegerArrayList("numreds", reds);
			bd.putIntegerArrayList("numblues", blues);
			TabHostActivity.startWithFragment(getActivity(), SSQFilterFragment.class, bd);
		} else if (id == R.id.clean_btn) {
			clearRecommend();
		} else if (id == R.id.copy_btn) {
			copyCombinations();
		} else if (id == R.id.show_bottom_bar) {
			// 打开概率类型选择页面
			TabHostActivity.startWithFragment(getActivity(), ProbabilityTypeFragment.class, null);
		}
	}
	
	/**
	 * With an empty openDate only the issue part is shown, for example "第 123 期预测".
	 */
	private String buildTitle() {
		String res = "";
		res = "第 " + issueNo + " 期预测";
		if (openDate != null && openDate.length() > 0) {
			res += "   ( " + openDate + " 开奖 )  ";
		}
		return res;
	}
	
	/**
	 * Builds an HTML numbered list from getPredictItemNames, numbering from 1 and ending each item
	 * with "; <br/>".
	 */
	public static String formatRules() {
		String res = "";
		String[] tmp = getPredictItemNames();
		for (int i = 0; i < tmp.length; i++) {
			res += "&nbsp;  " + (i + 1) + "." + tmp[i] + "; <br/>";
		}
		return res;
	}
	
	/** @return Predict items */
	public static String[] getPredictItemNames() {
		return new String[] {
				"红球N的实际与理论概率及偏差",
				"蓝球N的实际与理论概率及偏差",
				"红球与蓝球重号的亲和度",
				"红球M与红球N同时出现的默契度",
				"红球孤邻传连的实际与理论及偏差",
				"红球N的最近n期的冷温热度",
				"红球和值的范围与出现次数",
				"红球尾号的常态分布",
				"红球和值的尾号的常态分布",
				"红球和值的奇偶的常态分布",
				"红球和值的质合的常态分布",
				"红球和值的大小的常态分布",
				"红球和值两期振幅的范围与次数",
				"红球和值的尾号的常态分布",
				"蓝球的奇偶的常态分布",
				"蓝球的质合的常态分布",
				"蓝球的大小的常态分布",
				"红球三分区的比值分布",
				"红球四分区的比值分布",
				"红球七分区的比值分布",
				"红球十一分区的比值分布",
				"蓝球四分区的比值分布",
				"蓝球八分区的比值分布",
				"红球N遗漏的实际与理论的分布",
				"红球前N大遗漏下期出现概率",
				"蓝球N遗漏的实际与理论的分布",
				"蓝球前N大遗漏下期出现概率",
				"蓝球前后两期振幅的分布概率",
				"红球AC值的分布概率",
				"红球AC值的奇偶的常态分布",
				"红球AC值的质合的常态分布",
				"红球AC值的大小的常态分布",
				"红球AC跨度的分布概率",
				"红球跨度的奇偶的常态分布",
				"红球跨度的质合的常态分布",
				"红球跨度的大小的常态分布",
				"蓝球连续N期奇的概率分布",
				"蓝球连续N期偶的概率分布",
				"蓝球连续N期质的概率分布",
				"蓝球连续N期合的概率分布",
				"蓝球连续N期大的概率分布",
				"蓝球连续N期小的概率分布",
				"红球中奇偶比值分布",
				"红球中质合比值分布",
				"红球中大小比值分布",
				"红球中单数相同的数量分布",
				"红球与蓝球单数相同的数量分布",
				"红球012路的常态分布",
				"红球和值34双码的分布",
				"蓝球江恩螺旋均态分布"
			};
	}
	
	/**
	 * Builds HTML text that includes formatRules, so the rule list always matches the animation
	 * lines; set once while the view is created.
	 */
	private void setDescriptionText() {
		if (description != null) {
			String msg = "";
			msg += "<br/><b>【预测使用说明】</b>";
			msg += "<br/><b>&nbsp; 1. 预测结果是概率演算和大师推算的综合结果</b>；";
			msg += "<br/><b>&nbsp; 2. 预测结果需要联网才能获取预测数据</b>；";
			msg += "<br/><b>&nbsp; 3. 由于预测和推算都需要一定的时间，所以本预测系统只能在开奖之后的1小时之后才能使用</b>；";
			msg += "<br/><b>&nbsp; 4. 本预测系统会在当期先后总共给出两套不同的预测结果</b>：";
			msg += "<br/>&nbsp;&nbsp;&nbsp;第一套是刚刚开奖后的纯概率演算的科学预测；";
			msg += "<br/>&nbsp;&nbsp;&nbsp;第二套是开奖后的第二天经过二次推算的大师预测；";
			msg += "<br/><b>&nbsp; 5. 相关概率数据可到&quot;概率手册&quot;页面查看</b>；";
			msg += "<br/><b>&nbsp; 6. 我们稍候会增加自定义权重的功能和精选推荐的组合，敬请期待</b>!";
			msg += "<br/>";
			msg += "<br/><b>&nbsp;&nbsp;&nbsp; 赚钱之道，投注需谨慎!</b><br/>";
			msg += "&nbsp;&nbsp;&nbsp;(预测算法在不断研发中，可长期跟进，但不要盲目跟投)";
			msg += "<br/>";
			msg += "<br/><b>【科学预测准则】</b><br/>";
			msg += formatRules();
			msg += "&nbsp;&nbsp;&nbsp;&nbsp; (等等更多的概率统计)";
			msg += "<br/>";
			msg += "<br/><b>算法在不断研发中，可长期跟进，但不要盲目跟投</b>!";
			msg += "<br/>";
			msg += "<br/>( 欢迎给我们提建议和反馈，谢谢 )";
			msg += "<br/>";
			msg += "<br/>";
			description.setText(Html.fromHtml(msg));
		}
	}
	
	@Override
	public void onEvent(int eventId, Object... eventArgs) {
		// Expects at least one argument; with an empty array eventArgs[0] throws.
		if (eventArgs[0] == null) {
			return;
		}
		// ...do nothing
	}
	
	/**
	 * Uses the comparator randomPick uses, so the result views and random rows share one ordering.
	 */
	private void sortAllNums () {
		StringComparator cc = new StringComparator();
		Collections.sort(redNums, cc);
		Collections.sort(blueNums, cc);

		Collections.sort(killReds, cc);
		Collections.sort(killBlues, cc);
	}
	
	@Override
	public void onDestroy() {
		// Set before super.onDestroy so a pending animation tick returns without touching the
		// views.
		destroyed = true;
		super.onDestroy();
	}
	
	@Override
	public void onSuccess(int requestCode, Object result, Object extra) {
		try {
			// Any exception here, including a result that is not a JSONObject, is caught below and
			// leaves predictDone false.
			JSONObject res = (JSONObject) result;
			// tips: please never change the following key names !!!
			if (res.has("issue")) {
				issueNo = res.getString("issue");
			}
			if (res.has("date")) {
				openDate = res.getString("date");
			}
			// With no "nums" key the empty array leaves both lists empty, yet the result still
			// counts as done.
			JSONArray nums = new JSONArray();
			if (res.has("nums")) {
				nums = res.getJSONArray("nums");
			}

			// add reds first
			redNums.clear();
			blueNums.clear();
			String[] numsArr;
			// In each entry all values but the last are reds and the last is the blue;
			// "01,05,12,20,28,33,07" gives reds 01 to 33 and blue 07. Values already in a list are
			// skipped across entries.
			for (int i = 0; i < nums.length(); i++) {
				String tmpNums = nums.get(i).toString();
				numsArr = tmpNums.split(",");
				for (int j = 0; j < numsArr.length - 1; j++) {
					if (!redNums.contains(numsArr[j])) {
						redNums.add(numsArr[j]);
					}
				}
				for (int j = numsArr.length - 1; j < numsArr.length; j++) {
					if (!blueNums.contains(numsArr[j])) {
						blueNums.add(numsArr[j]);
					}
				}
			}
			
			// Kill lists are not deduplicated; an empty or missing string leaves the list empty.
			killReds.clear();
			if (res.has("killreds")) {
				String kirs = res.getString("killreds");
				if (kirs != null && kirs.length() > 0) {
					String[] kirArr = kirs.split(",");
					for (int i = 0; i < kirArr.length; i++) {
						killReds.add(kirArr[i]);
					}
				}
			}
			killBlues.clear();
			if (res.has("killblues")) {
				String kibs = res.getString("killblues");
				if (kibs != null && kibs.length() > 0) {
					String[] kibArr = kibs.split(",");
					for (int i = 0; i < kibArr.length; i++) {
						killBlues.add(kibArr[i]);
					}
				}
			}
			// Sorting must come before saving so the stored ticket lists numbers in display order.
			sortAllNums();
			
			// save all nums to "my nums"
			saveToMyNums(buildNumsString());
			
			// Set last, so an exception in any earlier step leaves the run to end in
			// showNetworkError.
			predictDone = true;
			
		} catch (Exception e) {
			predictDone = false;
			e.printStackTrace();
		}
	}

}
