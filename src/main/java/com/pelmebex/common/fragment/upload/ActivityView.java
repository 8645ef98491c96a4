/*
 * Marker interface that extends ViewBase and adds no methods of its own.
 */
package com.pelmebex.common.fragment.upload;

import com.pelmebex.view.ViewBase;

public interface ActivityView extends ViewBase {

}
