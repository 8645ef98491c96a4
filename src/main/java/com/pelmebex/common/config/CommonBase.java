package com.pelmebex.common.config;

import com.pelmebex.core.base.EventLogger;

/**
 * 业务基类
 */

public class CommonBase extends EventLogger {
}
