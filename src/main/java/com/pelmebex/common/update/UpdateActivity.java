/*
 * Shows an update prompt built from an UpdateInfo and a Campaign, both handed over through two
 * static fields. onCreate moves them into instance fields and clears the statics, so each handoff
 * serves one instance only. The update button launches the campaign for this app's package and
 * logs which kind of campaign it was. The ignore button is hidden for forced updates; it records
 * the offered version code in preferences and closes the screen.
 */
package com.pelmebex.common.update;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.util.SysInfo;

import com.pelmebex.common.config.CommonBase;

import mango.common.navigation.campaign.StoreCampaign;
import mango.common.navigation.campaign.WebCampaign;

public class UpdateActivity extends ActivityBase {
	
	protected static com.pelmebex.common.update.UpdateInfo pendingUpdateInfo;
	protected static mango.common.navigation.campaign.Campaign pendingCampaign;
	
	private com.pelmebex.common.update.UpdateInfo updateInfo;
	private mango.common.navigation.campaign.Campaign campaign;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.activity_update);
		
		this.campaign = pendingCampaign;
		this.updateInfo = pendingUpdateInfo;
		
		// release the references
		pendingCampaign = null;
		pendingUpdateInfo = null;
		
		// Without both values there is nothing to show, for example when the activity is recreated
		// after the static fields were already cleared.
		if(this.campaign == null || this.updateInfo == null) {
			finish();
			return;
		}
		
		((TextView) findViewById(AppResources.IdRes.title)).setText(updateInfo.title);
		((TextView) findViewById(AppResources.IdRes.description)).setText(updateInfo.description);
		
		// A forced update leaves only the update button.
		if(this.updateInfo.forceUpdate) {
			findViewById(AppResources.IdRes.ignore).setVisibility(View.GONE);
		}
		
		findViewById(AppResources.IdRes.update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mango.common.navigation.campaign.CampaignRequest request = new mango.common.navigation.campaign.CampaignRequest();
				request.packageName = SysInfo.packageName;
				campaign.launch(request, UpdateActivity.this);
				// Store campaigns log their own name, the web and file kinds log a fixed label,
				// and any other type is logged as unknown.
				String type = "unknown";
				if(campaign instanceof StoreCampaign) {
					type = campaign.getName();
				} else if(campaign instanceof WebCampaign) {
					type = "web";
				} else if(campaign instanceof mango.common.navigation.campaign.FileCampaign) {
					type = "file";
				}
				
				CommonBase.logEvent("SHENGJI_GO", "store", type, UpdateActivity.this);
			}
		});
		
		findViewById(AppResources.IdRes.ignore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remembers the version the user declined, replacing any earlier value under the
				// same key.
				PreferenceHelper.getInstance().getEditor().putInt(SYSTEM_APP_IGNORE_PREF, updateInfo.versionCode).commit();
				finish();
			}
		});

		
	}

	
	/**
	 * Preference key under which the declined version code is stored.
	 */
	private final static String SYSTEM_APP_IGNORE_PREF = "__up_date_xfce889_user_app_ignore_";
	
	
}
