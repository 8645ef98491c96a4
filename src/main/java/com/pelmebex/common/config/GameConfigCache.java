package com.pelmebex.common.config;

import com.pelmebex.common.model.Catalog;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.core.datahandler.DataParser;

import java.util.ArrayList;

/**
 * 内置的选号玩法(statistics)与查询工具(games)配置，启动时在后台线程解析一次
 */
public class GameConfigCache {

    /**
     * 选号玩法：name为彩种key，type的style 1=机选 2=普通/直选 3以上=胆拖/组选；
     * column的range为号码范围，limit为选号个数(机选为个数，其余为"每注个数-最多"，胆码为"最少-最多")，ball为red/blue，dan/tuo标记胆码/拖码列
     */
    public static String gameConfigJson = "["
            + "{'name':'shuangseqiu','issue':'如2018001','readme':'双色球每注投注号码由6个红色球号码和1个蓝色球号码组成。红色球号码从1--33中选择，蓝色球号码从1--16中选择。每注2元，每周二、四、日开奖。',"
            + "'type':["
            + "{'name':'机选','style':'1','shake':'1','column':["
            + "{'name':'红球','range':'1-33','limit':'6','ball':'red'},"
            + "{'name':'蓝球','range':'1-16','limit':'1','ball':'blue'}]},"
            + "{'name':'普通','style':'2','column':["
            + "{'name':'红球','range':'1-33','limit':'6-20','ball':'red','error':'请至少选择6个红球','tips':'至少选6个'},"
            + "{'name':'蓝球','range':'1-16','limit':'1-16','ball':'blue','error':'请至少选择1个蓝球','tips':'至少选1个'}]},"
            + "{'name':'胆拖','style':'3','column':["
            + "{'name':'红球胆码','range':'1-33','limit':'1-5','ball':'red','error':'请选择1-5个红球胆码','tips':'选1-5个','dan':'1'},"
            + "{'name':'红球拖码','range':'1-33','limit':'6-32','ball':'red','error':'胆码与拖码合计至少7个','tips':'至少选2个','tuo':'1'},"
            + "{'name':'蓝球','range':'1-16','limit':'1-16','ball':'blue','error':'请至少选择1个蓝球','tips':'至少选1个'}]}]},"
            + "{'name':'daletou','issue':'如18001','readme':'大乐透每注投注号码由5个前区号码和2个后区号码组成。前区号码从1--35中选择，后区号码从1--12中选择。每注2元，每周一、三、六开奖。',"
            + "'type':["
            + "{'name':'机选','style':'1','shake':'1','column':["
            + "{'name':'前区','range':'1-35','limit':'5','ball':'red'},"
            + "{'name':'后区','range':'1-12','limit':'2','ball':'blue'}]},"
            + "{'name':'普通','style':'2','column':["
            + "{'name':'前区','range':'1-35','limit':'5-18','ball':'red','error':'请至少选择5个前区号码','tips':'至少选5个'},"
            + "{'name':'后区','range':'1-12','limit':'2-12','ball':'blue','error':'请至少选择2个后区号码','tips':'至少选2个'}]},"
            + "{'name':'胆拖','style':'3','column':["
            + "{'name':'前区胆码','range':'1-35','limit':'1-4','ball':'red','error':'请选择1-4个前区胆码','tips':'选1-4个','dan':'1'},"
            + "{'name':'前区拖码','range':'1-35','limit':'5-34','ball':'red','error':'前区胆码与拖码合计至少6个','tips':'至少选2个','tuo':'1'},"
            + "{'name':'后区胆码','range':'1-12','limit':'1-1','ball':'blue','error':'请选择1个后区胆码','tips':'选1个','dan':'1'},"
            + "{'name':'后区拖码','range':'1-12','limit':'2-12','ball':'blue','error':'后区胆码与拖码合计至少3个','tips':'至少选2个','tuo':'1'}]}]},"
            + "{'name':'fucai3d','issue':'如2018001','readme':'福彩3D每注投注号码由百位、十位、个位3个0--9的数字组成。直选按位全部相符中奖；组三、组六号码相符(顺序不限)中奖。每注2元，每日开奖。',"
            + "'type':["
            + "{'name':'机选','style':'1','shake':'1','column':["
            + "{'name':'百位','range':'0-9','limit':'1','ball':'red'},"
            + "{'name':'十位','range':'0-9','limit':'1','ball':'red'},"
            + "{'name':'个位','range':'0-9','limit':'1','ball':'red'}]},"
            + "{'name':'直选','style':'2','column':["
            + "{'name':'百位','range':'0-9','limit':'1-10','ball':'red','error':'每位至少选择1个号码','tips':'至少选1个'},"
            + "{'name':'十位','range':'0-9','limit':'1-10','ball':'red','error':'每位至少选择1个号码','tips':'至少选1个'},"
            + "{'name':'个位','range':'0-9','limit':'1-10','ball':'red','error':'每位至少选择1个号码','tips':'至少选1个'}]},"
            + "{'name':'组三','style':'3','column':["
            + "{'name':'重码','range':'0-9','limit':'1-9','ball':'red','error':'请至少选择1个重码','tips':'至少选1个','dan':'1'},"
            + "{'name':'单码','range':'0-9','limit':'1-9','ball':'red','error':'请至少选择1个单码','tips':'至少选1个','tuo':'1'}]},"
            + "{'name':'组六','style':'4','column':["
            + "{'name':'号码','range':'0-9','limit':'3-10','ball':'red','error':'请至少选择3个号码','tips':'至少选3个'}]}]},"
            + "{'name':'pailie3','issue':'如18001','readme':'排列三每注投注号码由百位、十位、个位3个0--9的数字组成。直选按位全部相符中奖；组三、组六号码相符(顺序不限)中奖。每注2元，每日开奖。',"
            + "'type':["
            + "{'name':'机选','style':'1','shake':'1','column':["
            + "{'name':'百位','range':'0-9','limit':'1','ball':'red'},"
            + "{'name':'十位','range':'0-9','limit':'1','ball':'red'},"
            + "{'name':'个位','range':'0-9','limit':'1','ball':'red'}]},"
            + "{'name':'直选','style':'2','column':["
            + "{'name':'百位','range':'0-9','limit':'1-10','ball':'red','error':'每位至少选择1个号码','tips':'至少选1个'},"
            + "{'name':'十位','range':'0-9','limit':'1-10','ball':'red','error':'每位至少选择1个号码','tips':'至少选1个'},"
            + "{'name':'个位','range':'0-9','limit':'1-10','ball':'red','error':'每位至少选择1个号码','tips':'至少选1个'}]},"
            + "{'name':'组三','style':'3','column':["
            + "{'name':'重码','range':'0-9','limit':'1-9','ball':'red','error':'请至少选择1个重码','tips':'至少选1个','dan':'1'},"
            + "{'name':'单码','range':'0-9','limit':'1-9','ball':'red','error':'请至少选择1个单码','tips':'至少选1个','tuo':'1'}]},"
            + "{'name':'组六','style':'4','column':["
            + "{'name':'号码','range':'0-9','limit':'3-10','ball':'red','error':'请至少选择3个号码','tips':'至少选3个'}]}]},"
            + "{'name':'pailie5','issue':'如18001','readme':'排列五每注投注号码由万位、千位、百位、十位、个位5个0--9的数字组成，按位全部相符中奖。每注2元，每日开奖。',"
            + "'type':["
            + "{'name':'机选','style':'1','shake':'1','column':["
            + "{'name':'万位','range':'0-9','limit':'1','ball':'red'},"
            + "{'name':'千位','range':'0-9','limit':'1','ball':'red'},"
            + "{'name':'百位','range':'0-9','limit':'1','ball':'red'},"
            + "{'name':'十位','range':'0-9','limit':'1','ball':'red'},"
            + "{'name':'个位','range':'0-9','limit':'1','ball':'red'}]},"
            + "{'name':'直选','style':'2','column':["
            + "{'name':'万位','range':'0-9','limit':'1-10','ball':'red','error':'每位至少选择1个号码','tips':'至少选1个'},"
            + "{'name':'千位','range':'0-9','limit':'1-10','ball':'red','error':'每位至少选择1个号码','tips':'至少选1个'},"
            + "{'name':'百位','range':'0-9','limit':'1-10','ball':'red','error':'每位至少选择1个号码','tips':'至少选1个'},"
            + "{'name':'十位','range':'0-9','limit':'1-10','ball':'red','error':'每位至少选择1个号码','tips':'至少选1个'},"
            + "{'name':'个位','range':'0-9','limit':'1-10','ball':'red','error':'每位至少选择1个号码','tips':'至少选1个'}]}]},"
            + "{'name':'qilecai','issue':'如2018001','readme':'七乐彩每注投注号码由1--30中的7个号码组成。每注2元，每周一、三、五开奖。',"
            + "'type':["
            + "{'name':'机选','style':'1','shake':'1','column':["
            + "{'name':'号码','range':'1-30','limit':'7','ball':'red'}]},"
            + "{'name':'普通','style':'2','column':["
            + "{'name':'号码','range':'1-30','limit':'7-15','ball':'red','error':'请至少选择7个号码','tips':'至少选7个'}]},"
            + "{'name':'胆拖','style':'3','column':["
            + "{'name':'胆码','range':'1-30','limit':'1-6','ball':'red','error':'请选择1-6个胆码','tips':'选1-6个','dan':'1'},"
            + "{'name':'拖码','range':'1-30','limit':'7-29','ball':'red','error':'胆码与拖码合计至少8个','tips':'至少选2个','tuo':'1'}]}]}"
            + "]";

