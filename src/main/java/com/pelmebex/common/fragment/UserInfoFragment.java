/*
 * Shows the signed-in user's profile and sends each row to its editor. onCreateView registers with
 * LoginManager, draws any "user" passed in the arguments, then onLoadStart requests fresh data (id
 * 1001). This class's onSuccess stores that user and redraws through showUser. showUser fills the
 * rows, decides which rows stay clickable from the phone, password and ID-number state, and starts
 * separate requests for the description and the labels. Editors are started for results with codes
 * 100, 200, 303, 1100 and 1101, which dispatchActivityResult handles. LoginManager event 102 also
 * triggers a reload, and the listener is removed in onDestroy.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.PasswordRecoverFragment;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

/**
 * <b>修改个人信息</b>
 */
public class UserInfoFragment extends FragmentBase implements
		View.OnClickListener, EventCallback, ResponseListener {
	private LoginManager loginManager;
	private User user;
	/**
	 * Kept because showUser, showLabels and dispatchActivityResult look up views long after
	 * inflation.
	 */
	private View rootView;
    private HeadPortraitView headPortrait;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		loginManager = LoginManager.getInstance();
		rootView = inflater.inflate(R.layout.fragment_userinfo, container,
				false);
        setupTitle(rootView, "用户信息");
		// The phone row is not in this list; showUser sets or clears its listener depending on the
		// profile.
		AppUtil.setClickListenerForIds(rootView, this,
				R.id.rv_userinfo_head, R.id.lv_userinfo_nickname,
				R.id.lv_userinfo_pwd, R.id.zone4, R.id.lv_userinfo_flag,
                R.id.lv_userinfo_signature, R.id.lv_userinfo_name, R.id.lv_userinfo_noid);

		// Paired with removeListener in onDestroy; events arrive in onEvent.
		loginManager.addListener(this);
		Bundle arguments = getArguments();
		// May be absent, in which case rows stay empty until the 1001 request returns; the reload
		// below runs either way.
		user = arguments.getParcelable("user");
		if (user != null) {
			showUser(user);
		}
		onLoadStart();
		return rootView;
	}

	/**
	 * The loading indicator shown here is hidden by onSuccess for request 1001.
	 */
	private void onLoadStart() {
		loginManager.getMyInfo(
				1001, this);
		showLoading();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		loginManager.removeListener(this);
	}

    @Override
    public String getPageName() {
        return "user_info";
    }

    private void showUser(User user) {
        headPortrait = (HeadPortraitView) rootView
				.findViewById(R.id.icon);
		headPortrait.setPortrait(user.icon, false);

        AppUtil.setTextById(rootView, R.id.nickname, user.name);

        if(!TextUtils.isEmpty(user.getUserProfile().getPhone()))
            AppUtil.setTextById(rootView, R.id.phone, AppUtil.formatPhoneNumber(user.getUserProfile().getPhone()));
        if(!User.getCurrent().hasPassword){
            rootView.findViewById(R.id.lv_userinfo_phone).setOnClickListener(this);
        }else{
            rootView.findViewById(R.id.lv_userinfo_phone).setOnClickListener(null);
        }
        ((TextView)rootView.findViewById(R.id.password)).setHint(User.getCurrent().hasPassword ? "修改密码" : "设定密码");
        // This decides the phone row's final clickability. With a phone number, the row shows it,
        // hides t1 and ignores taps. Without one, taps lead to phone binding in onClick.
        if(!TextUtils.isEmpty(user.getUserProfile().getPhone())){
            ((TextView)rootView.findViewById(R.id.phone)).setText(user.getUserProfile().getPhone());
            rootView.findViewById(R.id.t1).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.lv_userinfo_phone).setOnClickListener(null);
        }else {
            rootView.findViewById(R.id.lv_userinfo_phone).setOnClickListener(this);
        }
        // A non-zero status shows the stored name and ID number, hides both sub-texts and disables
        // both rows. Status 0 only sets hints, and the rows keep opening
        // PersonInformationFragment.
        if(user!=null&&user.getUserIdno()!=null){
            if(user.getUserIdno().getStatus()!=0){
                ((TextView)rootView.findViewById(R.id.name)).setText(user.getUserIdno().getName());
                rootView.findViewById(R.id.name_sub).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.lv_userinfo_name).setOnClickListener(null);
                ((TextView)rootView.findViewById(R.id.id_no)).setText(user.getUserIdno().getIdNo());
                rootView.findViewById(R.id.id_no_sub).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.lv_userinfo_noid).setOnClickListener(null);
            }else {
                ((TextView)rootView.findViewById(R.id.name)).setHint(user.getUserIdno().getHint());
                ((TextView)rootView.findViewById(R.id.id_no)).setHint(user.getUserIdno().getHint());
            }
        }

        // Uses its own listener, so this result never reaches this class's onSuccess. Errors are
        // ignored, and each showUser call requests the description again.
        ApiRequester.getInstance().loadUserDesc(1002, new ResponseListener() {
			@Override
			public void onSuccess(int requestId, Object data, Object dataIn) {
				AppUtil.setTextIfNotEmpty(rootView.findViewById(R.id.my_description), data.toString());
            }

			@Override
			public boolean onError(int requestId, Object data, Object dataIn) {
				return false;
			}
		});
		// Same pattern for the labels: the raw string goes to showLabels, and errors are ignored.
		ApiRequester.getInstance().loadUserLabel(1003, new ResponseListener() {
			@Override
			public void onSuccess(int requestId, Object data, Object dataIn) {
				showLabels(data.toString());
			}

			@Override
			public boolean onError(int requestId, Object data, Object dataIn) {
				return false;
			}
		});
    }

	@Override
	public void onClick(View v) {
        // Clicks before any user is known, or after detaching, do nothing.
        if(v.getContext() == null||getActivity() == null||user == null){
            return;
        }
		int id = v.getId();
		if (id == R.id.rv_userinfo_head) {
            // Result code 303 is handled in dispatchActivityResult by redrawing the avatar.
            TabHostActivity.startForFragmentResult(getActivity(), 303, MyInfoHeadFragment.class, null);
		} else if (id == R.id.lv_userinfo_nickname) {
            new UserInfoUpdateDialog((ActivityBase)v.getContext(), "nickname", user).show();
		} else if (id == R.id.lv_userinfo_phone) {
            //绑定手机号
            if(TextUtils.isEmpty(LoginManager.getInstance().getUser().getUserProfile().getPhone())){
                TabHostActivity.startForFragmentSpecResult(getActivity(), 1101, new FragmentSpec(PasswordRecoverFragment.class).putInt("binding_phone", 1));
            }
		} else if (id == R.id.lv_userinfo_pwd) {
            if(User.getCurrent().hasPassword){
                new UserInfoUpdateDialog((ActivityBase)v.getContext(), "password_change", user).show();

            }else {
                new UserInfoUpdateDialog((ActivityBase)v.getContext(), "password_set", user).show();

            }
        } else if (id == R.id.zone4) {
			FansFollowFragment.start(v.getContext(), true, user.id, true);
		} else if (id == R.id.lv_userinfo_flag) {
            //跳转修改标签页面
            LinearLayout labelContainer = (LinearLayout) rootView.findViewById(R.id.labelContainer);
            // The tag holds the raw label string stored by showLabels, or "" if labels never
            // loaded.
            String labels = labelContainer.getTag() == null ? "" : labelContainer.getTag().toString();

            Bundle bundle = new Bundle();
            bundle.putString("labels", labels);
            UserLabelFragment.start(getActivity(), 100, bundle);
        } else if (id == R.id.lv_userinfo_signature) {
            //跳转签名页面
            Bundle bundle = new Bundle();
            // Passes the description currently on screen; the editor returns the saved text under
            // result code 200.
            bundle.putString("desc", ((TextView) rootView.findViewById(R.id.my_description)).getText().toString());
            UserDescriptionFragment.start(getActivity(), 200, bundle);
        } else if (id == R.id.lv_userinfo_name) {
            // Name and ID rows open the same screen with code 1100; a result code of 1 triggers a
            // reload.
            TabHostActivity.startForFragmentSpecResult(getActivity(), 1100, new FragmentSpec(PersonInformationFragment.class));
        } else if (id == R.id.lv_userinfo_noid) {
            TabHostActivity.startForFragmentSpecResult(getActivity(), 1100, new FragmentSpec(PersonInformationFragment.class));
        }
	}

	@Override
	public void onEvent(int eventId, Object... eventData) {
		// Event 102 from LoginManager triggers a fresh profile load.
		if (eventId == 102) {
			onLoadStart();
		}
	}

	@Override
	public void onSuccess(int requestId, Object data, Object dataIn) {
		// Only 1001 reaches this listener; the description and label requests have their own.
		if (requestId == 1001) {
			this.user = (User) data;
			showUser(user);
			hideLoading2();
		}
	}

	/**
	 * Labels arrive as comma-separated "index_text" items. For example, "1_双色球,2_文章控" shows 双色球 in
	 * child 0 and 文章控 in child 1. The raw string is also kept as the container tag for the label
	 * editor. Every child is reset and hidden first so labels from an earlier call do not stay
	 * visible.
	 */
	private void showLabels(String labels) {
		LinearLayout labelContainer = (LinearLayout) rootView.findViewById(R.id.labelContainer);
		labelContainer.setTag(labels);
		for (int i = 0; i < labelContainer.getChildCount(); i++) {
			AppUtil.setTextIfNotEmpty(labelContainer.getChildAt(i), "");
			AppUtil.setVisibilityOf(labelContainer.getChildAt(i), View.INVISIBLE);;
		}
		// An empty string splits to one empty item, which is skipped, so no label shows.
		String[] labelsArray = labels.split(",");
		if (labelsArray != null&&labelsArray.length > 0) {
            for (int i = 0; i < labelsArray.length; i++) {
				String label = labelsArray[i];
                if(TextUtils.isEmpty(label)){
                    continue;
                }
                String[] split = label.split("_");
                if(split==null||split.length!=2){
                    continue;
                }
                // The child index follows the item's position, so a skipped item leaves a gap:
                // "1_a,,2_b" fills children 0 and 2.
                TextView labelView = (TextView) labelContainer.getChildAt(i);
                AppUtil.setVisibilityOf(labelView, View.VISIBLE);
                AppUtil.setTextIfNotEmpty(labelView, split[1]);
			}
		}
	}

	@Override
	public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent stops here except for 1101, which reloads. Code 1101 matches none of the
		// branches below, so data is not read after that; 1101 with a non-null intent does not
		// reload.
		if (data == null) {
			if (requestCode != 1101)
				return;
			onLoadStart();
		}
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // Shows the text UserDescriptionFragment returned without reloading from the server.
            String desc = data.getExtras().getString("desc");
            ((TextView) rootView.findViewById(R.id.my_description)).setText(desc);
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String labels = data.getExtras().getString("labels");
            showLabels(labels);
        } else if (requestCode == 303 && (resultCode == Activity.RESULT_OK)) {
            headPortrait.setPortrait(loginManager.getUser().icon, false);
			// Marks this screen's own activity result as OK after an avatar change.
			getActivity().setResult(Activity.RESULT_OK, new Intent());
        } else if(requestCode == 1100 && resultCode == 1){
            onLoadStart();
        }
    }
}
