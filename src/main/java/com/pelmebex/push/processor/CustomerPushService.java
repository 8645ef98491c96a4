package com.pelmebex.push.processor;

import com.igexin.sdk.PushService;

/**
 * 个推推送服务，运行在应用自己声明的进程中（个推 SDK 要求的自定义 PushService）
 */
public class CustomerPushService extends PushService {
}
