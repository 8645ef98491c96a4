/*
 * Keeps a single shared list of LotteryType entries, built by buildTypes when getInstance first
 * creates the registry, and findById searches that list. buildTypes returns a new list on each
 * call, so lookups see only the instance's types field.
 */
package com.pelmebex.core.domain;

import android.text.TextUtils;

import java.util.ArrayList;

public class LotteryTypeRegistry {
    public ArrayList<LotteryType> types = new ArrayList<>();
    private static LotteryTypeRegistry instance;

    /**
     * Created lazily on the first call and reused after that.
     */
    public static LotteryTypeRegistry getInstance(){
        if(instance == null){
            instance = new LotteryTypeRegistry();
        }
        return instance;
    }
    public static ArrayList<LotteryType> buildTypes(){
        ArrayList<LotteryType> result = new ArrayList<>();
        // This one list object is stored in all four entries below, so changing the flags through
        // any of them changes all four.
        final ArrayList<Boolean> sharedFlags = new ArrayList<>();
        sharedFlags.add(true);
        sharedFlags.add(false);

        result.add(new LotteryType("1", "双色球-单式", "shuangseqiu", sharedFlags));
        result.add(new LotteryType("2", "双色球-复式", "shuangseqiu", sharedFlags));

        result.add(new LotteryType("6", "大乐透-单式", "daletou", sharedFlags));
        result.add(new LotteryType("7", "大乐透-复式", "daletou", sharedFlags));

        result.add(new LotteryType("3", "福彩3D-直选", "fucai3d", new ArrayList<Boolean>(){
            {add(true);add(true);add(true);}
        }, new ArrayList<String>(){
            {add("百位");add("十位");add("个位");}
        }, true));
        result.add(new LotteryType("8", "福彩3D-组三", "fucai3d", new ArrayList<Boolean>(){
            {add(true);add(true);}
        }, new ArrayList<String>(){
            {add("单号");add("重号");}
        }, true));

        result.add(new LotteryType("9", "福彩3D-组六", "fucai3d", new ArrayList<Boolean>(){
            {add(true);}
        }, false));
        result.add(new LotteryType("5", "福彩3D组选", "fucai3d", new ArrayList<Boolean>(){
            {add(true);}
        }, false));
        result.add(new LotteryType("5", "福彩3D组选", "fucai3d", new ArrayList<Boolean>(){
            {add(true);}
        }, false));
        return result;
    }


    public LotteryTypeRegistry(){
        types = buildTypes();
    }

    public static LotteryType findById(String id){
        // A null or empty id returns null without building the registry. Otherwise entries are
        // checked in list order and the first equal id wins, so of two entries sharing an id only
        // the earlier one is returned.
        if(!TextUtils.isEmpty(id)){
            ArrayList<LotteryType> types = LotteryTypeRegistry.getInstance().types;
            for(int i=0;i<types.size();i++){
                if(types.get(i) != null && id.equals( types.get(i).id)){
                    return types.get(i);
                }
            }
        }
        return null;
    }
}
