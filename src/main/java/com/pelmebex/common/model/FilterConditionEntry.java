/*
 * Describes one saved filter condition (its type, names, exclude flag, time, lottery key and
 * position) together with a list of key/name/data contents. The contents move two ways. One is as
 * a JSON array string through toJsonString and parseFilterConditions, which use the same keys:
 * key, name and data. The other is through the Parcel, via writeTypedList and the
 * FilterConditionContent CREATOR. Both CREATORs rebuild objects through setters in the exact order
 * writeToParcel writes, so the two must change together.
 */
package com.pelmebex.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 过滤条件
 */
public class FilterConditionEntry implements Parcelable {

    /**
     * Carried as the first int in the parcel and read back first by CREATOR.
     */
    int                                 entryType;
    /**
     * 过滤条件中文
     */
    String                              filterName;
    /**
     * 过滤条件key
     */
    String                              filterKey;
    /**
     * 存放的条件名
     */
    String                              saveTitle;
    /**
     * 是否排除
     */
    int                                 exclude;
    /**
     * 创建时间
     */
    long                                createTime;
    /**
     * 彩种
     */
    String                              lotteryKey;
    /**
     * 位置
     */
    int                                 position;
    /**
     * 条件内容
     */
    ArrayList<FilterConditionContent>   filterConditions;


