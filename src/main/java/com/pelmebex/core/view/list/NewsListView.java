/*
 * A ListView that pages through news items from the API, 20 per request, using a load-more
 * adapter, and falls back to a cached response for the same query when a request fails. Call
 * setQuery before loading, so that the lottery key, news type and content tag used by the
 * requests, the cache lookup and the detail page are set. Calling refresh makes the adapter
 * request a page. The results are appended, and the id of the last item is kept as the cursor for
 * the next page. Tapping a row opens that item's content page in a web fragment.
 */
package com.pelmebex.core.view.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.adapter.LoadMoreAdapter;
import com.pelmebex.common.cache.CacheManager;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.domain.NewsItem;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.view.webview.WebviewFragment;

import java.util.ArrayList;
import java.util.HashMap;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;

public class NewsListView extends ListView implements AdapterView.OnItemClickListener {

	private String lotteryKey;
	private int newsType = 0;
	private String contentTag;

	public NewsListView(Context context) {
		super(context);
		setUp(context);
	}

	private void setUp(Context context) {
		adapter = new NewsAdapter(context);
		setDivider(getContext().getResources().getDrawable(R.drawable.line));
		setCacheColorHint(0);
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	public void setQuery(int newsType, String lotteryKey, String contentTag) {
		this.newsType = newsType;
		this.lotteryKey = lotteryKey;
		this.contentTag = contentTag;
	}

	class NewsAdapter extends LoadMoreAdapter implements ResponseListener {
		private Context context;
		/**
		 * Paging cursor. It is -1 before the first page or after an empty page. Otherwise it holds
		 * the id of the last item received, e.g. a page with ids 90..71 leaves 71 for the next
		 * request.
		 */
		private int maxId = -1;

		public NewsAdapter(Context context) {
			this.context = context;
		}

		@Override
		public void loadData() {
			// Asks for 20 items after maxId for the current query. The result comes back to this
			// adapter through onSuccess or onError.
			ApiRequester.getInstance().loadNewsList(0, this, lotteryKey,
					newsType, maxId, 20);
		}

		@Override
		public View getContentView(int position, View convertView,
				ViewGroup parent) {
			Context context = parent.getContext();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.news_item, parent, false);
			}

			final NewsItem newsItem = (NewsItem) getItem(position);

			String name = newsItem.title;
			// Titles that are null or only whitespace are shown as empty text.
			name = TextUtils.isEmpty(name) || name.trim().length() <= 0 ? ""
					: name;

			TextView tvName = (TextView) convertView
					.findViewById(R.id.title);
			if (tvName != null) {
				tvName.setText(name);
			}
			String source = newsItem.source;
			String publishTime = newsItem.publishTime;
			source = TextUtils.isEmpty(source) || source.trim().length() <= 0 ? ""
					: source;
			String date = "";
			if (publishTime != null && publishTime.trim().length() > 0) {
				// publishTime is read as seconds since the epoch and turned into milliseconds,
				// e.g. "1500000000" becomes 1500000000000. A non-numeric value throws
				// NumberFormatException here.
				long t = Long.parseLong(publishTime) * 1000;
				date = DateUtil.formatFull(t);
			}
			// Date and source are joined by two spaces; a missing part leaves that side empty.
			String showStr = date + "  " + source;

			TextView tv = (TextView) convertView.findViewById(R.id.subtitle);
			if (tv != null) {

				tv.setText(showStr);
			}

			// The click listener sits on the row view itself, so opening a story is handled here
			// and not through onItemClick.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openNews(newsItem);
				}

			});
			return convertView;
		}

		@Override
		public void onSuccess(int requestType, Object result, Object attached) {

			ArrayList<NewsItem> list = (ArrayList<NewsItem>) result;
			appendData(list);
			// An empty page sets the cursor back to -1, so the next request carries no cursor.
			maxId = list.size() <= 0 ? -1 : list.get(list.size() - 1).id;
		}

		@Override
		public boolean onError(int requestType, Object errorCode, Object msg) {
			try {
				String url;
				// Builds the list URL from the current query so it can be used as the cache key.
				// newstype and maxid are added only when positive.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("lotterykey", lotteryKey);
				if (newsType > 0) {
					params.put("newstype", String.valueOf(newsType));
				}
				if (maxId > 0) {
					params.put("maxid", String.valueOf(maxId));
				}
				params.put("count", String.valueOf(20));
				url = UrlBuilder.getInstance().buildUrlWithParams(params,
						new String[] { "v1/news/list" });
				String response = CacheManager.readCache(url, context);
				if (!TextUtils.isEmpty(response)) {

					JSONObject json = new JSONObject(response);
					// The cached JSON holds the items as a string under "matches". Any parse
					// failure goes to the catch and returns false.
					ArrayList<NewsItem> list = NewsItem.parseList(json
							.getString("matches"));
					appendData(list);
					maxId = list.size() <= 0 ? -1 : list.get(list.size() - 1).id;
					// Returning true tells the caller that cached data covered the error.
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

	}

	private NewsAdapter adapter;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * 打开新闻
	 */
	private void openNews(NewsItem newsItem) {
		// The content URL carries the item id as a query parameter, and contentTag is passed to
		// the web fragment spec.
		FragmentSpec fragmentSpec = WebviewFragment.buildSpec(UrlBuilder
				.getInstance().buildHostUrl(
						new String[] { "v1/news/content?id=" + newsItem.id }),
				contentTag, true, true, false, false).putBoolean("ksenfp_c0032_", true);
		TabHostActivity.startWithFragmentSpec(getContext(), fragmentSpec);
	}

	public void refresh() {
		// Starts another adapter load; rows already shown stay, and the new page is appended after
		// the current cursor.
		adapter.loadMore();
	}

	public void setErrorHandler(EventCallback errorHandler) {
	}
}