    /**
     * 查询工具：name为彩种key，type为查询页的各项(名称即入口)，第一项号码DNA的title为说明、column为号码区，
     * 最后一项开奖日查询的amount为开奖的星期(1-7，逗号分隔)
     */
    public static String gameConfigJson2 = "["
            + "{'name':'shuangseqiu','type':["
            + "{'name':'号码DNA','title':'选择6个红球和1个蓝球生成号码DNA','column':["
            + "{'name':'红球','range':'1-33','limit':'6-33','ball':'red','tips':'至少选6个'},"
            + "{'name':'蓝球','range':'1-16','limit':'1-16','ball':'blue','tips':'至少选1个'}]},"
            + "{'name':'开奖详情'},{'name':'最大遗漏'},{'name':'平均遗漏'},{'name':'最大连号'},{'name':'出球总次数'},{'name':'同期查询'},"
            + "{'name':'开奖日查询','amount':'2,4,7'}]},"
            + "{'name':'daletou','type':["
            + "{'name':'号码DNA','title':'选择5个前区号码和2个后区号码生成号码DNA','column':["
            + "{'name':'前区','range':'1-35','limit':'5-35','ball':'red','tips':'至少选5个'},"
            + "{'name':'后区','range':'1-12','limit':'2-12','ball':'blue','tips':'至少选2个'}]},"
            + "{'name':'开奖详情'},{'name':'最大遗漏'},{'name':'平均遗漏'},{'name':'最大连号'},{'name':'出球总次数'},{'name':'同期查询'},"
            + "{'name':'开奖日查询','amount':'1,3,6'}]},"
            + "{'name':'fucai3d','type':["
            + "{'name':'号码DNA','title':'每位选择1个号码生成号码DNA','column':["
            + "{'name':'百位','range':'0-9','limit':'1-10','ball':'red','tips':'至少选1个'},"
            + "{'name':'十位','range':'0-9','limit':'1-10','ball':'red','tips':'至少选1个'},"
            + "{'name':'个位','range':'0-9','limit':'1-10','ball':'red','tips':'至少选1个'}]},"
            + "{'name':'开奖详情'},{'name':'最大遗漏'},{'name':'平均遗漏'},{'name':'出球总次数'},{'name':'同期查询'},"
            + "{'name':'开奖日查询','amount':'1,2,3,4,5,6,7'}]},"
            + "{'name':'pailie3','type':["
            + "{'name':'号码DNA','title':'每位选择1个号码生成号码DNA','column':["
            + "{'name':'百位','range':'0-9','limit':'1-10','ball':'red','tips':'至少选1个'},"
            + "{'name':'十位','range':'0-9','limit':'1-10','ball':'red','tips':'至少选1个'},"
            + "{'name':'个位','range':'0-9','limit':'1-10','ball':'red','tips':'至少选1个'}]},"
            + "{'name':'开奖详情'},{'name':'最大遗漏'},{'name':'平均遗漏'},{'name':'出球总次数'},{'name':'同期查询'},"
            + "{'name':'开奖日查询','amount':'1,2,3,4,5,6,7'}]},"
            + "{'name':'pailie5','type':["
            + "{'name':'号码DNA','title':'每位选择1个号码生成号码DNA','column':["
            + "{'name':'万位','range':'0-9','limit':'1-10','ball':'red','tips':'至少选1个'},"
            + "{'name':'千位','range':'0-9','limit':'1-10','ball':'red','tips':'至少选1个'},"
            + "{'name':'百位','range':'0-9','limit':'1-10','ball':'red','tips':'至少选1个'},"
            + "{'name':'十位','range':'0-9','limit':'1-10','ball':'red','tips':'至少选1个'},"
            + "{'name':'个位','range':'0-9','limit':'1-10','ball':'red','tips':'至少选1个'}]},"
            + "{'name':'开奖详情'},{'name':'最大遗漏'},{'name':'平均遗漏'},{'name':'出球总次数'},{'name':'同期查询'},"
            + "{'name':'开奖日查询','amount':'1,2,3,4,5,6,7'}]},"
            + "{'name':'qilecai','type':["
            + "{'name':'号码DNA','title':'选择7个号码生成号码DNA','column':["
            + "{'name':'号码','range':'1-30','limit':'7-30','ball':'red','tips':'至少选7个'}]},"
            + "{'name':'开奖详情'},{'name':'最大遗漏'},{'name':'平均遗漏'},{'name':'最大连号'},{'name':'出球总次数'},{'name':'同期查询'},"
            + "{'name':'开奖日查询','amount':'1,3,5'}]}"
            + "]";

    private static GameConfigCache instance;

    private ArrayList<SelectionNums> statistics;
    private ArrayList<Catalog> games;

    public static synchronized GameConfigCache getInstance() {
        if (instance == null) {
            instance = new GameConfigCache();
        }
        return instance;
    }

    /**
     * 解析内置配置；DoubleBallApplication启动时在后台线程调用
     */
    public synchronized void load() {
        statistics = DataParser.parseBuiltinLotteries();
        games = DataParser.parseBuiltinGames();
    }

    public synchronized ArrayList<SelectionNums> getStatistics() {
        if (statistics == null) {
            load();
        }
        return statistics;
    }

    public synchronized ArrayList<Catalog> getGames() {
        if (games == null) {
            load();
        }
        return games;
    }
}
