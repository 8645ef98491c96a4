/*
 * Shows a specialist's profile for the masterId argument, with their view, up and favourite counts
 * and one card per supported lottery kind. Request ids tie the calls to onSuccess: 0 loads master
 * info, 1 loads the current user's relation, 2 toggles up and 3 toggles favourite. Case 0 fills
 * the screen and only then asks for the relation, so the relation icons overwrite the defaults.
 * Cases 2 and 3 change the counts by parsing the numbers already shown, so rootView's text is
 * state shared across responses.
 */
package com.pelmebex.rank;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.fragment.PredictDetailFragment;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.login.LoginManager;
import com.pelmebex.rank.dom.RankApi;
import com.pelmebex.rank.dom.RelationEntry;
import com.pelmebex.rank.dom.SpecialistDetailEntry;

public class PredictionSpecialistDetailFragment extends FragmentBase implements ResponseListener {
    private View rootView;
    private String masterId;
    private SpecialistDetailEntry detailEntry;
    private RankApi actions;
    /**
     * Read from the "VTAG" argument, defaulting to 0. A value of 1 is passed to setPortrait as
     * true, and the raw value is forwarded to every PredictDetailFragment launch.
     */
    private int vTag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_specialist_detail, container, false);
        setupTitle(view, "专家详情");

        rootView = view;

        // getArguments must be present and carry "masterId"; each request and launch below uses
        // it.
        masterId = getArguments().getString("masterId");
        vTag = getArguments().getInt("VTAG", 0);
        // RankApi is used for the relation, up and favourite requests, all answered through this
        // fragment's onSuccess.
        actions = new RankApi(LoginManager.getInstance());
        // Id 0 selects the master-info branch of onSuccess.
        ApiRequester.getInstance().loadMasterInfo(0, this, masterId);

        return rootView;
    }

    @Override
    public void onSuccess(int index, Object object, Object userData) {
        // index is the request id given when the call was made, not a list position.
        switch (index) {
            case 0: {
                detailEntry = (SpecialistDetailEntry) object;

                HeadPortraitView icon = (HeadPortraitView)rootView.findViewById(R.id.icon);
                icon.setPortrait(detailEntry.icon, vTag == 1);

                AppUtil.setTextIfNotEmpty(rootView.findViewById(R.id.username), detailEntry.name);
                // The message is treated as HTML and shown as spanned text.
                AppUtil.setSpannedText(rootView.findViewById(R.id.message), Html.fromHtml(detailEntry.message));
                // Counts are written as plain decimal strings, for example 12 becomes "12",
                // because cases 2 and 3 parse this text back into integers.
                AppUtil.setTextIfNotEmpty(rootView.findViewById(R.id.eye), "" + detailEntry.views);
                AppUtil.setTextIfNotEmpty(rootView.findViewById(R.id.good), "" + detailEntry.ups);
                AppUtil.setTextIfNotEmpty(rootView.findViewById(R.id.star), "" + detailEntry.favs);

                // The view counter only gets an icon and has no click listener.
                TextView tv = (TextView)rootView.findViewById(R.id.eye);
                tv.setCompoundDrawablePadding(10);
                tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.eye), null, null, null);

                tv = (TextView)rootView.findViewById(R.id.star);
                tv.setCompoundDrawablePadding(10);
                tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.star), null, null, null);
                // A tap sends favourite request id 3, and the new state and count are applied in
                // case 3.
                tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        actions.requestFavMaster(3, PredictionSpecialistDetailFragment.this, masterId);
                    }
                });

                tv = (TextView)rootView.findViewById(R.id.good);
                tv.setCompoundDrawablePadding(10);
                tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.good), null, null, null);
                // A tap sends up request id 2, handled in case 2.
                tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        actions.requestUpMaster(2,
                                PredictionSpecialistDetailFragment.this, masterId);
                    }
                });

                View card = null;

                // lotteryKinds must not be null. An empty list shows no card and goes straight to
                // the relation request.
                int count = detailEntry.lotteryKinds.size();

                for (int i = 0; i < count; i++) {
                    final SpecialistDetailEntry.LotteryKind kind = detailEntry.lotteryKinds.get(i);
                    card = null;

                    // Each supported key reveals its own card from the layout, so a duplicate key
                    // reuses the same card and adds its listeners again.
                    if (kind.lotteryKey.equals("shuangseqiu")){
                        card = rootView.findViewById(R.id.ssq);
                        card.setVisibility(View.VISIBLE);
                        AppUtil.setTextIfNotEmpty(card.findViewById(R.id.name), "双色球");

                        card.findViewById(R.id.number).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the shuangseqiu card passes the issue number (currentIssue).
                                // The other two kinds pass an empty issue.
                                PredictDetailFragment.launch(PredictDetailFragment.class, getActivity(),
                                        "shuangseqiu", kind.currentIssue + "" , masterId,
                                        false, detailEntry.name, detailEntry.views + "", detailEntry.icon, "", "", vTag);
                            }
                        });

                        // The history button launches exactly the same target and arguments as the
                        // number button.
                        card.findViewById(R.id.history).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PredictDetailFragment.launch(PredictDetailFragment.class, getActivity(),
                                        "shuangseqiu", kind.currentIssue + "" , masterId,
                                        false, detailEntry.name, detailEntry.views + "", detailEntry.icon, "", "", vTag);
                            }
                        });

                    }
                    else if (kind.lotteryKey.equals("daletou")){
                        // daletou launches pass an empty issue.
                        card = rootView.findViewById(R.id.dlt);
                        card.setVisibility(View.VISIBLE);
                        AppUtil.setTextIfNotEmpty(card.findViewById(R.id.name), "大乐透");

                        card.findViewById(R.id.number).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PredictDetailFragment.launch(PredictDetailFragment.class, getActivity(),
                                        "daletou", "" , masterId,
                                        false, detailEntry.name, detailEntry.views + "", detailEntry.icon, "", "", vTag);
                            }
                        });


                        card.findViewById(R.id.history).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PredictDetailFragment.launch(PredictDetailFragment.class, getActivity(),
                                        "daletou", "" , masterId,
                                        false, detailEntry.name, detailEntry.views + "", detailEntry.icon, "", "", vTag);
                            }
                        });

                    }
                    else if (kind.lotteryKey.equals("fucai3d")){
                        // fucai3d launches pass an empty issue, the same as daletou.
                        card = rootView.findViewById(R.id.f3d);
                        card.setVisibility(View.VISIBLE);
                        AppUtil.setTextIfNotEmpty(card.findViewById(R.id.name), "福彩3D");

                        card.findViewById(R.id.number).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PredictDetailFragment.launch(PredictDetailFragment.class, getActivity(),
                                        "fucai3d", "" , masterId,
                                        false, detailEntry.name, detailEntry.views + "", detailEntry.icon, "", "", vTag);
                            }
                        });


                        card.findViewById(R.id.history).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PredictDetailFragment.launch(PredictDetailFragment.class, getActivity(),
                                        "fucai3d", "" , masterId,
                                        false, detailEntry.name, detailEntry.views + "", detailEntry.icon, "", "", vTag);
                            }
                        });
                    }
                    // card is reset on every iteration. If a kind name is not one of the
                    // three handled above, it is still null and the kind is skipped.
                    if (card == null) {
                        continue;
                    }
                    // For example, currentIssue 123 gives "第123期预测".
                    AppUtil.setTextIfNotEmpty(card.findViewById(R.id.issue), "第" + kind.currentIssue + "期预测");
                    // No prediction published for the current issue: disable the number button
                    if (kind.latestIssue != kind.currentIssue) {
                        // For example, latestIssue 122 with currentIssue 123 makes the button read
                        // "未发布预测号码". setClickable(false) must come after setOnClickListener above,
                        // since setting a listener makes the view clickable again.
                        View number = card.findViewById(R.id.number);
                        AppUtil.setTextIfNotEmpty(number, "未发布预测号码");
                        number.setClickable(false);
                        number.setBackgroundColor(getResources().getColor(R.color.gray3));
                    }
                }

                // Sent only after master info arrives, so its icons replace the default ones set
                // in this branch.
                actions.requestRelation(1, this, masterId);
            }
            break;

            case 1: {
                RelationEntry relation = (RelationEntry) object;
                // Only 1 counts as upvoted; any other value shows the unchecked icon.
                if (relation.hasUp == 1) {
                    TextView good = (TextView) rootView.findViewById(R.id.good);
                    good.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.good_checked), null, null, null);
                } else {
                    TextView good = (TextView) rootView.findViewById(R.id.good);
                    good.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.good), null, null, null);
                }
                // Only 1 counts as favourited; any other value shows the plain star.
                if (relation.hasFav == 1) {
                    TextView fav = (TextView) rootView.findViewById(R.id.star);
                    fav.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.star_checked), null, null, null);
                } else {
                    TextView fav = (TextView) rootView.findViewById(R.id.star);
                    fav.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.star), null, null, null);
                }
            }
            break;

            case 3: {
                // 1 means the master is now favourited: a shown "5" becomes "6" with the checked
                // star. Any other value reverses it, so "5" becomes "4".
                int n = (Integer) object;
                if (n == 1) {
                    TextView fav = (TextView) rootView.findViewById(R.id.star);
                    // The count is taken from the TextView's current text, so it must still hold
                    // the plain integer written from detailEntry.favs. Non-numeric text throws
                    // NumberFormatException.
                    fav.setText("" + (Integer.valueOf(fav.getText().toString()) + 1));
                    fav.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.star_checked), null, null, null);
                    AppUtil.showToast("收藏成功!", getContext());
                } else {
                    TextView fav = (TextView) rootView.findViewById(R.id.star);
                    // The count drops by one, parsed from the current text as in the branch above.
                    fav.setText("" + (Integer.valueOf(fav.getText().toString()) - 1));
                    fav.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.star), null, null, null);
                    AppUtil.showToast("取消收藏!", getContext());
                }
            }
            break;

            case 2: {
                // 1 means the up is now set: "7" becomes "8" with the checked icon. Any other
                // value gives "6". Unlike favourite, no toast is shown.
                int n = (Integer) object;
                if (n == 1) {
                    TextView u = (TextView) rootView.findViewById(R.id.good);
                    u.setText("" + (Integer.valueOf(u.getText().toString()) + 1));

                    u.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.good_checked), null, null, null);
                } else {
                    TextView u = (TextView) rootView.findViewById(R.id.good);
                    u.setText("" + (Integer.valueOf(u.getText().toString()) - 1));

                    u.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.good), null, null, null);
                }
            }
            break;
        }
    }

    @Override
    public boolean onError(int index, Object object, Object userData){
        // Errors for every request id are left to FragmentBase.
        return super.onError(index, object, userData);
    }
}
