// Stand-in for the ipaynow payment plugin (com.ipaynow.plugin), which no registry serves: the busy indicator the
// plugin shows while a payment runs.
package com.ipaynow.plugin.view;

public interface IpaynowLoading {
    void show();

    void dismiss();

    boolean isShowing();
}
