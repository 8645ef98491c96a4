/*
 * Shows a per-province table built from a WinWhere parcelable. The entries are copied, a total row
 * summing sales and win counts is appended, and the rows are bound to a WhereDistributionAdapter
 * under a header with two clickable column labels. Clicking a label sorts through the adapter,
 * swaps the arrow icons and darkens the active label. Each column keeps its own direction flag,
 * which flips only when that column is already active (sortState 1 for win, 2 for sale).
 */
package com.pelmebex.common.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.common.adapter.WhereDistributionAdapter;
import com.pelmebex.common.model.WinWhere;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.view.DividerItemDecoration;

import java.util.ArrayList;

public class WinWhereDistributionListFragment extends Fragment implements View.OnClickListener {
    private WinWhere whereData;
    private XRecyclerView recyclerView;
    private TextView winText;
    private TextView saleCountText;
    private ImageView winDescImage;
    private ImageView saleImage;

    private ArrayList<WinWhere.WinWhereDetail> items;
    private WhereDistributionAdapter adapter;
    private boolean ascendWin = true;
    private boolean ascendSale = true;
    private int sortState; // 1 for win, 2 for sale
    private int colorDark = Color.rgb(34, 34, 34);
    private int colorLight = Color.rgb(119, 119, 119);

    /**
     * Stores data under the "data" key that buildItems reads back. A fragment created without
     * these arguments fails in onCreateView, because getArguments() is used without a null check.
     */
    public static Fragment newInstance(WinWhere data) {
        Fragment fragment = new WinWhereDistributionListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // buildItems must run first, since setupRecycler reads whereData.title and hands items to
        // the adapter.
        View rootView = inflater.inflate(AppResources.LayoutRes.fragment_list_distribution_where_win, container, false);
        buildItems();
        setupRecycler(rootView);
        return rootView;
    }

    /**
     * Copies the entries into a new list and appends a "总计" row whose saleCount and winCount are the sums over
     * all entries, e.g. sales 100 and 250 give a total of 350.
     */
    private void buildItems() {
        // whereData.details must be non-null, because ArrayList.addAll throws on null. An empty
        // list yields only the total row, with both sums 0. Copying into a new list keeps the
        // appended total row out of whereData.details.
        whereData = (WinWhere) getArguments().getParcelable("data");
        items = new ArrayList<>();
        items.addAll(whereData.details);
        long saleCount = 0L;
        long winCount = 0L;
        for (int i = 0; i < items.size(); i++) {
            WinWhere.WinWhereDetail item = items.get(i);
            saleCount += item.saleCount;
            winCount += item.winCount;
        }
        WinWhere.WinWhereDetail zongji = new WinWhere.WinWhereDetail();
        zongji.winCount = winCount;
        zongji.saleCount = saleCount;
        zongji.provinceName = "总计";
        items.add(zongji);
    }

    private void setupRecycler(View rootView) {
        recyclerView = (XRecyclerView) rootView.findViewById(AppResources.IdRes.win_where_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setHomeStyle(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);

        // The header is inflated without a parent and added as the recycler's header view. Its two
        // label regions send their clicks to onClick.
        View header = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.list_item_where_head, null, false);
        header.findViewById(AppResources.IdRes.sale_lly).setOnClickListener(this);
        header.findViewById(AppResources.IdRes.win_lly).setOnClickListener(this);
        winText = (TextView) header.findViewById(AppResources.IdRes.win_tv);
        saleCountText = (TextView) header.findViewById(AppResources.IdRes.tv_itemwhere_salecount);
        winDescImage = (ImageView) header.findViewById(AppResources.IdRes.win_desc_img);
        saleImage = (ImageView) header.findViewById(AppResources.IdRes.sale_img);
        // The win column label is the title of the argument plus "注数".
        winText.setText(whereData.title.concat("注数"));
        recyclerView.addHeaderView(header);

        adapter = new WhereDistributionAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL, AppResources.DrawableRes.recycler_divider_win_where));

        // sortState 2 is the sale state here, so the following sortByWin does not flip ascendWin,
        // and the first display is ascending by win count.
        sortState = 2;
        sortByWin();
    }

    @Override
    public void onClick(View v) {
        if (AppResources.IdRes.sale_lly == v.getId()) {
            sortBySale();
        } else if (AppResources.IdRes.win_lly == v.getId()) {
            sortByWin();
        }
    }

    /**
     * Flips ascendWin only when win is already active (sortState 1). Because setup leaves
     * sortState at 1, the first click on the win label after loading flips the order to
     * descending.
     */
    private void sortByWin() {
        if (sortState == 1) {
            ascendWin = !ascendWin;
        }
        sortState = 1;
        adapter.sortByNoteNumber(ascendWin);
        winDescImage.setImageResource(ascendWin ? AppResources.DrawableRes.sort_ascend : AppResources.DrawableRes.sort_descend);
        saleImage.setImageResource(AppResources.DrawableRes.sort_normal);

        winText.setTextColor(colorDark);
        saleCountText.setTextColor(colorLight);
    }

    /**
     * Uses the same rule keyed on sortState 2. After setup the first click on sale sorts
     * ascending, and a second click sorts descending.
     */
    private void sortBySale() {
        if (sortState == 2) {
            ascendSale = !ascendSale;
        }
        sortState = 2;
        adapter.sortBySale(ascendSale);
        saleImage.setImageResource(ascendSale ? AppResources.DrawableRes.sort_ascend : AppResources.DrawableRes.sort_descend);
        winDescImage.setImageResource(AppResources.DrawableRes.sort_normal);

        winText.setTextColor(colorLight);
        saleCountText.setTextColor(colorDark);
    }
}
