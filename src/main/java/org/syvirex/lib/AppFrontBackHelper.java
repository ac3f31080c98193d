/*
 * Decides whether the app is in the background by counting activities that have started but not
 * yet stopped, using the lifecycle callbacks. The count rises in onActivityStarted and falls in
 * onActivityStopped. The listener's flag is set true only when a stop brings the count to zero.
 * Any resume sets it back to false.
 */
package org.syvirex.lib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppFrontBackHelper implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppFrontBackHelper";
    AppFrontBackListener mAppFrontBackListener;
    /**
     * Activities started and not yet stopped; zero means none is visible.
     */
    private int refCount = 0;

    public AppFrontBackHelper(AppFrontBackListener appBackgroundListener) {
        mAppFrontBackListener = appBackgroundListener;
        // At construction the app is taken to be in the foreground.
        mAppFrontBackListener.setAppBackgroundFlag(false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)  
    {  
         
    }  
  
    @Override
    public void onActivityDestroyed(Activity activity)
    {
        
    }  
  
    @Override
    public void onActivityPaused(Activity activity) 
    {  
        
    }  
  
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) 
    {  
        
    }  
      
    @Override
    public void onActivityStarted(Activity activity)
    {  
        refCount++;
    }  
  
    @Override
    public void onActivityResumed(Activity activity)
    {
        mAppFrontBackListener.setAppBackgroundFlag(false);
    }  
      
    @Override
    public void onActivityStopped(Activity activity)
    {

        refCount--;

        // When activity A opens B, B starts (count 2) before A stops (count 1), so the flag stays
        // false; pressing home then stops B, the count reaches 0 and the flag becomes true.
        if (refCount == 0)
        {
            mAppFrontBackListener.setAppBackgroundFlag(true);
        }
        else 
        {
        	mAppFrontBackListener.setAppBackgroundFlag(false);
        }
    } 
}
