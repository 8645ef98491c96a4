/*
 * Builds the dan-code picking screen for one lottery. It finds the lottery's selection type in the
 * cached game config and creates one NumsView per column, each as a red or blue zone. It
 * pre-selects numbers passed in as a number string or a serialized ball map, and on submit returns
 * the picks as a map of Ball objects. All zones share one cap, maxSelectCount, and every tap
 * re-runs refreshUnselectedState, so the total and each zone's own maximum decide which unselected
 * numbers stay enabled. onCreateView must call initViews before buildNumsViews, because initViews
 * resolves selectedType.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.config.GameConfigCache;
import com.pelmebex.common.fragment.more.SerializableMap;
import com.pelmebex.common.model.Ball;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数字彩创建投注定单
 */
public class NumberCreateDingDanFragment extends FragmentBase implements View.OnClickListener{

    private TextView randomButton,submitButton;
    private LinearLayout numsLayout;
    private String lotteryKey="";

    /**
     * Second type of the matched config entry, set by resolveSelection. Every builder and range or
     * limit helper reads it, indexing its columns as 0 for red and 1 for blue.
     */
    private SelectionNums.TypeBean selectedType;
    private int maxSelectCount;//总的可选球数

    /**
     * Zones in column order; refreshUnselectedState and the submit loop rely on this order and on
     * each view's "red" or "blue" tag.
     */
    private ArrayList<NumsView> numsViews=new ArrayList<>();

    private int redCount,blueCount;
    /**
     * Number string from the "ball_number" argument, in the "red&…+blue&…" form read by
     * parseNumbers; when empty, nothing is pre-selected.
     */
    private String ballNumber="";
    /**
     * Ball map from the "map" argument; only restoreSelection reads it, for positional types.
     */
    private SerializableMap ballMap;
    /**
     * Result map sent back on submit; onClick spaces its keys by each zone's cumulative maximum.
     */
    private HashMap<Integer,Ball> selectedBalls=new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(AppResources.LayoutResource.fragment_ding_dan, container, false);
        initViews(view);
        setListeners();
        buildNumsViews();
        return view;
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        // The arguments must be present here, and lotteryKey must be read before resolveSelection
        // matches it against the config.
        this.lotteryKey = getArguments().getString("lottery_key");
        ballNumber=getArguments().getString("ball_number");
        ballMap= (SerializableMap) getArguments().getSerializable("map");
        randomButton = view.findViewById(AppResources.IdResource.create_random_btn);
        submitButton = view.findViewById(AppResources.IdResource.create_submit_check_btn);
        numsLayout= view.findViewById(AppResources.IdResource.create_nums_layout);

