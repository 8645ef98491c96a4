/*
 * Lets the user pick prediction numbers for a lottery type named in the fragment arguments, then
 * hands the picks on as a JSON string plus a bet count. onCreateView reads the arguments and sets
 * up the play rules, binds the views, fetches the next issue number from the API and builds the
 * number panel, in that order. Tapping OK reads the panel's selections and builds the payload and
 * count. The result then goes back to the calling activity or on to PublishActivity, depending on
 * the start_key and update_key arguments.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.model.Catalog;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.NumberBetPanel;
import com.pelmebex.common.util.StringUtils;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.LotteryType;
import com.pelmebex.core.domain.LotteryTypeRegistry;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.publish.PublishActivity;

import java.util.ArrayList;

public class LiveLotteryTypePredictionFragment extends FragmentBase implements View.OnClickListener{

	protected LinearLayout numsLayout;
	protected LinearLayout selectedNumsLayout;
	protected ArrayList<NumsView> numsViews = new ArrayList<NumsView>();
	private TextView descText;
	/**
	 * Built in bindViews from numsLayout and numsViews; it is read again for every submit.
	 */
	NumberBetPanel panel;
	private TextView tipText;
	private TextView okButton;
	private TrendUtil.LotteryConfig2 config;
	private LotteryType lotteryType;
	private String playName;
	/**
	 * Numbers used to prefill the panel; setupPanel passes null instead when this is empty.
	 */
	private String selectNumber = "";
	/**
	 * When true, the panel hints say "至少" (at least), so the count is a minimum rather than exact.
	 */
	private boolean atLeast = true;
	/**
	 * When true, the red and blue section labels are empty and the red hint shows the range
	 * "1-selectMax".
	 */
	private boolean noRedBall = true;
	private int selectMax;
	/**
	 * Only set for ids 1, 2, 6 and 7; the other play types leave it at 0.
	 */
	private int blueCount;
	protected Catalog.CatalogItem selectedOption;
	private String position = "";
	/**
	 * Stays empty until loadIssue succeeds; loadIssue only sends a request while it is empty.
	 */
	private String issue = "";
	/**
	 * Raw lottery type id from the arguments, sent back as the JSON "type" field.
	 */
	private String flag = "";
	private boolean startFlag = false;
	private boolean updateFlag = false;
	private String groupLabel = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live_lottery_type_prediction, container, false);
		// Read before initPlayType so submitSelection knows where to send its result.
		this.startFlag = getArguments().getBoolean("start_key");
		this.updateFlag = getArguments().getBoolean("update_key");
		this.initPlayType(view);
		// initPlayType may already have called finish() for an unknown type, leaving config unset,
		// so the view is returned without binding.
		if (getActivity().isFinishing()) {
			return view;
		}
		this.bindViews(view);
		loadIssue();
		setupPanel();
		return view;
	}

	private View initPlayType(View view) {
		this.setupTitle(view, "预测彩种");
		Bundle arguments = getArguments();
		this.flag = arguments.getString("ik_flag_for_prediction");
		this.selectNumber = arguments.getString("select_number");
		this.position = arguments.getString("position");
		this.lotteryType = LotteryTypeRegistry.findById(flag);
		// After finish() onCreateView skips the remaining view setup, which reads config and
		// lotteryType.
		if (this.lotteryType == null) {
			AppUtil.showToast("无法处理预测类型，请稍后重试", getActivity());
			getActivity().finish();
		} else {
			this.config = TrendUtil.getConfig(TrendUtil.fromCode(this.lotteryType.code));
			// Ids 1 and 6 take exact pick counts from the trend config; ids 2 and 7 use fixed
			// limits of 12 and 6 and allow picking more.
			if (this.lotteryType.id.equals("1") || this.lotteryType.id.equals("6")) {
				this.playName = "单注预测";
				this.atLeast = false;
				this.noRedBall = false;
				this.selectMax = this.config.redCount;
				this.blueCount = this.config.blueCount;
			} else if (this.lotteryType.id.equals("2") || this.lotteryType.id.equals("7")) {
				this.playName = "复式预测";
				this.atLeast = true;
				this.noRedBall = false;
				this.selectMax = 12;
				this.blueCount = 6;
			} else if (this.lotteryType.id.equals("3")) {
				this.playName = "直选预测";
				this.atLeast = false;
				this.noRedBall = true;
				this.selectMax = 5;
			} else if (this.lotteryType.id.equals("8")) {
				this.playName = "组三预测";
				this.atLeast = false;
				this.noRedBall = true;
				this.selectMax = 3;
				this.groupLabel = "组三";
			} else if(this.lotteryType.id.equals("9")){
				this.playName = "组六预测";
				this.atLeast = false;
				this.noRedBall = true;
				this.selectMax = 6;
				this.groupLabel = "组六";
			}else {
				AppUtil.showToast("无法处理预测类型，请稍后重试", getActivity());
				getActivity().finish();
			}
		}
		return view;
	}

	/**
	 * Needs config, lotteryType and playName from initPlayType. Tapping the description retries
	 * loadIssue after a failed fetch.
	 */
	public void bindViews(View view) {
		this.numsLayout = (LinearLayout) view.findViewById(R.id.nums_layout);
		this.descText = (TextView) view.findViewById(R.id.des);
		this.descText.setText(StringUtils.concat(this.config.name, this.playName));
		this.descText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadIssue();
			}
		});
		this.tipText = (TextView) view.findViewById(R.id.tip);
		this.tipText.setVisibility(View.GONE);
		this.okButton = (TextView) view.findViewById(R.id.ok_btn);
		this.okButton.setOnClickListener(this);
		this.selectedNumsLayout = (LinearLayout) view.findViewById(R.id.selected_nums);
		this.panel = new NumberBetPanel(getContext(), this.numsLayout, this.numsViews, this.lotteryType.code);
		// Read only once, here; setupPanel uses it to choose the large-range layout.
		this.selectedOption = this.panel.getSelectedOption();
	}

	/**
	 * With no network it shows the error but leaves issue empty, so a later tap on the description
	 * can try again.
	 */
	private void loadIssue(){
		if(!AppUtil.isNetworkAvailable(getActivity())){
			AppUtil.showErrorDialog(getActivity(), "请联网后重试");
			tipText.setText("未获取到预测的期数，请联网后重试");
			tipText.setVisibility(View.VISIBLE);
		}else{
			if(TextUtils.isEmpty(issue)){
				showLoading();
				ApiRequester.getInstance().loadNextIssue(0, lotteryType.code, new ResponseListener() {
					@Override
					public void onSuccess(int responseId, Object data, Object sourceRequest) {
						hideLoading2();
						issue = (String) data;
						if(TextUtils.isEmpty(issue)){
							AppUtil.showErrorDialog(getActivity(), "未获取到预测的期数，请稍后重试");
							tipText.setText("未获取到预测的期数，请稍后重试");
							tipText.setVisibility(View.VISIBLE);
						}else{
							tipText.setVisibility(View.GONE);
							// Adds the issue number to the title only after a non-empty reply.
							descText.setText(config.name + "第" + issue + "期" + playName);
						}
					}
					@Override
					public boolean onError(int responseId, Object data, Object sourceRequest) {
						hideLoading2();
						AppUtil.showErrorDialog(getActivity(), "未拉取预测数据，请稍后重试");
						tipText.setText("未获取到预测的期数，请稍后重试");
						tipText.setVisibility(View.VISIBLE);
						return true;
					}
				});
			}
		}
	}
	
	private void setupPanel() {
		// Example: id 3 has noRedBall true, atLeast false and selectMax 5, so the red hint is
		// "(需要选择1-5个号码)" and both section labels are empty.
		this.panel.buildPanel(this.config.redPick, this.config.redRange, this.selectMax, this.config.blueFlag , this.config.blueRange, this.blueCount, NumsCreateDNABaseClass.hasLargeRange(this.selectedOption), (!TextUtils.isEmpty(this.selectNumber)) ? this.selectNumber : null, this.noRedBall ? "" : "红球号码", this.noRedBall ? "" : "蓝球号码", 0, new StringBuilder().append("(需要").append(true == this.atLeast ? "至少" : "").append("选择").append(this.noRedBall ? ("1-" + this.selectMax) : String.valueOf(this.config.redCount)).append("个号码)").toString(), new StringBuilder().append("(需要").append(true == this.atLeast ? "至少" : "").append("选择").append(this.config.blueCount).append("个号码)").toString(), this.groupLabel, true);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok_btn) {
			// The stats event is reported before validation, so it is counted even when nothing is
			// selected.
			StaticsReportAgent.getInstance().report("publish_prediction", "process_graph", "select_number");
			submitSelection();
		}
	}
	
	@Override
	public String getPageName() {
		return "lottery_prediction";
	}
	
	/**
	 * Does nothing when the panel returns null or no entries. For fucai3d, the number of entries
	 * picks the bet-count rule: three positions multiply their counts (2, 3 and 1 picks give 6).
	 * Two entries multiply their two counts. One entry gives C(n,3), so 5 numbers give 10. Other
	 * lotteries treat entry 0 as reds and entry 1 as blues.
	 */
	private void submitSelection() {
		if (panel.buildBetNumbers(this.config) != null && panel.buildBetNumbers(this.config).length != 0) {
			long amount = 0;
			String json = "";
			if(lotteryType.code.equals("fucai3d")){
				if (panel.buildBetNumbers(this.config).length == 3) {
					json = buildJson(panel.buildBetNumbers(this.config)[0], panel.buildBetNumbers(this.config)[1], panel.buildBetNumbers(this.config)[2]);
					// bet count is the product of the selections in each position
					int product = 1;
					for(int i = 0; i < panel.buildBetNumbers(this.config).length; i++){
						int result = countItems(panel.buildBetNumbers(this.config)[i]);
						product = (int)(product * combinations(result, 1));
					}
					amount = product;
				}
				else if (panel.buildBetNumbers(this.config).length == 2) {
					json = buildJson(panel.buildBetNumbers(this.config)[0], panel.buildBetNumbers(this.config)[1], "");
					amount = pairCount(countItems(panel.buildBetNumbers(this.config)[0]), countItems(panel.buildBetNumbers(this.config)[1]));
				}
				else {
					json = buildJson(panel.buildBetNumbers(this.config)[0], "", "");
					amount = combinations(countItems(panel.buildBetNumbers(this.config)[0]), 3);
				}
			}else{
				json = buildJson2(panel.buildBetNumbers(this.config)[0], panel.buildBetNumbers(this.config)[1]);
				// Example: for the display name checked in redPickCount, 7 reds and 2 blues give
				// C(7,6)*C(2,1) = 7*2 = 14.
				amount = groupCount(countItems(panel.buildBetNumbers(this.config)[1]), 0,
						countItems(panel.buildBetNumbers(this.config)[0]));
			}
			// startFlag is checked before updateFlag. Update mode also returns the position it was
			// started with; otherwise PublishActivity opens with type 0.
			if(startFlag){
				Intent intent = new Intent();
				intent.putExtra("result", json);
				intent.putExtra("rbAmount", amount);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}else{
				if(updateFlag){
					Intent intent = new Intent();
					intent.putExtra("result", json);
					intent.putExtra("position", this.position);
					intent.putExtra("rbAmount", amount);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
				else{
					Intent intent = new Intent(getActivity(), PublishActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("result", json);
					intent.putExtra("rbAmount", amount);
					getActivity().startActivity(intent);
					getActivity().finish();
				}
			}
		}
	}
	
	/**
	 * Builds {"lottery_key":code,"issue":issue,"type":flag,"data":[["nums","nums2"]]} by string
	 * concatenation, leaving nums2 out when it is empty.
	 */
	private String buildJson2(String nums, String nums2) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"lottery_key\":\"").append(this.lotteryType.code)
				.append("\",\"issue\":\"").append(issue)
				.append("\",").append("\"type\":\"").append(flag).append("\",")
				.append("\"data\":[");
		sb.append("[\"").append(nums).append("\"");
		if (!TextUtils.isEmpty(nums2)) {
			sb.append(",\"").append(nums2).append("\"");
		}
		sb.append("]").append("]}");
		return sb.toString();
	}

	/**
	 * Same shape as buildJson2 with up to three inner strings; for example ("1,2","3","") gives
	 * "data":[["1,2","3"]].
	 */
	public String buildJson(String nums, String nums2, String nums3) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"lottery_key\":\"").append(this.lotteryType.code)
				.append("\",\"issue\":\"").append(issue)
				.append("\",").append("\"type\":\"").append(flag).append("\",")
				.append("\"data\":[");
		sb.append("[\"").append(nums).append("\"");
		if (!TextUtils.isEmpty(nums2)) {
			sb.append(",\"").append(nums2).append("\"");
		}
		if (!TextUtils.isEmpty(nums3)) {
			sb.append(",\"").append(nums3).append("\"");
		}
		sb.append("]").append("]}");
		return sb.toString();
	}
	
	/**
	 * An empty string counts as one item, because split returns the whole input when it finds no
	 * comma.
	 */
	private int countItems(String s) {
		String[] split = s.split(",");
		return split.length;
	}

	/**
	 * Returns 0 for an empty pool and delegates every other case.
	 */
	public long combinations(int n, int r) {
		if (n == 0) {
			return 0;
		}
		return NumsSelectionBaseClass.combinations(n, r);
	}

	/**
	 * Bet count for two independent positions: one pick from each, multiplied.
	 */
	private long pairCount(int n1, int n2) {
		if (n1 == 0 || n2 == 0) {
			return 0;
		}
		return NumsSelectionBaseClass.combinations(n1, 1)
				* NumsSelectionBaseClass.combinations(n2, 1);
	}

	/**
	 * n2 is the red count and n1 the blue count; r lowers the red pick size and submitSelection
	 * passes 0.
	 */
	public long groupCount(int n1, int r, int n2) {
		if (n1 == 0 || n2 == 0) {
			return 0;
		}
		return NumsSelectionBaseClass.combinations(n2, (redPickCount(TrendUtil
				.getDisplayName(this.lotteryType.code)) - r))
				* NumsSelectionBaseClass.combinations(n1,
						bluePickCount(TrendUtil.getDisplayName(lotteryType.code)));
	}

	/**
	 * The pick sizes depend only on the display name: 6 red and 1 blue for this name, 5 and 2 for
	 * all others.
	 */
	public int redPickCount(String s) {
		return (s.equals("双色球")) ? 6 : 5;
	}
	public int bluePickCount(String s) {
		return (s.equals("双色球")) ? 1 : 2;
	}
}