    /**
     * 从 JSON 字符串中解析条件内容
     */
    public ArrayList<FilterConditionContent> parseFilterConditions(String json) throws JSONException {
        // Returns a new list and leaves this object's filterConditions untouched, so a caller must
        // pass the result to setFilterConditions itself. Invalid JSON, or an element that is not
        // an object, makes the JSONArray constructor or getJSONObject throw JSONException out to
        // the caller.
        ArrayList<FilterConditionContent> filterCondition = new ArrayList<>();
        JSONArray                         jsonArray       = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject j = jsonArray.getJSONObject(i);
            if (j != null) {
                FilterConditionContent con = new FilterConditionContent();
                // A missing name or key becomes an empty string through optString, not null.
                con.setName(j.optString("name"));
                con.setKey(j.optString("key"));
                JSONArray data = j.optJSONArray("data");
                // data stays null when the key is missing or the array is empty, which matches
                // toJsonString leaving data out in both cases. Example:
                // [{"key":"k","name":"A","data":["1","2"]}] gives one content with key k, name A
                // and data [1, 2], while [{"key":"k"}] gives an empty name and null data.
                if (data != null && data.length() > 0) {
                    ArrayList<String> dataList = new ArrayList<>();
                    for (int j1 = 0; j1 < data.length(); j1++) {
                        // optString stores every element as a string, so a numeric entry such as 3
                        // becomes "3".
                        dataList.add(data.optString(j1));
                    }
                    con.setData(dataList);
                }
                filterCondition.add(con);
            }
        }
        return filterCondition;
    }

    /**
     * 将筛选内容合成 JSON 字符串，没有内容时返回空串
     */
    public String toJsonString() throws JSONException {
        // A null list yields the empty string, while an empty list yields "[]". Callers can
        // therefore tell no list apart from an empty one.
        String str = "";
        if (filterConditions == null) {
            return str;
        }
        JSONArray arr = new JSONArray();
        for (int i = 0; i < filterConditions.size(); i++) {
            FilterConditionContent content = filterConditions.get(i);
            JSONObject             obj     = new JSONObject();
            // JSONObject.put with a null value removes the key, so a content whose key or name is
            // null produces an object without that field.
            obj.put("key", content.getKey());
            obj.put("name", content.getName());
            // A null or empty data list is left out rather than written as [], mirroring
            // parseFilterConditions. For key k, name A and data [1, 2], the element is
            // {"key":"k","name":"A","data":["1","2"]}.
            if (content.getData() != null && content.getData().size() > 0) {
                JSONArray data = new JSONArray();
                for (int i1 = 0; i1 < content.getData().size(); i1++) {
                    data.put(content.getData().get(i1));
                }
                obj.put("data", data);
            }
            arr.put(obj);
        }
        str = arr.toString();
        return str;
    }

    public int getEntryType() {
        return entryType;
    }

    public void setEntryType(int entryType) {
        this.entryType = entryType;
    }

    public ArrayList<FilterConditionContent> getFilterConditions() {
        return filterConditions;
    }

    public void setFilterConditions(ArrayList<FilterConditionContent> filterConditions) {
        this.filterConditions = filterConditions;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public String getSaveTitle() {
        return saveTitle;
    }

    public void setSaveTitle(String saveTitle) {
        this.saveTitle = saveTitle;
    }

    public int getExclude() {
        return exclude;
    }

    public void setExclude(int exclude) {
        this.exclude = exclude;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getLotteryKey() {
        return lotteryKey;
    }

    public void setLotteryKey(String lotteryKey) {
        this.lotteryKey = lotteryKey;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // Order is entryType, filterName, filterKey, saveTitle, exclude, createTime, lotteryKey,
        // position, then the typed content list. The CREATOR at the bottom of the class reads in
        // exactly this order.
        dest.writeInt(this.entryType);
        dest.writeString(this.filterName);
        dest.writeString(this.filterKey);
        dest.writeString(this.saveTitle);
        dest.writeInt(this.exclude);
        dest.writeLong(this.createTime);
        dest.writeString(this.lotteryKey);
        dest.writeInt(this.position);
        dest.writeTypedList(this.filterConditions);
    }

    @Override public String toString() {
        return "FilterConditionEntry{" +
                "filterName='" + filterName + '\'' +
                ", filterKey='" + filterKey + '\'' +
                ", saveTitle='" + saveTitle + '\'' +
                ", isExclude=" + exclude +
                ", createTime=" + createTime +
                ", lotteryKey='" + lotteryKey + '\'' +
                ", position=" + position +
                ", filterConditions=" + filterConditions +
                '}';
    }

    public static class FilterConditionContent implements Parcelable {

        public String           key;
        public String           name;
        public ArrayList<String> data;

        @Override public int describeContents() {
            return 0;
        }

        /**
         * Writes key, name, then data as a string list. The CREATOR below reads the same three in
         * that order.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.key);
            dest.writeString(this.name);
            dest.writeStringList(this.data);
        }

        public static final Parcelable.Creator<FilterConditionContent> CREATOR = new Parcelable.Creator<FilterConditionContent>() {
            @Override public FilterConditionContent createFromParcel(Parcel source) {
                FilterConditionContent content = new FilterConditionContent();
                content.setKey(source.readString());
                content.setName(source.readString());
                // readStringList fills this fresh list, so data is never null after unparceling,
                // unlike after parseFilterConditions.
                ArrayList<String> data = new ArrayList<>();
                source.readStringList(data);
                content.setData(data);
                return content;
            }

            @Override public FilterConditionContent[] newArray(int size) {
                return new FilterConditionContent[size];
            }
        };

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<String> getData() {
            return data;
        }

        public void setData(ArrayList<String> data) {
            this.data = data;
        }

        @Override public String toString() {
            return "FilterConditionContent{" +
                    "key='" + key + '\'' +
                    ", name='" + name + '\'' +
                    ", data=" + data +
                    '}';
        }
    }


    public static final Parcelable.Creator<FilterConditionEntry> CREATOR = new Parcelable.Creator<FilterConditionEntry>() {
        @Override public FilterConditionEntry createFromParcel(Parcel source) {
            // Built with the no-argument constructor and setters rather than a Parcel constructor.
            // Each read must stay in the order writeToParcel uses.
            FilterConditionEntry entry = new FilterConditionEntry();
            entry.setEntryType(source.readInt());
            entry.setFilterName(source.readString());
            entry.setFilterKey(source.readString());
            entry.setSaveTitle(source.readString());
            entry.setExclude(source.readInt());
            entry.setCreateTime(source.readLong());
            entry.setLotteryKey(source.readString());
            entry.setPosition(source.readInt());
            // readTypedList fills this fresh list, so filterConditions is never null after
            // unparceling. toJsonString then returns a JSON array rather than the empty string.
            ArrayList<FilterConditionContent> list = new ArrayList<>();
            source.readTypedList(list, FilterConditionContent.CREATOR);
            entry.setFilterConditions(list);
            return entry;
        }

        @Override public FilterConditionEntry[] newArray(int size) {
            return new FilterConditionEntry[size];
        }
    };
}
