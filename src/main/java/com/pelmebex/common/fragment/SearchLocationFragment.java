/*
 * Lets the user search AMap points of interest around a known position and hands the chosen place
 * back to the host activity as a result. onCreateView reads the "curloc" argument, and initViews
 * wires the search button to doSearch. setSearchParams must supply the city and coordinates before
 * a search, or the search stops with a toast. doSearch starts an asynchronous query, and
 * onPoiSearched rebuilds the shared locations list that LocationAdapter reads. A tap on a row
 * marks that entry selected, puts it in a result intent and finishes the activity; the last
 * keyword is shared with the adapter for highlighting.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelmebex.common.model.LocationBean;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.AppUtil;

import java.util.ArrayList;

/**
 * 搜索地址信息
 */

public class SearchLocationFragment extends Fragment implements PoiSearch.OnPoiSearchListener {

    // 定义所需变量
    private Context context;
    private EditText searchInput;
    private RecyclerView resultList;
    private TextView searchButton;
    private LocationAdapter adapter;
    /**
     * Backing list for LocationAdapter: onPoiSearched clears and refills it in place, and the
     * adapter reads it on every count and bind.
     */
    private ArrayList<LocationBean> locations;
    /**
     * Rebuilt on every non-empty search; only the newest query is kept.
     */
    private PoiSearch.Query poiQuery;

    // 当前定位信息
    private String cityName = "";
    /**
     * Both coordinates stay 0 until setSearchParams runs, and doSearch treats a 0 in either as
     * having no position.
     */
    private double latitude;
    private double longitude;
    /**
     * Entry from the "curloc" argument; it may be null, and then no result row is preselected.
     */
    private LocationBean currentLocation;
    /**
     * Last trimmed input, stored before the empty check, and read by highlightKeyword while rows
     * are bound.
     */
    private String keyword;

