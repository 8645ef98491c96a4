package com.pelmebex.experimentalprediction.module;

import java.util.List;

/**
 * A ranking page of experts with the issues it can be shown for.
 */
public class MastersResult {
    public List<String> issues;
    public List<Master> masters;
}
