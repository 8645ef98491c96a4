/*
 * Shows a search screen with three panels: saved keywords next to a list of hot users, a paged
 * result list, and an empty-result view. Keywords that are typed and submitted, or tapped in the
 * history, go to DataHandler.search with request id searchType and a page index. The answers come
 * back through onSuccess or onError, which this class implements as the DataCallback, and the
 * request id tells the two requests apart. The keyword history is kept per user as one
 * comma-joined string in CacheUtil. It is read once when the view is built and rewritten whenever
 * it changes. The keyword and pageIndex fields hold the current query, so load-more can ask for
 * the next page.
 */
package com.pelmebex.experimentalprediction;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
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
import android.widget.TextView;

import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.DataCallback;
import com.pelmebex.core.datahandler.DataHandler;
import com.pelmebex.core.datahandler.ResponseParser;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.listener.ItemClickListener;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.view.DividerItemDecoration;
import com.pelmebex.core.view.GridDecoration;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends FragmentBase implements View.OnClickListener,
        DataCallback {
    private View rootView;
    private EditText searchInput;
    private TextView searchButton;
    private View headerLayout;
    private NestedScrollView hotScrollView;
    private LinearLayout emptyLayout;

    private XRecyclerView resultList;
    private List<SearchResult> searchResults;
    private ResultAdapter resultAdapter;

    private XRecyclerView historyList;
    private List<String> historyKeywords;
    private SearchItemAdapter historyAdapter;
    /**
     * Set to a label when a typed search starts and emptied again on the next search success; in
     * this class it is only written and cleared.
     */
    private String inputMode;
    private String keyword;
    private TextView historyTitle;
    private String historyText;
    /**
     * Request ids passed to DataHandler and handed back as dataType in onSuccess and onError,
     * which is how the search and hot-user responses are kept apart.
     */
    private final int searchType = 1;
    private final int hotType = 2;

    private XRecyclerView hotList;
    private List<User> hotUsers;
    private SearchItemAdapter hotAdapter;
    //分页
    private int pageIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_dl, container, false);
        CommonUtil.setClickListeners(rootView, this, new int[]{R.id.search});
        // The three lists must exist before initViews, because the adapters built there wrap these
        // same list objects, so later adds and clears show through them.
        hotUsers = new ArrayList<>();
        historyKeywords = new ArrayList<>();
        searchResults = new ArrayList<>();
        initViews(rootView);
        // History is stored under the current user's id followed by "searchHistory", so each
        // account keeps its own list; loadHistory runs after initViews because it toggles views
        // found there.
        historyText = CacheUtil.getString(getActivity(),
                LoginManager.getInstance().getUser().id + "searchHistory");
        loadHistory(historyText);
        loadHotUsers();
        return rootView;
    }

    /**
     * 加载历史记录
     */
    private void loadHistory(String historyStr) {
        if (!TextUtils.isEmpty(historyStr)) {
            // The stored form ends with a comma, as joinHistory writes it; String.split drops
            // trailing empty strings, so "a,b," gives just "a" and "b".
            String[] result = historyStr.split(",");
            for (int i = 0; i < result.length; i++) {
                historyKeywords.add(result[i]);

            }
        }
        if (historyKeywords.size() > 0) {
            historyList.setVisibility(View.VISIBLE);
            historyTitle.setVisibility(View.VISIBLE);
        } else {
            historyList.setVisibility(View.GONE);
            historyTitle.setVisibility(View.GONE);
        }
    }

    /**
     * 历史记录中是否包含此关键词
     */
    private boolean containsHistory(String content) {
        // Exact, case-sensitive match, used so a repeated search does not add a second history
        // entry.
        boolean flag = false;
        for (int i = 0; i < historyKeywords.size(); i++) {
            if (content.equals(historyKeywords.get(i))) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    private void initViews(View v) {
        headerLayout = v.findViewById(R.id.header_layout);
        resultList = (XRecyclerView) v.findViewById(R.id.search_results_list);
        resultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Only load-more is used; pull-to-refresh stays off, and a new search resets the list by
        // starting again at pageIndex 0.
        resultList.setPullRefreshEnabled(false);
        resultList.setLoadingMoreEnabled(true);
        resultList.setLoadingMoreProgressStyle(-1);
        resultList.setHomeStyle(true);
        resultAdapter = new ResultAdapter<>(getActivity(), searchResults);
        resultList.setAdapter(resultAdapter);
        resultList.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Advance before the request so loadNextPage sends the new index; onError steps it
                // back if the request fails.
                pageIndex++;
                loadNextPage();
            }
        });
        hotScrollView = (NestedScrollView) v.findViewById(R.id.scroll_hot);
        emptyLayout = (LinearLayout) v.findViewById(R.id.ll_empty);
        historyTitle = (TextView) v.findViewById(R.id.history_tv);
        historyTitle.setOnClickListener(this);
        historyList = (XRecyclerView) v.findViewById(R.id.history_list);
        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        historyList.addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL, R.drawable.recycler_divider));
        historyList.setLoadingMoreEnabled(false);
        historyList.setPullRefreshEnabled(false);
        historyList.setHomeStyle(true);
        historyList.setNestedScrollingEnabled(false);
        historyAdapter = new SearchItemAdapter<>(getActivity(), historyKeywords, historyClickListener);
        historyList.setAdapter(historyAdapter);
        hotList = (XRecyclerView) v.findViewById(R.id.hot_list);
        // Hot users are laid out two per row.
        hotList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        hotList.addItemDecoration(new GridDecoration(2,
                2, hotList.getmHeaderViews().size()));
        hotList.setLoadingMoreEnabled(false);
        hotList.setPullRefreshEnabled(false);
        hotList.setHomeStyle(true);
        hotList.setNestedScrollingEnabled(false);
        hotAdapter = new SearchItemAdapter<>(getActivity(), hotUsers);
        hotList.setAdapter(hotAdapter);
        searchInput = (EditText) v.findViewById(R.id.content_input);
        searchButton = (TextView) v.findViewById(R.id.search);
        searchInput.requestFocus();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box returns to the history and hot panel and hides the results and
                // the empty view; typing text does not start a search by itself.
                if (s.length() <= 0) {
                    showPanels(true, false, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after search().
                return false;
            }
        });
    }

    /**
     * Handles taps and removals on history rows; a tap reruns that keyword from page 0 without
     * reordering the history or showing the progress view.
     */
    private ItemClickListener historyClickListener = new ItemClickListener() {
        @Override
        public void onViewClick(View v, int position) {
            if (position < historyKeywords.size()) {
                searchInput.setText(historyKeywords.get(position));
                keyword = historyKeywords.get(position);
                pageIndex = 0;
                DataHandler.getInstance().search(searchType, keyword, pageIndex,
                        SearchFragment.this);
            }
        }

        // The index callback is used here to delete the history entry at position, then rewrite
        // the stored string from what is left.
        @Override
        public void onIndexChanged(int section, int position) {
            // remove(Object) drops the first equal string; search() only adds keywords not already
            // present, so the first match is the entry at position.
            historyKeywords.remove(historyKeywords.get(position));
            historyAdapter.notifyDataSetChanged();
            if (historyKeywords.size() <= 0) {
                historyList.setVisibility(View.GONE);
                historyTitle.setVisibility(View.GONE);
            }
            CacheUtil.putString(getActivity(),
                    LoginManager.getInstance().getUser().id + "searchHistory",
                    joinHistory(historyKeywords));
        }
    };

    /**
     * Checks the typed text, records it in the history, and starts page 0 of a new search.
     */
    private void search() {
        inputMode = "手动输入";
        headerLayout.setFocusable(true);
        headerLayout.setFocusableInTouchMode(true);
        String content = searchInput.getText().toString();

        if (TextUtils.isEmpty(content)) {
            CommonUtil.showToast("请输入您要搜索的专家关键字！", getContext());
        } else {
            // Only a new keyword is recorded; the history holds at most 20, so at 20 the oldest
            // entry (index 0) is dropped before the new one is appended at the end.
            if (!containsHistory(content)) {
                historyText += (content + ",");
                if (historyKeywords.size() >= 20) {
                    historyKeywords.remove(0);
                }
                historyKeywords.add(content);
                // Rebuilt from the list rather than from the append above, so a dropped oldest
                // entry also leaves the stored string.
                historyText = joinHistory(historyKeywords);
                CacheUtil.putString(getActivity(),
                        LoginManager.getInstance().getUser().id + "searchHistory",
                        historyText);
                historyAdapter.notifyDataSetChanged();
            }
            // A new query always starts at page 0, which makes onSuccess clear the old results
            // instead of appending to them.
            pageIndex = 0;
            keyword = content;
            DataHandler.getInstance().search(searchType, keyword, pageIndex, this);
            showProgress();
        }
    }

    /**
     * Writes each entry followed by a comma, so ["a","b"] becomes "a,b," and an empty list becomes
     * "".
     */
    private String joinHistory(List<String> historyWords) {
        String join = "";
        for (int i = 0; i < historyWords.size(); i++) {
            join += (historyWords.get(i) + ",");
        }
        return join;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search) {
            search();

        } else if (id == R.id.history_tv) {
            // Tapping the history title wipes the stored string and the in-memory list and hides
            // both history views.
            CacheUtil.remove(getActivity(),
                    LoginManager.getInstance().getUser().id + "searchHistory");
            historyKeywords.clear();
            historyList.setVisibility(View.GONE);
            historyTitle.setVisibility(View.GONE);

        }
    }

    /**
     * historyVisible shows or hides the scroll view that holds the history and hot panels; the
     * history title and list are only re-shown when there are keywords, and are otherwise left as
     * they are.
     */
    private void showPanels(boolean historyVisible, boolean emptyVisible, boolean resultsVisible) {
        if (historyVisible) {
            hotScrollView.setVisibility(View.VISIBLE);
            if (historyKeywords.size() > 0) {
                historyTitle.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.VISIBLE);
                historyAdapter.notifyDataSetChanged();
            }
        } else {
            hotScrollView.setVisibility(View.GONE);
        }
        if (emptyVisible) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        if (resultsVisible) {
            resultList.setVisibility(View.VISIBLE);
        } else {
            resultList.setVisibility(View.GONE);
        }
    }

    @Override
    public String getPageName() {
        return "search";
    }

    /**
     * Both the hot-user response and each search page arrive here; the progress view is hidden
     * first in either case.
     */
    @Override
    public void onSuccess(int dataType, Object data, Object requestData) {
        hideProgress();
        if (dataType == searchType) {
            List<SearchResult> searchList = ResponseParser.parseSearchResults((JSONObject)data);
            if (!TextUtils.isEmpty(inputMode)) {
                inputMode = "";
            }
            // Page 0 replaces the results; later pages append to them.
            if(pageIndex == 0){
                searchResults.clear();
            }
            searchResults.addAll(searchList);
            if (searchResults.size() > 0) {
                resultAdapter.notifyDataSetChanged();
                // Decides whether load-more stays available. A page of 20 or more items leaves it
                // on. A shorter page turns it off unless the total is still under 8. For example,
                // a first page of 5 keeps it on, while pages of 10 and then 5 (15 in total) mark
                // that there is no more data.
                if(searchList.size() < 20){
                    if (searchResults.size() < 8) {
                        setLoadMoreState(true);
                    } else {
                        setLoadMoreState(false);
                    }
                }else{
                    setLoadMoreState(true);
                }
                showPanels(false, false, true);
            } else {
                // With no results in total, the empty view replaces the list.
                showPanels(false, true, false);
            }

        } else if (dataType == hotType) {
            // The hot list is replaced as a whole on each response.
            hotUsers.clear();
            hotUsers.addAll(parseUsers((JSONObject)data));
            hotAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the "data" array into User objects from the master_* fields, and optString turns any
     * missing field into an empty string. If "data" is missing or is not an array, a JSONException
     * is printed and the users built so far are returned, which may be none.
     */
    private List<User> parseUsers(JSONObject result) {
        List<User> users = new ArrayList<>();
        try {
            JSONArray array = result.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                User user = new User();
                JSONObject object = array.getJSONObject(i);
                user.icon = object.optString("master_icon");
                user.name = object.optString("master_name");
                user.id = object.optString("master_id");
                users.add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }

    @Override
    public boolean onError(int dataType, Object data, Object requestData) {
        hideProgress();
        // A failed page request steps pageIndex back so the next load-more asks for the same page
        // again; for example, if page 2 fails pageIndex returns to 1 and the next scroll requests
        // 2 again. Failures on page 0 and hot-user failures only hide the progress view before the
        // base handling.
        if (dataType == searchType && pageIndex > 0) {
            pageIndex--;
            resultList.loadMoreComplete();
        }
        return super.onError(dataType, data, requestData);
    }

    /**
     * Shows the progress view; onSuccess hides it when the hotType response arrives.
     */
    public void loadHotUsers() {
        showProgress();
        DataHandler.getInstance().requestHotUsers(hotType, this);
    }

    /**
     * Relies on keyword and pageIndex having been set by an earlier search and by onLoadMore.
     */
    public void loadNextPage() {
        DataHandler.getInstance().search(searchType, keyword, pageIndex, this);
    }

    /**
     * true finishes the current load-more so another one can start; false marks the list as having
     * no more data.
     */
    public void setLoadMoreState(boolean canLoadMore) {
        if (canLoadMore) {
            resultList.loadMoreComplete();
        } else {
            resultList.setNoMoreData();
        }
    }
}
