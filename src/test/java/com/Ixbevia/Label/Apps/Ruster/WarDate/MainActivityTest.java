/*
 * Robolectric tests that launch MainActivity as the launcher would and check where it routes:
 * home, the videos keyword, the outdated-game dialog, old-version mode, the store page, the old
 * app's uninstall prompt, the connection error, the notification and the storage prompt. Each test
 * registers a fake game package through StartApp.install, launches, waits with
 * StartApp.waitForRoute, then reads the next started intent, the latest dialog, the dataR
 * preferences and the folders made below external storage. Data comes from the Firebase stub,
 * which reads the folder named by firebase.database.url. Every launched activity is recorded so
 * that its private Timer can be cancelled after the test.
 */
package com.Ixbevia.Label.Apps.Ruster.WarDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	
	/**
	 * Order matters: the result arrays passed to onRequestPermissionsResult below give one entry
	 * per permission, in this order.
	 */
	private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	
	/**
	 * A fresh empty folder for each test; with firebase.database.url pointed at it there is no
	 * P.json to read, so the stub's read fails and no child event comes, as when offline.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	private Application app;
	private SharedPreferences dataR;
	/**
	 * Every MainActivity a test starts, so that stopTimers can reach each one; an activity built
	 * without launch() must be added by hand.
	 */
	private final ArrayList<MainActivity> launched = new ArrayList<>();
	
	@Before
	public void setUp() {
		// System properties outlive a test in the same JVM, so this resets the path that two tests
		// change; the relative path resolves against the working directory.
		System.setProperty("firebase.database.url", "stubs/db");
		app = RuntimeEnvironment.getApplication();
		// The preferences file that the tests read the screen's cached values from, and in which
		// some tests preset keys before launching.
		dataR = app.getSharedPreferences("dataR", Context.MODE_PRIVATE);
		// Granted by default so that launches get past the storage prompt; the permission test
		// denies them again.
		shadowOf(app).grantPermissions(STORAGE);
	}
	
	@After
	public void stopTimers() {
		// Robolectric never destroys these activities, so their Timers are cancelled here to keep
		// late tasks out of the next test.
		for (MainActivity activity : launched) {
			((Timer) ReflectionHelpers.getField(activity, "_timer")).cancel();
		}
	}
	
	private MainActivity launch() {
		MainActivity activity = StartApp.launch();
		launched.add(activity);
		return activity;
	}
	
	private MainActivity launchAndRoute() throws InterruptedException {
		MainActivity activity = launch();
		// Returns as soon as the screen routes, or after 20 seconds of real time with nothing
		// done.
		StartApp.waitForRoute(activity, 20000);
		return activity;
	}
	
	/**
	 * Unlike waitForRoute, this never stops early, which suits checks that nothing happens within
	 * a span; each 50 ms step runs the tasks posted to the main looper.
	 */
	private void runFor(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
	
	private String started() {
		// getNextStartedActivity takes the intent off the queue, so a second call sees the
		// following start; an intent without a component, such as a store link, gives null.
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
	}
	
	private File gameFolder(String path) {
		return new File(FileUtil.getExternalStorageDir(), path);
	}
	
	@Test
	public void routesHomeWithTheRemoteDataCached() throws InterruptedException {
		// 1.15 is the game version the data asks for, as the outdated test's message shows, so no
		// dialog comes.
		StartApp.install(StartApp.GAME, "1.15");
		MainActivity activity = launchAndRoute();
		
		assertEquals(HomeActivity.class.getName(), started());
		assertTrue(activity.isFinishing());
		assertEquals("https://example.com/dialog", dataR.getString("01", null));
		assertEquals("true", dataR.getString("14", null));
		assertEquals("https://example.com/help-2", dataR.getString("44", null));
		assertEquals("2.0", dataR.getString("version", null));
		assertEquals("Loading ...", dataR.getString("versionDisp", null));
		assertEquals("true", dataR.getString("isConnected", null));
		assertEquals("true", dataR.getString("notifica", null));
		assertEquals("false", dataR.getString("oldFolderSite", null));
		assertEquals("true", dataR.getString("fileDrawer", null));
		assertTrue(gameFolder("Android/data/com.corrodinggames.rts/files/units/.nomedia").isFile());
		assertTrue(gameFolder("Android/data/com.corrodinggames.rts/files/maps/.nomedia").isFile());
		// With oldFolderSite false the rustedWarfare folder is not made; old-version mode makes
		// it.
		assertFalse(gameFolder("rustedWarfare").exists());
		// notifica set to true alone posts nothing; postsTheNotificationWhenAskedFor also presets
		// chekH to checked.
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}
	
	@Test
	public void keywordRoutesToVideos() throws InterruptedException {
		StartApp.install(StartApp.GAME, "1.15");
		MainActivity activity = launch();
		View field = activity.findViewById(R.id.edittext1);
		assertEquals(View.GONE, field.getVisibility());
		// The field stays hidden until a long click on textview1 shows it.
		activity.findViewById(R.id.textview1).performLongClick();
		assertEquals(View.VISIBLE, field.getVisibility());
		((EditText) field).setText("com.Ixbevia.Label.Apps");
		StartApp.waitForRoute(activity, 20000);
		
		assertEquals(VideosActivity.class.getName(), started());
	}
	
	@Test
	public void outdatedGameOffersUpdateOrOldVersion() throws InterruptedException {
		StartApp.install(StartApp.GAME, "1.14");
		MainActivity activity = launchAndRoute();
		
		// With 1.14 installed, the screen shows this dialog instead of routing, and started()
		// being null shows that nothing was started.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("GAME OUTDATED !", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("(v1.15) but you have (v1.14)"));
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertNull(started());
		
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Dialog button clicks are delivered through a looper message, so the looper must run
		// before the listener's effects show.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("true", dataR.getString("oldFolderSite", null));
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void oldVersionModeRoutesOnUntilTheVersionsMatch() throws InterruptedException {
		// commit() writes at once, so the screen reads the preset value on launch.
		dataR.edit().putString("oldFolderSite", "true").commit();
		StartApp.install(StartApp.GAME, "1.14");
		// In old-version mode a 1.14 game still routes home and gets the rustedWarfare units and
		// maps folders.
		launchAndRoute();
		assertEquals(HomeActivity.class.getName(), started());
		assertEquals("true", dataR.getString("oldFolderSite", null));
		assertTrue(gameFolder("rustedWarfare/units/.nomedia").isFile());
		assertTrue(gameFolder("rustedWarfare/maps/.nomedia").isFile());
		
		// Installing again replaces the 1.14 package; the earlier started() call emptied the
		// queue, so this wait ends on the new launch's route rather than at once.
		StartApp.install(StartApp.GAME, "1.15");
		launchAndRoute();
		assertEquals(HomeActivity.class.getName(), started());
		// Once the versions match, the screen turns old-version mode back off.
		assertEquals("false", dataR.getString("oldFolderSite", null));
	}
	
	@Test
	public void withoutTheGameOpensItsStorePage() throws InterruptedException {
		// No game package is registered here, so the screen opens the game's store page and
		// finishes.
		MainActivity activity = launchAndRoute();
		
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.corrodinggames.rts", next.getDataString());
		assertTrue(activity.isFinishing());
		// Runs four seconds past the finish to show that no dialog follows and no game folder is
		// made.
		runFor(4000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(gameFolder("Android/data/com.corrodinggames.rts").exists());
	}
	
	@Test
	public void oldAppIsAskedToBeUninstalled() throws InterruptedException {
		StartApp.install(StartApp.GAME, "1.15");
		ComponentName oldApp = new ComponentName("com.Ixbevia.Label.Apps.Rusted.WarDate2O2O", "com.Ixbevia.Label.Apps.Rusted.WarDate2O2O.MainActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registers the old package with a launcher activity, as an installed app would have one;
		// the screen then asks to delete that package.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(oldApp);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(oldApp, launcher);
		launchAndRoute();
		
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, next.getAction());
		assertEquals("package:com.Ixbevia.Label.Apps.Rusted.WarDate2O2O", next.getDataString());
	}
	
	@Test
	public void withoutDataShowsTheConnectionError() throws InterruptedException {
		// An empty folder gives no data, so the screen waits out its connection timeout and shows
		// the error.
		System.setProperty("firebase.database.url", folder.getRoot().getPath());
		StartApp.install(StartApp.GAME, "1.15");
		launchAndRoute();
		
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connection Error", shadowOf(dialog).getTitle().toString());
		assertEquals("Exit app", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals("true", dataR.getString("errorConnect", null));
		assertEquals("false", dataR.getString("isConnected", null));
		// The positive button opens FileActivity and sets fileDrawer to false.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FileActivity.class.getName(), started());
		assertEquals("false", dataR.getString("fileDrawer", null));
		
		// With gameLoad set to true, the same error offers Open Game on its negative button, which
		// the first launch hid.
		dataR.edit().putString("gameLoad", "true").commit();
		launchAndRoute();
		// The first dialog was dismissed by its click, so waitForRoute waited for this launch's
		// dialog, which is now the latest.
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Open Game", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}
	
	@Test
	public void postsTheNotificationWhenAskedFor() throws InterruptedException {
		dataR.edit().putString("notifica", "true").putString("chekH", "checked").commit();
		StartApp.install(StartApp.GAME, "1.15");
		launchAndRoute();
		
		// Looked up by id 1; the three actions must keep this order.
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
		assertEquals("New content", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(3, notification.actions.length);
		assertEquals("Addons", notification.actions[0].title.toString());
		assertEquals("Total conversions", notification.actions[1].title.toString());
		assertEquals("Maps", notification.actions[2].title.toString());
	}
	
	@Test
	public void asksForStorageThenFinishesWhenDeniedOrGoesOnWhenGranted() throws InterruptedException {
		// Denied first, so the launch stops at the storage prompt with request code 1000.
		shadowOf(app).denyPermissions(STORAGE);
		System.setProperty("firebase.database.url", folder.getRoot().getPath());
		// Built directly to keep the controller for destroying it later, which is why it is added
		// to launched by hand.
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity denied = start.get();
		launched.add(denied);
		ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
		assertEquals(1000, request.requestCode);
		assertFalse(denied.isFinishing());
		denied.onRequestPermissionsResult(1000, STORAGE, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertTrue(denied.isFinishing());
		// As the system does with a finished activity; no connection timeout may follow.
		start.pause().stop().destroy();
		// Eighteen real seconds on the empty folder: a connection error or errorConnect set here
		// would mean a timer outlived the destroy.
		runFor(18000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(dataR.getString("errorConnect", null));
		
		System.setProperty("firebase.database.url", "stubs/db");
		StartApp.install(StartApp.GAME, "1.15");
		MainActivity granted = launch();
		// The fdbpush data comes while the prompt is open.
		runFor(500);
		// Granted in the shadow first, so that a permission check made while the result is handled
		// agrees with it.
		shadowOf(app).grantPermissions(STORAGE);
		// waitForRoute stops at any queued start, so anything queued before the grant is dropped.
		shadowOf(app).clearNextStartedActivities();
		granted.onRequestPermissionsResult(1000, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		StartApp.waitForRoute(granted, 20000);
		assertEquals(HomeActivity.class.getName(), started());
		// The route home and the cached version show that the data was used after the grant.
		assertEquals("2.0", dataR.getString("version", null));
	}
}
