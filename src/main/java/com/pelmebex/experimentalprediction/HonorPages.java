package com.pelmebex.experimentalprediction;

import android.content.Context;

import com.pelmebex.common.model.UserProfile2;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.experimentalprediction.module.Master;

import java.util.ArrayList;
import java.util.List;

/**
 * The medal dialogs of DialogHelper for the medals of an expert.
 */
public class HonorPages {

    public static void openHonorDetail(Context context, String url, String awardingUnits, String honor, List<Master.Honor.Description> descriptions, int count) {
        DialogHelper.showAddHonorDialog(context, url, awardingUnits, honor,
                new ArrayList<UserProfile2.Issue>(descriptions == null ? new ArrayList<Master.Honor.Description>() : descriptions), count);
    }

    public static void openHonorList(Context context, List<Master.Honor> honors, String count) {
        List<UserProfile2.Medal> medals = new ArrayList<>();
        for (Master.Honor honor : honors) {
            UserProfile2.Medal medal = new UserProfile2.Medal();
            medal.icon = honor.url;
            medal.honorText = honor.awardingUnits;
            medal.times = honor.honor;
            medal.count = honor.count == null ? 0 : Integer.parseInt(honor.count);
            if (honor.descriptions != null) {
                medal.issues.addAll(honor.descriptions);
            }
            medals.add(medal);
        }
        DialogHelper.showHonorMoreDialog(context, medals, count);
    }
}
