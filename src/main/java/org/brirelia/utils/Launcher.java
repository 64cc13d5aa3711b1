/*
 * Helpers for sending email and building a feedback message. The two static overloads start a
 * send-email activity, and the second one opens a Gmail or Kindle mail activity directly when it
 * finds one. The instance methods read the stored context to build a report of app version, device
 * model, Android release and screen density, for use as the body of a feedback email. Only
 * getFeedBackEmail and the instance helpers it calls need the constructor's context; the static
 * methods take their own.
 */
package org.brirelia.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.util.List;

public class Launcher {	
	/**
	 * Used only by the instance methods, to reach the package manager and the display metrics.
	 */
	private Context context;
	
	public Launcher(final Context context){
		this.context = context;
	}
    public static final String gmailTag = "com.google.android.gm";
    public static final String kindleMailTag = "com.amazon.email";



    /**
     * Lets the user pick any app that handles the RFC 822 message type. The address array goes
     * into EXTRA_EMAIL as given. When no app can take the intent, a short toast is shown instead
     * of throwing.
     */
    public static void launchEmailClient(Context context, String[] adress, String theSubject, String theBody) {
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, adress);
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, theSubject);
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, theBody);
        try {
            context.startActivity(Intent.createChooser(sendIntent, "Select email application."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Looks for Gmail or Kindle mail among the apps that handle plain-text send intents and
     * targets it directly, else falls back to a chooser. Null address, subject or body are left
     * out of the intent rather than sent as null extras.
     */
    public static void launchEmailClient(Context context, String mailto, String title, String text ){
    // Index of the current entry in appsList, kept by hand because the loop is a for-each.
    int i = 0;
    try{
      String classPack = null;

      //Look up the installed apps that can send text.
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");

      PackageManager pm = context.getPackageManager();

      List<ResolveInfo> appsList = pm.queryIntentActivities(intent,  0);

      int positionGmail=-1, positionKindle=-1;

      // The loop stops at the first activity whose class name contains either tag, so only one
      // position is ever set, and whichever app is listed first wins.
      for (ResolveInfo ri : appsList) {
        if(ri.activityInfo.name.contains(gmailTag)){
          positionGmail = i;
          break;
       }else if(ri.activityInfo.name.contains(kindleMailTag)){
         positionKindle = i;
         break;
       }
       i++;
      }

      //The first Gmail or Kindle mail activity found is opened directly
      if(positionGmail != -1){        
        classPack = appsList.get(positionGmail).activityInfo.name;
      }
      else if(positionKindle != -1){
         classPack = appsList.get(positionKindle).activityInfo.name;
      }

      // A Gmail or Kindle mail activity was found, so the intent is sent to that component only.
      if(classPack!= null){          
        if(mailto!=null)
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto});
        if(title!=null)
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        if(text!=null)
        intent.putExtra(Intent.EXTRA_TEXT, text );        
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        String className = classPack;
        // Takes the package as everything before the last dot of the class name, for example
        // "com.google.android.gm.ComposeActivity" gives package "com.google.android.gm".
        int lastDot = className.lastIndexOf(".");
        className = className.substring(0, lastDot);
        ComponentName comp = new ComponentName(className, classPack);
        intent.setComponent(comp);
        context.startActivity(intent);
      }else{ 
            //Otherwise let the user choose an app
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            if(mailto!=null)
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailto});
            if(title!=null)
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
            if(text!=null)
            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            context.startActivity(Intent.createChooser(intent, ""));
      }
   }
   catch(android.content.ActivityNotFoundException ex){
     ex.printStackTrace();
     Intent intent = new Intent(Intent.ACTION_SEND);
     intent.setType("plain/text");
    if(mailto!=null)
     intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailto});
    if(title!=null)
     intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
    if(text!=null)
     intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
     context.startActivity(Intent.createChooser(intent, ""));
   }

  }

	/**
	 * Joins the separator line, a blank gap and four "Label: value" lines, for example "App
	 * Version: 1.2", "Device: Pixel 6", "Android Version: 13" and "Screen Density: 2.625".
	 */
	public String getFeedBackEmail() {
		return getEmailBody() + "\n \n" + getAppVersion() + "\n" + getDevice() + 
				"\n" + getAndroidVersion()+ "\n" + getDeviceDensity() ;

	}
	
	private String getEmailBody(){
		return "\n\n-------------";
	}
	
	private String getAndroidVersion() {
		final String androidversion = "Android Version: "+Build.VERSION.RELEASE;
		return androidversion;
	}

	/**
	 * If the package cannot be found, the stack trace is printed and only the bare "App Version: "
	 * label is returned.
	 */
	private String getAppVersion() {
		String appversion = "App Version: ";
		try {
			final PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			appversion = appversion + packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appversion;
	}

	private String getDevice() {
		final String device = "Device: "+Build.MODEL;
		return device;
	}
	
	private String getDeviceDensity() {
		Resources resources = context.getApplicationContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Logical density as a float, for example 2.0 on a screen of 320 dpi, printed as "2.0".
		float dip = metrics.density;
		String deviseDensity = "Screen Density: "+dip;
		return deviseDensity;
	}
}
