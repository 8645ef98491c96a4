package com.pelmebex.experimentalprediction;

import com.pelmebex.common.DoubleBallApplication;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The prediction skill pages: image files in the app's external "skill" folder, keyed 0 to n-1 in
 * name order (as PredictionLeadPageDialog shows them).
 */
public class SkillManager {
    private static final SkillManager instance = new SkillManager();

    private HashMap<Integer, String> skills = new HashMap<>();

    public static SkillManager getInstance() {
        return instance;
    }

    public boolean hasSkill() {
        return !skills.isEmpty();
    }

    public void load(SkillCallback<HashMap<Integer, String>> callback) {
        HashMap<Integer, String> found = new HashMap<>();
        File[] files = new File(DoubleBallApplication.getInstance().getExternalFilesDir(null), "skill").listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                found.put(i, files[i].getPath());
            }
        }
        skills = found;
        callback.onResult(0, found);
    }
}
