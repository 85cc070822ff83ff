/*
 * Startup screen. On creation it initialises the game data through ManagerYujuGame and then
 * deletes all stored data, starts Crittercism crash reporting and reads a file through Utils. It
 * logs an app-open event with the total score and maximum level. After splash milliseconds a Timer
 * opens MainActivity and finishes this activity.
 */
package com.talririo.yujugame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.talririo.yujugame.manager.ManagerYujuGame;
import com.talririo.yujugame.utils.MixPannel;
import com.talririo.yujugame.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	private Context mContext;
	/**
	 * Delay in milliseconds before moving to the main menu.
	 */
	private long splash = 3000;
	private String IdCrittercism = "YOUR_CRITTERCISM_APP_ID";
	private Timer ti;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mContext = this;
        ManagerYujuGame.getInstance().initData(mContext );
        ManagerYujuGame.getInstance().deleteAllData(mContext);
        
        
        startCrittercism();
		Utils.readFile(mContext);
		
		MixPannel.sendEventOpenApp(mContext,ManagerYujuGame.getInstance().getTotalScore(mContext),
				ManagerYujuGame.getInstance().getMaxLevel(mContext));
        
		TimerTask tm = new TimerTask() {
			// Runs on the Timer's own background thread, not the main thread, and calls
			// startActivity and finish from there.
			@Override
			public void run() {	
				startActivity(new Intent(mContext,MainActivity.class));
				finish();
			}
		};
		ti = new Timer();
		ti.schedule(tm, splash);
    }
    
    /**
     * Reads the version name and code from the package info; if the package is not found, they
     * stay "" and 0. The name becomes the custom version name and the code is sent as metadata,
     * with logcat reporting on.
     */
    public void startCrittercism() {
        PackageManager manager = this.getPackageManager();
        String myCustomVersionName = "";
        int version_code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(
                this.getPackageName(), 0);
            myCustomVersionName = info.versionName;
            version_code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        CrittercismConfig config = new CrittercismConfig();
        config.setLogcatReportingEnabled(true);
        config.setCustomVersionName(myCustomVersionName);
        JSONObject metadata = new JSONObject();
        try {
            metadata.put("version_code", version_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Crittercism.initialize(this, IdCrittercism,config);
        Crittercism.setMetadata(metadata);
    }

    // Leaving the splash, by back or a rotation, drops its pending hand-off to the menu.
    @Override
    protected void onDestroy() {
        ti.cancel();
        super.onDestroy();
    }
    
	
}
