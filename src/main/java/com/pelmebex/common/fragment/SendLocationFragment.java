/*
 * Lets the user pick a location to send. An AMap location client reports fixes; each successful
 * fix stores the coordinates and city code, updates push tags, notifies the listener, builds a
 * myLocation entry and starts a first-page POI search within 2000 metres. Results arrive in
 * onPoiSearched. On page 1 it rebuilds the shared locations list with a 不显示位置 row, then myLocation
 * and the passed-in current location, and appends the POIs. Later pages are requested by the
 * adapter's loadNextPage through the list's load-more callback. Tapping a row returns it to the
 * host activity with RESULT_OK and finishes the activity.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.model.LocationBean;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.push.PushTagManager;
import com.pelmebex.core.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * @description:选择当前地址
 */
public class SendLocationFragment extends Fragment implements com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener {

	private XRecyclerView listView;
	private View rootView;
	/**
	 * Backing list shared with the adapter; onPoiSearched changes it in place and then notifies
	 * the adapter, so it must not be replaced after initViews.
	 */
	private List<LocationBean> locations;
	private LocationAdapter adapter;
	private com.amap.api.services.poisearch.PoiSearch.Query query;
	private OnLocationSelectedListener listener;

	//定位
	private AMapLocationClient locationClient = null;
	/**
	 * Option object applied by startLocation; destroyLocation sets it to null.
	 */
	private com.amap.api.location.AMapLocationClientOption locationOption = new com.amap.api.location.AMapLocationClientOption();
	/**
	 * Last successful fix; a value of exactly 0 in either coordinate makes searchPoi skip the
	 * search.
	 */
	private double latitude;
	private double longitude;
	/**
	 * City code from the last fix, used as the city of the POI query.
	 */
	private String city;

	private TextView searchTipView;

	//搜索结果分页，从第一开始
	private int pageIndex = 1;
	/**
	 * Entry built from the city plus district of the latest fix; null until the first fix, and
	 * then page 1 holds only the placeholder row and POIs.
	 */
	private LocationBean myLocation;
	/**
	 * Location passed in as "curloc", possibly null; POIs whose title equals its address are
	 * skipped, and it is listed after myLocation when the two addresses differ.
	 */
	private LocationBean currentLocation;

	public void setListener(OnLocationSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.location_fragment, container, false);
		// The fragment needs an arguments bundle; an absent "curloc" simply leaves currentLocation
		// null.
		currentLocation = getArguments().getParcelable("curloc");

		// Views and adapter must exist before location starts, because a fix calls searchPoi,
		// which touches searchTipView, listView and the adapter.
		initViews();
		initLocation();
		startLocation();

