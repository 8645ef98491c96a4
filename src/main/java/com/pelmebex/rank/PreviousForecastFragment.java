/*
 * Shows a specialist's past forecasts for one lottery as swipeable tabs. newInstance stores the
 * master, lottery key and predict id as arguments. onCreateView reads them back, binds the
 * TabLayout and ViewPager, and requests the item list with id 0. onSuccess turns the JSON reply
 * into KeyValue entries and builds a ForecastPagerAdapter with one ItemCurrentForecastFragment per
 * entry. The adapter fills the outer pages array and takes its tab titles from the entry names.
 */
package com.pelmebex.rank;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.model.KeyValue;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class PreviousForecastFragment extends Fragment implements ResponseListener{

    private ViewPager vpPreviousForecast;
    private TabLayout tlPreviousForecast;

    private String masterId = "";
    private String lotteryKey = "";
    private String predictId = "";
    /**
     * Filled by each new ForecastPagerAdapter and read through getItem and getCount, so it always
     * matches the adapter most recently built.
     */
    private Fragment[] pages;

    public static PreviousForecastFragment newInstance(String masterId, String lotteryKey, String predictId){

        PreviousForecastFragment fragment = new PreviousForecastFragment();
        Bundle args = new Bundle();
        args.putString("master_id", masterId);
        args.putString("lottery_key", lotteryKey);
        args.putString("lottery_key", lotteryKey);
        args.putString("predict_id", predictId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_previous_forecast, container, false);
        // These keys must match the ones written in newInstance.
        masterId = getArguments().getString("master_id");
        lotteryKey = getArguments().getString("lottery_key");
        predictId = getArguments().getString("predict_id");
        bindViews(contentView);
        loadForecast();

        return contentView;

    }

    private void loadForecast() {
        // With a null or empty lotteryKey no request is sent and the pager keeps no adapter, so no
        // tabs appear.
        if(!TextUtils.isEmpty(lotteryKey))
            ApiRequester.getInstance().loadPredictItems(0, this,
                lotteryKey, predictId);
    }

    private void setupPager(String[] type, String ids[]){
        ForecastPagerAdapter adapter = new ForecastPagerAdapter(
                getChildFragmentManager(), type, ids);
        vpPreviousForecast.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it must run after
        // setAdapter.
        tlPreviousForecast.setupWithViewPager(vpPreviousForecast);
    }

    private void bindViews(View contentView) {
        tlPreviousForecast = (TabLayout)contentView.findViewById(R.id.tl_previous_forecast_head);
        vpPreviousForecast = (ViewPager)contentView.findViewById(R.id.vp_previous_forecast);
        // Keeps five pages on each side of the current one alive, so up to eleven tabs can be
        // switched without rebuilding page views.
        vpPreviousForecast.setOffscreenPageLimit(5);
    }

    @Override
    public void onSuccess(int index, Object object, Object userData) {
        // The reply can arrive after the fragment is detached. getChildFragmentManager needs an
        // attached fragment, so the reply is dropped then.
        if (getActivity() == null) {
            return;
        }
        JSONObject jsonObject = (JSONObject)object;

        ArrayList<KeyValue> list = KeyValue.parseList(jsonObject);
        // A null or empty list builds no pager, leaving the tabs empty.
        if(list != null && list.size() > 0) {

            String[] type = new String[list.size()];
            String[] ids = new String[list.size()];

            // Each KeyValue turns into one tab. The name becomes the title and the id that of the
            // page's forecast, with the index kept the same in both arrays.
            for(int i = 0; i < list.size(); i++) {
                KeyValue v = list.get(i);
                type[i] = v.name;
                ids[i] = v.id;
            }

            setupPager(type, ids);
        }
    }

    @Override
    public boolean onError(int index, Object object, Object userData) {
        // Failures are not handled here; the pager is simply never built.
        return false;
    }

    /**
     * An inner class, so it reads masterId and lotteryKey and writes the outer pages array.
     */
    class ForecastPagerAdapter extends FragmentPagerAdapter{

        private String[] titles;

        public ForecastPagerAdapter(FragmentManager fm, String[] titles, String[] ids){
            super(fm);
            this.titles = titles;
            // ids must be at least as long as titles, and index i pairs a title with its forecast
            // id.
            pages = new Fragment[titles.length];
            for(int i = 0; i < titles.length; i++){
                pages[i] = ItemCurrentForecastFragment.newInstance(masterId, lotteryKey, ids[i]);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in the constructor. FragmentPagerAdapter calls this only
            // for a position whose fragment is not already in the child manager.
            return pages[position];
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged treat every current page as removed, so the
            // ViewPager rebuilds them.
            return POSITION_NONE;
        }
    }
}
