// Stand-in for the ipaynow payment plugin (com.ipaynow.plugin), which no registry serves: receives the answer of a
// payment.
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams responseParams);
}
