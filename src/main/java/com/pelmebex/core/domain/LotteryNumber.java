/*
 * Describes one numbers entry keyed by an integer type, which fixed inclusive ranges map to a game
 * title and a game code. getDisplayName combines that code with the type to look up a name in
 * RankRepository.
 */
package com.pelmebex.core.domain;

import com.pelmebex.rank.RankRepository;
import com.pelmebex.rank.dom.CodedEntry;

public class LotteryNumber {
    public int type;
    public int size;
    public String hit;
    public int streak;
    public String numbers;
    public int rank;
    public String resultInfo;

    public String getTypeName(){
        String title = "";
        // The ranges run from 1 to 52 without gaps. Type 15 falls in 12..22, while any type
        // outside 1..52 leaves the title empty.
        if(type >= 1 && type <= 11){
            title = "双色球";
        }else if(type >= 12 && type <= 22){
            title = "福彩3D";
        }else if(type >= 23 && type <= 33){
            title = "大乐透";
        }else if(type >= 34 && type <= 44){
            title = "排列3";
        }else if(type >= 45 && type <= 52){
            title = "七乐彩";
        }

        return title;
    }

    private String getTypeCode(){
        String typeCode = "";
        if(type >= 1 && type <= 11){
            typeCode = "shuangseqiu";
        }else if(type >= 12 && type <= 22){
            typeCode = "fucai3d";
        }else if(type >= 23 && type <= 33){
            typeCode = "daletou";
        }else if(type >= 34 && type <= 44){
            typeCode = "pailie3";
        }else if(type >= 45 && type <= 52){
            typeCode = "qilecai";
        }

        return typeCode;
    }

    public String getDisplayName(){
        // The type is passed as decimal text, so type 15 is looked up as "15"; a null entry gives
        // an empty name.
        CodedEntry entry = RankRepository.findEntry(getTypeCode(), "" + type);
        return null == entry ? "" : entry.name;
    }
}
