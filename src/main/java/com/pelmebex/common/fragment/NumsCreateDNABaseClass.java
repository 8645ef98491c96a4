/*
 * Base for the DNA number-creation fragment: it inflates its own layout, gets the SensorManager
 * and watches the accelerometer, calling the subclass's onShake(true) when any axis reads above
 * 17. The listener is registered in onResume and removed in onPause, so onCreateView must have run
 * first to set sensorManager. Static helpers parse range and limit strings from the first and
 * second children of a Catalog.CatalogItem into int bounds and minimum counts.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.model.Catalog;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.view.NumsView;

import java.util.ArrayList;

/**
 * DNA创号基类
 */
public abstract class NumsCreateDNABaseClass extends FragmentBase implements SensorEventListener{

    /**
     * Null until onCreateView; onResume and onPause use it without a null check.
     */
    protected SensorManager sensorManager = null;
    /**
     * Shared with subclasses, which fill it with their number columns.
     */
    protected ArrayList<NumsView> numsViews = new ArrayList<NumsView>();
    protected LinearLayout numberContainer;
    protected TrendUtil.LotteryConfig2 lotteryKind = null;
    protected String playName, lotteryKey, rulesText, selectedLotteryKey;
    protected Catalog.CatalogItem lotteryInfo;
    protected TextView titleText, hintText, summaryText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = super.onCreateView(inflater, container, savedInstanceState);
        // The view returned is this inflated layout, not the one super produced.
        view = inflater.inflate(AppResources.LayoutRes.fragment_dna_create_nums, container, false);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Portrait is forced again on every resume.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops shake callbacks while the fragment is paused.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Incomplete events are ignored before any values are read.
        if(event == null) {
            return;
        }

        if (event.sensor == null)
            return;

        if (event.values == null)
            return;

        // Any exception while reading values is printed and dropped, so the sensor callback does
        // not throw.
        try {
            float[] values = event.values;
            if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Accelerometer values are in m/s² and gravity alone is about 9.8, so only a sharp
                // movement passes 17; for example, x = 18 calls onShake(true).
                if(Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17) {
                    onShake(true);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     *  shake
     */
    protected abstract void onShake(boolean vibrated);

    /**
     * 获取红球范围
     */
    public static int[] getRedRange(Catalog.CatalogItem itemBean) {
        String rangeStr = itemBean.getChildren().get(0).getRange();
        final String[] rangeArray = rangeStr.split("-");
        // The first child's range must be "min-max", for example "1-33" gives {1, 33". A missing
        // part or non-number throws.
        return new int[]{Integer.parseInt(rangeArray[0]), Integer.parseInt(rangeArray[1])};
    }

    /**
     * 蓝球范围
     */
    public static int[] getBlueRange(Catalog.CatalogItem itemBean) {
        // Without a second child, or with a partial range, the missing bounds stay 0. For example,
        // "5" gives {5, 0}.
        if (itemBean.getChildren().size() > 1) {
            String rangeStr = itemBean.getChildren().get(1).getRange();
            final String[] rangeArray = rangeStr.split("-");
            final int[] range = new int[2];
            if (rangeArray.length > 0) {
                range[0] = Integer.parseInt(rangeArray[0]);
            }
            if (rangeArray.length > 1) {
                range[1] = Integer.parseInt(rangeArray[1]);
            }
            return range;
        }
        // With no second child the result is {0, 0}.
        return new int[2];
    }

    /**
     * red min number count
     */
    public static int getRedMin(Catalog.CatalogItem itemBean) {
        String keyStr = itemBean.getChildren().get(0).getLimit();
        // The minimum count is the part of the first child's limit before "-".
        return Integer.parseInt(keyStr.split("-")[0]);
    }
    /**
     * blue min number count
     */
    public static int getBlueMin(Catalog.CatalogItem itemBeans) {
        int min = 0;
        if(itemBeans.getChildren().size() > 1) {
            String keyStr = itemBeans.getChildren().get(1).getLimit();
            // Works like getRedMin but on the second child, and gives 0 when there is no second
            // child.
            min = Integer.parseInt(keyStr.split("-")[0]);
        }
        return min;
    }

    public static boolean hasLargeRange(Catalog.CatalogItem itemBeans) {
        String rangeStr = itemBeans.getChildren().get(0).getRange();
        String[] rangeArray = rangeStr.split("-");
        // Only the upper bound of the first child's range decides: "1-33" gives true and "0-9"
        // gives false.
        int firstRange = Integer.parseInt(rangeArray[1]);
        return firstRange >= 10 ;
    }
}
