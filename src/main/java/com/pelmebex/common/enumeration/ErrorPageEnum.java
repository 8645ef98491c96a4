package com.pelmebex.common.enumeration;

/**
 * Display states of a page; only NONE shows the normal content.
 */
public enum ErrorPageEnum {
    WIFI_ERROR,//网络错误
    SERVER_ERROR,//服务器错误
    EMPTY_ERROR,//数据加载错误，数据为空
    LOADING,//数据加载中
    NONE//正常展示
}
