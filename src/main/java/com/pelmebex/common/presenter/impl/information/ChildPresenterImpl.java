package com.pelmebex.common.presenter.impl.information;

import com.pelmebex.common.fragment.contract.information.ChildView;
import com.pelmebex.common.model.InformationItem;
import com.pelmebex.common.presenter.contract.information.ChildPresenter;
import com.pelmebex.core.datahandler.RequestDispatcher;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.UrlBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads an information tab from the news list (v1/news/list): the tag is the news type, newest
 * first; the item id is the cursor of the next page.
 */
public class ChildPresenterImpl extends RequestDispatcher implements ChildPresenter, ResponseListener {
    private ChildView view;

    @Override
    public void attachView(ChildView view) {
        this.view = view;
    }

    @Override
    public void loadData(int type, String tag, int pageSize, long from, String flag, String userId) {
        HashMap<String, String> parm = new HashMap<String, String>();
        parm.put("newstype", tag);
        parm.put("count", String.valueOf(pageSize));
        if (from > 0)
            parm.put(type == 106 ? "page" : "maxid", String.valueOf(from));
        if (userId != null)
            parm.put("user_id", userId);
        RequestSpec spec = new RequestSpec();
        spec.url = UrlBuilder.getInstance().buildHostUrl("v1/news/list");
        spec.parameter = parm;
        spec.extra = flag;
        spec.responseListener = this;
        dispatch(spec);
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object bypass) {
        JSONArray matches = result == null ? null : ((JSONObject) result).optJSONArray("matches");
        ArrayList<InformationItem> items = new ArrayList<InformationItem>();
        for (int i = 0; matches != null && i < matches.length(); i++) {
            JSONObject json = matches.optJSONObject(i);
            InformationItem item = new InformationItem();
            item.setId(json.optLong("id"));
            item.setCursor(item.getId());
            item.setTitle(json.optString("title"));
            item.setSource(json.optString("source"));
            item.setTime(json.optString("publish_time"));
            items.add(item);
        }
        if (view != null) {
            view.onDataResult(items, (String) bypass);
        }
    }

    @Override
    public boolean onError(int requestCode, Object result, Object bypass) {
        if (view != null) {
            view.onLoadError(requestCode, result, null, (String) bypass);
        }
        return true;
    }
}
