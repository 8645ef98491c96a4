/*
 * Parses one live prediction record from a server JSON object into public fields and makes it
 * Parcelable so it can be passed between Android components. Each factory looks up a LotteryType
 * by the record's type. The type's enabledFlags decide how many PredictionItem positions each
 * round gets, and its labels name those positions. Predicted and hit numbers are read in parallel
 * by round and position. fromJsonWithTime stamps createTime and leaves totalCount, reward,
 * openTime and openNumbers at their defaults. fromJson reads those fields and splits the drawn
 * numbers out of open_data, but returns a blank instance when the type is not registered.
 */
package com.pelmebex.common.live;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.domain.LotteryType;
import com.pelmebex.core.domain.LotteryTypeRegistry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivePrediction implements Parcelable {
    public boolean isOpen = false;
    public String description = "";
    public String issue = "";
    public String lotteryKey = "";
    public String openData = "";
    public String content = "";
    public ArrayList<PredictionData> rounds = new ArrayList<PredictionData>();
    public boolean isTrend = false;
    /**
     * Both factories default this to "1" when the key is missing, but an instance built with the
     * no-arg constructor keeps it null. Parcel's writeString and readString carry the null
     * through.
     */
    public String type;
    public int totalCount;
    public int reward;
    public long openTime;
    public long createTime;

    /**
     * Only fromJson fills this list, and the parcel does not write it, so a copy restored from a
     * Parcel always has an empty openNumbers.
     */
    public ArrayList<PredictionNumber> openNumbers = new ArrayList<PredictionNumber>();

    public LivePrediction() {
    }

    /**
     * The read order must match writeToParcel field for field; adding a field means adding it at
     * the same position in both.
     */
    protected LivePrediction(Parcel in) {
        isOpen = in.readByte() != 0;
        description = in.readString();
        issue = in.readString();
        lotteryKey = in.readString();
        openData = in.readString();
        content = in.readString();
        rounds = in.createTypedArrayList(PredictionData.CREATOR);
        isTrend = in.readByte()!=0;
        type = in.readString();
        totalCount = in.readInt();
        reward = in.readInt();
        openTime = in.readLong();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isOpen ? 1 : 0));
        dest.writeString(description);
        dest.writeString(issue);
        dest.writeString(lotteryKey);
        dest.writeString(openData);
        dest.writeString(content);
        dest.writeTypedList(rounds);
        dest.writeByte((byte) (isTrend?1:0));
        dest.writeString(type);
        dest.writeInt(totalCount);
        dest.writeInt(reward);
        dest.writeLong(openTime);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LivePrediction> CREATOR = new Creator<LivePrediction>() {
        @Override
        public LivePrediction createFromParcel(Parcel in) {
            return new LivePrediction(in);
        }

        @Override
        public LivePrediction[] newArray(int size) {
            return new LivePrediction[size];
        }
    };

    /**
     * A null object gives a blank instance with default fields; time becomes createTime whatever
     * the JSON holds.
     */
    public static LivePrediction fromJsonWithTime(JSONObject obj, long time) {
        if (obj == null) {
            return new LivePrediction();
        }

        LivePrediction livePrediction = new LivePrediction();

        livePrediction.openData = obj.optString("open_data", "");
        livePrediction.description = obj.optString("des", "");
        livePrediction.issue = obj.optString("issue", "");
        livePrediction.content = obj.optString("content", "");
        livePrediction.lotteryKey = obj.optString("lottery_key", "");
        // Any value other than "0" counts as open, and a missing key falls back to "0", so it
        // reads as closed.
        livePrediction.isOpen = !obj.optString("is_open", "0").equals("0");
        livePrediction.isTrend = TrendUtil.isInGroupA(livePrediction.lotteryKey);
        livePrediction.type = obj.optString("type", "1");
        livePrediction.createTime = time;

        // The flags' size sets the item count per round. When labels is non-empty, it must have at
        // least as many entries as the flags, or get(j) throws.
        LotteryType lotteryType = LotteryTypeRegistry.findById(livePrediction.type);

        JSONArray predictDataArray = obj.optJSONArray("data");
        JSONArray hitDataArray = obj.optJSONArray("hit_data");
        if (predictDataArray != null && predictDataArray.length() > 0) {
            for (int i = 0; i < predictDataArray.length(); i++) {
                JSONArray predictArray = predictDataArray.optJSONArray(i);
                PredictionData predictionData = new PredictionData();
                int count = 0;
                boolean haveTrend = false;
                // Each round always gets one item per flag. JSON entries past the flag count are
                // ignored, and positions the JSON lacks stay as items with empty number lists.
                for (int j = 0; j < lotteryType.enabledFlags.size(); j++) {
                    PredictionItem item = new PredictionItem();
                    if (lotteryType.labels != null && lotteryType.labels.size() > 0) {
                        item.name = lotteryType.labels.get(j);
                    }
                    item.isRequired = lotteryType.enabledFlags.get(j);
                    if (predictDataArray != null && predictArray.length() > j) {
                        String numbers = predictArray.optString(j, "");
                        if (!TextUtils.isEmpty(numbers)) {
                            String[] numberArray = numbers.split(",");
                            // A round is marked as trend only if the lottery key is in group A,
                            // the type is not "4", and at least one of its positions has numbers.
                            if (livePrediction.isTrend && !"4".equals(livePrediction.type)) {
                                haveTrend = true;
                            }
                            for (int k = 0; k < numberArray.length; k++) {
                                item.predictNumbers.add(numberArray[k]);
                            }
                        }
                    }
                    // Hits are looked up by the same round index i and position j as the
                    // predictions, so hit_data must mirror data's shape.
                    if (hitDataArray != null) {
                        JSONArray hitArray = hitDataArray.optJSONArray(i);
                        if (hitArray.length() > j) {
                            String numbers = hitArray.optString(j, "");
                            if (!TextUtils.isEmpty(numbers)) {
                                String[] numberArray = numbers.split(",");
                                for (int k = 0; k < numberArray.length; k++) {
                                    item.hitNumbers.add(numberArray[k]);
                                }
                            }
                        }
                    }
                    // Example: a round with entries "01,02,03" and "07" gives count 4. This counts
                    // predicted numbers, not hits.
                    count += item.predictNumbers.size();
                    predictionData.items.add(item);
                }
                predictionData.numberCount = count;
                predictionData.trendFlag = haveTrend;

                livePrediction.rounds.add(predictionData);
            }
        }

        return livePrediction;
    }

    /**
     * Same round parsing as fromJsonWithTime, plus totalCount, reward, openTime and openNumbers;
     * createTime is left at 0.
     */
    public static LivePrediction fromJson(JSONObject obj) {
        if (obj == null) {
            return new LivePrediction();
        }

        LivePrediction livePrediction = new LivePrediction();

        livePrediction.openData = obj.optString("open_data", "");
        livePrediction.description = obj.optString("des", "");
        livePrediction.issue = obj.optString("issue", "");
        livePrediction.content = obj.optString("content", "");
        livePrediction.lotteryKey = obj.optString("lottery_key", "");
        livePrediction.isOpen = !obj.optString("is_open", "0").equals("0");
        livePrediction.isTrend = TrendUtil.isInGroupA(livePrediction.lotteryKey);
        livePrediction.type = obj.optString("type", "1");
        livePrediction.totalCount = obj.optInt("totalCount");
        livePrediction.reward = obj.optInt("reward");
        livePrediction.openTime = obj.optLong("open_time");

        LotteryType lotteryType = LotteryTypeRegistry.findById(livePrediction.type);

        // An unregistered type throws away every field already read and returns a blank instance.
        if (lotteryType == null) {
            return new LivePrediction();
        }

        // open_data is expected as a label, a full-width colon, then space-separated numbers.
        // Without that colon, openNumbers stays empty. Repeated spaces yield empty tokens, which
        // are still added.
        String openDatas[] = livePrediction.openData.split("：");
        if (openDatas.length > 1) {
            String openNumbers[] = openDatas[1].trim().split(" ");

            int redLength = openNumbers.length;
            // Example: type "1" with "x：01 02 03 04 05 06 07" gives a leading length of 6. That
            // produces six type-1 entries, a "+" entry, then a type-2 "07", eight entries in all.
            // Types other than 1, 2, 6 and 7 put every number in the leading group and add no "+".
            if(livePrediction.type.equals("2")
                    || livePrediction.type.equals("1")){
                redLength = 6;
            }else if(livePrediction.type.equals("7")
                    || livePrediction.type.equals("6")){
                redLength = 5;
            }
            for (int i = 0; i < openNumbers.length; i++) {
                if (i < redLength) {
                    // 红球
                    PredictionNumber number = new PredictionNumber(1, openNumbers[i].trim());
                    livePrediction.openNumbers.add(number);
                } else {
                    // The separator is inserted once, just before the first trailing number. If
                    // there are no more numbers than the leading length, neither "+" nor trailing
                    // entries appear.
                    if(i == redLength){
                        livePrediction.openNumbers.add(new PredictionNumber(0,"+"));
                    }
                    // 蓝球
                    PredictionNumber number = new PredictionNumber(2, openNumbers[i].trim());
                    livePrediction.openNumbers.add(number);
                }
            }
        }

        JSONArray predictDataArray = obj.optJSONArray("data");
        JSONArray hitDataArray = obj.optJSONArray("hit_data");
        if (predictDataArray != null && predictDataArray.length() > 0) {
            for (int i = 0; i < predictDataArray.length(); i++) {
                JSONArray predictArray = predictDataArray.optJSONArray(i);
                PredictionData predictionData = new PredictionData();
                int count = 0;
                boolean haveTrend = false;
                if(lotteryType != null  && lotteryType.enabledFlags != null && lotteryType.enabledFlags.size() > 0) {
                    for (int j = 0; j < lotteryType.enabledFlags.size(); j++) {
                        PredictionItem item = new PredictionItem();
                        if (lotteryType.labels != null && lotteryType.labels.size() > 0) {
                            item.name = lotteryType.labels.get(j);
                        }
                        item.isRequired = lotteryType.enabledFlags.get(j);
                        if (predictDataArray != null && predictArray.length() > j) {
                            String numbers = predictArray.optString(j, "");
                            if (!TextUtils.isEmpty(numbers)) {
                                String[] numberArray = numbers.split(",");
                                // Unlike fromJsonWithTime, the type excluded from the trend flag
                                // here is "9".
                                if (livePrediction.isTrend && !"9".equals(livePrediction.type)) {
                                    haveTrend = true;
                                }
                                for (int k = 0; k < numberArray.length; k++) {
                                    item.predictNumbers.add(numberArray[k]);
                                }
                            }
                        }
                        if (hitDataArray != null) {
                            JSONArray hitArray = hitDataArray.optJSONArray(i);
                            // A missing or short hit round leaves this position's hitNumbers
                            // empty.
                            if (hitArray != null && hitArray.length() > j) {
                                String numbers = hitArray.optString(j, "");
                                if (!TextUtils.isEmpty(numbers)) {
                                    String[] numberArray = numbers.split(",");
                                    for (int k = 0; k < numberArray.length; k++) {
                                        item.hitNumbers.add(numberArray[k]);
                                    }
                                }
                            }
                        }
                        count += item.predictNumbers.size();
                        predictionData.items.add(item);
                    }
                }
                predictionData.numberCount = count;
                predictionData.trendFlag = haveTrend;

                livePrediction.rounds.add(predictionData);
            }
        }

        return livePrediction;
    }

    /**
     * type is 1 for leading numbers, 2 for trailing numbers and 0 for the "+" separator that
     * fromJson inserts between them. This class is not Parcelable.
     */
    public static class PredictionNumber {
        public PredictionNumber(int type, String text) {
            this.type = type;
            this.text = text;
        }

        public int type;

        public String text;
    }
}
