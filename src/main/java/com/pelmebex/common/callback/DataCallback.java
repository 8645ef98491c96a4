/*
 * Presenter bound to a ListView2 that receives string-keyed maps, either for one tab or on their
 * own, plus text messages.
 */
package com.pelmebex.common.callback;

import com.pelmebex.common.fragment.upload.ListView2;
import com.pelmebex.presenter.Presenter;

import java.util.HashMap;

public interface DataCallback extends Presenter<ListView2> {

    public void onDataLoaded(int tab, HashMap<String, String> map);

    public void onMessage(String string);

    public void onMapLoaded(HashMap<String, String> map);
}
