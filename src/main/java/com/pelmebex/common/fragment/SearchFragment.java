/*
 * Drives a search screen for experts with three parts: a hot list loaded on start, a saved keyword
 * history, and a paged result list. onCreateView builds the views, restores the history cached
 * under the current user's id plus "searchHistory", and requests the hot list with TYPE_HOT. A
 * search from the button, the keyboard's search action or a history entry requests page 0 with
 * TYPE_KEYWORD; scrolling to the end raises page and requests the next page. onSuccess routes each
 * response by request code, and updateVisibility switches between the hot panel, the empty layout
 * and the results list.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmebex.common.adapter.MixedItemAdapter;
import com.pelmebex.common.adapter.SearchAdapter;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources.DrawableRes;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.listener.ItemClickListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.view.DividerItemDecoration;
import com.pelmebex.core.view.SpacingItemDecoration;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.api.RecordInfo;
import com.pelmebex.rank.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchFragment extends FragmentBase implements View.OnClickListener, ResponseListener {

    private View rootView;
    private EditText searchInput;
    private List<User> hotUsers;
    private XRecyclerView hotList;
    private SearchAdapter hotAdapter;
    private SearchAdapter historyAdapter;
    private ScrollView hotScrollView;
    private LinearLayout emptyLayout;
    private View headerLayout;
    private TextView historyTextView;
    private String currentKeyword;
    /**
     * Zero-based index of the last requested keyword page; each new search resets it to 0, and a
     * failed later page steps it back.
     */
    private int page = 0;
    /**
     * Comma-terminated history string as last read from or written to the cache.
     */
    private String historyText;
    private XRecyclerView historyList;
    private XRecyclerView searchResultsList;
    private MixedItemAdapter resultAdapter;
    /**
     * Saved keywords in insertion order, oldest first; a search caps the list at 20 when it adds
     * one.
     */
    private List<String> historyKeywords;
    private TextView searchButton;

    private List<RecordInfo> searchResults;
    /**
     * Request codes that onSuccess and onError use to tell keyword pages apart from the hot-list
     * response.
     */
    private final int TYPE_KEYWORD=1;
    private final int TYPE_HOT=2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_search, container, false);

        AppUtil.setClickListenerForIds(rootView, this, IdRes.search);
        // The lists are created before initViews because the adapters built there are given these
        // list objects, and later code changes them in place before notifying.
        hotUsers = new ArrayList<>();
        historyKeywords=new ArrayList<>();
        searchResults = new ArrayList<>();

        initViews(rootView);
        historyText = CacheUtil.getString2(getActivity(), LoginManager.getInstance().getUser().id + "searchHistory");
        // Must come after initViews, because restoreHistory toggles the history views that
        // initViews binds.
        restoreHistory(historyText);

        onLoadStart();

        return rootView;
    }

    /**
     * Splits the cached string on commas: "a,b," yields a and b, because String.split drops
     * trailing empty strings. The history views are shown only when at least one keyword is
     * present.
     */
    private void restoreHistory(String historyText) {
        if(!TextUtils.isEmpty(historyText)){
            String[] split = historyText.split(",");
            for(int i=0;i<split.length;i++){
               historyKeywords.add(split[i]);
            }
        }
        if(historyKeywords.size()>0){
            historyList.setVisibility(View.VISIBLE);
            historyTextView.setVisibility(View.VISIBLE);
        }else{
            historyList.setVisibility(View.GONE);
            historyTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Exact, case-sensitive match against the saved keywords; performSearch uses it to keep
     * duplicates out of the history.
     */
    private boolean containsKeyword(String keyword) {
        boolean isContain=false;
        for(int i=0;i<historyKeywords.size();i++){
            if(keyword.equals(historyKeywords.get(i))){
                isContain=true;
                break;
            }
        }
        return isContain;
    }

    private void initViews(View rootView) {
        headerLayout= rootView.findViewById(IdRes.header_layout);

        // The results list pages only through load-more, and its adapter reads searchResults.
        searchResultsList= (XRecyclerView) rootView.findViewById(IdRes.search_results_list);
        searchResultsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchResultsList.setPullRefreshEnabled(false);
        searchResultsList.setLoadingMoreEnabled(true);
        searchResultsList.setLoadingMoreProgressStyle(-1);
        searchResultsList.setHomeStyle(true);
        resultAdapter = new MixedItemAdapter<>(getActivity(),searchResults);
        searchResultsList.setAdapter(resultAdapter);
        searchResultsList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // pull-to-refresh is disabled for this list
            }

            @Override
            public void onLoadMore() {
                // page is raised before the request so that loadMore asks for the next page;
                // onError lowers it again if that page fails.
                page++;
                loadMore();
            }
        });


        hotScrollView= (ScrollView) rootView.findViewById(IdRes.scroll_hot);

        emptyLayout= (LinearLayout) rootView.findViewById(IdRes.ll_empty);

        historyTextView= (TextView) rootView.findViewById(IdRes.history_tv);
        historyTextView.setOnClickListener(this);

        historyList= (XRecyclerView) rootView.findViewById(IdRes.history_list);
        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        historyList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,
                DrawableRes.recycler_divider));
        historyList.setLoadingMoreEnabled(false);
        historyList.setPullRefreshEnabled(false);
        historyList.setHomeStyle(true);
        historyList.setNestedScrollingEnabled(false);
        // History taps and index changes are handled by historyClickListener.
        historyAdapter = new SearchAdapter(getActivity(), historyKeywords,historyClickListener);
        historyList.setAdapter(historyAdapter);

        hotList = (XRecyclerView) rootView.findViewById(IdRes.hot_list);
        // Hot experts are laid out two per row.
        hotList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        hotList.addItemDecoration(new SpacingItemDecoration(2, 2, 1));
        hotList.setLoadingMoreEnabled(false);
        hotList.setPullRefreshEnabled(false);
        hotList.setHomeStyle(true);
        hotList.setNestedScrollingEnabled(false);
        hotAdapter = new SearchAdapter(getActivity(), hotUsers);
        hotList.setAdapter(hotAdapter);


        searchInput = (EditText) rootView.findViewById(IdRes.content_input);
        searchButton= (TextView) rootView.findViewById(IdRes.search);
        searchInput.requestFocus();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the input brings back the hot panel and history, and hides both the
                // empty layout and the results.
                if(s.length()<=0){
                    updateVisibility(true,false,false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false leaves the
                // action unconsumed.
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    performSearch();
                }
                return false;
            }
        });

    }

    private void performSearch() {
        headerLayout.setFocusable(true);
        headerLayout.setFocusableInTouchMode(true);
        String content=searchInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            AppUtil.showToast("请输入您要搜索的专家关键字！", getContext());
            return;
        } else {
            // A new keyword goes at the end. With 20 already stored, the oldest at index 0 is
            // dropped first, so adding x to 20 entries still leaves 20. The list is then rejoined
            // and written back to the cache.
            if (!containsKeyword(content)){
                historyText=historyText+content+",";
                if(historyKeywords.size()>=20){
                    historyKeywords.remove(0);
                }
                historyKeywords.add(content);
                historyText=joinHistory(historyKeywords);
                CacheUtil.putString(getActivity(), LoginManager.getInstance().getUser().id + "searchHistory", historyText);
                historyAdapter.notifyDataSetChanged();
            }
            // Resetting page to 0 makes onSuccess clear the previous results before adding the new
            // ones.
            page = 0;
            currentKeyword=content;
            ApiRequester.getInstance().searchMasters(TYPE_KEYWORD, currentKeyword, page, this);
            showLoading();
        }
    }

    /**
     * Each keyword is followed by a comma: [a, b] gives "a,b," and an empty list gives "".
     */
    private String joinHistory(List<String> historyKeywords) {
        String joinStr="";
        for(int i=0;i<historyKeywords.size();i++){
            joinStr=joinStr+ historyKeywords.get(i)+",";
        }
        return joinStr;
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (id == IdRes.search) {
            performSearch();
        } else if(id==IdRes.history_tv){
            // Removes the cached entry, empties the in-memory list, and hides the history header
            // and list.
            CacheUtil.remove(getActivity(), LoginManager.getInstance().getUser().id + "searchHistory");
            historyKeywords.clear();
            historyList.setVisibility(View.GONE);
            historyTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the hot panel, the empty layout and the results list from three flags; when showHot is
     * set, the history rows are shown and refreshed only if any keywords exist.
     */
    private void updateVisibility(boolean showHot,boolean isEmpty,boolean showResult){
        if(showHot){
            hotScrollView.setVisibility(View.VISIBLE);
            if(historyKeywords.size()>0){
                historyTextView.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.VISIBLE);
                historyAdapter.notifyDataSetChanged();
            }
        } else{
            hotScrollView.setVisibility(View.GONE);
        }
        if(isEmpty){
            emptyLayout.setVisibility(View.VISIBLE);
        } else{
            emptyLayout.setVisibility(View.GONE);
        }
        if(showResult){
            searchResultsList.setVisibility(View.VISIBLE);
        } else{
            searchResultsList.setVisibility(View.GONE);
        }
    }


    @Override
    public String getPageName() {
        return "search";
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object obj) {
        hideLoading2();

        if (requestCode == TYPE_KEYWORD) {
            // Keyword responses are parsed with parseLoginUsers into RecordInfo rows; hot
            // responses below use parseUsers into User rows.
            List<RecordInfo> recordInfoList = DataParser.parseLoginUsers((JSONObject) result);
            if (page == 0) {
                searchResults.clear();
            }
            searchResults.addAll(recordInfoList);
            if (searchResults.size() > 0) {
                resultAdapter.notifyDataSetChanged();
                // A full page of 20 keeps load-more active. A shorter page ends paging only when
                // the total is at least 8: a first page of 5 keeps load-more active, while a short
                // page that brings the total to 12 calls noMoreLoading.
                if (recordInfoList.size() < 20) {
                    if(searchResults.size()<8){
                        finishLoadMore(true);
                    }else{
                        finishLoadMore(false);

                    }
                } else {
                    finishLoadMore(true);
                }
                updateVisibility(false,false,true);
            } else {
                // With no results at all, the empty layout is shown instead of the list.
                updateVisibility(false,true,false);
            }
        }else if(requestCode == TYPE_HOT){
            // The hot list is replaced, not appended to.
            hotUsers.clear();
            hotUsers.addAll(DataParser.parseUsers((JSONObject) result));
            hotAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onError(int requestCode, Object errorMessage, Object obj) {
        hideLoading2();
        // A failed later page undoes the increment from onLoadMore, so the next scroll retries the
        // same page. For example, a failure on page 2 leaves page at 1, and the next onLoadMore
        // asks for page 2 again. All errors then go on to FragmentBase's handling.
        if (requestCode == TYPE_KEYWORD && page > 0) {
            page--;
            finishLoadMore(true);
        }
        return super.onError(requestCode, errorMessage, obj);
    }

    public void onLoadStart() {
        // The indicator is hidden in onSuccess or onError when the hot response arrives.
        showLoading();

        //request hot...
        ApiRequester.getInstance().loadHotMasters(TYPE_HOT, this);
    }
    public void loadMore(){
        // Requests the page already set by onLoadMore, for the keyword of the last search.
        ApiRequester.getInstance().searchMasters(TYPE_KEYWORD, currentKeyword, page, this);
    }

    /**
     * true calls loadMoreComplete so more pages can load; false calls noMoreLoading to end paging.
     */
    public void finishLoadMore(boolean isFullOne) {
        if (isFullOne) {
            searchResultsList.loadMoreComplete();
        } else {
            searchResultsList.noMoreLoading();
        }
    }

    private ItemClickListener historyClickListener=new ItemClickListener() {
        @Override
        public void onViewClick(View view, int position) {
            // The tapped entry becomes both the input text and the active keyword, and page 0 is
            // requested afresh.
            searchInput.setText(historyKeywords.get(position));
            currentKeyword=historyKeywords.get(position);
            page = 0;
            ApiRequester.getInstance().searchMasters(TYPE_KEYWORD, currentKeyword, page, SearchFragment.this);
        }

        @Override
        public void onIndexChanged(int startIndex, int endIndex) {
            // Removes the entry found at endIndex by value, which matches that position because
            // performSearch keeps duplicates out. The shortened list is then saved back to the
            // cache.
            historyKeywords.remove(historyKeywords.get(endIndex));
            historyAdapter.notifyDataSetChanged();
            if(historyKeywords.size()<=0){
                historyList.setVisibility(View.GONE);
                historyTextView.setVisibility(View.GONE);
            }
            CacheUtil.putString(getActivity(), LoginManager.getInstance().getUser().id + "searchHistory", joinHistory(historyKeywords));
        }
    };

}
