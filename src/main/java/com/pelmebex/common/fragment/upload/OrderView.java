package com.pelmebex.common.fragment.upload;

import com.pelmebex.common.model.LiveVideo;

import java.util.List;

/**
 * Callbacks for an order screen whose entries are LiveVideo objects, covering add, update, remove
 * and select plus submit, cancel and confirm.
 */
public interface OrderView {
    void clearOrders();

    void addOrder(LiveVideo video);

    void showOrderInfo(String title, String subtitle, String content, String extra);

    void showOrders(List<LiveVideo> videos);

    void onSubmit();

    void updateOrder(LiveVideo video);

    void onCancel();

    void removeOrder(LiveVideo video);

    void onConfirm();

    void selectOrder(LiveVideo video);
}
