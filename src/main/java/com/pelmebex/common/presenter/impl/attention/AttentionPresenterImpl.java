package com.pelmebex.common.presenter.impl.attention;

import com.pelmebex.common.fragment.attention.view.AttentionView;
import com.pelmebex.common.model.master.MasterInfo;
import com.pelmebex.common.presenter.contract.attention.AttentionPresenter;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Followed masters come from the current user's follow list, recommended ones from the hot
 * masters list; following goes through the user follow request.
 */
public class AttentionPresenterImpl implements AttentionPresenter, ResponseListener {
    private static final int REQUEST_ATTENTION = 1;
    private static final int REQUEST_RECOMMEND = 2;

    private AttentionView view;
    /** Id of the last followed entry loaded, the cursor of the next page. */
    private String lastId = "";

    @Override
    public void attachView(AttentionView view) {
        this.view = view;
    }

    @Override
    public void loadRecommendMasters() {
        ApiRequester.getInstance().loadHotMasters(REQUEST_RECOMMEND, this);
    }

    @Override
    public void loadAttentionMasters(int page) {
        if (page <= 1) {
            lastId = "";
        }
        User user = User.getCurrent();
        ApiRequester.getInstance().loadFollowList(REQUEST_ATTENTION, this, user == null ? "" : user.id, lastId, false);
    }

    @Override
    public void changeAttention(final MasterInfo masterInfo) {
        final boolean follow = !masterInfo.isAttention();
        ApiRequester.getInstance().setFollowUser(0, new ResponseListener() {
            @Override
            public void onSuccess(int requestCode, Object result, Object bypass) {
                JSONObject json = (JSONObject) result;
                if (json != null && json.optInt("status", -1) == 0) {
                    masterInfo.setAttention(follow);
                }
                if (view != null) {
                    view.onAttentionChanged(masterInfo);
                }
            }

            @Override
            public boolean onError(int requestCode, Object result, Object bypass) {
                if (view != null) {
                    view.onAttentionError(requestCode, result, bypass);
                }
                return true;
            }
        }, masterInfo.getId(), follow);
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object bypass) {
        JSONArray array = result == null ? null : ((JSONObject) result).optJSONArray("data");
        List<MasterInfo> masters = new ArrayList<MasterInfo>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                MasterInfo info = new MasterInfo();
                if (requestCode == REQUEST_ATTENTION) {
                    JSONObject user = item.optJSONObject("user");
                    JSONObject profile = item.optJSONObject("profile");
                    if (user != null) {
                        info.setId(user.optString("id"));
                        info.setName(user.optString("name"));
                        info.setIcon(user.optString("icon"));
                        info.setVTag(user.optInt("v_tag"));
                    }
                    if (profile != null) {
                        info.setDescription(profile.optString("description"));
                    }
                    info.setAttention(true);
                    lastId = item.optString("id", lastId);
                } else {
                    info.setId(item.optString("master_id"));
                    info.setName(item.optString("master_name"));
                    info.setIcon(item.optString("master_icon"));
                    info.setAttention(false);
                }
                masters.add(info);
            }
        }
        if (view != null) {
            view.showMasters(masters);
        }
    }

    @Override
    public boolean onError(int requestCode, Object result, Object bypass) {
        if (view != null) {
            view.onLoadError(requestCode, result, bypass);
        }
        return true;
    }
}
