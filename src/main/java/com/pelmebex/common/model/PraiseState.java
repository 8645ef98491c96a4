package com.pelmebex.common.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide like state, so a like made on one screen shows on the others: liked posts and
 * their like counts, liked comments and their like counts ("max counters"), keyed by id.
 */
public class PraiseState {
    private static PraiseState instance;

    private final Set<String> praised = new HashSet<String>();
    private final Set<String> commentPraised = new HashSet<String>();
    private final Map<String, Integer> counters = new HashMap<String, Integer>();
    private final Map<String, Integer> maxCounters = new HashMap<String, Integer>();

    public static synchronized PraiseState getInstance() {
        if (instance == null) {
            instance = new PraiseState();
        }
        return instance;
    }

    public boolean isPraised(String id) {
        return praised.contains(id);
    }

    public void setPraised(String id, boolean value) {
        if (value) {
            praised.add(id);
        } else {
            praised.remove(id);
        }
    }

    public boolean isCommentPraised(String id) {
        return commentPraised.contains(id);
    }

    public void setCommentPraised(String id, boolean value) {
        if (value) {
            commentPraised.add(id);
        } else {
            commentPraised.remove(id);
        }
    }

    public int getCounter(String id) {
        Integer value = counters.get(id);
        return value == null ? 0 : value;
    }

    public void setCounter(String id, int value) {
        counters.put(id, value);
    }

    /**
     * Keeps the larger of the stored count and the given (server) count, and returns it.
     */
    public int raiseCounter(String id, int value) {
        int result = Math.max(getCounter(id), value);
        counters.put(id, result);
        return result;
    }

    public int getMaxCounter(String id) {
        Integer value = maxCounters.get(id);
        return value == null ? 0 : value;
    }

    public void setMaxCounter(String id, int value) {
        maxCounters.put(id, value);
    }

    /**
     * Same as raiseCounter, for comment like counts.
     */
    public int raiseMaxCounter(String id, int value) {
        int result = Math.max(getMaxCounter(id), value);
        maxCounters.put(id, result);
        return result;
    }
}
