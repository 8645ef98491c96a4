package com.pelmebex.common.model;

/**
 * An entry of the forecast page's item lists (current, history and other predictions).
 */
public class ModelItem {
}