    //搜索中与无搜索结果的提示
    private TextView tipView;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; values
     * arrive through arguments and setSearchParams.
     */
    public SearchLocationFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AppResources.LayoutRes.search_fragment, container, false);
        context = getActivity();
        // getArguments() is used without a null check, so the fragment must be given an arguments
        // bundle; a bundle without "curloc" just leaves currentLocation null.
        currentLocation = getArguments().getParcelable("curloc");
        initViews(v);
        return v;
    }

    /**
     * @describe: 初始化页面
     * @param:
     * @return:
     */
    private void initViews(View v) {
        searchInput = (EditText) v.findViewById(AppResources.IdRes.input);
        resultList = (RecyclerView) v.findViewById(AppResources.IdRes.list);
        searchButton = (TextView) v.findViewById(AppResources.IdRes.tv_search);
        tipView = (TextView) v.findViewById(AppResources.IdRes.search_tip);
        // The adapter can exist before the list because it reads locations only when asked for
        // counts or rows.
        adapter = new LocationAdapter();
        locations = new ArrayList<LocationBean>();
        resultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultList.setAdapter(adapter);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search runs first, then the soft keyboard is toggled for the input field.
                doSearch();
                showKeyboard();
            }
        });
    }

    /**
     * @describe: 输入法的显示
     * @param:
     * @return:
     */
    public void showKeyboard() {
        // Guards calls made before initViews has bound the input field.
        if (searchInput != null) {
            AppUtil.toggleSoftInput(searchInput, true);
        }
    }

    /**
     * @describe: 注入当前地理定位信息
     * @param:
     * @return:
     */
    public void setSearchParams(String cityName, double latitude, double longitude) {
        // Only stores the values; they take effect at the next doSearch.
        this.cityName = cityName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * @describe: 根据所输入的搜索关键字，查询地址信息
     * @param:
     * @return:
     */
    private void doSearch() {
        // Trimmed, so an input of only spaces counts as empty and shows the "输入为空" (input is
        // empty) toast.
        String s = searchInput.getText().toString().trim();
        keyword = s;

        if (TextUtils.isEmpty(s)) {
            Toast.makeText(getActivity(), "输入为空", Toast.LENGTH_SHORT).show();
        } else {
            // Query arguments are the keyword, a "|"-separated list of POI categories, and the
            // city; cityName is "" until setSearchParams is called.
            poiQuery = new PoiSearch.Query(s, "汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施", cityName);
            // Only page 1 with 20 items is requested and there is no paging, so at most 20 rows
            // are shown.
            poiQuery.setPageSize(20);
            poiQuery.setPageNum(1);

            PoiSearch poiSearch = new PoiSearch(getActivity(), poiQuery);
            // A 0 in either coordinate counts as no fix: the search is dropped with a "定位失败"
            // (location failed) toast and the tip stays hidden. Otherwise results are limited to a
            // 2000-metre radius around the point.
            if (latitude != 0 && longitude != 0) {
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 2000));
            } else {
                Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
                return;
            }

            poiSearch.setOnPoiSearchListener(this);
            // Returns at once; the results arrive later in onPoiSearched.
            poiSearch.searchPOIAsyn();

            // Tip shown while waiting; onPoiSearched hides it when results come back, or sets the
            // "无结果" (no result) text.
            tipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback for single-item lookups, which this fragment never starts.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // A null result is handled like an empty one, and the status code in i is ignored.
        ArrayList<PoiItem> poiItems = poiResult != null ? poiResult.getPois() : null;
        // Cleared before any check, so a failed or empty search also removes the previous rows.
        locations.clear();

        if (poiItems != null && poiItems.size() != 0) {
            tipView.setVisibility(View.GONE);
            for (int index = 0; index < poiItems.size(); index++) {
                PoiItem point = poiItems.get(index);
                // An item is preselected only when its title equals the address of the "curloc"
                // argument; with no argument every item starts unselected.
                if (currentLocation != null && point.getTitle().equals(currentLocation.getAddress())) {
                    // Builds each entry from the title, snippet, selected flag and coordinate,
                    // plus the city name and district name joined with no separator.
                    locations.add(new LocationBean(point.getTitle(), point.getSnippet(), true, point.getLatLonPoint(), point.getCityName() + point.getAdName()));
                } else {
                    locations.add(new LocationBean(point.getTitle(), point.getSnippet(), false, point.getLatLonPoint(), point.getCityName() + point.getAdName()));
                }
            }
        } else {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText("无结果");
        }

        // Full refresh, because the whole list was replaced.
        adapter.notifyDataSetChanged();
    }

    /**
     * @ClassName: LocationViewHolder
     * @Description: itemHolder
     */
    static class LocationViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once per inflated row and reused on every rebind.
         */
        public View itemView;
        public TextView locationName;
        public TextView locationDesc;
        public TextView itemDesc;
        public ImageView checkIcon;
        public LinearLayout contentLayout;

        public LocationViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            locationName = (TextView) itemView.findViewById(AppResources.IdRes.location_name);
            locationDesc = (TextView) itemView.findViewById(AppResources.IdRes.location_dec);
            itemDesc = (TextView) itemView.findViewById(AppResources.IdRes.item_desc);
            checkIcon = (ImageView) itemView.findViewById(AppResources.IdRes.iv_check_none);
            contentLayout = (LinearLayout) itemView.findViewById(AppResources.IdRes.ll_content);
        }
    }

    /**
     * @ClassName: LocationAdapter
     * @Description: Recycler的适配器
     */
    class LocationAdapter extends RecyclerView.Adapter<LocationViewHolder> {

        @Override
        public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(LocationViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return locations.size();
        }

        /**
         * @describe 搜索内容与搜索结果的颜色差异化处理，突出显示
         * @param
         * @return
         */
        private SpannableString highlightKeyword(String source) {

            // Colours only the first match. For example, source "Central Park Cafe" with keyword
            // "Park" gives indexOf 8 and a span over [8, 12).
            SpannableString builder = new SpannableString(source);
            if (source.contains(keyword)) {
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.rgb(64, 100, 153));
                builder.setSpan(blueSpan, source.indexOf(keyword), source.indexOf(keyword) + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return builder;
        }

        /**
         * @describe 清除所有地址的选中状态
         * @param
         * @return
         */
        public void clearSelection() {
            // Null entries are skipped; every other entry is unselected.
            for (int index = 0; index < locations.size(); index++) {
                LocationBean location = locations.get(index);
                if (location != null) {
                    location.setSelected(false);
                }
            }
        }

        /**
         * @describe: 加载地址信息界面
         * @param:
         * @return:
         */
        public LocationViewHolder createHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for layout params but not attached, as RecyclerView
            // attaches rows itself.
            return new LocationViewHolder(LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.senlocation_item_listview, parent, false));
        }

        /**
         * @describe: 绑定地址信息
         * @param:
         * @return:
         */
        public void bindHolder(LocationViewHolder holder, final int position) {

            LocationBean location = locations.get(position);

            /** 无法获取用户的详细地址信息，表明不是有效位置 */
            if (TextUtils.isEmpty(location.getCity())) {
                // Both visibilities are set in each branch because recycled rows may still carry
                // the other layout state.
                holder.contentLayout.setVisibility(View.GONE);
                holder.itemDesc.setVisibility(View.VISIBLE);
                holder.itemDesc.setText(highlightKeyword(location.getAddress()));
            } else {
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.itemDesc.setVisibility(View.GONE);
                holder.locationDesc.setText(highlightKeyword(location.getCity()));
                holder.locationName.setText(highlightKeyword(location.getAddress()));

            }

            if (location.isSelected()) {
                // INVISIBLE rather than GONE keeps the icon's space, so row widths don't shift
                // when the selection changes.
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }

            // Set on every bind, replacing the listener a recycled row had for its earlier
            // position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing first keeps exactly one entry selected.
                    clearSelection();
                    locations.get(position).setSelected(true);
                    LocationAdapter.this.notifyDataSetChanged();

                    Intent intent = new Intent();
                    // LocationBean implements Parcelable, so the entry goes into the intent as a
                    // parcel.
                    intent.putExtra("location", locations.get(position));
                    // The caller sees RESULT_OK with the "location" extra in onActivityResult only
                    // if it started this activity for a result; finish() closes the screen at
                    // once.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });

        }

    }

}
