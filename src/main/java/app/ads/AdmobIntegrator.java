/*
 * A plain holder for the activity: it is set once in the constructor and then read through the
 * public final field.
 */
package app.ads;

import android.app.Activity;

/**
 * The rewarded-ad side of the launch configuration, bound to the activity that shows the ads.
 */
public class AdmobIntegrator {
    public final Activity activity;

    public AdmobIntegrator(Activity activity) {
        this.activity = activity;
    }
}
