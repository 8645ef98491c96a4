package com.pelmebex.experimentalprediction;

/**
 * Receives what SkillManager loaded.
 */
public interface SkillCallback<T> {
    void onResult(int type, T... param);
}
