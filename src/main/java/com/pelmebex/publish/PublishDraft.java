/*
 * Holds the state of a post being composed: predictions, photo paths, location, award fields and
 * mode. restoreFrom fills it from an existing LiveMsg, and the add, remove and set methods edit
 * it. buildLiveMsg then assembles a LiveMsg, serialising the predictions through
 * buildPredictionJson; getLiveMsg returns null until buildLiveMsg has run. The getters return the
 * draft's own lists, so callers that change them change the draft.
 */
package com.pelmebex.publish;

import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.live.LivePosition;
import com.pelmebex.common.live.LivePrediction;
import com.pelmebex.common.live.PredictionData;
import com.pelmebex.common.model.LocationBean;
import com.pelmebex.common.model.SendAwardBean;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.login.LoginManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布草稿中心，负责收集和保存不同发布请求的数据
 */
public class PublishDraft {
	/**
	 * 预测数据数组
	 */
	private ArrayList<LivePrediction> predictions = new ArrayList<LivePrediction>();
	/**
	 * 照片数组
	 */
	private ArrayList<String> photoPaths = new ArrayList<String>();
	/**
	 * 发布类型
	 */
	private int mode = 0;
	/**
	 * 预测类型
	 */
	private String predictionType;
	/**
	 * 期号数组
	 */
	private ArrayList<String> issueOptions = new ArrayList<String>();
	/**
	 * Sent as the message's winInfo; the message body comes from text instead.
	 */
	private String content;
	private SendAwardBean award;
	private LocationBean location;
	private boolean anonymous;
	/**
	 * Position that replacePredictionJson overwrites; it starts at 0.
	 */
	private int selectedIndex;
	private String lotteryKey;
	private String issue;
	private String playType;
	/**
	 * Message passed to restoreFrom, kept for getSourceMsg.
	 */
	private LiveMsg sourceMsg;
	private String predictionJson;

	private String text;
	private String awardIssue;
	private String score;
	private String awardGrade;
	private String winnerName;
	private LiveMsg liveMsg;

	/**
	 * Besides adding the prediction, this overwrites the draft's type, issue and lottery key with
	 * the new prediction's values. The play label changes only when playLabel knows the type, so
	 * an unknown type keeps the previous label.
	 */
	public ArrayList<LivePrediction> addPredictionJson(String json, long dateline)
			throws JSONException {
		LivePrediction prediction = LivePrediction.fromJsonWithTime(new JSONObject(json),
				dateline);
		predictionType = prediction.type;
		issue = prediction.issue;
		lotteryKey = prediction.lotteryKey;
		String label = playLabel(predictionType);
		if (label != null) {
			playType = label;
		}
		predictions.add(prediction);
		return predictions;
	}

	/**
	 * An index at or past the end is ignored; the result says whether one more prediction may be
	 * added.
	 */
	public boolean removePrediction(int index) {
		if (index < predictions.size()) {
			predictions.remove(index);
		}
		return canAddPrediction();
	}

	public boolean canAddPrediction() {
		// True only while fewer than two predictions are held.
		return predictions.size() >= 0 && predictions.size() < 2;
	}

	/**
	 * Unlike addPredictionJson, this leaves type, issue, lottery key and play label unchanged.
	 */
	public boolean appendPredictionJson(String json, long dateline) throws JSONException {
		LivePrediction prediction = LivePrediction.fromJsonWithTime(new JSONObject(json),
				dateline);
		predictions.add(prediction);
		return canAddPrediction();
	}

	public String getPredictionType() {
		return predictionType;
	}

	/**
	 * Empty until addPredictionJson has set all three fields; otherwise the lottery display name,
	 * then 第 issue 期, then the play label.
	 */
	public String getTitle() {
		String title = "";
		if (lotteryKey == null || issue == null || playType == null) {
			title = "";
		} else {
			title = TrendUtil.getDisplayName(lotteryKey) + "第" + issue + "期" + playType;
		}
		return title;
	}

