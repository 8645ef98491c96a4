/*
 * Holds trend-chart display settings as one shared object: getInstance creates it lazily under a
 * static lock and returns the same instance afterwards. The fields are display toggles and sizes,
 * a parallel set of public *Label flags, and fixed *Key strings exposed as public fields. Apart
 * from gameType and chartType, which have setters, the private fields have no accessors in this
 * class. The public fields are read and written directly.
 */
package com.renronia.predict.view;

import android.graphics.Color;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.lottery.Lottery.LotteryType;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @注释 走势配置
 */
public class TrendSettings
{
    private static TrendSettings instance;

    /**
     * Static, so one lock guards creation for all callers.
     */
    private static Lock lock = new ReentrantLock();

    private int maxIssueCount = 100;

    private int minIssueCount = 1;

    /**
     * Field initializers run in order, so this starts at 100, the value of maxIssueCount above it.
     */
    private int issueCount = maxIssueCount;

    private float scaleRatio = 0.5f;

    private int textSizeValue = 32;

    private int gridColor = Color.GRAY;

    private int pillarWidth = 60;

    private int layerHeight = 60;

    private int brokenLineHeight = 120;

    public int startIndex = 0;

    public int endIndex = 0;

    public int lineWidth = 4;

    public int lineCount = 1;

    private boolean showIssueAmount = false;

    private boolean showMissData = true;

    private boolean showPillar = true;

    private boolean showLayer = true;

    private boolean showBrokenLine = false;

    private boolean showDate = true;

    private boolean showOutFrame = true;

    private boolean showGridLine = true;

    private boolean pinHeader = true;

    private boolean pinIssueBlock = true;

    private boolean scaleEnabled = false;

    private boolean reverse = true;

    private boolean showRegion = false;

    private boolean showTitleBar = true;

    private boolean showNumsBar = true;

    private LotteryType gameType = LotteryType.SHUANGSEQIU;

    /**
     * The constructor replaces this with the WINNUMDISTRIBUTION rule; setChartType may later set
     * any value, null included.
     */
    private TrendUtil.TrendRule chartType = null;

    public boolean showLegend = false;

    public boolean showPillarLabel = true;

    public boolean showLayerLabel = true;

    public boolean showBrokenLineLabel = true;

    public boolean showDateLabel = true;

    public boolean showOutFrameLabel = true;

    public boolean showGridLineLabel = true;

    public boolean pinHeaderLabel = true;

    public boolean pinIssueBlockLabel = true;

    public boolean scaleEnabledLabel = true;

    public boolean reverseLabel = true;

    public boolean showRegionLabel = true;

    public boolean showTitleBarLabel = true;

    public boolean showNumsBarLabel = true;

    public boolean needNight = true;

    public boolean landscape = true;

    public boolean showMissDataLabel = true;

    public boolean lianhao = true;
    
    public boolean showSelectionBar = true;

    public String needNightKey = "trend_set_need_night";

    public String orientationKey = "trend_set_screen_orientation";

    public String issueAmountKey = "trend_set_key_issue_amount";

    public String selectionBarAmountKey = "trend_set_key_selection_bar_amount";

    public String lianhaoKey = "trend_set_key_set_lianhao";

    public String missDataKey = "trend_set_key_isneed_show_missdata";

    public String pillarKey = "trend_set_key_isneed_show_pillar";

    public String layerKey = "trend_set_key_isneed_show_layer";

    public String brokenLineKey = "trend_set_key_isneed_show_brokenline";

    public String dateKey = "trend_set_key_isneed_show_date";

    public String outFrameKey = "trend_set_key_isneed_show_outframe";

    public String gridLineKey = "trend_set_key_isneed_show_gridline";

    public String pinHeaderKey = "trend_set_key_isneed_pin_header";

    public String pinIssueBlockKey = "trend_set_key_isneed_pin_issueblock";

    public String scaleRatioKey = "trend_set_key_scale_ratio";

    public String needScaleKey = "trend_set_key_need_scale";

    public String reverseKey = "trend_set_key_isreverse";

    public String regionKey = "trend_set_key_isneed_show_region";

    public String titleBarKey = "trend_set_key_isneed_show_titlebar";

    public String numsBarKey = "trend_set_key_isneed_show_numsbar";

    public int scrollOffset = 0;

    /**
     * The constructor is public, so instances can be made outside getInstance, and each one gets
     * its own default chart rule.
     */
    public TrendSettings()
    {
        chartType = new TrendUtil.TrendRule(TrendUtil.TrendType.WINNUMDISTRIBUTION, "基本分布");
    }

    public static TrendSettings getInstance()
    {
        // The outer check skips locking once the instance exists. The inner check stops a thread
        // that waited on the lock from creating a second one.
        if (instance == null)
        {
            try
            {
                lock.lock();
                if (instance == null)
                {
                    instance = new TrendSettings();
                }
            }
            finally
            {
                // Unlocking in finally releases the lock even if the constructor throws.
                lock.unlock();
            }
        }
        return instance;
    }

    /**
     * Static, so it belongs to the class rather than to the shared instance.
     */
    public static boolean globalEnabled = false;

    public void setGameType(LotteryType type)
    {
        gameType = type;
    }

    public void setChartType(TrendUtil.TrendRule type)
    {
        chartType = type;
    }

    public TrendUtil.TrendRule getChartType()
    {
        return chartType;
    }
}
