/*
 * Declares LotteryType, the list of lottery kinds, inside an otherwise empty LotteryBase class, so
 * code refers to it as LotteryBase.LotteryType. The constants carry no data or behaviour and are
 * told apart only by name and position.
 */
package com.pelmebex.lotteryinfo;

public class LotteryBase {
	/**
	 * A nested enum is static in any case. Each constant's ordinal() is its position in this list,
	 * so inserting or reordering entries shifts the ordinal and compareTo order of every later
	 * constant.
	 */
	public static enum LotteryType	
	{
		/**
		 * UNKNOW comes first and therefore has ordinal 0.
		 */
		UNKNOW,
		SHUANGSEQIU,
		FUCAI3D,
		FUCAI3DSHIJIHAO,
		XIN3D,
		QILECAI,
		DALETOU,
		QIXINGCAI,
		PAILIE3,
		PAILIE5,
		SHENGFUCAI,
		RENXUANJIU,
		SICHANGJINQIU,
		LIUCHANGBAN,
		FUCAI15XUAN5,
		DONGFANG6JIA1,
		BEIJINGTICAI33XUAN7,
		SHANGHAITIANTIANCAIXUAN4, 
		JIANGSUTICAI7WEISHU,
		ZHEJIANGTICAI6JIA1,
		ZHEJIANG20XUAN5,
		FUJIAN36XUAN7,
		FUJIAN22XUAN5,
		FUJIAN31XUAN7,
		GUANGDONG36XUAN7,
		GUNAGDONG26XUAN5,
		GUANGDONGHAOCAI1,
		SHENZHENFENGCAI,
		GUANGXISHUANGCAI,
		HEILONGJIANG6JIA1,
		HEILONGJIANG22XUAN5,
		HEILONGJIANG36XUAN7,
		HEILONGJIANGP62,
		LIAONING35XUAN7,
		YANZHAOFENG20XUAN5,
		YANZHAOFENGPAILIE7,
		YANZHAOFENGPAILIE5,
		YANZHAOFENGHAOYUNCAI2,
		YANZHAOFENGHAOYUNCAI3,
		ZHONGYUANFENG22XUAN5,
		CHUTIANFENG22XUAN5,
		QILUFENG23XUAN5,
		YUNNANTIANTIANLE,
		XINJIANG25XUAN7,
		XINJIANG35XUAN7,
		XINJIANG18XUAN7,
		ANHUI25XUAN5,
		HAINAN4JIA1,
		CHONGQINGSHISHICAI,
		CHONGQING11XUAN5,
		CHONGQINGNONGCHANG,
		SHANGHAISHISHILE,
		SHANGHAI11XUAN5,
		JIANGXI11XUAN5,
		JIANGXISHISHILE,
		TIANJINSHISHICAI,
		XINJIANGSHISHICAI,
		NEIMENGGUSHISHICAI,
		YUNNANSHISHICAI,
		JILINSHISHICAI,
		CAI11YUNDUOJIN,
		SHANDONGQUNYINGHUI,
		/**
		 * From here on many entries carry trailing comments with Chinese names; valueOf still
		 * needs the identifier, not the comment text.
		 */
		KUAILEPUKE3,           //快乐扑克三
		KUAILE8,               //快乐8游戏
		AN_HUI_N11X5,          //安徽11选5
		FU_JIAN_N11X5,         //福建11选5
		GAN_SU_11X5,           //甘肃11选5
		BEI_JING_11X5,         //北京11选5
		GUI_ZHOU_11X5,         //贵州11选5
		HE_BEI_11X5,           //河北11选5
		HEI_LONGJIANG_11X5,    //黑龙江11选5
		HE_NAN_N11X5,          //河南11选5
		HU_BEI_11X5,           //湖北11选5
		GUANG_XI_11X5,         //广西11选5
		JIANG_SU_11X5,         //江苏11选5
		JI_LIN_11X5,           //吉林11选5
		LIAO_NING_11X5,        //辽宁11选5
		NEI_MENG_GU_11X5,      //内蒙11选5
		QING_HAI_11X5,         //青海11选5
		SHAN_XI_11X5,          //山西11选5
		SH_AN_XI_11X5,         //陕西11选5
		/**
		 * name() returns identifiers exactly as spelled, so valueOf needs the lowercase x here,
		 * while the neighbouring entries use an uppercase X.
		 */
		TIAN_JIN_11x5,         //天津11选5
		NING_XIA_11X5,         //宁夏11选5
		YUN_NAN_11X5,          //云南11选5
		XIN_JIANG_11X5,        //新疆11选5
		ZHE_JIANG_11X5,        //浙江11选5
		LIAO_NING_KUAILE12,    //辽宁快乐12
		SI_CHUAN_KUAILE12,     //四川快乐12
		ZHE_JIANG_KUAILE12,    //浙江快乐12
		PK10,
		YONGTANDUOJIN,
		GUANGDONG11XUAN5,
		GUANGDONGKUAILESHIFEN,
		GUANGXIKUAILESHIFEN,
		HEILONGJIANGKUAILESHIFEN,
		SHANXI4KUAILESHIFEN,
		SHANXIKUAILESHIFEN,
		TIANJINKUAILESHIFEN,
		YUNNANKUAILESHIFEN,
		HUNANKUAILESHIFEN,
		HUNANXINGYUNSAICHE,
		HAINAN8XUAN3,
		JILINXINKUAI3,        //吉林新快3
		GUANGXIKUAI3,         //广西快3
		JIANGSULAOKUAI3,      //江苏老快3
		ANHUILEKUAI3,         //安徽乐快3
		NEIMENGGUKUAI3,       //内蒙古快3
		BEIJINGKUAI3,         //北京快3
		FUJIANKUAI3,          //福建快3
		SHANGHAIKUAI3,        //上海快3
		JIANG_XI_KUAI_3,      //江西快3
		HUBEIKUAI3,           //湖北快3
		GANSUKUAI3,           //甘肃快3
		HEBEIKUAI3,           //河北快3
		HENANKUAI3,           //河南快3
		QINGHAIKUAI3,         //青海快3
		GUIZHOUKUAI3,         //贵州快3
		HUBEI_FUCAI30XUAN5,
		/**
		 * Java allows a comma after the last constant, and no semicolon is needed because the enum
		 * has no body.
		 */
		JIANGXI_N11X5,
	}

}
