/*
 * Besides its start test, which launches once and prints the next started intent, the showing
 * dialog with its visible buttons, whether the screen finished, the toasts, the notifications and
 * the cached dataR keys, the class holds launch, install and waitForRoute, which MainActivityTest
 * uses for every launch.
 */
package com.Ixbevia.Label.Apps.Ruster.WarDate;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a start: Robolectric runs the app as the launcher would, with the storage
 * permissions granted and the game installed at -Dgame.version (left off when none is given), and
 * prints what the user sees. Run by the README's start command; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	
	/**
	 * The game's package name; install registers a package under it with a chosen version.
	 */
	static final String GAME = "com.corrodinggames.rts";
	
	@Test
	public void start() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Without -Dgame.version no package is registered, and MainActivityTest shows that this
		// routes to the game's store page.
		if (System.getProperty("game.version") != null) {
			install(GAME, System.getProperty("game.version"));
		}
		MainActivity activity = launch();
		waitForRoute(activity, 20000);
		
		// peek leaves the intent queued, unlike getNextStartedActivity.
		Intent next = shadowOf(app).peekNextStartedActivity();
		if (next != null) {
			System.out.println("Started: " + (next.getComponent() != null ? next.getComponent().getShortClassName() + " " : "") + "action=" + next.getAction() + " data=" + next.getData());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + "\n  " + shadowOf(dialog).getMessage());
			// BUTTON_NEUTRAL is -3 and BUTTON_POSITIVE is -1, so this visits neutral, negative,
			// then positive; buttons set to GONE are skipped.
			for (int button = DialogInterface.BUTTON_NEUTRAL; button <= DialogInterface.BUTTON_POSITIVE; button++) {
				if (dialog.getButton(button) != null && dialog.getButton(button).getVisibility() == View.VISIBLE) {
					System.out.println("  [" + dialog.getButton(button).getText().toString().replace('\n', ' ') + "]");
				}
			}
		}
		if (activity.isFinishing()) {
			System.out.println("The start screen finished.");
		}
		for (Toast toast : shadowOf(app).getShownToasts()) {
			// A toast with a view prints its first TextView's text; otherwise the shadow's private
			// text field is read by reflection.
			System.out.println("Toast: " + (toast.getView() != null ? text(toast.getView()) : ReflectionHelpers.getField(shadowOf(toast), "text")));
		}
		for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
			for (Notification.Action action : notification.actions) {
				System.out.println("  action: " + action.title);
			}
		}
		SharedPreferences dataR = app.getSharedPreferences("dataR", Context.MODE_PRIVATE);
		System.out.println("dataR: version=" + dataR.getString("version", "") + " versionDisp=" + dataR.getString("versionDisp", ""));
		// Prints keys 01 to 44; %02d turns 1 into 01, and a missing key prints empty.
		for (int key = 1; key <= 44; key++) {
			String name = String.format("%02d", key);
			System.out.println("  " + name + "=" + dataR.getString(name, ""));
		}
	}
	
	static MainActivity launch() {
		// setup() takes the activity through create, start and resume until it is visible, so
		// onCreate and onResume have run on return.
		return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}
	
	static void install(String packageName, String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = versionName;
		// Installing under a package name that is already known replaces that package, which lets
		// one test move from 1.14 to 1.15.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
	
	/**
	 * Drives the main looper in real time, as MainActivity's Timer runs in real time, until the
	 * screen starts another activity, shows a dialog or finishes, or the time limit passes.
	 */
	static void waitForRoute(MainActivity activity, long limitMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + limitMillis;
		// The started-intent queue is shared across launches, so an intent left from an earlier
		// launch, or a dialog of one still showing, ends the wait at once.
		while (System.currentTimeMillis() < end && shadowOf(activity).peekNextStartedActivity() == null && !activity.isFinishing()
				&& (ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing())) {
			Thread.sleep(50);
			// Each 50 ms step runs what has been posted to the main looper, including the stub's
			// child events.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
	
	/**
	 * Follows only the first child of each group down to a TextView, and gives empty text when
	 * none is found.
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
			return text(((ViewGroup) view).getChildAt(0));
		}
		return "";
	}
}
