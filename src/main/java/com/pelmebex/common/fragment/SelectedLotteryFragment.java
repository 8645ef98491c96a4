/*
 * Lists the lottery types a winning ticket can be shown for; tapping one opens the camera, and the
 * captured photo is then passed to CompileBitmapFragment. loadAwards filters and orders the
 * entries from LotteryConfigLoader.sendAwardBeans into awards before initViews builds the adapter
 * around that list. A row tap stores selectedAward and calls takePhoto, which sets photoPath and
 * launches the camera with request code 2001. onActivityResult then reads both fields, so the
 * click must come before the result. openCompile starts the editor in a new TabHostActivity and
 * finishes this one.
 */
package com.pelmebex.common.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelmebex.common.adapter.MixedItemAdapter;
import com.pelmebex.common.adapter.base.BaseRecyclerAdapter;
import com.pelmebex.common.model.SendAwardBean;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LotteryConfigLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

/**
 * 晒中奖号码---------选择彩种
 *
 */
public class SelectedLotteryFragment extends FragmentBase {

    private MixedItemAdapter<SendAwardBean> awardAdapter;
    /**
     * Each photo is written to this directory under a millisecond-timestamp file name.
     */
    public static String photoDir = Environment.getExternalStorageDirectory().getPath() + "/wangcaissq/camera/";
    private XRecyclerView recyclerView;
    private SendAwardBean selectedAward;
    /**
     * Never changed in this class, so the editor always receives "iscompile" as false from here.
     */
    private boolean needsCompile = false;
    /**
     * Set by takePhoto just before the camera starts and read back in onActivityResult.
     */
    private String photoPath;
    /**
     * List given to the adapter; loadAwards fills it once, before initViews runs.
     */
    List<SendAwardBean> awards = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.activity_collection_list, container, false);
        // Must run before initViews, because the adapter is built around the filled awards list.
        loadAwards();
        initViews(view);
        return view;
    }

    private void loadAwards() {
        // A null or empty loader list leaves awards empty, and the page shows no rows.
        ArrayList<SendAwardBean> sendAwardBeans = LotteryConfigLoader.sendAwardBeans;
        ArrayList<SendAwardBean> otherAwards = new ArrayList<>();
        if (sendAwardBeans != null && sendAwardBeans.size() > 0) {
            for (int i = 0; i < sendAwardBeans.size(); i++) {
                SendAwardBean mSendAwardBean = sendAwardBeans.get(i);
                // Entries with these names are dropped entirely.
                if (mSendAwardBean.name != null && (mSendAwardBean.name.equals("福彩3D机号") || mSendAwardBean.name.equals("任选9场") || mSendAwardBean.name.equals("4场进球彩") || mSendAwardBean.name.equals("新3D") || mSendAwardBean.name.equals("6场半全场") || mSendAwardBean.name.equals("新3D试机号") || mSendAwardBean.name.equals("14场负彩")))
                    continue;
                // The seven nationwide draw games go to otherAwards to be put in a fixed order.
                // Any other entry is kept only when its category is "全国" (national) or "地方"
                // (local).
                if (mSendAwardBean.name.equals("双色球") ||
                        mSendAwardBean.name.equals("大乐透") ||
                        mSendAwardBean.name.equals("福彩3D") ||
                        mSendAwardBean.name.equals("七乐彩") ||
                        mSendAwardBean.name.equals("排列3") ||
                        mSendAwardBean.name.equals("排列5") ||
                        mSendAwardBean.name.equals("七星彩")) {
                    otherAwards.add(mSendAwardBean);
                } else if (mSendAwardBean.category != null && (mSendAwardBean.category.equals("全国") || mSendAwardBean.category.equals("地方"))) {
                    awards.add(mSendAwardBean);
                }
            }
            // Final order is the seven fixed games by rank, then the rest in loader order. For
            // example, [大乐透, X(地方), 双色球] becomes [双色球, 大乐透, X].
            ArrayList<SendAwardBean> resultAwards = sortByLotteryType(otherAwards);
            resultAwards.addAll(awards);
            awards.clear();
            awards.addAll(resultAwards);
            resultAwards.clear();
        }
    }

    /**
     * Every name passed in must be a key of the rank map, which loadAwards ensures; an unknown
     * name would make map.get return null and fail when unboxed.
     */
    private ArrayList<SendAwardBean> sortByLotteryType(ArrayList<SendAwardBean> otherAwards) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("双色球", 0);
        map.put("大乐透", 1);
        map.put("福彩3D", 2);
        map.put("七乐彩", 3);
        map.put("排列3", 4);
        map.put("排列5", 5);
        map.put("七星彩", 6);
        // Bubble sort on rank: each pass moves the largest remaining rank to the end. For example,
        // ranks [1, 0, 2] become [0, 1, 2] after the first pass; equal ranks are never swapped.
        for (int i = 0; i < otherAwards.size(); i++) {
            for (int j = 0; j < otherAwards.size() - i - 1; j++) {
                if (map.get(otherAwards.get(j).name) > map.get(otherAwards.get(j + 1).name)) {
                    SendAwardBean temp = otherAwards.get(j + 1);
                    otherAwards.set(j + 1, otherAwards.get(j));
                    otherAwards.set(j, temp);
                }
            }
        }
        return otherAwards;
    }

    private void initViews(View view) {
        setTitle("晒奖彩种选择");

        // A tap records which entry is chosen before the camera opens, so the editor later
        // receives it.
        awardAdapter = new MixedItemAdapter<>(getActivity(), awards, new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedAward = awards.get(position);
                takePhoto();
            }
        });

        recyclerView = (XRecyclerView) view.findViewById(IdRes.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Refresh and load-more are off because the list is built locally and complete.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setHomeStyle(true);
        recyclerView.setAdapter(awardAdapter);
    }

    /**
     * Casts the host activity, so this fragment must run inside a TabHostActivity.
     */
    private void setTitle(String text) {
        ((TabHostActivity) getActivity()).setTitleVisible();
        ((TabHostActivity) getActivity()).setTitleText(text);
    }

    public void takePhoto() {
        try {
            // Camera permission is checked first, then whether external storage is mounted; each
            // failure has its own toast.
            if (AppUtil.hasCameraPermission(getActivity())) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    photoPath = photoDir + System.currentTimeMillis() + ".jpg";
                    Intent intent = new Intent();
                    // 指定开启系统相机的Action
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    String fileName = photoDir;
                    File out = new File(fileName);
                    // Creates the directory so the camera app has somewhere to write the file.
                    if (!out.exists()) {
                        out.mkdirs();
                    }
                    out = new File(photoPath);
                    Uri uri = Uri.fromFile(out);
                    // EXTRA_OUTPUT makes the camera write the full image to this file instead of
                    // returning a thumbnail.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 2001);
                    StaticsReportAgent.getInstance().report("publish_flaunt_award", "process_graph", "publish_take_photo");
                } else {
                    Toast.makeText(getActivity(), "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "请您打开相机权限", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "请您打开相机权限", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; the presence of the file at photoPath decides instead,
        // and a cancelled capture normally leaves no file.
        if (requestCode == 2001) {
            File out = new File(photoPath);
            // Storage permission is also required before the editor opens.
            if (out.exists() && AppUtil.hasStoragePermission(getActivity())) {
                openCompile(photoPath);
            }
        }
    }

    private void openCompile(String path) {
        // The editor receives the photo path as "bitmap", the chosen entry as "data" and the flag
        // as "iscompile"; finish() keeps Back from returning to this list.
        TabHostActivity.startWithFragmentSpec(getActivity(),
                new FragmentSpec(CompileBitmapFragment.class).putString("bitmap", path).putParcelable("data", selectedAward).putBoolean("iscompile", needsCompile));
        getActivity().finish();
    }

}