		return rootView;
	}

	private void initViews() {
		listView = (XRecyclerView) rootView.findViewById(IdRes.list);
		searchTipView = (TextView) rootView.findViewById(IdRes.search_tip);
		locations = new ArrayList<LocationBean>();
		adapter = new LocationAdapter(getActivity(), locations);
		listView.setLayoutManager(new LinearLayoutManager(getActivity()));
		listView.setPullRefreshEnabled(false);//不能下拉
		listView.setLoadingMoreEnabled(true);
		listView.setHomeStyle(true);
		listView.setRefreshProgressStyle(-1);//设置了不会有动画
		listView.setLoadingMoreProgressStyle(-1);//设置了没有动画
		listView.setAdapter(adapter);

		// Pull-to-refresh is off, so only onLoadMore does anything; it asks the adapter for the
		// next page.
		listView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				adapter.loadNextPage();
			}
		});
	}

	/**
	 * 开始进行poi搜索
	 */
	private void searchPoi(int pageIndex) {
		// Stopping updates keeps later fixes from resetting pageIndex to 1 and restarting the
		// search while pages are being loaded.
		stopLocation();
		//隐藏app中的列表并显示提示搜索中的信息
		if (pageIndex == 1) {
			searchTipView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		// Empty keyword with a "|"-separated set of POI categories, limited to the current city
		// code.
		query = new com.amap.api.services.poisearch.PoiSearch.Query("", "餐饮服务|购物服务|生活服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|公司企业|道路附属设施|地名地址信息|公共设施", city);
		query.setPageSize(12);//设置每页最多返回多少条poiitem
		query.setPageNum(pageIndex); //设置查询页码
		//构造poisearch对象,设置监听
		com.amap.api.services.poisearch.PoiSearch poiSearch = new com.amap.api.services.poisearch.PoiSearch(getActivity(), query);
		//设置周边搜索的中心点以及区域
		if (latitude != 0 && longitude != 0) {
			// Searches a 2000-metre circle around the last fix; the result arrives asynchronously
			// in onPoiSearched.
			poiSearch.setBound(new com.amap.api.services.poisearch.PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 2000));
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();//异步查询
		} else {
			// A coordinate of exactly 0 counts as no fix, so no search runs and on page 1 the
			// searching tip stays shown.
			Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int i) {

	}

	/**
	 * Reads the field pageIndex, not the page that was requested, so it relies on pageIndex still
	 * matching the page that was searched.
	 */
	@Override
	public void onPoiSearched(com.amap.api.services.poisearch.PoiResult poiResult, int i) {
		// A null result is handled the same as an empty page.
		ArrayList<PoiItem> pois = poiResult != null ? poiResult.getPois() : null;
		if (pageIndex == 1) {//第一页的时候，把已有数据清空
			listView.setVisibility(View.VISIBLE);
			searchTipView.setVisibility(View.GONE);
			// Resets the tip text for the next first-page search while the tip is hidden.
			searchTipView.setText("正在搜索附近的位置...");
			locations.clear();
			// The placeholder row starts checked unless a current location other than the
			// placeholder was passed in.
			if (currentLocation != null && !currentLocation.getAddress().equals("不显示位置")) {
				locations.add(new LocationBean("不显示位置", "", false, null, ""));
			} else {
				locations.add(new LocationBean("不显示位置", "", true, null, ""));
			}

			// myLocation and currentLocation are only added when page 1 has at least one POI; with
			// none, the list is hidden and the not-found text is shown.
			if (pois != null && pois.size() != 0) {
				if (myLocation != null) {
					locations.add(myLocation);

					if (currentLocation != null && !currentLocation.getAddress().equals("不显示位置")) {
						if (currentLocation != null) {
							// If currentLocation's address differs from myLocation's, it becomes a
							// third row and carries the check; if they match, myLocation carries
							// the check and currentLocation is not added.
							if (!currentLocation.getAddress().equals(myLocation.getAddress())) {
								myLocation.setSelected(false);
								currentLocation.setSelected(true);
								locations.add(currentLocation);
							} else {
								myLocation.setSelected(true);
							}
						}
					}
				}
			} else {
				listView.setVisibility(View.GONE);
				searchTipView.setVisibility(View.VISIBLE);
				searchTipView.setText("未找到位置信息");
			}
		}

		// An empty page stops further load-more requests; a non-empty one ends the current load so
		// another can start.
		if (pois == null || pois.size() == 0) {
			listView.noMoreLoading();
		} else {
			listView.loadMoreComplete();
			for (int i1 = 0; i1 < pois.size(); i1++) {
				PoiItem item = pois.get(i1);
				// Skipping POIs titled like currentLocation keeps it from appearing twice; city
				// name plus district fills the city field, which makes the adapter use the
				// two-line layout.
				if (currentLocation == null || !item.getTitle().equals(currentLocation.getAddress())) {
					LocationBean dataItem = new LocationBean(item.getTitle(), item.getSnippet(), false, item.getLatLonPoint(), item.getCityName() + item.getAdName());
					locations.add(dataItem);
				}
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Stops the client and then releases it; destroyLocation nulls both the client and its option.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLocation();
		destroyLocation();
	}

	/**
	 * 定位
	 */
	private void initLocation() {
		locationClient = new AMapLocationClient(getActivity().getApplicationContext());
		locationClient.setLocationOption(createLocationOption());
		// The listener is attached before startLocation runs, so the first fix reaches it.
		locationClient.setLocationListener(locationListener);
	}

	/**
	 * High-accuracy options with address lookup, a 30-second HTTP timeout and a fix every 2000 ms
	 * until stopped; the protocol is set through a static setter, so it applies beyond this option
	 * object.
	 */
	private com.amap.api.location.AMapLocationClientOption createLocationOption() {
		com.amap.api.location.AMapLocationClientOption mOption = new com.amap.api.location.AMapLocationClientOption();
		mOption.setLocationMode(com.amap.api.location.AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mOption.setGpsFirst(false);
		mOption.setHttpTimeOut(30000L);
		mOption.setInterval(2000L);
		mOption.setNeedAddress(true);
		mOption.setOnceLocation(false);
		mOption.setOnceLocationLatest(false);
		com.amap.api.location.AMapLocationClientOption.setLocationProtocol(com.amap.api.location.AMapLocationClientOption.AMapLocationProtocol.HTTP);
		return mOption;
	}

	/**
	 * Only error code 0 counts as a fix; failed fixes are ignored and leave the current views as
	 * they are.
	 */
	com.amap.api.location.AMapLocationListener locationListener = new com.amap.api.location.AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location != null && location.getErrorCode() == 0) {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				city = location.getCityCode();
				String province = location.getProvince();
				// Swaps the province tag stored under key_province_tag_name for one built from the
				// new fix's province.
				PushTagManager.getInstance().removeTag(getContext(),
						PreferenceHelper.getInstance().getStringOrDefault("key_province_tag_name", ""), 3);
				PushTagManager.getInstance().setTag2(getContext(), PushTagManager.getProvinceTag(province), 3);
				if (listener != null) {
					listener.onLocationChanged(city, latitude, longitude);
				}
				// Its empty city field makes the adapter render it as a single-line row.
				myLocation = new LocationBean(location.getCity() + location.getDistrict(), "", false, new LatLonPoint(location.getLatitude(), location.getLongitude()), "");
				// Every fix restarts paging from page 1, and searchPoi then stops further fixes.
				pageIndex = 1;
				searchPoi(pageIndex);
			}
		}
	};

	/**
	 * Must run after initLocation, because locationClient is null before that.
	 */
	private void startLocation() {
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}

	private void stopLocation() {
		locationClient.stopLocation();
	}

	private void destroyLocation() {
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	/**
	 * Renders the shared locations list and drives paging and selection through the fragment's
	 * fields.
	 */
	class LocationAdapter extends SimpleRecyclerAdapter<LocationBean> {

		public LocationAdapter(Context context, List<LocationBean> items) {
			super(context, items);
		}

		@Override
		public int getLayoutId(int position) {
			return LayoutRes.senlocation_item_listview;
		}

		@Override
		public void convert(BaseViewHolder holder, final int position, final LocationBean item) {
			// Rows with an empty city, such as the placeholder and myLocation, show only
			// item_desc; the other rows show a name and a city line.
			if (TextUtils.isEmpty(item.getCity())) {
				holder.setVisible(IdRes.ll_content, false);
				holder.setVisible(IdRes.item_desc, true);
				holder.setText(IdRes.item_desc, item.getAddress());
			} else {
				holder.setVisible(IdRes.ll_content, true);
				holder.setVisible(IdRes.item_desc, false);
				holder.setText(IdRes.location_dec, item.getCity());
				holder.setText(IdRes.location_name, item.getAddress());
			}

			if (item.isSelected()) {
				holder.setVisible(IdRes.iv_check_none, true);
			} else {
				holder.setHidden(IdRes.iv_check_none, false);
			}

			holder.setViewOnClickListener(holder.getRootView(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only one item stays checked; the choice is returned with RESULT_OK and the
					// screen closes.
					clearSelection();
					selectItem(position);
					notifyDataSetChanged();
					Intent intent = new Intent();
					intent.putExtra("location", item);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
			});
		}

		/**
		 * Unchecks every row so that selectItem leaves a single row checked.
		 */
		public void clearSelection() {
			for (int i = 0; i < getItemCount(); i++) {
				if (locations.get(i) != null && locations.get(i) instanceof LocationBean) {
					locations.get(i).setSelected(false);
				}
			}
		}

		public void selectItem(int position) {
			if (locations.get(position) != null && locations.get(position) instanceof LocationBean) {
				locations.get(position).setSelected(true);
			}
		}

		/**
		 * Pre-increments the shared pageIndex so onPoiSearched sees the new page number; after
		 * page 1, for example, this requests page 2.
		 */
		public void loadNextPage() {
			searchPoi(++pageIndex);
		}
	}

	/**
	 * Receives the city code and coordinates of each successful fix, before the POI search for
	 * that fix starts.
	 */
	public interface OnLocationSelectedListener {
		void onLocationChanged(String city, double latitude, double longitude);
	}
}
