/*
 * Shows the message feed of users the current user follows, or a login prompt while nobody is
 * logged in. initViews, onResume, pull-to-refresh and refreshLoginState each recheck
 * User.isLoggedIn and switch between the prompt and the content. setupList builds the list once
 * for a logged-in user; the loggedIn field lets onResume build it when a user has just logged in.
 * LiveMessageListAdapter loads the data, and its FollowListener callbacks choose which placeholder
 * layout shows. When hosted in MainActivity, the adapter borrows the community fragment's loading
 * dialog and float layout, and the activity's social intro view can be revealed once by scrolling.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.common.adapter.LiveMessageListAdapter;
import com.pelmebex.common.ads.AdManager;
import com.pelmebex.core.R;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.EditView;
import com.pelmebex.doubleball.MainActivity;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.RegisterFragment;
import com.pelmebex.publish.PublishAction;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

public class CommunityAttentionFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private LiveMessageListAdapter attentionAdapter;

    /**
     * Last visible item position tracked for the one-time social intro; resetScrollPosition sets
     * it back to 0.
     */
    private int scrollPosition;

    private View rootView;
    private RelativeLayout contentLayout;

    private RelativeLayout noMessageLayout;
    private RelativeLayout noLoginLayout;
    private RelativeLayout noAttentionLayout;

    private TextView noAttentionButton;
    private TextView registerButton;
    private TextView loginButton;
    private TextView noMessageButton;



    /**
     * Whether the page was last shown for a logged-in user; onResume builds the list only when
     * this is still false after a login.
     */
    private boolean loggedIn;
    private PublishAction publishListener;

    private AttentionListener attentionListener;

    MainActivity mainActivity ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.community_attention_layout,container,false);
        initViews();

        return rootView;
    }
    private void initViews() {

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.group_content);
        noMessageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_message);
        noLoginLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_login);
        noAttentionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_attention);

        noAttentionButton = (TextView) rootView.findViewById(R.id.btn_no_attention);
        registerButton = (TextView)rootView.findViewById(R.id.btn_register);
        loginButton = (TextView)rootView.findViewById(R.id.btn_longin);
        noMessageButton = (TextView) rootView.findViewById(R.id.btn_no_message);

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // While logged out only the login prompt shows, and the list is not built at all.
        if (!User.isLoggedIn()){

            contentLayout.setVisibility(View.GONE);

            noMessageLayout.setVisibility(View.GONE);
            noAttentionLayout.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.VISIBLE);

            loggedIn = false;
        }else{

            loggedIn = true;
            setupList();
        }


    }
    private void setupList(){

        // The content stays hidden until the adapter reports its follow status through
        // FollowListener.
        contentLayout.setVisibility(View.GONE);
        noLoginLayout.setVisibility(View.GONE);

        // mainActivity stays null in any other host, and bindViews then gets null for the loading
        // dialog and float layout.
        if(getActivity() instanceof MainActivity){
            mainActivity = (MainActivity) getActivity();
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        EditView editView = (EditView) rootView.findViewById(R.id.edit);
        TextView emptyDescView = (TextView)rootView.findViewById(R.id.list_empty_des);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.red1, R.color.green1, R.color.blue1);
        //我的关注
        attentionAdapter = new LiveMessageListAdapter(getActivity(), "userfollow", User.getCurrent().id, true);

        if(mainActivity != null) {
            CommunityFragment communityFragment;

            communityFragment = mainActivity.getCommunityFragment();
            if (communityFragment != null) {
                attentionAdapter.setFragment(communityFragment.asFragmentBase());
                // With the community fragment available, the adapter also uses that fragment's
                // loading dialog and float layout.
                attentionAdapter.bindViews(recyclerView, mSwipeRefreshLayout, communityFragment.getLoadingDialog(), editView, communityFragment.getFloatLayout(), emptyDescView);
            } else {
                attentionAdapter.bindViews(recyclerView, mSwipeRefreshLayout, null, editView, null, emptyDescView);
            }
        }else{
            attentionAdapter.bindViews(recyclerView, mSwipeRefreshLayout, null, editView,null , emptyDescView);
        }

        attentionAdapter.loadData();

        recyclerView.setAdapter(attentionAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh rechecks login, since the user may have logged out while on this page;
                // if so, the prompt replaces the list instead of a reload.
                if (!User.isLoggedIn()){
                    contentLayout.setVisibility(View.GONE);

                    noMessageLayout.setVisibility(View.GONE);
                    noAttentionLayout.setVisibility(View.GONE);
                    noLoginLayout.setVisibility(View.VISIBLE);

                    loggedIn = false;
                }else{
                    loggedIn = true;
                    attentionAdapter.reload();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The check stops for good once the "has_show_social_introduce" preference is set,
                // so the intro appears at most once.
                if (!PreferenceHelper.getInstance().getBooleanOrDefault("has_show_social_introduce", false)
                        && CommunityAttentionFragment.this.recyclerView.getLayoutManager() != null
                        && CommunityAttentionFragment.this.recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    int lastVisiblePosition = ((LinearLayoutManager) CommunityAttentionFragment.this.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    // Shows the intro when the user scrolls back up past a stored position above
                    // 5. Example: stored 8, last visible now 7 gives 7 < 8 and 8 > 5, so the intro
                    // shows and the flag is saved; stored 4, last visible 3 just stores 3.
                    if (scrollPosition != 0 && lastVisiblePosition < scrollPosition && scrollPosition > 5) {
                        if (getActivity() != null) {
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).getSocialIntroView().setVisibility(View.VISIBLE);
                                PreferenceHelper.getInstance().putBoolean("has_show_social_introduce", true);
                            }
                        }
                    } else {
                        scrollPosition = lastVisiblePosition;
                    }
                }
            }
        });

        attentionAdapter.setFollowListener(new LiveMessageListAdapter.FollowListener() {
            @Override
            public void onFollowStatusLoaded(boolean followListIsEmpty) {

                contentLayout.setVisibility(View.VISIBLE);
                noLoginLayout.setVisibility(View.GONE);

                // An empty follow list shows the no-message layout; otherwise the no-attention
                // layout shows.
                if (followListIsEmpty){
                    noMessageLayout.setVisibility(View.VISIBLE);
                    noAttentionLayout.setVisibility(View.GONE);

                }else {

                    noMessageLayout.setVisibility(View.GONE);
                    noAttentionLayout.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onFollowListChanged() {
                // A change to the follow list hides every placeholder so only the content remains.
                contentLayout.setVisibility(View.VISIBLE);

                noLoginLayout.setVisibility(View.GONE);
                noMessageLayout.setVisibility(View.GONE);
                noAttentionLayout.setVisibility(View.GONE);
            }
        });

        // Both empty-state buttons forward to attentionListener; with no listener set, tapping
        // does nothing.
        rootView.findViewById(R.id.btn_no_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(attentionListener != null){
                    attentionListener.onEmptyButtonClick();
                }
            }
        });
        rootView.findViewById(R.id.btn_no_attention).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(attentionListener != null){
                    attentionListener.onEmptyButtonClick();
                }
            }
        });
        // publishListener is read only here, so it must be set before setupList runs to reach the
        // adapter.
        attentionAdapter.setErrorClickListener(publishListener);
    }

    /**
     * Persists the adapter's list, and jumps to the top only when asked; both steps are skipped
     * until setupList has created the views.
     */
    public void refreshAndScrollToTop(boolean scrollTopTop){

        if(attentionAdapter != null){
            attentionAdapter.persistList();
        }

        if(recyclerView != null && scrollTopTop){
            recyclerView.scrollToPosition(0);
        }

    }
    public void setPublishListener(PublishAction publishListener) {
        this.publishListener = publishListener;
    }

    public void refreshList() {
        if(attentionAdapter != null)
            attentionAdapter.persistList();
    }

    public void setAttentionListener(AttentionListener attentionListener){
        this.attentionListener = attentionListener;
    }

    /**
     * Hands the list and the adapter to the shared AdManager; each is skipped while it does not
     * exist yet.
     */
    public void registerAds(){

        if(recyclerView != null){
            AdManager.getInstance().setRecyclerView(recyclerView);
        }
        if(attentionAdapter != null){
            AdManager.getInstance().setAdListener(attentionAdapter);
        }

    }

    public void refreshLoginState() {

        // A NullPointerException, such as when this is called before the layouts are found, is
        // printed and ignored.
        try {
            if (!User.isLoggedIn()){
                contentLayout.setVisibility(View.GONE);

                noMessageLayout.setVisibility(View.GONE);
                noAttentionLayout.setVisibility(View.GONE);
                noLoginLayout.setVisibility(View.VISIBLE);

                loggedIn = false;
            }else{
                loggedIn = true;
                // The adapter exists only if setupList has run, so a login before the list was
                // built is not reloaded here.
                if(attentionAdapter != null) {
                    attentionAdapter.reload();
                }
            }

        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    public void resetScrollPosition() {
        scrollPosition = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the login screen builds the list once; later resumes while still logged
        // in leave the list as it is.
        if (!User.isLoggedIn()){
            contentLayout.setVisibility(View.GONE);

            noMessageLayout.setVisibility(View.GONE);
            noAttentionLayout.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.VISIBLE);

            loggedIn = false;
        } else if (!loggedIn) {
            loggedIn = true;
            setupList();
        }

    }

    public void setReported(String mid, boolean hasReport) {
        if (attentionAdapter != null) {
            attentionAdapter.setReported(mid, hasReport);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Login opens the login activity; register opens RegisterFragment with "regist" set to
        // true inside the tab host.
        if(id == R.id.btn_longin){

            LoginActivity.launchWithFragmentSpec(getActivity(),null);

        }else if(id == R.id.btn_register){

            FragmentSpec spec = new FragmentSpec(RegisterFragment.class).putBoolean("regist", true);
            TabHostActivity.startWithFragmentSpec(getActivity(),spec);

        }
    }

    /**
     * Callback for the no-message and no-attention buttons, set through setAttentionListener.
     */
    public interface AttentionListener{

        void onEmptyButtonClick();
    }
}