        resolveSelection();
        setupTitle(view, "胆码选择");
    }

    private void setListeners() {
        randomButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * 查找NumSelectionType
     */
    private void resolveSelection() {
        // The first entry whose name equals lotteryKey wins and its type at index 1 is taken, so
        // that entry needs at least two types; selectedType is left unchanged when no entry
        // matches.
        ArrayList<SelectionNums> config = GameConfigCache.getInstance().getStatistics();
        if (config != null && config.size() > 0) {
            for (int i = 0; i < config.size(); i++) {
                SelectionNums type = config.get(i);
                if (type.getName().equals(lotteryKey)) {
                    selectedType = type.getTypes().get(1);
                    break;
                }
            }
        }
        // The cap is one below the sum of the zone maxima: red limit "5-20" and blue limit "2-12"
        // give 5 + 2 - 1 = 6. Positional types instead allow one fewer than their column count, so
        // 5 columns give 4.
        if (isPlainSelection()) {
            redCount = getRedMax(selectedType);
            blueCount = getBlueMax(selectedType);
            maxSelectCount = redCount + blueCount-1;
        } else {
            maxSelectCount = selectedType.getColumns().size() - 1;
        }
    }

    /**
     * 是否为普通选号
     * 含有“个位”或“第一位”号区的为定位选号，返回false
     */
    private boolean isPlainSelection() {
        // One column name containing either marker is enough to make the whole type positional.
        boolean is = true;
        for (int i=0; i<selectedType.getColumns().size(); i++) {
            if (selectedType.getColumns().get(i).getName().contains("个位")
                    ||selectedType.getColumns().get(i).getName().contains("第一位")) {
                is = false;
                break;
            }
        }
        return is;
    }

    /**
     * 生成选号区
     */
    private void buildNumsViews() {
        // 清空原有数据
        numsLayout.removeAllViews();
        numsViews.clear();

        // Computed once here and passed to every zone's addRange and to the choice of
        // pre-selection path.
        boolean plainSelection = isPlainSelection();
        // 生成选号布局
        for (int i = 0; i < selectedType.getColumns().size(); i++) {
            int    startNum;//开始号码
            int    endNum;// 结束号码
            SelectionNums.TypeBean.ColumnBean columnBean = selectedType.getColumns().get(i);
            NumsView numsView=NumsView.createDefault(getActivity());

            // Only the exact dan value "red" makes a red zone; every other value is handled as a
            // blue zone.
            if (columnBean.getDan().equals("red")) {
                // refreshUnselectedState and onClick tell zones apart by this tag.
                numsView.setTag("red");
                // The red range always comes from column 0, whatever i is, so "1-34" gives start 1
                // and end 34.
                startNum = getRedRange(selectedType)[0];
                endNum = getRedRange(selectedType)[1];
                numsView.addRange(startNum, endNum, true,plainSelection);

                numsView.setSelectAmountMax(getRedMax(selectedType));
                // Pre-selection only runs when ballNumber is non-empty. Plain types parse the red
                // part of the string (type 1); positional types apply the ball-map entry stored
                // under this column's index.
                if (!TextUtils.isEmpty(ballNumber)){
                    if (plainSelection) {
                        applyNumbers(ballNumber,numsView,1);
                    }else {
                        restoreSelection(i,numsView);
                    }
                }

                //计算最大选号
                int maxSelect= 0;
                // 标准
                String unitSubfix = "个";

                // Single-column types show one fewer than the limit, which equals maxSelectCount
                // there because getBlueMax returns 0. A limit of "5-20" shows "可选0-4个" and caps
                // the total at 4.
                maxSelect = getRedMax(selectedType);
                // 仅一行编码时，与总额计算方法一致
                if (selectedType.getColumns().size() == 1) {
                    maxSelect -= 1;
                }
                numsView.setHeader(selectedType.getColumns().get(i).getName(), "可选0-" + maxSelect + unitSubfix);
            } else {
                // 蓝色号区
                numsView.setTag("blue");
                // Group-A lotteries hide this zone's numbers unless their display name is one of
                // the listed exceptions; only those exceptions and all other lotteries get a
                // selectable range from column 1.
                if(TrendUtil.isInGroupA(lotteryKey)&&!TrendUtil.getDisplayName(lotteryKey).equals("黑龙江体彩6+1")
                        &&!TrendUtil.getDisplayName(lotteryKey).equals("黑龙江P62")
                        &&!TrendUtil.getDisplayName(lotteryKey).equals("黑龙江P62")
                        &&!TrendUtil.getDisplayName(lotteryKey).equals("浙江体彩6加1")){
                    numsView.hideNumbers();
                }else {
                    startNum = getBlueRange(selectedType,true)[0];
                    endNum = getBlueRange(selectedType,true)[1];
                    //heilongjiang_fucaip62 的蓝色号区结束号码固定为1
                    numsView.addRange(startNum, lotteryKey.equals("heilongjiang_fucaip62")?1:endNum, false,plainSelection);
                }

                // Blue zones always apply the blue part of ballNumber (type 3), for plain and
                // positional types alike.
                numsView.setSelectAmountMax(getBlueMax(selectedType));
                if (!TextUtils.isEmpty(ballNumber)){
                    applyNumbers(ballNumber,numsView, 3);
                }
                numsView.setHeader(selectedType.getColumns().get(i).getName(), "可选0-"+getBlueMax(selectedType)+"个");
            }

            // Each tap re-evaluates the enabled state of every zone, not just this one.
            numsView.setSelectionListener(new NumsView.SelectionListener() {
                @Override
                public void onNumberSelected(NumberView numberView, int textNum) {
                    refreshUnselectedState();
                }
            });

            numsLayout.addView(numsView);
            numsViews.add(numsView);
            // Runs after each zone is added so the states reflect pre-selected numbers; the call
            // after the final zone covers all zones.
            refreshUnselectedState();
        }
    }

    /**
     * 根据已选择的计算未选择的号码状态
     */
    public void refreshUnselectedState() {
        // Only views tagged "red" or "blue" are counted; any other tag adds nothing.
        int redSelect=0;
        int blueSelect=0;
        if (numsViews!=null&&numsViews.size()>0){
            for (NumsView numsView:numsViews){
                if (numsView.getTag().equals("red")){
                    redSelect+=numsView.getSelectCount();
                }else {
                    if (numsView.getTag().equals("blue")){
                        blueSelect+=numsView.getSelectCount();
                    }
                }
            }
        }
        if (numsViews != null) {
            for (NumsView numsView:numsViews){
                // Once the shared cap is reached, every zone disables its unselected numbers;
                // below the cap, a zone is disabled only when it alone is full. With cap 6, red
                // max 5 and blue max 2, picking 5 red and 1 blue disables both zones.
                if ((redSelect+blueSelect)>=maxSelectCount){
                    numsView.setUnselectedNumsEnable(false);
                }else{
                    if (numsView.getSelectCount()>=numsView.getSelectAmountMax()){
                        numsView.setUnselectedNumsEnable(false);
                    }else {
                        numsView.setUnselectedNumsEnable(true);
                    }
                }
            }
        }
    }

    public int[] getRedRange(SelectionNums.TypeBean bean){
        SelectionNums.TypeBean.ColumnBean   redCol = bean.getColumns().get(0);
        //number：“1-34”
        String[] strings=redCol.getRange().split("-");
        // A range without "-" or with non-integer parts throws here, as
        // ArrayIndexOutOfBoundsException or NumberFormatException.
        int[] ints=new int[]{Integer.parseInt(strings[0]),Integer.parseInt(strings[1])};
        return ints;
    }

    /**
     * True selects column 1 and false selects column 2; this class only passes true.
     */
    public int[] getBlueRange(SelectionNums.TypeBean bean,Boolean is){
        int[] ints;
        if (is){
            SelectionNums.TypeBean.ColumnBean   blueCol = bean.getColumns().get(1);
            String[] strings=blueCol.getRange().split("-");
            ints=new int[]{Integer.parseInt(strings[0]),Integer.parseInt(strings[1])};
        }else {
            SelectionNums.TypeBean.ColumnBean   blueCol = bean.getColumns().get(2);
            String[] strings=blueCol.getRange().split("-");
            ints=new int[]{Integer.parseInt(strings[0]),Integer.parseInt(strings[1])};
        }

        return ints;
    }

    public int getRedMax(SelectionNums.TypeBean bean){
        SelectionNums.TypeBean.ColumnBean   redCol = bean.getColumns().get(0);
        //maxNum：“5-20”，取“-”前的数字
        String[] strings=redCol.getLimit().split("-");
        // "5-20" yields 5, which serves both as the red zone's own cap and as a term of
        // maxSelectCount.
        return Integer.parseInt(strings[0]);
    }

    public int getBlueMax(SelectionNums.TypeBean bean){
        int result=0;
        // Single-column types have no blue column, so the blue maximum is 0 and adds nothing to
        // maxSelectCount.
        if (bean.getColumns().size()>1){
            SelectionNums.TypeBean.ColumnBean   blueCol = bean.getColumns().get(1);
            String[] strings=blueCol.getLimit().split("-");
            result=Integer.parseInt(strings[0]);
        }

        return result;
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == AppResources.IdResource.create_random_btn) {
            selectRandom();

        } else if (i == AppResources.IdResource.create_submit_check_btn) {
            // Cleared first so a repeated submit keeps no balls from an earlier pass.
            selectedBalls.clear();
            int sum=0;
            int mapIndex=0;
            for (int j=0;j<numsViews.size();j++){
                NumsView numsView=numsViews.get(j);
                for (NumberView numberView:numsView.getSubItems()) {
                    if (numberView.isSelected()) {
                        // Ball type is 1 for red zones and 2 for all others; keys increase one by
                        // one within a zone.
                        selectedBalls.put(mapIndex++,new Ball(isPlainSelection(), numberView.getText().toString(), numsView.getTag().equals("red") ? 1 : 2));
                    }
                }
                // 下一号区的下标从之前各号区最大可选数之和开始
                sum+=numsView.getSelectAmountMax();
                // Keys jump to the sum of earlier zone maxima. With red max 5 and blue max 2,
                // three red picks take keys 0 to 2 and blue picks start at 5, leaving 3 and 4
                // unused.
                mapIndex=sum;
            }

            Intent intent = getActivity().getIntent();

            // HashMap is Serializable, so the map travels as a Serializable extra.
            intent.putExtra("result",selectedBalls);
            // The launch intent itself carries "result" back to the caller.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * 随机选号
     */
    private void selectRandom(){
        if (numsViews!=null){
            for (int i=0;i<numsViews.size();i++){
                NumsView numsView=numsViews.get(i);
                // Each zone's selectRandom is given that zone's own maximum.
                numsView.selectRandom(numsView.getSelectAmountMax());
            }
        }
    }

    /**
     * （根据倍投、智能追号的球数）恢复用户原有的号码选择
     */
    private void restoreSelection(int index,NumsView numsView) {
        // mapIndex only becomes index once that key is met, so lookups before then use -1 and only
        // the ball stored under this column's index is applied. Its value is passed as is, unlike
        // in applyNumbers, which subtracts 1.
        int mapIndex=-1;
        for (int key:ballMap.getMap().keySet()){
            if (key==index){
                mapIndex=index;
            }
            Ball mapBall=ballMap.getMap().get(mapIndex);
            if (mapBall!=null){
                if (!TextUtils.isEmpty(mapBall.value)){
                    numsView.setNumberSelected(Integer.parseInt(mapBall.value),true);
                }
            }
        }
        // The view being restored is not yet in numsViews at this point; buildNumsViews calls
        // refreshUnselectedState right after adding it, which recomputes every zone.
        updateUnselectedEnable();
    }
    /**
     * 根据号区个数，控制剩余未选择号码是否可选
     */
    private void updateUnselectedEnable() {
        if (numsViews != null && numsViews.size() > 0) {
            for (NumsView numsView:numsViews){
                // Compares the number of zones in the list with maxSelectCount, not the number of
                // selected balls.
                if (numsViews.size() >= maxSelectCount) {
                    numsView.setUnselectedNumsEnable(false);
                } else {
                    if (numsView.getSelectCount() >= numsView.getSelectAmountMax()) {
                        numsView.setUnselectedNumsEnable(false);
                    } else {
                        numsView.setUnselectedNumsEnable(true);
                    }
                }
            }
        }
    }
    /**
     * The part before "+" is red and the part after it blue, bets are separated by "&", and only
     * the first bet of each part is used. For "01,05,09&02,03+07&08", type 1 returns
     * ["01","05","09"] and type 3 returns ["07"]. Any other type, or an empty part, returns null.
     */
    public String[] parseNumbers(int type,String numbers) {
        String[] redNumbers = new String[0];//每一注红
        String[] blueNumbers = new String[0];//每一注蓝
        String[] ballNumbers=numbers.split("\\+");
        String redBalls=null;
        String blueBalls=null;
        if (ballNumbers.length>0){
            redBalls=ballNumbers[0];
        }
        if (ballNumbers.length>1){
            blueBalls=ballNumbers[1];
        }
        if (!TextUtils.isEmpty(redBalls)){
            redNumbers = redBalls.split("&");
        }
        if (!TextUtils.isEmpty(blueBalls)){
            blueNumbers = blueBalls.split("&");
        }
        String numberRed=null;
        String numberBlue=null;
        if (redNumbers.length>0){
            numberRed=redNumbers[0];
        }
        if (blueNumbers.length>0){
            numberBlue=blueNumbers[0];
        }
        if (type== 1){
            if (!TextUtils.isEmpty(numberRed)){
                redNumbers = numberRed.split(",");
                return redNumbers;
            }
        }else {
            if (type== 3){
                if (!TextUtils.isEmpty(numberBlue)){
                    blueNumbers = numberBlue.split(",");
                    return blueNumbers;
                }
            }
        }
        return null;
    }

    private void applyNumbers(String numbers, NumsView numsView,int type) {
        if (parseNumbers(type,numbers)!=null){
            if (parseNumbers(type,numbers).length>0){
                for (int i=0;i<parseNumbers(type,numbers).length;i++){
                    try {
                        // Numbers are treated as 1-based, so "05" passes 4; non-numeric entries go
                        // through NumsSelectionBaseClass.parsePosition instead. parseNumbers
                        // re-parses the string on every use and yields the same array each time.
                        numsView.setNumberSelected(Integer.valueOf(parseNumbers(type,numbers)[i])-1,true);
                    }catch (NumberFormatException e){
                        int position= NumsSelectionBaseClass.parsePosition(parseNumbers(type,numbers)[i]);
                        numsView.setNumberSelected(position,true);
                    }
                }
            }
        }
    }
}