	public LivePrediction getPrediction(int index) {
		return predictions.get(index);
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	/**
	 * An out-of-range selectedIndex returns false without parsing, so false means either nothing
	 * was replaced or the list is full.
	 */
	public boolean replacePredictionJson(String jsonString, long dateline) throws JSONException {
		if (selectedIndex >= 0 && selectedIndex < predictions.size()) {
			LivePrediction prediction = LivePrediction.fromJsonWithTime(new JSONObject(jsonString),
					dateline);
			predictions.set(selectedIndex, prediction);
			return canAddPrediction();
		} else {
			return false;
		}
	}

	/**
	 * Null or empty paths are skipped; the returned list is the draft's own.
	 */
	public ArrayList<String> addPhoto(String photoPath) {
		if (!TextUtils.isEmpty(photoPath)) {
			photoPaths.add(photoPath);
		}
		return photoPaths;
	}

	public int getPhotoCount() {
		return photoPaths.size();
	}

	public void removePhoto(int index) {
		if (index < photoPaths.size()) {
			photoPaths.remove(index);
		}
	}

	public ArrayList<String> getPhotos() {
		return photoPaths;
	}

	public LocationBean getLocation() {
		return location;
	}

	public void setLocation(LocationBean location) {
		this.location = location;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setAward(SendAwardBean award) {
		this.award = award;
	}

	public SendAwardBean getAward() {
		return award;
	}

	/**
	 * The check runs before the add, so the list can reach 51 issues.
	 */
	public void addIssueOption(String issue) {
		if (issueOptions.size() <= 50) {
			issueOptions.add(issue);
		}
	}

	public ArrayList<String> getIssueOptions() {
		return issueOptions;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	/**
	 * Mode 0 allows 10 photos while none are held and 5 after that; modes 3 and 4 allow 5; any
	 * other mode allows 0.
	 */
	public int getPhotoLimit() {
		return getMode() == 0 ? photoPaths.size() > 0 ? 5 : 10 : (getMode() == 4 || getMode() == 3) ? 5
				: 0;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<LivePrediction> getPredictions() {
		return predictions;
	}

	/**
	 * liveMsg is assigned first, so an exception anywhere below is logged and leaves it partly
	 * filled. images shares the draft's photo list.
	 */
	public void buildLiveMsg() {

		try {
			liveMsg = new LiveMsg();
			liveMsg.msgId = PublishManager.getInstance().nextCommunityId();

			liveMsg.type = this.mode;
			liveMsg.user = LoginManager.getInstance().getUser().getUserInfo();
			liveMsg.images = photoPaths;
			liveMsg.publishTime = System.currentTimeMillis();
			liveMsg.content = text;
			predictionJson = buildPredictionJson();
			liveMsg.score = score;
			liveMsg.issue = awardIssue;
			liveMsg.award = awardGrade;
			liveMsg.winnerName = winnerName;
			liveMsg.predictData = predictionJson;
			liveMsg.winInfo = content;
			// 设定位置
			LivePosition position_ = new LivePosition();
			// A position is attached only when a location exists and its POI name is not 不显示位置.
			// The name gets a city prefix joined with "·" when a city is present, and a null point
			// leaves the coordinates unset.
			if (location != null && !location.getPoiName().equals("不显示位置")) {
				String name = "";
				if (TextUtils.isEmpty(location.getCity())) {
					name = location.getPoiName();
				} else {
					name = location.getCity() + "·" + location.getPoiName();
				}
				double lon = 0.0;
				double lat = 0.0;
				if (location.getPoint() != null) {
					// Longitude and latitude are paired the same way restoreFrom sets them.
					lon = location.getPoint().getLongitude();
					lat = location.getPoint().getLatitude();
					position_.latitude = lat;
					position_.longitude = lon;
				}
				position_.name = name;
				liveMsg.position = position_;
			}

			liveMsg.isClientMessage = true;
			// An empty prediction JSON still gives a non-null, empty LivePrediction.
			if (TextUtils.isEmpty(predictionJson)) {
				liveMsg.prediction = new LivePrediction();
			} else {
				liveMsg.prediction = LivePrediction.fromJson(new JSONObject(predictionJson));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public LiveMsg getLiveMsg() {
		return liveMsg;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setAwardIssue(String awardIssue) {
		this.awardIssue = awardIssue;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setAwardGrade(String awardGrade) {
		this.awardGrade = awardGrade;
	}

	public void setWinnerName(String winnerName) {
		this.winnerName = winnerName;
	}

	/**
	 * Photos are replaced only when the message has images, and award fields are copied only when
	 * they are non-empty, so otherwise earlier values stay. Predictions are appended, not cleared.
	 * Type, issue, lottery key and play label are not set here, so getTitle stays empty and
	 * buildPredictionJson falls back to the first prediction's values.
	 */
	public void restoreFrom(LiveMsg msg) {
		sourceMsg = msg;
		text = msg.content;
		if (msg.images != null) {
			photoPaths.clear();
			photoPaths.addAll(msg.images);
		}
		if (msg.position != null) {
			location = new LocationBean();
			location.setSelected(true);
			location.setPoiName(msg.position.name);
			LatLonPoint latLonPoint = new LatLonPoint(0, 0);
			latLonPoint.setLongitude(msg.position.longitude);
			latLonPoint.setLatitude(msg.position.latitude);
			location.setPoint(latLonPoint);
		}

		if (!TextUtils.isEmpty(msg.predictData)) {
			try {
				LivePrediction p = LivePrediction.fromJson(new JSONObject(msg.predictData));
				// 每条预测数据拆成单独的预测
				for (int i = 0; i < p.rounds.size(); i++) {

					LivePrediction livePrediction1 = new LivePrediction();
					livePrediction1.createTime = p.createTime;
					livePrediction1.lotteryKey = p.lotteryKey;
					livePrediction1.issue = p.issue;
					livePrediction1.type = p.type;
					ArrayList<PredictionData> arrayList = new ArrayList<PredictionData>();
					arrayList.add(p.rounds.get(i));
					livePrediction1.rounds = arrayList;
					predictions.add(livePrediction1);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(msg.award)) {
			setAwardGrade(msg.award);
		}
		if (!TextUtils.isEmpty(msg.winnerName)) {
			setWinnerName(msg.winnerName);
		}
		if (!TextUtils.isEmpty(msg.issue)) {
			setAwardIssue(msg.issue);
		}
		if (!TextUtils.isEmpty(msg.score)) {
			setScore(msg.score);
		}
	}

	/**
	 * Output shape: "data" holds one inner array per prediction, each with one string per item.
	 * The header fields des, type, issue and lottery_key come from the first prediction, and
	 * totalCount is the sum over all predictions. An empty list gives "".
	 */
	private String buildPredictionJson() {
		JSONObject jsonObject = null;
		if (predictions.size() > 0) {
			try {
				jsonObject = new JSONObject();

				JSONArray p = new JSONArray();
				jsonObject.put("data", p);
				long totalCount = 0;
				for (int i = 0; i < predictions.size(); i++) {
					LivePrediction livePrediction = predictions.get(i);
					totalCount += livePrediction.totalCount;
				}
				for (int i = 0; i < predictions.size(); i++) {
					LivePrediction livePrediction = predictions.get(i);
					if (i == 0) {
						String type = predictionType != null ? predictionType : livePrediction.type;
						String play = playType != null ? playType : playLabel(type);
						// des uses the first two characters of the play label, so 单注预测 contributes
						// 单注.
						String title = TrendUtil.getDisplayName(livePrediction.lotteryKey)
								+ " "
								+ (play != null ? play.substring(0, 2) : "") + "-" + "第"
								+ (issue != null ? issue : livePrediction.issue) + "期";
						jsonObject.put("des", title);
						jsonObject.put("type", type);
						jsonObject.put("issue", livePrediction.issue);
						jsonObject.put("lottery_key", livePrediction.lotteryKey);
						jsonObject.put("totalCount", totalCount);
					}

					JSONArray pp = new JSONArray();
					p.put(pp);
					for (int j = 0; j < livePrediction.rounds.size(); j++) {
						PredictionData data = livePrediction.rounds.get(j);
						for (int k = 0; k < data.items.size(); k++) {
							// If the numbers print as "[1, 2, 3]", the stored entry is "1,2,3".
							String number = data.items.get(k).predictNumbers.toString();
							String num = number.replace(" ", "");
							// 去掉列表字符串首尾的括号
							pp.put(num.substring(1, num.length() - 1));
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (jsonObject != null && jsonObject.length() > 0) ? jsonObject.toString() : "";
	}

	public LiveMsg getSourceMsg() {
		return sourceMsg;
	}

	/**
	 * Types 1 and 6 share a label, as do 2 and 7; any other type gives null.
	 */
	private static String playLabel(String type) {
		if ("1".equals(type) || "6".equals(type)) {
			return "单注预测";
		} else if ("2".equals(type) || "7".equals(type)) {
			return "复式预测";
		} else if ("3".equals(type)) {
			return "直选预测";
		} else if ("8".equals(type)) {
			return "组三预测";
		} else if ("9".equals(type)) {
			return "组六预测";
		}
		return null;
	}
}
