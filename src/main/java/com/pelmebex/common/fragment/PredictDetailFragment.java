/*
 * Shows one master's prediction detail for a lottery. It reads the launch arguments, requests the
 * latest prediction record and the favourite relation, and builds a horizontal strip of category
 * tabs above a ViewPager whose pages are paged lists of past predictions. Network replies arrive
 * in onSuccess keyed by request code: 1 is the detail, 3 is the view-numbers settings, 4 is the
 * favourite status and 5 is the favourite toggle. The pager is built only on the first code-1
 * reply. Tabs and pages come from the same RankRepository.orderEntries call, so tab i and page i
 * share one play type. Each list row draws winning and predicted numbers as square cells and
 * colours the hits by lottery and play type.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.adapter.LoadMoreAdapter;
import com.pelmebex.common.config.CommonBase;
import com.pelmebex.common.model.Notice;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.RecentPreviewDbManager;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.WrapLinearLayout;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;
import com.pelmebex.rank.PredictionBaseFragment;
import com.pelmebex.rank.PredictionNumsFragment;
import com.pelmebex.rank.RankRepository;
import com.pelmebex.rank.dom.CodedEntry;
import com.pelmebex.rank.dom.NamedItem;
import com.pelmebex.rank.dom.PredictItem;
import com.pelmebex.rank.dom.PredictionDetail;
import com.pelmebex.rank.dom.RankApi;
import com.pelmebex.rank.dom.RankSettings;
import com.pelmebex.rank.dom.RelationEntry;
import com.pelmebex.rank.dom.ToggleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

public class PredictDetailFragment extends FragmentBase implements
        OnClickListener, ResponseListener {
    /**
     * Holds the last code-1 reply; its toggleInfo replaces issueMeta, isReady, isFree and issue,
     * so the launch values for these are only defaults until the first reply.
     */
    protected PredictionDetail predictDetail = null;
    protected ToggleInfo issueMeta = null;
    protected String lotteryKey;
    protected String issue = "";
    protected String masterId;
    protected String category;
    protected String userName;
    protected String userViews;
    protected String userIconUrl;
    protected String tags;
    protected boolean isFree = true;
    protected boolean isReady = false;
    /**
     * A vtag of 1 marks the portrait, and any nonzero vtag hides the paid icon in showUserInfo.
     */
    protected int vtag = 0;
    private View rootView;
    private RankApi favController;
    /**
     * Last hasFav value received from request 4.
     */
    private int favState;
    private LoginManager loginSession;
    /**
     * Position most recently passed to createPageList.
     */
    private int currentPage;
	private int mCurrectTableIndex = 0;
	/**
	 * Receives buildCategoryTabs' return value, which is -1 when the context or container is null.
	 */
	private float indexOffSet ;
	private ViewPager viewPager;
	/**
	 * Stays 0 until the first code-1 reply builds the pager, then is set to 1 so later code-1
	 * replies do not build it again.
	 */
	private int canLoad = 0;
	private ArrayList<String> categories = new ArrayList<String>();
	/**
	 * Gets one entry per list created, so a position can appear more than once if its list is
	 * rebuilt.
	 */
	private ArrayList<Integer> pages = new ArrayList<Integer>();
	/**
	 * Opened in saveRecentPreview and closed in onDestroy.
	 */
	private RecentPreviewDbManager mydb;

	public static final void launch(Class<? extends FragmentBase> clazz,
			Context ctx, String lotKey, String issue, String master,
			boolean isFree, String userName, String stars, String userIcon,
			String usiId, String tags, int vtag) {
		// Forwards with an empty issue and nums_ready false; the real issue is filled in later
		// from the toggle info of the code-1 reply.
		PredictDetailFragment.launch(clazz, ctx, lotKey, "", master,
				isFree, false, userName, stars, userIcon, usiId, tags, vtag);
	}

	/**
	 * 带nums_ready属性的方法
	 * 
	 * @param nums_ready
	 */
	public static final void launch(Class<? extends FragmentBase> clazz,
			Context context, String lotKey, String issue, String master,
			boolean isFree, boolean nums_ready, String userName, String stars,
			String userIcon, String usiId, String tags, int vtag) {
		// Packs the arguments under the bundle keys that onCreateView reads back; stars is stored
		// under the views key and usiId becomes the category.
		TabHostActivity.startWithFragmentSpec(
				context,
				new FragmentSpec(clazz)
						.putString("__k_pdf_0112__",
								lotKey)
						.putString("__k_pdf_issue__",
								issue)
						.putString(
								"__k_mui_0112__",
								master)
						.putString(
								"__k_user_name__",
								userName)
						.putBoolean(
								"__k_user_free__",
								isFree)
						.putBoolean(
								"__k_user_ready__",
								nums_ready)
						.putString(
								"__k_user_icon_url__",
								userIcon)
						.putString(
								"__k_user_views__",
								stars)
						.putString(
								"__k_usi_id__",
								usiId).putString("TAGS", tags)
						.putInt("VTAG", vtag));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				AppResources.LayoutRes.fragment_prediction_detail2,
				parent, false);
		Bundle args = getArguments();
		// Without arguments or a lottery key, the hosting activity is finished and no view is
		// returned, so none of the requests below are sent.
		if (args == null
				|| args.getString("__k_pdf_0112__") == null) {
			getActivity().finish();
			return null;
		}
		lotteryKey = args.getString("__k_pdf_0112__");

		setupTitle(
				rootView,
				TrendUtil.getDisplayName(lotteryKey)
				+ " - 大师预测详情");

		// Defaults when a key is absent: issue "", views "0", icon "", name "", free true, ready
		// false, tags "".
		issue = AppUtil.getBundleString(args,
				"__k_pdf_issue__", "");
		masterId = args.getString("__k_mui_0112__");
		userViews = AppUtil.getBundleString(args,
				"__k_user_views__",
				"0");
		userIconUrl = AppUtil.getBundleString(args,
				"__k_user_icon_url__", "");
		userName = AppUtil.getBundleString(args,
				"__k_user_name__", "");
		isFree = AppUtil.getBundleBoolean(args,
				"__k_user_free__", true);
		isReady = AppUtil.getBundleBoolean(args,
				"__k_user_ready__", false);
		category = args.getString("__k_usi_id__");
		tags = AppUtil.getBundleString(args, "TAGS",
				"");
		vtag = getArguments().getInt("VTAG", 0);
		// An empty category is replaced by the code of the first entry of the first sorted
		// category; the break ends the loop after that one pass, and an empty category list leaves
		// it "".
		if (category.equals("")) {
			ArrayList<NamedItem> cates = RankRepository
					.getSortedCategories(lotteryKey);
			for (NamedItem cate : cates) {
				ArrayList<CodedEntry> actualCates = RankRepository
						.getEntriesByCategory(lotteryKey, cate.id);
				category = actualCates.get(0).code;
				break;
			}
		}

		// 点击查看号码按钮
		AppUtil.setClickListenerForIds(rootView, this,
				new int[] { AppResources.IdRes.view_nums_btn });
		// Request 1 starts at cursor 0 with a page size of 20 for the chosen category, and its
		// reply builds the pager in onSuccess. It assumes a rank config entry for lotteryKey is
		// already loaded.
		ApiRequester.getInstance().loadRecentPredictions(1, this, 0, lotteryKey,
				masterId, 20, category,
				LotteryConfigLoader.rankInfos.get(lotteryKey).entries);
		loginSession = LoginManager.getInstance();
		// The favourite status (request 4) is asked for only when a user is logged in, so the star
		// keeps its layout image otherwise.
		if (loginSession.getUser() != null) {
			favController = new RankApi(loginSession);
			favController.requestRelation(4, this, masterId);
		}
		AppUtil.setClickListenerForIds(rootView, this,
				new int[] { AppResources.IdRes.favs });

		// Tabs are built before any pager exists; their click handler checks viewPager for null.
		setupScrollBar();
		//添加最近浏览
		saveRecentPreview();
		return rootView;
	}
	
	/**
	 * 保存最近浏览
	 */
	private void saveRecentPreview() {
		// The master id must parse as an int; an empty user name is stored as the same placeholder
		// that showUserInfo shows, and the view time is the current epoch milliseconds as text.
		mydb = new RecentPreviewDbManager(getActivity());
		Notice notice = new Notice();
		notice.setName((TextUtils.isEmpty(userName)?"(无名大神)":userName));
		notice.setId(Integer.parseInt(masterId));
		notice.setLotteryKey(lotteryKey);
		notice.setViewTime(String.valueOf(System.currentTimeMillis()));
		notice.setIcon(userIconUrl);
		mydb.addPreview("tb_recentpreview", notice);
	}
	
	private void setupScrollBar(){ 
		LinearLayout  hori_scrollView=(LinearLayout) rootView.findViewById(AppResources.IdRes.hori_scroll);
	   LayoutInflater layoutinflater=LayoutInflater.from(getContext());
	   initCategoryTabs(hori_scrollView);
	}
	
	/**
	 * Serves a fixed number of pages, one per ordered category entry. Each position keeps its
	 * FrameLayout in layoutLists, first holding a loading view and then a ListView. Any list
	 * adapter change posts run() to this handler, and run() drops the loading view once a list has
	 * rows.
	 */
	class PredictDetailPagerAdapter extends PagerAdapter implements  OnPageChangeListener,Runnable{
        HashMap<Integer, FrameLayout> layoutLists = new HashMap<Integer, FrameLayout>();
        Handler handler = new Handler();
        
        private int pageCount;
        private DataSetObserver dataObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Posting defers the check until the current change has finished, so run() sees
                // the adapter's updated count.
                handler.post(PredictDetailPagerAdapter.this);
            }
        };
        public PredictDetailPagerAdapter(int count) {
			pageCount = count;
		}

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        	LogUtils.debug("test", "calling destroyitem "+ position);
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Frames are cached by position. Each call inflates a loading view and appends a new
            // list into the frame before attaching the frame to the pager.
            FrameLayout layout = layoutLists.get(position);
            if (layout == null) {
                layout = new FrameLayout(container.getContext());
                layoutLists.put(position, layout);
            }

            // 初始先显示加载动画
            LayoutInflater.from(container.getContext()).inflate(AppResources.LayoutRes.loading2, layout);
            layout.addView(createPageList(layout, position));
            container.addView(layout);
            return layout;
        }
        
        /**
         * 创建listview内容
         * 
         * @param layout
         * @param position
         */
        private View createPageList(ViewGroup layout, int position) {
        	// Uses the same ordering as buildCategoryTabs, so the entry at position has the play
        	// type of tab position; its code is parsed as an integer play type.
        	ArrayList<NamedItem> cates = RankRepository
            .getSortedCategories(lotteryKey);
        	ArrayList<CodedEntry> ordered = RankRepository.orderEntries(cates, category, lotteryKey);
        
        	ListView listView = (ListView) LayoutInflater.from(layout.getContext()).inflate(AppResources.LayoutRes.list,
                    layout, false);

            currentPage = position;
			pages.add(Integer.valueOf(currentPage));
			// for each layout, assign a adapter
			PredictNumberListAdapter adapter = new PredictNumberListAdapter(
					Integer.valueOf(ordered.get(position).code), getContext());
			// Every page adapter reports to the one shared observer, which triggers run() for all
			// frames.
			adapter.registerDataSetObserver(dataObserver);

			listView.setAdapter(adapter);
			// Starts the first page fetch for this play type; replies go to the list adapter, not
			// the fragment.
			adapter.loadMore();
            listView.setDivider(null);
            return listView;
        }

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			 FrameLayout layout = layoutLists.get(arg0);
             // A frame whose only child is the loading view gets its list here.
             if (layout.getChildCount() == 1 && !(layout.getChildAt(0) instanceof ListView)) {
                 layout.addView(createPageList(layout, arg0));
             }
             HorizontalScrollView scrollview = (HorizontalScrollView) rootView.findViewById(AppResources.IdRes.scrollview);
             ViewGroup target = (ViewGroup) scrollview.getChildAt(0);
             int offsetright=0;
             WindowManager wm = (WindowManager) getContext()
                     .getSystemService(Context.WINDOW_SERVICE);
             int width = wm.getDefaultDisplay().getWidth();
             int index=arg0;
             	 // offsetright is how far the selected tab's right edge lies beyond the screen
             	 // width. For example, left 900, width 200, scrollX 0 and screen 1080 give 1100 -
             	 // 1080 = 20, so the strip scrolls by 20 + 200/3 = 86. A tab cut off on the left,
             	 // such as left 100, scrollX 250 and width 150, scrolls by 100 - 250 - 50 = -200.
             	 offsetright=target.getChildAt(arg0).getWidth()+target.getChildAt(arg0).getLeft()-scrollview.getScrollX()-width;
            	 if(offsetright>0)
            		 scrollview.smoothScrollBy(offsetright+target.getChildAt(arg0).getWidth()/3, 0);
            	 else if((target.getChildAt(arg0).getLeft()-scrollview.getScrollX())<0){
                	 scrollview.smoothScrollBy((target.getChildAt(arg0).getLeft()-scrollview.getScrollX()-target.getChildAt(arg0).getWidth()/3), 0);
                }
             // Clears every tab's style, then marks the selected one red with the highlight
             // background; each tab is a LinearLayout whose first child is its TextView.
             resetTabStyles((LinearLayout) target);
             LinearLayout newItem=(LinearLayout) target.getChildAt(index);
             TextView newTV = (TextView) newItem.getChildAt(0) ;
             newTV
             .setTextColor(getResources().getColor(AppResources.ColorRes.red1));
             newItem.setBackgroundResource(AppResources.DrawableRes.high_light);
		}

		@Override
		public void run() {//列表已有数据时, 直接remove掉之前添的loading view
			// Only frames with exactly two children (loading view at 0, list at 1) are checked,
			// and the loading view is removed only once the list's adapter has at least one row,
			// so empty lists keep their spinner.
			Iterator<FrameLayout> iter = layoutLists.values().iterator();
            while (iter.hasNext()) {
                FrameLayout f = iter.next();
                if (f.getChildCount() == 2) {
                	ListView listview = (ListView) f.getChildAt(1);
                	ListAdapter adapter =  listview.getAdapter();
                	if((adapter != null)){
                		if(adapter.getCount() != 0){
                			f.removeViewAt(0);
                		}
                		
                	}
                }
            }
            
		}
    }

	@Override
	public void onSuccess(int api, Object result, Object tag) {
		// All replies end the loading indicator, whichever request they answer.
		hideLoading2();
		ImageView star_image = (ImageView) rootView.findViewById(AppResources.IdRes.favs);
		switch (api) {
		case 1: {
			predictDetail = (PredictionDetail) result;
            issueMeta = predictDetail.toggleInfo;
			// Toggle info decides whether numbers were uploaded (visible), whether the master is
			// free (enabled) and the current issue (text).
			isReady = issueMeta.visible;
			isFree = issueMeta.enabled;
			issue = issueMeta.text;
            if(!isReady)
    		{
    		AppUtil.setTextById(rootView, AppResources.IdRes.view_nums_btn, "未上传预测号码");
    		}
            showUserInfo();
            // On the first reply only, builds the pager with one page per ordered category entry
            // and registers the adapter as its page listener so selection restyles the tabs.
            if(canLoad == 0){//初始化一些变量
            	canLoad = 1;
            	//get number of categories
            	ArrayList<NamedItem> cates = RankRepository
                .getSortedCategories(lotteryKey);
            	ArrayList<CodedEntry> ordered = RankRepository.orderEntries(cates, category, lotteryKey);
            	int size = ordered.size();
            	PredictDetailPagerAdapter adapter = new PredictDetailPagerAdapter(size);
            	viewPager = (ViewPager) rootView.findViewById(AppResources.IdRes.pager);
            	viewPager.setAdapter(adapter);
            	viewPager.setVisibility(View.VISIBLE);
            	viewPager.addOnPageChangeListener(adapter);
            	// A limit of 20 keeps up to 20 pages on each side alive, so pages are seldom
            	// destroyed and rebuilt.
            	viewPager.setOffscreenPageLimit(20);
            }
			hideLoading2();
			break;
		}
		case 3: {
			hideLoading2();
			// When the settings reply asks for tips, the numbers screen opens at once; otherwise
			// the pay page opens with request code 0 and a click event is logged.
			if(((RankSettings)result).showTips){
				PredictionBaseFragment.launch(PredictionNumsFragment.class,
						getActivity(), lotteryKey, issue, masterId, isFree,
						isReady, userName, userViews + "", userIconUrl,
						category, tags);
			}else{
				openPayPage("rank", "查看预测号码", "查看【"+userName+"】 第"+issue+" 期全部11个类别的预测号码。");
				CommonBase.onEvent("PREDICTION_ORDER", "click", "支付命令", getActivity());
			}
			break;
		}
		case 4: {// check favStatus
			RelationEntry entry = (RelationEntry) result;
			// A hasFav of 1 means this master is already a favourite.
			if(entry.hasFav == 1)
				star_image.setImageResource(AppResources.DrawableRes.icon_shoucang);
			else
				star_image.setImageResource(AppResources.DrawableRes.fav);
			// Keeps the latest status from request 4; the toggle reply in case 5 does not change
			// it.
			favState = entry.hasFav;
			break;
		}
		case 5: {// 收藏
			// A result of 1 means the master is now a favourite; any other value means the
			// favourite was removed.
			int op = ((Integer) result).intValue();

			if (op == 1) {
				star_image.setImageResource(AppResources.DrawableRes.icon_shoucang);
				AppUtil.showToast("专家收藏成功!", getContext());
			} else {
				star_image.setImageResource(AppResources.DrawableRes.fav);
				AppUtil.showToast("取消专家收藏成功！", getContext());

			}
			break;
		}

		}
	}

	@Override
	public String getPageName() {
		return "predict_detail";
	}
	
	/**
     * 显示用户信息
     */
    protected void showUserInfo() {
    	// The portrait is marked when vtag is 1, and the paid icon shows only for a non-free
    	// master with vtag 0.
    	HeadPortraitView headIcon = (HeadPortraitView) rootView
        .findViewById(AppResources.IdRes.icon);
    	headIcon.setPortrait(userIconUrl,vtag==1);
        ((ImageView) rootView.findViewById(AppResources.IdRes.icon_paid)).setVisibility(
        		(isFree || vtag!= 0) ? View.GONE : View.VISIBLE);
        AppUtil.setTextIfNotEmpty(
			rootView.findViewById(AppResources.IdRes.username),
			TextUtils.isEmpty(userName) ? "(无名大神)"
							: userName);
        String txt = "";
		// Only three lottery keys get a label; any other key leaves txt empty.
		if (lotteryKey.equals("shuangseqiu")) {
			txt = "双色球";

		} else if (lotteryKey.equals("daletou")) {
			txt = "大乐透";

		}// 3D
		else if (lotteryKey.equals("fucai3d")) {
			txt = "福彩3d";

		}
		AppUtil.setTextIfNotEmpty(
				rootView.findViewById(AppResources.IdRes.cate),
				txt);
    }
    
    /**
	 * 初始化TabLayout
	 * 
	 * @param tabLayout
	 *            Tab布局容器
	 */
	private void initCategoryTabs(LinearLayout tabLayout) {
		// No click listener is passed, filterWithContent and isRankPage are false, and the limit
		// is 3; the currently selected category is highlighted.
		indexOffSet = buildCategoryTabs(getActivity(), lotteryKey, tabLayout, null, false, false, 3,
				category, getContext());
	}

	/**
	 * 重置Tab显示状态
	 * 
	 * @param tabLayout
	 */
	private void resetTabStyles(LinearLayout tabLayout) {
		// Each tab is expected to be a LinearLayout whose first child is a TextView; its text goes
		// back to black1 and its background is cleared.
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			LinearLayout newItem = (LinearLayout) tabLayout.getChildAt(i);
			TextView newTV = (TextView) newItem.getChildAt(0);
			newTV
					.setTextColor(getResources().getColor(AppResources.ColorRes.black1));
			newItem.setBackgroundDrawable(null);
		}
	}
	/**
	 * 点击"查看号码"按钮
	 * 
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == AppResources.IdRes.view_nums_btn) {
			// A user who is not logged in is sent to login. A logged-in user fetches the numbers
			// only if the master uploaded them for this issue; otherwise a toast names the missing
			// issue.
			if (User.getCurrent() == null) {
				LoginActivity.startWithFragmentSpec(getActivity(), null);
			}
			else {
				if (isReady) {
					queryPredictNums();
				} else
					AppUtil.showToast("【" + userName + "】未上传 "
							+ issue + " 期号码，请稍后再查看。", getActivity());
			}
		} else if (id == AppResources.IdRes.favs) {
			// The favourite controller is created lazily when the status was not requested in
			// onCreateView. The toggle reply arrives in onSuccess as code 5.
			if (loginSession.getUser() != null) {
				if(favController == null){
					favController = new RankApi(loginSession);
				}
				favController.requestFavMaster(5, this, masterId);
				showLoading();
			}else if(User.getCurrent() == null){
				 LoginActivity.startWithFragmentSpec(getActivity(),null);//跳转到登陆界面
			 }
		}
	}

	void queryPredictNums() {
		// Sends request 3; its reply in onSuccess either opens the numbers screen or the pay page.
		showLoading();
		// The rank config is reloaded if it is missing for this lottery, because its entries are
		// needed for the request.
		if (LotteryConfigLoader.rankInfos.get(lotteryKey) == null) {
			// The rank config is reloaded when missing because its entries go into the request.
			LotteryConfigLoader.loadConfig(getActivity());
		}
		ApiRequester.getInstance().loadIssuePredictions(3, this,
				LotteryConfigLoader.rankInfos.get(lotteryKey).entries, lotteryKey, masterId, issue);
	}

	// 支付完成返回后直接显示预测号码
	@Override
	public void dispatchActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 0 matches the one openPayPage uses, so a successful payment opens the
		// numbers screen with the current detail state.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			PredictionBaseFragment.launch(PredictionNumsFragment.class, getActivity(),
					lotteryKey, issue, masterId, isFree, isReady, userName,
					userViews + "", userIconUrl, category, tags);
		}
	}

	/**
	 * 跳转到支付页面
	 * 
	 * @param bizType
	 *            业务类型
	 * @param title
	 *            支付页面标题
	 * @param describe
	 *            支付物描述
	 */
	protected void openPayPage(String bizType, String title, String describe) {
		// Serialises the master, lottery, issue and category into the bundle's data entry; the
		// business value is the fixed string rank, and title and description go in as plain
		// strings.
		HashMap m = new HashMap();
		m.put("master_id", masterId);
		m.put("lottery_key", lotteryKey);
		m.put("issue", issue);
		m.put("category", category);
		m.put("business", "rank");
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("des", describe);
		bundle.putSerializable("data", m);
		TabHostActivity.startForFragmentResult(getActivity(), 0,
				PayFragment.class, bundle);
	}
   

	
	/**
	 * 构建类别标签页
	 * 
	 * @param lotKey
	 *            要分析的彩种
	 * @param container
	 *            放置Tab的布局容器
	 * @param listener
	 *            标签点击事件
	 * @param isRankPage
	 *            是否按设置标记标签的选中状态
	 * @param selectedCate
	 *            当前选中的标签
	 * @param due
	 *            用于获取颜色资源的Context
	 * @return 选中标签的位置与标签总数之比，context或container为空时为-1.
	 */
	private float buildCategoryTabs(final Context context, String lotKey,
			LinearLayout container, OnClickListener listener,
			boolean filterWithContent, boolean isRankPage, int limit,
			String selectedCate, Context due) {
		// Returns -1 and adds no tabs when the context or container is null.
		if (context == null || container == null) {
			return -1;
		}
		final ArrayList<NamedItem> menus = RankRepository
				.getSortedCategories(lotKey);

		LayoutInflater inflater = LayoutInflater.from(context);
		ArrayList<CodedEntry> ordered = RankRepository.orderEntries(menus,
				selectedCate, lotKey);
		// totalItems starts at 1, so an empty ordered list divides by 1 rather than 0.
		int matchIndex = 0, totalItems = 1;
		// 添加标签
		for (int i = 0; i < ordered.size(); i++) {
			final CodedEntry info = ordered.get(i);
			totalItems = ordered.size();
			LinearLayout item = (LinearLayout) inflater.inflate(
					AppResources.LayoutRes.lotcty_item, container, false);
			final TextView cate = (TextView) item
					.findViewById(AppResources.IdRes.cate);
			cate.setText(info.name);
			// The 30dp vertical padding gives each tab its height.
			int pad = NumberUtils.dpToPx(context, 30.0F);
			cate.setPadding(0, pad, 0, pad);
			cate.setTag(info.code);
			// An empty selectedCate highlights nothing; otherwise each tab whose code matches is
			// highlighted, and matchIndex ends at the last match.
			if (!selectedCate.equals("")
					&& info.code.equals(selectedCate)) {
				cate.setTextColor(due.getResources().getColor(
						AppResources.ColorRes.red1));
				item.setBackgroundResource(AppResources.DrawableRes.high_light);
				matchIndex = i;
			}
			if (isRankPage) {
				// On rank pages, the selected state comes from a stored boolean whose key is a
				// fixed prefix plus the entry code, defaulting to false.
				cate.setSelected(PreferenceHelper.getInstance()
						.getBooleanOrDefault(
								"__kuspcp_"
										+ info.code, false));
			}
			
			HorizontalScrollView hs = (HorizontalScrollView)container.getParent();
 
			final LinearLayout dtag = container;
			// Captures the tab's index so a click moves the pager to the page at the same
			// position.
			final int dtag2 = i;

			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resetTabStyles(dtag);
					LinearLayout newItem;
					// Before the first code-1 reply there is no pager, so a click only restyles
					// the tabs. Once the pager exists, a click that changes the page also fires
					// onPageSelected, which restyles the tabs again and scrolls the strip.
					if (viewPager != null) {
						viewPager
								.setCurrentItem(dtag2,
										true);
					}
					newItem = (LinearLayout) v;
					TextView newTV = (TextView) (newItem
							.getChildAt(0));
					newTV.setTextColor(getResources().getColor(
							AppResources.ColorRes.red1));
					newItem
							.setBackgroundResource(AppResources.DrawableRes.high_light);
				}
			});
			container.addView(item);
		}
		return matchIndex / totalItems;
	}
	
	public void fillActualNums(Context context, WrapLinearLayout wrapLayout,
			String nums, String lot_key) {
		if (TextUtils.isEmpty(nums) || wrapLayout == null || context == null) {
			return;
		}
		// 创建宽度相等的view
		LayoutInflater inflater = LayoutInflater.from(context);
		TextView measurementForCellSize = (TextView) inflater.inflate(
				AppResources.LayoutRes.item_predict_num, null,
				false);
		// The cell side is the measured width of two digits in the item's paint, so every cell is
		// a square that fits a two-digit number.
		int cellWidth = (int) measurementForCellSize.getPaint().measureText(
				"00");
		wrapLayout.setCellHeight(cellWidth);
		wrapLayout.setCellWidth(cellWidth);

		// 填充数字
		if (wrapLayout.getChildCount() == 0) {
			int reqViewCount = nums.split(",").length;
			for (int i = 0; i < reqViewCount; i++) {
				TextView txt = (TextView) inflater.inflate(
						AppResources.LayoutRes.item_predict_num, null, false);
				txt.setWidth(cellWidth);
				txt.setHeight(cellWidth);
				wrapLayout.addView(txt);
			}
		}

		// Every number starts red. For example, "01,05,12,20,28,33,07" fills 7 cells; for the
		// first two keys below, only cell 6 turns blue, and for daletou cells 5 and 6 turn blue.
		int startIndex = 0;
		String[] arr = nums.split(",");
		int count = arr.length;
		for (String a : arr) {
			((TextView) wrapLayout.getChildAt(startIndex)).setText(a);
			((TextView) wrapLayout.getChildAt(startIndex)).setTextColor(context
			.getResources().getColor(AppResources.ColorRes.red1));
			startIndex++;
		}
		// 蓝球
		if (lot_key.equals("shuangseqiu")
				|| lot_key.equals("qilecai")) {

			((TextView) wrapLayout.getChildAt(count - 1)).setTextColor(context
					.getResources().getColor(AppResources.ColorRes.blue1));
		}
		if (lot_key.equals("daletou")) {
			((TextView) wrapLayout.getChildAt(count - 1)).setTextColor(context
					.getResources().getColor(AppResources.ColorRes.blue1));
			((TextView) wrapLayout.getChildAt(count - 2)).setTextColor(context
					.getResources().getColor(AppResources.ColorRes.blue1));
		}
	}
	
	public void fillPredictNums(Context context, WrapLinearLayout wrapLayout,
			String actualNums, String predictNums, String lot_key,
			int playKey, String actualNums_split) {
		// Nothing is drawn when the context, container, predicted numbers or lottery key is
		// missing.
		if (context == null || wrapLayout == null
				|| TextUtils.isEmpty(predictNums)
				|| TextUtils.isEmpty(lot_key)) {
			return;
		}
		// 创建宽度相等的view
		LayoutInflater inflater = LayoutInflater.from(context);
		TextView measurementForCellSize = (TextView) inflater.inflate(
				AppResources.LayoutRes.item_predict_num, null,
				false);
		int cellWidth = (int) measurementForCellSize.getPaint().measureText(
		"00");
		wrapLayout.setCellHeight(cellWidth);
		wrapLayout.setCellWidth(cellWidth);

		String predictNums_split = predictNums;
		// For the positional plays, each '*' between position groups becomes its own cell; for
		// example, "1,2*3,4*5" becomes "1,2,*,3,4,*,5", which is 7 cells.
		if (lot_key.equals("fucai3d")
				&& (playKey == 20 || playKey == 21 || playKey == 22)
				|| lot_key.equals("pailie3")
				&& (playKey == 42 || playKey == 43 || playKey == 44)) {
			predictNums_split = predictNums.replace("*", ",*,");
		}

		// 填充数字
		if (wrapLayout.getChildCount() == 0) {
			int reqViewCount = predictNums_split.split(",").length;
			for (int i = 0; i < reqViewCount; i++) {
				TextView txt = (TextView) inflater.inflate(
						AppResources.LayoutRes.item_predict_num, null, false);
				txt.setWidth(cellWidth);
				txt.setHeight(cellWidth);
				wrapLayout.addView(txt);
			}
		}

		String[] arr = predictNums_split.split(",");

		// Each cell is reset to black2 with no background before colouring, so a reused row does
		// not keep old highlights; indexes beyond the existing cells are skipped.
		for (int i = 0; i < arr.length; i++) {
			if(wrapLayout.getChildAt(i) != null) {
			((TextView) wrapLayout.getChildAt(i)).setText(arr[i]);
			((TextView) wrapLayout.getChildAt(i)).setTextColor(context
			.getResources().getColor(AppResources.ColorRes.black2));
			((TextView) wrapLayout.getChildAt(i)).setBackgroundDrawable(null);
			// arr1 is the list of numbers to match; in this file the caller passes the hit numbers
			// as actualNums and the winning numbers as actualNums_split.
			String[] arr1 = actualNums.split(",");
		
			// shuangseqiu plays 9-11 and daletou plays 30-33 colour matches blue, and their other
			// plays colour them red. qilecai passes no play codes, so its matches are always red.
			// fucai3d and pailie3 use positional matching.
			if ("shuangseqiu".equals(lot_key)) {
				int[] j = { 9, 10, 11 };
				highlightBlueMatches(context, wrapLayout, playKey, arr, i, arr1, j);
			}else if("daletou".equals(lot_key)){
				int[] k = { 30, 31 ,32,33};
				highlightBlueMatches(context, wrapLayout, playKey, arr, i, arr1, k);
			} else if ("fucai3d".equals(lot_key)) {
				int[] m = { 20, 21, 22 };
				highlightRedMatches(context, wrapLayout, playKey,
						actualNums_split, predictNums, arr, i, arr1, m);
			} else if ("qilecai".equals(lot_key)) {
				highlightBlueMatches(context, wrapLayout, playKey, arr, i, arr1);
			} else if ("pailie3".equals(lot_key)) {
				int[] q = { 42, 43, 44 };
				highlightRedMatches(context, wrapLayout, playKey,
						actualNums_split, predictNums, arr, i, arr1, q);
			}
			}
		}
	}

	private void highlightRedMatches(Context context,
			WrapLinearLayout wrapLayout, int playKey, String actualNums_split,
			String predictNums, String[] arr, int i, String[] arr1, int... args) {
		// Positional matching applies only when playKey is one of the given codes.
		boolean match = false;
		for (int a : args) {
			if (playKey == a) {
				match = true;
				break;
			}
		}
		if (match) {
			// With commas removed, the winning digits become a position string, for example
			// "3,5,3" becomes "353". Each hit digit is credited to the first position where it
			// appears at that index and the prediction group for that position contains it. The
			// digit's first occurrence is then replaced with '#'.
			actualNums_split = actualNums_split.replace(",", "");
			String b0 = "", b1 = "", b2 = "", temp;
			String[] predictArr = predictNums.split("\\*");
			// Trace with groups "13","57","0" and hits "3","5": "3" sits at index 0 and is in
			// group 0, so b0 is "3" and the string becomes "#53". "5" sits at index 1 and is in
			// group 1, so b1 is "5" and the string becomes "##3".
			for (int j = 0; j < arr1.length; j++) {
				if (actualNums_split.indexOf(arr1[j]) == 0
						&& predictArr[0].contains(arr1[j])) {
					temp = arr1[j];
					b0 = temp;
					actualNums_split = actualNums_split.replaceFirst(temp, "#");
				} else if (actualNums_split.indexOf(arr1[j], 1) == 1
						&& predictArr[1].contains(arr1[j])) {
					temp = arr1[j];
					b1 = temp;
					actualNums_split = actualNums_split.replaceFirst(temp, "#");
				} else if (actualNums_split.indexOf(arr1[j], 2) == 2
						&& predictArr[2].contains(arr1[j])) {
					temp = arr1[j];
					b2 = temp;
					actualNums_split = actualNums_split.replaceFirst(temp, "#");
				}
			}
			// For the three play codes in order, these index windows are the cell spans of the
			// first, second and third position groups, including the '*' cells. Only cells inside
			// a group's window that equal that group's matched digit turn red.
			if (playKey == args[0] && i >= 0 && i <= 2 || playKey == args[1]
					&& i >= 0 && i <= 3 || playKey == args[2] && i >= 0 && i <= 4) {
				if (arr[i].equals(b0)) {
					((TextView) wrapLayout.getChildAt(i)).setTextColor(context
							.getResources().getColor(AppResources.ColorRes.red1));
					((TextView) wrapLayout.getChildAt(i))
							.setBackgroundResource(AppResources.DrawableRes.bg_predict_red);
				}
			}
			if (playKey == args[0] && i >= 4 && i <= 6 || playKey == args[1]
					&& i >= 5 && i <= 8 || playKey == args[2] && i >= 6 && i <= 10) {
				if (arr[i].equals(b1)) {
					((TextView) wrapLayout.getChildAt(i)).setTextColor(context
							.getResources().getColor(AppResources.ColorRes.red1));
					((TextView) wrapLayout.getChildAt(i))
							.setBackgroundResource(AppResources.DrawableRes.bg_predict_red);
				}
			}

			if (playKey == args[0] && i >= 8 && i <= 11 || playKey == args[1]
					&& i >= 10 && i <= 14 || playKey == args[2] && i >= 11
					&& i <= 16) {

				if (arr[i].equals(b2)) {
					((TextView) wrapLayout.getChildAt(i)).setTextColor(context
							.getResources().getColor(AppResources.ColorRes.red1));
					((TextView) wrapLayout.getChildAt(i))
							.setBackgroundResource(AppResources.DrawableRes.bg_predict_red);
				}
			}
		}
		// 如果不是直选
		else {

			// For other plays, any cell equal to any matched number turns red, whatever its
			// position.
			for (int b = 0; b < arr1.length; b++) {
				if (arr[i].equals(arr1[b])) {
					((TextView) wrapLayout.getChildAt(i)).setTextColor(context
							.getResources().getColor(AppResources.ColorRes.red1));
					((TextView) wrapLayout.getChildAt(i))
							.setBackgroundResource(AppResources.DrawableRes.bg_predict_red);
				}

			}
		}
	
	}

	private void highlightBlueMatches(Context context,
			WrapLinearLayout wrapLayout, int playKey, String[] arr, int i,
			String[] arr1, int... args) {
		// An empty code list never matches, so every match goes to the red branch.
		boolean match = false;
		for (int a : args) {
			if (playKey == a) {
				match = true;
				break;
			}
		}
		if (match) {
			for (int b = 0; b < arr1.length; b++) {
				if (arr[i].equals(arr1[b])) {
					((TextView) wrapLayout.getChildAt(i)).setTextColor(context
							.getResources().getColor(AppResources.ColorRes.blue1));
					((TextView) wrapLayout.getChildAt(i))
							.setBackgroundResource(AppResources.DrawableRes.bg_predict_blue);
				}

			}

		} else {
			for (int b = 0; b < arr1.length; b++) {
				if (arr[i].equals(arr1[b])) {
					highlightRedCell(context, wrapLayout, i);
				}
			}
		}

	}

	
	/**
	 * Colours one cell red with the red background; the cell at i must exist.
	 */
	private void highlightRedCell(Context context,
			WrapLinearLayout wrapLayout, int i) {
		((TextView) wrapLayout.getChildAt(i)).setTextColor(context
				.getResources().getColor(AppResources.ColorRes.red1));
		((TextView) wrapLayout.getChildAt(i))
				.setBackgroundResource(AppResources.DrawableRes.bg_predict_red);

	}
	/**
	 * 列表适配器
	 */
	public class PredictNumberListAdapter extends LoadMoreAdapter implements
			ResponseListener {
		/**
		 * Paging cursor sent with each request; 0 asks for the newest page.
		 */
		private int lastIssueId = 0;
		/**
		 * Play type code of this page, from the ordered category entry.
		 */
		private int playType;
		private Context context;
		private LayoutInflater inflater;

		PredictNumberListAdapter(int type, Context context) {
			playType = type;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public void onSuccess(int api, Object result, Object tag) {
			PredictionDetail model = (PredictionDetail) result;
			ArrayList<PredictItem> info = model.entries;
			// A page shorter than 20 ends paging. A full page moves the cursor to its last item's
			// id, for example 20 items ending with id "1234" make the next request start at 1234.
			if (info.size() < 20) {
				setHasMore(false);
			} else {
				lastIssueId = Integer.valueOf(info.get(info.size() - 1).id);
			}
			appendData(info);
		}
		@Override
		public boolean onError(int api, Object result, Object tag) {
			// A failed request stops further paging and shows a toast; false is returned to the
			// caller.
			setHasMore(false);
			AppUtil.showToast("未成功获取数据, 请稍后重试", PredictDetailFragment.this.getContext());
			return false;
		}

		public final class RowViewHolder {
			public TextView issueText, statusText;
			public WrapLinearLayout actualNumsContainer;
			public WrapLinearLayout predictNumsContainer;
		}

		@Override
		public void loadData() {
			// Uses the same request code 1 as the fragment, but the listener is this adapter, so
			// replies come to this adapter's onSuccess and the pager is not rebuilt.
			ApiRequester.getInstance()
			.loadRecentPredictions(1, this, lastIssueId, lotteryKey,masterId, 20,
			Integer.toString(playType),
			LotteryConfigLoader.rankInfos.get(lotteryKey).entries);	
		}
		@Override
		public View getContentView(int position, View convertView,
				ViewGroup parent) {
			// 每个item的布局view
			final RowViewHolder holder;
			// Row views are recycled through the holder, so the number containers may already hold
			// cells from an earlier item.
			if (convertView == null) { // 初始化item view
				holder = new RowViewHolder();
				convertView = inflater.inflate(
						AppResources.LayoutRes.prelist_detail_item,
						parent, false);
				holder.issueText = (TextView) convertView
						.findViewById(AppResources.IdRes.issue_num);
				holder.statusText = (TextView) convertView
						.findViewById(AppResources.IdRes.status);
				holder.actualNumsContainer = (WrapLinearLayout) convertView
						.findViewById(AppResources.IdRes.actual_nums_container);
				holder.predictNumsContainer = (WrapLinearLayout) convertView
						.findViewById(AppResources.IdRes.predict_nums_container);

				holder.predictNumsContainer = (WrapLinearLayout) convertView
						.findViewById(AppResources.IdRes.predict_nums_container);
				convertView.setTag(holder);
			} else {
				holder = (RowViewHolder) convertView.getTag();
			}

			PredictItem info = (PredictItem) getItem(position);
			holder.issueText.setText("第" + info.issue + "期");
			fillActualNums(PredictDetailFragment.this.getContext(), holder.actualNumsContainer,
					 info.winningNums, lotteryKey);
			// The hit numbers are the values to highlight, and the winning numbers are used for
			// positional matching.
			fillPredictNums(PredictDetailFragment.this.getContext(),
					holder.predictNumsContainer, info.hitNums, info.predictNums, lotteryKey,
					playType, info.winningNums);
			// The status counts the comma-separated hits, for example "03,07" gives 2. The empty
			// check is needed because splitting "" still yields one element.
			String[] actualArr = info.hitNums.split(",");
			int starValue = actualArr.length;
			if (TextUtils.isEmpty(info.hitNums)) {
				starValue = 0;
			}
			holder.statusText.setText("中" + starValue);
			return convertView;

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The database is opened only in saveRecentPreview, which does not run when onCreateView
		// returns early.
		if(mydb != null)
		mydb.close();
	}

}
