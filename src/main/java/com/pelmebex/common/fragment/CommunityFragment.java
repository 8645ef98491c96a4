/*
 * Hosts the community screen: a two-tab ViewPager with a room fragment at index 0 and an attention
 * fragment at index 1, a publish button that opens a four-choice dialog, and a camera flow for
 * showing off tickets or awards. onCreateView must run loadAwards first, because it creates the
 * CommunityPresenter and fills the award and picker lists that initViews and setupTabs use. Ads,
 * tab selection and profile checks go through the presenter, and each tab switch resets scrolling
 * and re-registers ads on the child being shown. openCamera stores photoPath, onActivityResult
 * reads it back for request 2001, and startCompileActivity forwards it with selectedBean and
 * isLotteryFlow.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.pelmebex.activity.SpecialistActivity;
import com.pelmebex.common.ads.AdManager;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.model.SendAwardBean;
import com.pelmebex.common.presenter.community.CommunityPresenter;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.widget.PublishDialog;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.view.CommonPopList;
import com.pelmebex.core.view.LoadingDialog;
import com.pelmebex.core.view.TabSwicher;
import com.pelmebex.lottery.Lottery;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;
import com.pelmebex.publish.PublishAction;
import com.pelmebex.publish.PublishActivity;
import com.pelmebex.publish.PublishManager;
import com.pelmebex.view.mvp.community.CommunityView;

import java.io.File;
import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

public class CommunityFragment extends FragmentBase implements
		View.OnClickListener, CommonPopList.ItemSelectListener, TabSwicher.OnTabSelectedListener,
		CommunityView {
	private TabSwicher tabSwitcher;
	private ViewPager viewPager;
	private LoadingDialog loadingDialog;
	private ImageView publishButton;
	private PublishDialog publishDialog;
	private CommonPopList typePopList;
	private CommonPopList lotteryPopList;
	private LinearLayout floatLayout;
	private ImageView myZoneButton;
	private AdManager adManager;
	/**
	 * Request code for the attention page opened by publishLotteryShow; its RESULT_CONFIRM reply
	 * is handled in dispatchActivityResult.
	 */
	private static int REQUEST_LOTTERY_ATTENTION = 22;
	/**
	 * Also decides which statistics event openCamera reports, and is sent to the compile screen as
	 * "iscompile".
	 */
	private boolean isLotteryFlow;// 是否还从彩票流程，发布时用到
	/**
	 * Filled by loadAwards; item i matches pickerTitles item i, and the picker's options1 depends
	 * on that.
	 */
	private ArrayList<SendAwardBean> awardBeans = new ArrayList<SendAwardBean>();
	/**
	 * These three stay null when the loaded config has no bean with the matching key.
	 */
	private SendAwardBean ssqBean;
	private SendAwardBean dltBean;
	private SendAwardBean fcBean;
	/**
	 * Set by the lottery pop list or the picker, and passed to the compile screen as "data".
	 */
	private SendAwardBean selectedBean;
	private OptionsPickerView pickerView;
	private ArrayList<String> pickerTitles = new ArrayList<String>();
	/**
	 * True only after the fourth lottery option is chosen; onAwardFlagSet then opens the lottery
	 * list again instead of the camera.
	 */
	private boolean needsPicker;
	/**
	 * Target file of the latest camera intent; read back when request 2001 returns.
	 */
	private String photoPath;
	/**
	 * Changed only in onPageSelected; dispatchActivityResult uses it to choose which child to
	 * update.
	 */
	private int currentTab;
	private int savedTabIndex;
	private CommunityPresenter presenter;

	/**
	 * setupTabs fixes the order, room fragment at 0 and attention fragment at 1, and the casts
	 * throughout the class rely on it.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Serves the fragments list directly, so the list must be filled before setAdapter.
	 */
	class CommunityPagerAdapter extends FragmentPagerAdapter {

		public CommunityPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(AppResources.LayoutRes.community_layout,
                container, false);
		// Runs first: it creates and attaches the presenter that later steps call, and it builds
		// pickerTitles before initViews gives them to the picker.
		loadAwards();
        initViews(view);
		setupTabs();
        initPresenter();
		startPresenter();
        return  view;
	}

    private void initPresenter() {
        this.presenter.loadLiveMessages();
    }

	/**
	 * Also restores the saved tab index. Beans whose key matches one of the three lottery codes go
	 * to their own fields; the others are kept only if they pass the name check and their category
	 * is one of the two listed.
	 */
	private void loadAwards() {
		presenter = new CommunityPresenter();
		presenter.attachView(this);
		savedTabIndex = CacheUtil.getInt2(getActivity(),
				"COMMUNITY_TAB_INDEX");
		ArrayList<SendAwardBean> beans = LotteryConfigLoader.sendAwardBeans;
		if (beans != null && beans.size() > 0) {
			for (int i = 0; i < beans.size(); i++) {
				SendAwardBean bean = beans.get(i);
				if (bean.key.equals(TrendUtil
						.getCode(Lottery.LotteryType.SHUANGSEQIU))) {
					ssqBean = bean;
				} else if (bean.key.equals(TrendUtil
						.getCode(Lottery.LotteryType.DALETOU))) {
					dltBean = bean;
				} else if (bean.key.equals(TrendUtil
						.getCode(Lottery.LotteryType.FUCAI3D))) {
					fcBean = bean;
				} else if ((bean.name == null || !bean.name.equals("福彩3D机号")
						&& !bean.name.equals("任选9场") && !bean.name.equals("4场进球彩")
						&& !bean.name.equals("新3D") && !bean.name.equals("6场半全场")
						&& !bean.name.equals("新3D试机号") && !bean.name.equals("14场负彩"))
						&& bean.category != null && (bean.category.equals("全国") || bean.category.equals("地方"))) {
					// 排除机号、试机号和足彩，只保留全国和地方彩种
					awardBeans.add(bean);
				}
			}
			// Titles are added in awardBeans order so that a picker index maps back to its bean.
			for (int i = 0; i < awardBeans.size(); i++) {
				pickerTitles.add(awardBeans.get(i).name);
			}
		}
	}

	private void initViews(View contentView) {
		tabSwitcher = (TabSwicher) contentView
				.findViewById(AppResources.IdRes.tab_switcher);
		viewPager = (ViewPager) contentView
				.findViewById(AppResources.IdRes.view_pager);
		publishButton = (ImageView) contentView
				.findViewById(AppResources.IdRes.btn_publish);
		publishButton.setOnClickListener(this);
		adManager = AdManager.getInstance();
		loadingDialog = LoadingDialog.create(getContext());
		loadingDialog.setCanceledOnTouchOutside(false);

		floatLayout = (LinearLayout) contentView
				.findViewById(AppResources.IdRes.float_layout);
		myZoneButton = (ImageView) contentView
				.findViewById(AppResources.IdRes.btn_myzone);
		myZoneButton.setOnClickListener(this);

		pickerView = new OptionsPickerView(getActivity());
		pickerView.setPicker(pickerTitles);
		pickerView.setCyclic(false);
		// Restores the picker row chosen last time from the cache.
		pickerView.setSelectOptions(CacheUtil.getInt2(getActivity(),
				"SEND_AWARD_POSITION_O"));

		pickerView
				.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

					@Override
					public void onOptionsSelect(int options1, int options2, int options3) {
						// options1 indexes awardBeans because the picker was built from the
						// matching title list; the choice is cached and the camera opens at once.
						selectedBean = awardBeans.get(options1);
						CacheUtil.putInt(getActivity(),
								"SEND_AWARD_POSITION_O", options1);
						openCamera();
					}
				});

		View.OnClickListener noticeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notice button opens a list page with type 301.
				TabHostActivity.startWithFragmentSpec(getActivity(),
						new FragmentSpec(CommunityListFragment.class).putInt(
								"type", 301));
			}
		};

		contentView.findViewById(AppResources.IdRes.btn_notice)
				.setOnClickListener(noticeClickListener);
	}

	private void setupTabs() {
		tabSwitcher.setTitles(" 大厅 ", " 关注 ");
		tabSwitcher.setSelectedTabIndex(0);
		tabSwitcher.setTabSelectedListener(this);
		setLazyLoad(true);
		setupPopLists();
		fragments.add(new CommunityRoomFragment());
		fragments.add(new CommunityAttentionFragment());
		((CommunityAttentionFragment) fragments.get(1))
				.setAttentionListener(new CommunityAttentionFragment.AttentionListener() {
					@Override
					public void onEmptyButtonClick() {
                        // The attention tab's empty-state button calls reloadAttention, which asks
                        // the presenter to reset the tab and then rebinds the children.
                        reloadAttention();
					}
				});
		viewPager.setAdapter(new CommunityPagerAdapter(getChildFragmentManager()));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The index is cached so the next onCreateView restores it through savedTabIndex.
				CacheUtil.putInt(getActivity(),
						"COMMUNITY_TAB_INDEX", position);
				if (tabSwitcher != null) {
					tabSwitcher.setSelectedTabIndex(position);
					Fragment fragment = fragments.get(position);
					currentTab = position;
					// Resetting the scroll baseline and registering ads again points AdManager at
					// the list of the child now on screen.
					if (fragment instanceof CommunityRoomFragment) {
						((CommunityRoomFragment) fragment)
								.resetCurrentScrollPosition();
						((CommunityRoomFragment) fragment)
								.registerCurrentAds();
					} else if (fragment instanceof CommunityAttentionFragment) {
						((CommunityAttentionFragment) fragment)
								.resetScrollPosition();
						((CommunityAttentionFragment) fragment).registerAds();
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Restores the cached tab without animation.
		viewPager.setCurrentItem(savedTabIndex, false);
		PublishAction listener = new PublishAction() {
			@Override
			public void execute() {
				// After a publish, the room tab jumps to its latest page and the attention tab
				// refreshes.
				if (fragments != null) {
					((CommunityRoomFragment) fragments.get(0))
							.showLatestPage();
					((CommunityAttentionFragment) fragments.get(1))
							.refreshList();
				}
			}
		};
		((CommunityRoomFragment) fragments.get(0))
				.setPublishListener(listener);
		((CommunityAttentionFragment) fragments.get(1))
				.setPublishListener(listener);
		// Queued messages with a negative msgId are retried each time the view is created; msgId
		// must parse as an int.
		ArrayList<LiveMsg> list = PublishManager.getInstance().getAllMsgs();
		for (int i = 0; i < list.size(); i++) {
			LiveMsg msg = list.get(i);
			if (Integer.parseInt(msg.msgId) < 0) {
				PublishManager.getInstance().retryMsg(msg);
			}
		}
		// Both success and failure refresh the two tabs.
		PublishManager.getInstance().setListener(
				new PublishManager.PublishListener() {
					@Override
					public void onPublishSuccess() {
						refreshAllTabs();
					}

					@Override
					public void onPublishFailed() {
						refreshAllTabs();
					}
				});
	}

	/**
	 * Does nothing until setupTabs has run; both child refresh calls get false.
	 */
	private void refreshAllTabs() {
		if (viewPager == null || fragments == null) {
			return;
		}
		((CommunityRoomFragment) fragments.get(0))
				.selectLatestPage(false);
		((CommunityAttentionFragment) fragments.get(1))
				.refreshAndScrollToTop(false);
	}

	private void setupPopLists() {
		ArrayList<String> typeTitles = new ArrayList<String>() {
			{
				add("双色球单式");
				add("双色球复式");
				add("大乐透单式");
				add("大乐透复式");
				add("福彩3D直选");
				add("福彩3D组选");
			}
		};
		// This list sends its picks to this fragment's onItemSelected, which passes them to the
		// presenter.
		typePopList = CommonPopList.showPopList(getActivity(), "预测类型",
				typeTitles, this);

		ArrayList<String> lotteryTitles = new ArrayList<String>() {
			{
				add("双色球");
				add("大乐透");
				add("福彩3D");
				add("其他彩种");
			}
		};
		lotteryPopList = CommonPopList.showPopList(getActivity(),
				"你想发布哪个彩种的？", lotteryTitles,
				new CommonPopList.ItemSelectListener() {
					@Override
					public void onItemSelected(int position) {
						if (lotteryPopList != null) {
							lotteryPopList.dismiss();
						}
						StaticsReportAgent.getInstance().report(
								"publish_flaunt_award", "process_graph",
								"select_lottery");
						// Positions 0 to 2 pick the fixed beans and open the camera; position 3
						// sets needsPicker and opens the picker over awardBeans. Each of these
						// steps is skipped when needsLotteryChoice returns true.
						switch (position) {
						case 0:
							needsPicker = false;
							selectedBean = ssqBean;
							if (!needsLotteryChoice()) {
								openCamera();
							}
							break;
						case 1:
							needsPicker = false;
							selectedBean = dltBean;
							if (!needsLotteryChoice()) {
								openCamera();
							}
							break;
						case 2:
							needsPicker = false;
							selectedBean = fcBean;
							if (!needsLotteryChoice()) {
								openCamera();
							}
							break;
						case 3:
							needsPicker = true;
							if (!needsLotteryChoice()) {
								pickerView.show();
							}
							break;
						}
					}
				});
	}

	private boolean needsLotteryChoice() {
		// A true result stops the caller from opening the camera or the picker.
		return presenter.dismissIfAwardPending(lotteryPopList);
	}

	@Override
	public void onItemSelected(int position) {
		presenter.selectPredictionLottery(position,publishDialog,typePopList);
	}

	@Override
	public void onResume() {
		super.onResume();
        presenter.resumeAds(adManager);
        presenter.refreshFragmentsOnSuccess(fragments, viewPager);
	}

	@Override
	public void onPause() {
		super.onPause();
		// An open publish dialog is closed when the screen pauses.
		if (publishDialog != null && publishDialog.isShowing()) {
			publishDialog.dismiss();
		}
		//暂停信息流广告回调
        presenter.stopAds(adManager);
	}

	@Override
	public void onTabSelected(int index) {
        presenter.selectTab(index,viewPager,fragments);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Stay time is reported before the ads are destroyed.
        reportStayTime();
		//销毁信息流广告对象
        presenter.destroyAds(adManager);
	}

	private long stayStartTime = 0L;
	@Override
	public void reportStayTime() {
		// 0 means no timer is running, and resetting to 0 stops a second call from reporting
		// twice. Example: a start at 1000 ms and a report at 6000 ms sends "5000".
		if(stayStartTime != 0L) {
			StaticsReportAgent.getInstance().report("social", "stay", "none", "stay_time", String.valueOf(System.currentTimeMillis() - stayStartTime));
			stayStartTime = 0L;
		}
	}

	@Override
	public void startStayTime() {
		stayStartTime = System.currentTimeMillis();
	}

	@Override
	public void dispatchActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.dispatchActivityResult(requestCode, resultCode, data);
		// Request 200 brings back a message id and a report flag; they go to the child on the
		// current tab, and the room fragment applies them to all of its pages.
		if (requestCode == 200
				&& resultCode == Activity.RESULT_OK) {
			final String mid = data.getStringExtra("mid");
			final boolean has_report = data.getBooleanExtra("has_report", false);
			if (currentTab < fragments.size()) {
				Fragment fragment = fragments.get(currentTab);
				if (fragment instanceof CommunityRoomFragment) {
					((CommunityRoomFragment) fragment).setReportedOnAllPages(mid,
							has_report);
				} else if (fragment instanceof CommunityAttentionFragment) {
					((CommunityAttentionFragment) fragment)
							.setReported(mid, has_report);
				}
			}
		} else if (requestCode == REQUEST_LOTTERY_ATTENTION
				&& resultCode == ShowLotteryAttentionFragment.RESULT_CONFIRM) {
			// A confirm reply from the attention page continues the ticket flow straight into the
			// camera.
			isLotteryFlow = true;
			openCamera();
		}
	}

	@Override
	public Context getViewContext() {
		return getActivity();
	}

	@Override
	public void onRequestSuccess(int tag, Object child_obj, Object group_obj) {
	}

	@Override
	public void onRequestFailure(int tag, Object child_obj, Object group_obj) {
	}

	@Override
	public void openPredictionPage(Bundle bundle) {
		startSpecForResult(new FragmentSpec(LiveLotteryTypePredictionFragment.class)
				.putAll(bundle), 0);
	}
	
	public void onCompileFlagSet() {
		CacheUtil.putBoolean(getActivity(),
				"compileflag", true);
		openCamera();
	}

	/**
	 * After "awardflag" is cached, the fourth-option path opens the lottery list again and every
	 * other choice goes to the camera.
	 */
	public void onAwardFlagSet() {
		CacheUtil.putBoolean(getActivity(),
				"awardflag", true);
		if (needsPicker) {
			lotteryPopList.show();
		} else {
			openCamera();
		}
	}

	private void onPublishClicked() {
		// Checks run in this order: network, then login, then unsent posts; the dialog opens only
		// when all of them pass.
		if (!AppUtil.isNetworkAvailable(getActivity())) {
			AppUtil.showNetworkErrorDialog(getActivity());
		} else if (!User.isLoggedIn()) {
			LoginActivity.startWithFragmentSpec(getActivity(), null);
		} else if (PublishManager.getInstance().hasInvalidMsg()) {
			AppUtil.showDialog(getActivity(), "提示",
					"您还有帖子未发布成功", "知道了");
		} else {
			showPublishDialog();
		}
	}

    /**
     * Computed once, when the class loads, from the external storage root.
     */
    public static   String PHOTO_DIR = Environment.getExternalStorageDirectory().getPath()+"/wangcaissq/camera/";
	public void openCamera() {
		try{
			// Camera permission is checked before storage, and any exception also shows the
			// permission toast.
			if(AppUtil.hasCameraPermission(getActivity())){
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// The millisecond timestamp gives each photo its own file name.
					photoPath =    PHOTO_DIR + System.currentTimeMillis() + ".jpg";
					Intent intent = new Intent();
					// 获取系统内置照相机的响应标识
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					String dir = PHOTO_DIR;
					File destDir = new File(dir);
					// The folder is created before the camera gets the output URI, so the camera
					// can write there.
					if (!destDir.exists()) {
						destDir.mkdirs();
					}
					Uri selectFileUri = Uri.fromFile(new File(photoPath));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, selectFileUri);
					// Request 2001 is matched in onActivityResult, which reads photoPath back.
					startActivityForResult(intent, 2001);
					if(isLotteryFlow){
						StaticsReportAgent.getInstance().report("publish_flaunt_lottery",
								"process_graph", "publish_take_photo");
					}else{
						StaticsReportAgent.getInstance().report("publish_flaunt_award",
								"process_graph", "publish_take_photo");
					}

				} else {
					Toast.makeText(getActivity(), "请确认已经插入SD卡",Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getActivity(), "请您打开相机权限",Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e){
			Toast.makeText(getActivity(), "请您打开相机权限",Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; a capture counts only when the file exists and storage
		// permission is granted.
		if (requestCode == 2001) {
			File file = new File(photoPath);
			if(file.exists()&&AppUtil.hasStoragePermission(getActivity())){
				startCompileActivity(photoPath);
			}
		}
	}

	private void startCompileActivity(String path) {
		// isLotteryFlow is sent as "iscompile" and selectedBean as "data".
		TabHostActivity.startWithFragmentSpec(getActivity(),
				new FragmentSpec(CompileBitmapFragment.class).putString("bitmap", path)
						.putParcelable("data", selectedBean)
						.putBoolean("iscompile", isLotteryFlow));
	}

	public void openUserInfo() {
		// Used when the profile check fails; confirming opens the user info page with the
		// logged-in user.
		DialogHelper.showBindPhoneDialog(getActivity(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putParcelable("user", LoginManager
								.getInstance().getUser());
						TabHostActivity.startWithFragment(getActivity(),
								UserInfoFragment.class, bundle);
					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResources.IdRes.btn_publish) {
			onPublishClicked();
		} else if (id == AppResources.IdRes.btn_myzone) {
			// Same network and login checks as publishing, then the specialist page for the
			// current user, opened through requireLoginForIntent.
			if (!AppUtil.isNetworkAvailable(getActivity())) {
				AppUtil.showNetworkErrorDialog(getActivity());
			} else if (!User.isLoggedIn()) {
				LoginActivity.startWithFragmentSpec(getActivity(), null);
			} else {
				User user = User
						.getCurrent();
				Intent intent = new Intent(getActivity(),
						SpecialistActivity.class);
				intent.putExtra(
						"config",
						SpecialistActivity.createConfig(
								user.id/** 用户id */
								, user.icon /** 用户头像 */
								, user.name  /** 用户昵称 */
								, 1/** 粉丝 */));
				LoginManager.getInstance().requireLoginForIntent(
						getActivity(), intent);
			}
		}
	}

	private void publishPost() {
		StaticsReportAgent.getInstance().report("publish_dongtai",
				"process_graph", "publish");
		Intent intent = new Intent(getActivity(),
				PublishActivity.class);
		intent.putExtra("type", 0);
		getActivity().startActivity(intent);
		// Dismissed after the activity starts; publishDialog is not null here because this runs
		// only from the dialog's own menu listener.
		publishDialog.dismiss();
	}

	private void publishPrediction() {
		StaticsReportAgent.getInstance().report("publish_prediction",
				"process_graph", "publish");
		// Leaves the publish dialog open, as publishAwardShow also does.
		TabHostActivity.startWithFragment(getActivity(),
				CommunityTypeFragment.class, null);
	}

	private void publishLotteryShow() {
		if (canPublishAward()) {
			StaticsReportAgent.getInstance().report("publish_flaunt_lottery",
					"process_graph", "publish");
			publishDialog.dismiss();
			// Until the cached flag for this type is set, the attention page opens first under
			// request 22, and its confirm reply reaches dispatchActivityResult.
			if (!CacheUtil
					.getBoolean2(getActivity(), ShowLotteryAttentionFragment.KEY_SHOW_ATTENTION
							+ ShowLotteryAttentionFragment.TYPE_SHAICAIPIAO)) {
				Bundle b = new Bundle();
				b.putString("type", ShowLotteryAttentionFragment.TYPE_SHAICAIPIAO);
				TabHostActivity.startForFragmentSpecResult(getActivity(),
						REQUEST_LOTTERY_ATTENTION, new FragmentSpec(
								ShowLotteryAttentionFragment.class)
								.putAll(b));
			} else {
				isLotteryFlow = true;
				openCamera();
			}
		} else {
            openUserInfo();
		}
	}

	private void publishAwardShow() {
		if (canPublishAward()) {
			StaticsReportAgent.getInstance().report("publish_flaunt_award",
					"process_graph", "publish");
			// Cleared here so a later openCamera reports the award event and sends "iscompile" as
			// false.
			isLotteryFlow = false;
			// Without the cached flag the attention page opens with no result expected; otherwise
			// the lottery selection page opens.
			if (!CacheUtil
					.getBoolean2(getActivity(),
							ShowLotteryAttentionFragment.KEY_SHOW_ATTENTION
									+ ShowLotteryAttentionFragment.TYPE_SHAIJIANG)) {
				Bundle b = new Bundle();
				b.putString("type",
						ShowLotteryAttentionFragment.TYPE_SHAIJIANG);
				TabHostActivity.startWithFragment(getActivity(),
						ShowLotteryAttentionFragment.class, b);
			} else {
				TabHostActivity.startWithFragment(getActivity(),
						SelectedLotteryFragment.class, null);
			}
		} else {
            openUserInfo();
		}
	}

	private void showPublishDialog() {
		// Created once and reused; the listener is set again each time the dialog is shown.
		if (publishDialog == null) {
			publishDialog = new PublishDialog(getContext());
		}
		publishDialog
				.setListener(new PublishDialog.OnMenuSelectListener() {
					// The four menu callbacks call publishPost, publishPrediction,
					// publishLotteryShow and publishAwardShow, in that order.
					@Override
					public void onLotteryPredictionSelected() {
						publishPost();
					}

					@Override
					public void onLiveLotterySelected() {
						publishPrediction();
					}

					@Override
					public void onForecastSelected() {
						publishLotteryShow();
					}

					@Override
					public void onAwardSelected() {
						publishAwardShow();
					}
				});
		publishDialog.show();
	}
	
	 /**
		 * 判断晒奖是否需要完善信息，不需要时返回true
		 */
	 private boolean canPublishAward() {
		 return presenter.isProfileComplete();
	 }

	/**
	 * These accessors are used by CommunityChildFragment to bind its adapter to this screen's
	 * loading dialog and float layout.
	 */
	public FragmentBase asFragmentBase() {
		return this;
	}

	public LinearLayout getFloatLayout() {
		return floatLayout;
	}

	public LoadingDialog getLoadingDialog() {
		return loadingDialog;
	}

	/**
	 * The null check allows a call before onCreateView has created the presenter.
	 */
	public void bindFragments() {
        if(presenter!=null){
            presenter.refreshFragments(fragments);
        }
	}

	public void reloadAttention() {
        if (viewPager!=null&&presenter!=null){
            presenter.resetToFirstTab(fragments,viewPager);
            bindFragments();
        }
	}

	public void selectTab(int tabIndex) {
        if (presenter!=null)
            presenter.selectFirstTab(tabIndex, fragments, viewPager);
	}

	/**
	 * Must run after loadAwards has created the presenter.
	 */
	public void startPresenter(){
		presenter.updateInformationFlowAds();
	}

}
