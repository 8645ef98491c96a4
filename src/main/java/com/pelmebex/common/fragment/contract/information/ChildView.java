package com.pelmebex.common.fragment.contract.information;

import java.util.ArrayList;

/**
 * Callbacks for one information tab: a loaded page of items, or an error, each tagged with the
 * flag of the request ("load_data" for the next page, "refresh_data" for a refresh).
 */
public interface ChildView {
    void onDataResult(ArrayList data, String flag);

    void onLoadError(int errorCode, Object data, Object originData, String flag);
}
