/*
 * Keeps this device's push tags in preferences and subscribes to them on the push channels.
 * registerTags subscribes the random group tags and swaps the last-use tag through MiPushClient.
 * uploadTags gathers every stored tag and sends them in one call when the active channel is GETUI.
 * setTag2 and removeTag share an integer type (0 group, 1 master, 2 last use, 3 province) that
 * chooses which preference key they write or clear. uploadTags can therefore only resend tags that
 * earlier setTag2 calls recorded.
 */
package com.pelmebex.core.push;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.push.PushCenter;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class PushTagManager {

    /**
     * Created on the first getInstance call and reused after that; the class keeps no other state
     * beyond the shared PreferenceHelper.
     */
    private static PushTagManager instance = null;
    private PreferenceHelper prefs = PreferenceHelper.getInstance();

    private PushTagManager() {
    }

    public static PushTagManager getInstance() {
        if (instance == null) {
            instance = new PushTagManager();
        }
        return instance;
    }

    /**
     * The group tags are taken from preferences when present, so the same buckets come back on
     * every launch. The old last-use tag is unsubscribed before the new one is subscribed, so the
     * device moves from, say, g_last_3 to g_last_7 instead of keeping both.
     */
    public void registerTags(Context context) {
        setTag2(context,buildGroupTag(),0);
        // Must run before the next line, because setTag2 with type 2 overwrites
        // key_last_use_tag_name and the old name would be lost.
        removeTag(context,prefs.getString("key_last_use_tag_name"),2);
        setTag2(context,getLastUseTimeTag(),2);

    }

    /**
     * Tags for province-level regions, keyed by their Chinese names; 山西 and 陕西 map to g_p_shanxi
     * and g_p_shanxi2 so the two stay apart.
     */
    private static HashMap<String,String> provinceTags=new HashMap<String,String>(){{
        put("北京","g_p_beijing");
        put("天津","g_p_tianjin");
        put("上海","g_p_shanghai");
        put("重庆","g_p_chongqing");
        put("山东","g_p_shandong");
        put("江苏","g_p_jiangsu");
        put("安徽","g_p_anhui");
        put("浙江","g_p_zhejiang");
        put("福建","g_p_fujian");
        put("广东","g_p_guangdong");
        put("广西","g_p_guangxi");
        put("海南","g_p_hainan");
        put("湖北","g_p_hubei");
        put("湖南","g_p_hunan");
        put("河南","g_p_henan");
        put("江西","g_p_jiangxi");
        put("河北","g_p_hebei");
        put("山西","g_p_shanxi");
        put("内蒙古","g_p_neimenggu");
        put("宁夏","g_p_ningxia");
        put("新疆","g_p_xinjiang");
        put("青海","g_p_qinghai");
        put("陕西","g_p_shanxi2");
        put("甘肃","g_p_gansu");
        put("四川","g_p_sichuan");
        put("云南","g_p_yunnan");
        put("贵州","g_p_guizhou");
        put("西藏","g_p_xizang");
        put("辽宁","g_p_liaoning");
        put("吉林","g_p_jilin");
        put("黑龙江","g_p_heilongjiang");
        put("台湾","g_p_taiwan");
        put("香港","g_p_xianggang");
        put("澳门","g_p_aomen");
    }};
    /**
     * Matches by substring, so a full address such as 广东省深圳市 yields g_p_guangdong. The first key
     * found in HashMap iteration order wins, and text that contains no key returns unknown.
     */
    public static String getProvinceTag(String province){
        for(Map.Entry<String,String> entry:provinceTags.entrySet()){
            if(province.contains(entry.getKey())){
                return entry.getValue();
            }
        }
        return "unknown";

    }

    /**
     * Sorts the time since the stored timestamp into one of five buckets. For example, a gap of 5
     * days gives g_last_7 and a gap of 40 days gives g_last_long. A negative gap matches no branch
     * and keeps the starting value g_last_3.
     */
    private String getLastUseTimeTag(){
        String tagName="g_last_3";
        long gap = System.currentTimeMillis()-PreferenceHelper.getInstance().getLong("__vct_x3412x__");
        // Each range includes its lower bound and excludes its upper bound, so exactly 3 days
        // falls into g_last_7, not g_last_3.
        if(gap>=0&&gap< DateUtil.ONE_DAY*3){
            tagName="g_last_3";
        }else if(gap>= DateUtil.ONE_DAY*3&&gap< DateUtil.ONE_DAY*7){
            tagName="g_last_7";
        }else if(gap>= DateUtil.ONE_DAY*7&&gap< DateUtil.ONE_DAY*15){
            tagName="g_last_15";
        }else if(gap>= DateUtil.ONE_DAY*15&&gap< DateUtil.ONE_DAY*30){
            tagName="g_last_30";
        }else if(gap>= DateUtil.ONE_DAY*30){
            tagName="g_last_long";
        }
        return tagName;
    }


    /**
     * Three random buckets are drawn only when no group tag is stored, giving something like
     * g2_1;g5_3;g10_7; with a separator after each tag. setTag2 with type 0 then saves the string
     * so later calls reuse it.
     */
    private String buildGroupTag() {
        String tagName = prefs.getStringOrDefault("key_group_tag_name", null);
        if (tagName == null) {
            StringBuilder tagBuilder = new StringBuilder();
            String tag = makeRandomTag(2);
            tagBuilder.append(tag).append(";");
            tag = makeRandomTag(5);
            tagBuilder.append(tag).append(";");
            tag = makeRandomTag(10);
            tagBuilder.append(tag).append(";");
            tagName = tagBuilder.toString();
        }

        return tagName;
    }

    /**
     * Builds g<countGroup>_<n>, where n is the remainder of a random int divided by countGroup;
     * with countGroup 5, for example, the result could be g5_4.
     */
    private String makeRandomTag(int countGroup) {
        int number = Math.abs(new Random().nextInt()) % countGroup;
        return "g" + countGroup + "_" + number;
    }

    /**
     * Stores the tag under its type's preference key before subscribing, so uploadTags can resend
     * it later. Type 1 stores only a flag, and uploadTags always sends the fixed name g_master for
     * it. Any other type value subscribes to nothing and only logs.
     */
    public void setTag2(Context context,String tagName,int type){
        if(type==1){//全量
            prefs.putBoolean("key_master_tag_name",true);
            MiPushClient.subscribe(context, tagName, null);

        }else if(0==type){//分量
            prefs.putString("key_group_tag_name", tagName);
            // A type 0 value holds several tags joined by ';', and each one is subscribed
            // separately.
            Set<String> newSet = AppUtil.splitToSet(tagName, ";");
            for (String tag : newSet) {
                MiPushClient.subscribe(context, tag, null);
            }
        }else if(2==type){// 最近使用时间
            prefs.putString("key_last_use_tag_name", tagName);
            MiPushClient.subscribe(context, tagName, null);
        }else if(3==type){//省
            prefs.putString("key_province_tag_name", tagName);
            MiPushClient.subscribe(context, tagName, null);
        }
        LogUtils.debug("push", "Setting a tag , name is " + tagName);
    }
    /**
     * Mirrors setTag2: clears the same preference key as the given type, then unsubscribes,
     * splitting type 0 values on ';'.
     */
    public void removeTag(Context context,String tagName,int type){
        if(type==1){
            prefs.remove("key_master_tag_name");
            MiPushClient.unsubscribe(context, tagName, null);
        }else if(0==type){
            prefs.remove("key_group_tag_name");
            Set<String> oldSet = AppUtil.splitToSet(tagName, ";");
            for (String tag : oldSet) {
                MiPushClient.unsubscribe(context, tag, null);
            }
        }else if(2==type){
            prefs.remove("key_last_use_tag_name");
            MiPushClient.unsubscribe(context, tagName, null);
        }else if(3==type){//省
            prefs.remove("key_province_tag_name");
            MiPushClient.unsubscribe(context, tagName, null);
        }
        LogUtils.debug("push", "remove a tag , name is " + tagName);
    }



    /**
     * Acts only when the active channel is GETUI. It rebuilds the whole tag list from preferences
     * and sends it in one setTag call.
     */
    public void uploadTags(Context context) {
        if (PushCenter.getInstance().getChannel() == PushCenter.PushChannel.GETUI) {
            List<String> tags = new ArrayList<String>();
            // Shadows the field with the same shared PreferenceHelper instance.
            PreferenceHelper prefs = PreferenceHelper.getInstance();

            String groupTags = prefs.getString("key_group_tag_name");
            if (!TextUtils.isEmpty(groupTags)) {
                Set<String> oldSet = AppUtil.splitToSet(groupTags, ";");
                tags.addAll(oldSet);
            }

            // The master subscription is stored only as a boolean, so the name sent here is always
            // g_master.
            if (prefs.getBoolean("key_master_tag_name")) {
                tags.add("g_master");
            }
            String provinceTag=prefs.getString("key_province_tag_name");
            if(!TextUtils.isEmpty(provinceTag)){
                tags.add(provinceTag);
            }

            String lastUseTag=prefs.getString("key_last_use_tag_name");
            if(!TextUtils.isEmpty(lastUseTag)){
                tags.add(lastUseTag);
            }

            // Sorting makes the same stored tags always produce the same order in the array.
            Collections.sort(tags);
            Tag[] tagArr = new Tag[tags.size()];
            for (int i = 0; i < tagArr.length; i++) {
                Tag tag = new Tag();
                tag.setName(tags.get(i));
                tagArr[i] = tag;
            }
            // The third argument is the current millisecond time as a string, so each call passes
            // a different value.
            int result = PushManager.getInstance().setTag(context, tagArr, "" + System.currentTimeMillis());
            LogUtils.debug("push", "Setting tag result :" + result + ".Tags are: " + tags);

        }
    }

}
