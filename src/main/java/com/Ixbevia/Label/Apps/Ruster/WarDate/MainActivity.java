/*
 * Runs the start screen: it waits for storage permission and a config record from the "fdbpush"
 * node of the Firebase Realtime Database, copies that record into the "dataR" preferences, checks
 * that the game is installed and current, and then opens the next screen. The child listener fills
 * data, v and latestGameVersion and sets dataTrue. A one-second poll in _allCheck waits for that
 * flag and for access, then calls _fdb, which leads through _moredata, _main, _isGameValue and
 * _Uninstall_app to _onCreateMain. _onCreateMain animates the icon, makes the mod folders and, 3 s
 * later, routes onward or shows the outdated-game dialog. All delayed work shares the one Timer
 * _timer and hops to the UI thread, and the sto flag halts the chain at whichever stage reads it
 * next.
 */
package com.Ixbevia.Label.Apps.Ruster.WarDate;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
	

	/**
	 * One Timer thread runs every delayed task of this screen: both connection timeouts, the
	 * one-second poll and the 3 s routing delay. onDestroy cancels them all together through it.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout bg;
	private LinearLayout linear1;
	private LinearLayout linear2;
	private LinearLayout linear3;
	private LinearLayout linear4;
	private FloatingActionButton _fab;
	private ImageView imageviewGameChangelog;
	private ImageView imageicon;
	private LinearLayout linear6;
	private ProgressBar progressbar2;
	private ImageView imageview2;
	private TextView textview1;
	private EditText edittext1;
	
	private FirebaseDatabase _firebase = FirebaseDatabase.getInstance();
	/**
	 * Preference file that the other screens read; _fdb stores the remote values in it under the
	 * two-digit keys "01" to "44".
	 */
	private SharedPreferences dataR;
	private AlertDialog.Builder d;
	private AlertDialog.Builder dd;
	
	private String placementId = "";
	private boolean testMode = false;
	private String msg = "";
	private TimerTask timer;
	private TimerTask timeChecker;
	private TimerTask noconnecttime;
	private String unityGameID = "";
	private String addon = "";
	private String tc = "";
	private String map = "";
	/**
	 * Remote "version" value. It stays empty until the first fdbpush child arrives, and both
	 * connection-timeout stages treat an empty v as no connection.
	 */
	private String v = "";
	/**
	 * sto is 1 once the connection timeout has fired or the game was found missing, and 0
	 * otherwise.
	 */
	private double sto = 0;
	/**
	 * Remote values re-keyed as "01" to "44", plus "URLJOINBET" and "imgGameChangelog" under their
	 * own names; the listener replaces the whole map for each child it receives.
	 */
	private HashMap<String, Object> data = new HashMap<>();
	/**
	 * Turns true once a child has been parsed and nothing here sets it back, so the poll needs
	 * only one delivery.
	 */
	private boolean dataTrue = false;
	/**
	 * Tick counter for the poll. It goes to 1 and back to 0 on every tick, so the readiness check
	 * runs once a second.
	 */
	private double val = 0;
	/**
	 * 1 once storage permission is known to be granted; the poll will not call _fdb while it is 0.
	 */
	private double access = 0;
	private boolean disconnected = false;
	/**
	 * Chosen at routing time: true sends the user to VideosActivity instead of HomeActivity.
	 */
	private boolean q = false;
	
	/**
	 * moVal0/maVal0 are the units and maps folders under "rustedWarfare" on external storage;
	 * moVal1/maVal1 are the same folders inside the game's Android/data files folder. The poll
	 * fills all four just before _fdb, so _makefolders always sees them set.
	 */
	private String moVal0 = "";
	private String maVal0 = "";
	private String moVal1 = "";
	private String maVal1 = "";
	private String oldFolderSite = "";
	private String output = "";
	private String idApp = "";
	private String installedGameVersion = "";
	private String latestGameVersion = "";
	private String urlGameValue = "";
	private String text_a1 = "";
	private String text_a2 = "";
	/**
	 * The second-stage connection timeout opens the error dialog only while this is 0.
	 */
	private double isT = 0;
	private String text_a3 = "";
	/**
	 * Animator reused for the icon's drop-in; _onCreateMain sets its target and values before
	 * starting it.
	 */
	private ObjectAnimator oa = new ObjectAnimator();
	/**
	 * Single Intent reused by every navigation on this screen; each use sets only the class or the
	 * action and data it needs.
	 */
	private Intent i = new Intent();
	/**
	 * Each child under this node is parsed as one full config record.
	 */
	private DatabaseReference fdbpush = _firebase.getReference("fdbpush");
	private ChildEventListener _fdbpush_child_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// The layout must be set before initialize looks up the views by id.
		setContentView(R.layout.main);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		// initializeLogic runs here only when both storage permissions are already granted.
		// Otherwise it waits for request code 1000.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
		}
		else {
			initializeLogic();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// initializeLogic runs whatever the grant results are. Its _checkStorageEnabled then
		// finishes the screen if either permission is still denied.
		if (requestCode == 1000) {
			initializeLogic();
		}
	}
	
	/**
	 * Binds the views, opens "dataR", wires the hidden keyword field and attaches the fdbpush
	 * listener. Data can therefore arrive before initializeLogic runs, for example while the
	 * permission prompt is open.
	 */
	private void initialize(Bundle _savedInstanceState) {
		_fab = (FloatingActionButton) findViewById(R.id._fab);
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		linear2 = (LinearLayout) findViewById(R.id.linear2);
		linear3 = (LinearLayout) findViewById(R.id.linear3);
		linear4 = (LinearLayout) findViewById(R.id.linear4);
		imageviewGameChangelog = (ImageView) findViewById(R.id.imageviewGameChangelog);
		imageicon = (ImageView) findViewById(R.id.imageicon);
		linear6 = (LinearLayout) findViewById(R.id.linear6);
		progressbar2 = (ProgressBar) findViewById(R.id.progressbar2);
		imageview2 = (ImageView) findViewById(R.id.imageview2);
		edittext1 = (EditText) findViewById(R.id.edittext1);
		textview1 = (TextView) findViewById(R.id.textview1);
		dataR = getSharedPreferences("dataR", Activity.MODE_PRIVATE);
		d = new AlertDialog.Builder(this);
		dd = new AlertDialog.Builder(this);
		
		// Typing the hidden keyword switches the start screen to the videos page
		edittext1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _charSeq, int _start, int _before, int _count) {
				// Only an exact match sets q, and later edits of the field never clear it.
				if (_charSeq.toString().equals("com.Ixbevia.Label.Apps")) {
					q = true;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence _charSeq, int _start, int _count, int _after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _editable) {
				
			}
		});
		
		// A long press reveals the keyword field that initializeLogic hides.
		textview1.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View _view) {
				edittext1.setVisibility(View.VISIBLE);
				return true;
			}
		});
		
		textview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
			}
		});
		
		// Every listed key must be present with a non-null value, because each is read with
		// toString. When several children exist, each call replaces data, v and latestGameVersion,
		// so the last child delivered wins.
		_fdbpush_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _snapshot, String _previousChildName) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				HashMap<String, Object> _childValue = _snapshot.getValue(_ind);
				// A fresh map for each child keeps one record's values from mixing with another's.
				data = new HashMap<>();
				v = _childValue.get("version").toString();
				latestGameVersion = _childValue.get("versionG").toString();
				// The remote field names are mapped to the numbered slots that _fdb copies into
				// preferences. URLJOINBET and imgGameChangelog are used directly by the
				// outdated-game dialog instead.
				data.put("URLJOINBET", _childValue.get("URLJOINBET").toString());
				data.put("imgGameChangelog", _childValue.get("imgGameChangelog").toString());
				data.put("01", _childValue.get("URL2dialog").toString());
				data.put("02", _childValue.get("URLLogoImage").toString());
				data.put("03", _childValue.get("URLVidAlert").toString());
				data.put("04", _childValue.get("A_code1").toString());
				data.put("05", _childValue.get("URLcof").toString());
				data.put("06", _childValue.get("URLfaceb").toString());
				data.put("07", _childValue.get("URLhelpus").toString());
				data.put("08", _childValue.get("A_code3").toString());
				data.put("09", _childValue.get("A_code2").toString());
				data.put("10", _childValue.get("URLtournaments").toString());
				data.put("11", _childValue.get("URLvidAlert").toString());
				data.put("12", _childValue.get("URLwebHome").toString());
				data.put("13", _childValue.get("URLyoutube").toString());
				data.put("14", _childValue.get("UploadIsAvariable").toString());
				data.put("15", _childValue.get("adsActive").toString());
				data.put("16", _childValue.get("homeDialog").toString());
				data.put("17", _childValue.get("homeDialogMessage").toString());
				data.put("18", _childValue.get("homeDialogMessage2").toString());
				data.put("19", _childValue.get("homeDialogOk").toString());
				data.put("20", _childValue.get("homeDialogURL").toString());
				data.put("21", _childValue.get("homeDialogURLtext").toString());
				data.put("22", _childValue.get("notificationDataVariable").toString());
				data.put("23", _childValue.get("notificationTitle").toString());
				data.put("24", _childValue.get("notiftyAddon").toString());
				data.put("25", _childValue.get("notifyMap").toString());
				data.put("26", _childValue.get("notifyTc").toString());
				data.put("27", _childValue.get("notifyme1").toString());
				data.put("28", _childValue.get("notifyme2").toString());
				data.put("29", _childValue.get("pageReText").toString());
				data.put("30", _childValue.get("pageRebuild").toString());
				data.put("31", _childValue.get("pageRebuildURL").toString());
				data.put("32", _childValue.get("sendMode").toString());
				data.put("33", _childValue.get("sendMode1a").toString());
				data.put("34", _childValue.get("sendMode1b").toString());
				data.put("35", _childValue.get("sendMode1c").toString());
				data.put("36", _childValue.get("sendMode2a").toString());
				data.put("37", _childValue.get("sendMode2b").toString());
				data.put("38", _childValue.get("sendMode2c").toString());
				data.put("39", _childValue.get("url3method").toString());
				data.put("40", _childValue.get("vidand10").toString());
				data.put("41", _childValue.get("vidand9").toString());
				data.put("42", _childValue.get("z0gameCode").toString());
				data.put("43", _childValue.get("z1helplink1").toString());
				data.put("44", _childValue.get("z1helplink2").toString());
				// The flag is set only after every field is filled, and the poll reads it on the
				// UI thread, so _fdb never sees a half-built map.
				dataTrue = true;
			}
			
			// Changes, moves, removals and cancellation are ignored, so edits made after the first
			// delivery do not reach this screen.
			@Override
			public void onChildChanged(DataSnapshot _snapshot, String _previousChildName) {
				
			}
			
			@Override
			public void onChildMoved(DataSnapshot _snapshot, String _previousChildName) {
				
			}
			
			@Override
			public void onChildRemoved(DataSnapshot _snapshot) {
				
			}
			
			@Override
			public void onCancelled(DatabaseError _error) {
				
			}
		};
		fdbpush.addChildEventListener(_fdbpush_child_listener);
	}
	
	/**
	 * Starts the visible part of the screen: it hides the changelog image and keyword field, spins
	 * the icon, installs the overlay, arms the connection timeouts and starts the readiness poll.
	 */
	private void initializeLogic() {
		imageviewGameChangelog.setVisibility(View.GONE);
		edittext1.setVisibility(View.GONE);
		imageicon.animate().setDuration(2000).rotation(360f);
		// _custom_fab must run before _Show, because it assigns the bg view that _Show animates.
		_custom_fab();
		_Show(true);
		_fab.hide();
		// sto starts cleared, and the connection timeout reads it with v. v is kept, as fdbpush
		// data may already have come while the permission prompt was open.
		sto = 0;
		// If this finishes the screen for denied permissions, access stays 0, so the poll started
		// below never calls _fdb.
		_checkStorageEnabled();
		// This is a two-stage connection timeout. At 7 s a hint is shown if v is still empty, and
		// 10 s after that, 17 s in total, the error dialog opens if it still is. Setting sto to 1
		// there stops _fdb, _main and _onCreateMain from going on.
		noconnecttime = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (v.equals("")) {
							_Snackbar(linear6, "The app does not run, try using a vpn app to unblock this in your country.");
						}
						// Reassigning noconnecttime makes the cancel inside the second stage apply
						// to that second task, not to the first.
						noconnecttime = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (v.equals("") && isT == 0) {
											noconnecttime.cancel();
											sto = 1;
											// A failed connection is recorded in dataR under
											// "errorConnect" before the dialog opens.
											dataR.edit().putString("errorConnect", "true").commit();
											_dialogNoConnection("Connection Error", "Please check your connectivity ...", "Exit app");
										}
									}
								});
							}
						};
						_timer.schedule(noconnecttime, 10000);
					}
				});
			}
		};
		_timer.schedule(noconnecttime, 7000);
		// The poll starts at once. If remote data arrives before 7 s, v is no longer empty, and
		// both timeout stages find nothing to do.
		_allCheck();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A finished start screen stops its polling and timeouts and hears no more fdbpush data.
		_timer.cancel();
		fdbpush.removeEventListener(_fdbpush_child_listener);
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	/**
	 * Posts a max-priority inbox-style notification with three action buttons, which open
	 * AddonActivity, TotalcActivity and MapsActivity. _extra is the expanded title, _text is the
	 * collapsed title and summary, _Textmessage and _Textinfo become lines, and the last three
	 * arguments label the buttons.
	 */
	public void _Notify(final String _extra, final String _text, final String _Textmessage, final String _Textinfo, final String _Buttoninfo, final String _ButtonHelp, final String _ButtonMap) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// The channel "id 1" is created on every call on Android 8.0 and later; the system
			// keeps a single channel for that id.
			NotificationChannel notificationChannel = new NotificationChannel("id 1",
			"Channel name 1", NotificationManager.IMPORTANCE_MAX);
			notificationChannel.setDescription("Notification channel");
			getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
		} androidx.core.app.NotificationCompat.InboxStyle box = new androidx.core.app.NotificationCompat.InboxStyle();
		// The first inbox line is left blank as a spacer above the message and info lines.
		box.addLine("");
		box.addLine(_Textmessage);
		box.addLine(_Textinfo);
		box.setSummaryText(_text);
		box.setBigContentTitle(_extra);
		
		// These locals hide the String fields of the same names.
		Intent addon = new Intent(this, AddonActivity.class);
		Intent tc = new Intent(this, TotalcActivity.class);
		Intent map = new Intent(this, MapsActivity.class);
		// Only the add-on action clears the existing task before opening its screen.
		addon.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// All three PendingIntents use request code 0, but they target different activities, so
		// the system keeps them apart.
		PendingIntent iaddon = PendingIntent.getActivity(this, 0, addon, 0);
		PendingIntent itc = PendingIntent.getActivity(this, 0, tc, 0);
		PendingIntent imap = PendingIntent.getActivity(this, 0, map, 0);
		
		androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, "id 1")
			.setSmallIcon(R.drawable.appicon_01)
			.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
			.setContentTitle(_text)
			.setContentText(_Textmessage)
			.setPriority(androidx.core.app.NotificationCompat.PRIORITY_MAX)
			.setStyle(box)
			.addAction(R.drawable.appicon_09, _Buttoninfo, iaddon)
			.addAction(R.drawable.appicon_10, _ButtonHelp, itc)
			.addAction(R.drawable.appicon_08, _ButtonMap, imap)
			.setAutoCancel(true);
		
		androidx.core.app.NotificationManagerCompat notificationManagerCompat = androidx.core.app.NotificationManagerCompat.from(this);
		// The fixed id 1 makes a newer notification replace an older one.
		notificationManagerCompat.notify(1, builder.build());
	}
	
	
	/**
	 * Reached only when the game is installed and the old package is not.
	 */
	public void _onCreateMain() {
		// sto equal to 1 means the connection timeout has already fired or the game is missing.
		// After that nothing past the error dialog or the store page proceeds.
		if (sto != 1) {
			progressbar2.setVisibility(View.VISIBLE);
			imageview2.setVisibility(View.VISIBLE);
			textview1.setVisibility(View.VISIBLE);
			oa.setTarget(imageicon);
			oa.setPropertyName("translationY");
			// The icon falls from 1500 px above to 240 px below its place over 3 s, the same span
			// as the routing delay below.
			oa.setFloatValues(-1500, 240);
			oa.setDuration(3000);
			oa.setInterpolator(new DecelerateInterpolator());
			oa.start();
			// The File Explorer button of the no-connection dialog sets this back to "false".
			dataR.edit().putString("fileDrawer", "true").commit();
			_makefolders();
			timer = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// sto is checked again because the 17 s timeout can still fire during
							// the 3 s wait.
							if (sto == 0) {
								timer.cancel();
								isT = 0;
								dataR.edit().putString("0z", ".blogspot.com/").commit();
								// With oldFolderSite "true" the screen always routes on, and it
								// clears the flag once the versions match again. With "false" it
								// routes only on a match. Example: remote "1.15" against installed
								// "1.14" with "false" opens the outdated dialog. Its neutral
								// button stores "true", so the next start routes on.
								if (dataR.getString("oldFolderSite", "").equals("true")) {
									// latestGameVersion is the remote "versionG" and
									// installedGameVersion is the game's versionName. They are
									// compared as plain strings, so "1.0" and "1.00" differ.
									if (latestGameVersion.equals(installedGameVersion)) {
										dataR.edit().putString("oldFolderSite", "false").commit();
									}
									// The notification needs notifica to be "true" and chekH to be
									// non-empty. Its texts come from slots 22 to 28, which _fdb
									// stored on this same start.
									if (dataR.getString("notifica", "").equals("true") && !dataR.getString("chekH", "").equals("")) {
										_Notify(dataR.getString("23", ""), dataR.getString("22", ""), dataR.getString("27", ""), dataR.getString("28", ""), dataR.getString("24", ""), dataR.getString("26", ""), dataR.getString("25", ""));
									}
									if (q) {
										i.setClass(getApplicationContext(), VideosActivity.class);
										startActivity(i);
										finish();
									}
									else {
										i.setClass(getApplicationContext(), HomeActivity.class);
										startActivity(i);
										finish();
									}
								}
								else {
									if (latestGameVersion.equals(installedGameVersion)) {
										if (dataR.getString("notifica", "").equals("true") && !dataR.getString("chekH", "").equals("")) {
											_Notify(dataR.getString("23", ""), dataR.getString("22", ""), dataR.getString("27", ""), dataR.getString("28", ""), dataR.getString("24", ""), dataR.getString("26", ""), dataR.getString("25", ""));
										}
										if (q) {
											i.setClass(getApplicationContext(), VideosActivity.class);
											startActivity(i);
											finish();
										}
										else {
											i.setClass(getApplicationContext(), HomeActivity.class);
											startActivity(i);
											finish();
										}
									}
									else {
										linear6.setVisibility(View.GONE);
										imageviewGameChangelog.setVisibility(View.VISIBLE);
										linear2.setBackgroundResource(R.drawable.backgroumd1);
										// The changelog image is loaded into the background view
										// behind the dialog.
										Glide.with(getApplicationContext()).load(Uri.parse(data.get("imgGameChangelog").toString())).into(imageviewGameChangelog);
										text_a1 = "\n"+"🅞🅟🅔🅝  🅥🅘🅓🅔🅞";
										text_a2 = "🅤🅟🅓🅐🅣🅔"+"\n🅖🅐🅜🅔 🅗🅔🅡🅔";
										text_a3 = "🅒🅞🅝🅣🅘🅝🅤🅔 🅤🅢🅘🅝🅖"+"\n🅞🅛🅓 🅖🅐🅜🅔 🅥🅔🅡🅢🅘🅞🅝";
										// The exact title text is what makes _dialogD add the help
										// button. Example: latest "1.15" and installed "1.14" give
										// a message containing "(v1.15) but you have (v1.14)".
										_dialogD(
										"GAME OUTDATED !", 
										"You have a old game Version, the last game version is (v".concat(
										latestGameVersion.concat(
										") but you have (v".concat(
										installedGameVersion.concat("), the game may have beta updates, you can see all changes of the game updates on the image in the background; please update the game to continue ...")))), 
										data.get("URLJOINBET").toString(), text_a2, urlGameValue);
									}
								}
							}
						}
					});
				}
			};
			_timer.schedule(timer, 3000);
		}
	}
	
	
	/**
	 * Builds a dialog only when the button text is "Exit app". It hides the loading views, offers
	 * File Explorer and exit, and adds "Open Game" only when gameLoad is "true".
	 */
	public void _dialogNoConnection(final String _TITLE, final String _MESSAGE, final String _button) {
		// authfold and disconnected are set on every call, whatever the button text is.
		dataR.edit().putString("authfold", "yes").commit();
		disconnected = true;
		if (_button.equals("Exit app")) {
			dataR.edit().putString("isConnected", "false").commit();
			progressbar2.setVisibility(View.GONE);
			imageview2.setVisibility(View.GONE);
			textview1.setVisibility(View.GONE);
			d = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			d.setTitle(_TITLE);
			d.setIcon(R.drawable.no_connection);
			d.setMessage(_MESSAGE);
			d.setPositiveButton("File Explorer", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface _dialog, int _which) {
					// Opening the file browser does not finish this screen.
					dataR.edit().putString("fileDrawer", "false").commit();
					i.setClass(getApplicationContext(), FileActivity.class);
					startActivity(i);
				}
			});
			d.setNeutralButton(_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface _dialog, int _which) {
					// finishAffinity closes this activity together with those below it in the same
					// task.
					finishAffinity();
				}
			});
			if (dataR.getString("gameLoad", "").equals("true")) {
				d.setNegativeButton("Open Game", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						i.setClass(getApplicationContext(), ClashofwarfareActivity.class);
						startActivity(i);
					}
				});
			}
			d.create();
			// The dialog cannot be dismissed with the back button or an outside tap, so the user
			// must pick a button.
			d.setCancelable(false);
			d.show();
		}
	}
	
	
	public void _Snackbar(final View _view, final String _message) {
		Snackbar.make(_view, _message, Snackbar.LENGTH_LONG).show();
	}
	
	
	public void _Uninstall_app(final String _id) {
		// getLaunchIntentForPackage returns non-null only for an installed package with a launcher
		// entry. In that case the uninstall prompt opens and _onCreateMain is not reached on this
		// start.
		if (getPackageManager().getLaunchIntentForPackage(_id) != null){
		    // With any button text other than "Exit app", _dialogNoConnection builds no dialog. It
		    // only records authfold and sets disconnected.
		    _dialogNoConnection("Old App detect", "Please uninstall old version", "Retry");
		    startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + _id)));
		    
		}
		else{
		_onCreateMain();
		}
	}
	
	
	/**
	 * Called from _fdb once the remote data is stored.
	 */
	public void _main() {
		if (sto != 1) {
			// gameLoad is read here and in the no-connection dialog, but this class never writes
			// it.
			if (!dataR.getString("gameLoad", "").equals("true")) {
				_Snackbar(linear6, "Tip: Open Clash of Warfare whit connection 1 time to able the game offline.");
			}
			// If the game is missing, this sets sto to 1. _Uninstall_app still runs after it, so
			// the uninstall prompt can still appear.
			_isGameValue();
			// The package that the "Old App detect" dialog text calls the old version.
			_Uninstall_app("com.Ixbevia.Label.Apps.Rusted.WarDate2O2O");
		}
	}
	
	
	/**
	 * Finishes the screen with a message if either storage permission is denied. Otherwise it sets
	 * access for the poll.
	 */
	public void _checkStorageEnabled() {
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
		    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_DENIED || 
		        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_DENIED){
		        SketchwareUtil.showMessage(getApplicationContext(), "Permision danied");
		        finish();
		        return;
		    }
		    // access only becomes 1 when both are granted. _allCheck waits for access to be 1.
		    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
		        access = 1;
		    }
		}
		else {
		// Before Android 6.0, permissions are granted at install, so access is set directly.
		access = 1;
		}
	}
	
	
	/**
	 * Copies slots "01" to "44" from data into "dataR" in order, one synchronous commit each, then
	 * runs _moredata. It continues to _main only while sto is not 1.
	 */
	public void _fdb() {
		dataR.edit().putString("01", data.get("01").toString()).commit();
		dataR.edit().putString("02", data.get("02").toString()).commit();
		dataR.edit().putString("03", data.get("03").toString()).commit();
		dataR.edit().putString("04", data.get("04").toString()).commit();
		dataR.edit().putString("05", data.get("05").toString()).commit();
		dataR.edit().putString("06", data.get("06").toString()).commit();
		dataR.edit().putString("07", data.get("07").toString()).commit();
		dataR.edit().putString("08", data.get("08").toString()).commit();
		dataR.edit().putString("09", data.get("09").toString()).commit();
		dataR.edit().putString("10", data.get("10").toString()).commit();
		dataR.edit().putString("11", data.get("11").toString()).commit();
		dataR.edit().putString("12", data.get("12").toString()).commit();
		dataR.edit().putString("13", data.get("13").toString()).commit();
		dataR.edit().putString("14", data.get("14").toString()).commit();
		dataR.edit().putString("15", data.get("15").toString()).commit();
		dataR.edit().putString("16", data.get("16").toString()).commit();
		dataR.edit().putString("17", data.get("17").toString()).commit();
		dataR.edit().putString("18", data.get("18").toString()).commit();
		dataR.edit().putString("19", data.get("19").toString()).commit();
		dataR.edit().putString("20", data.get("20").toString()).commit();
		dataR.edit().putString("21", data.get("21").toString()).commit();
		dataR.edit().putString("22", data.get("22").toString()).commit();
		dataR.edit().putString("23", data.get("23").toString()).commit();
		dataR.edit().putString("24", data.get("24").toString()).commit();
		dataR.edit().putString("25", data.get("25").toString()).commit();
		dataR.edit().putString("26", data.get("26").toString()).commit();
		dataR.edit().putString("27", data.get("27").toString()).commit();
		dataR.edit().putString("28", data.get("28").toString()).commit();
		dataR.edit().putString("29", data.get("29").toString()).commit();
		dataR.edit().putString("30", data.get("30").toString()).commit();
		dataR.edit().putString("31", data.get("31").toString()).commit();
		dataR.edit().putString("32", data.get("32").toString()).commit();
		dataR.edit().putString("33", data.get("33").toString()).commit();
		dataR.edit().putString("34", data.get("34").toString()).commit();
		dataR.edit().putString("35", data.get("35").toString()).commit();
		dataR.edit().putString("36", data.get("36").toString()).commit();
		dataR.edit().putString("37", data.get("37").toString()).commit();
		dataR.edit().putString("38", data.get("38").toString()).commit();
		dataR.edit().putString("39", data.get("39").toString()).commit();
		dataR.edit().putString("40", data.get("40").toString()).commit();
		dataR.edit().putString("41", data.get("41").toString()).commit();
		dataR.edit().putString("42", data.get("42").toString()).commit();
		dataR.edit().putString("43", data.get("43").toString()).commit();
		dataR.edit().putString("44", data.get("44").toString()).commit();
		// _moredata stores v, so "version" comes from the same record as the slots above.
		_moredata();
		// Example: if data first arrives at 18 s, the 17 s timeout has already set sto to 1 and
		// shown the error dialog. The values are still saved, but nothing routes onward.
		if (sto != 1) {
			_main();
		}
	}
	
	
	/**
	 * Resets the per-start keys such as sendFile, getShare and the file flags on every start. It
	 * fills settings only where they are missing or invalid, so the user's own choices survive.
	 */
	public void _moredata() {
		dataR.edit().putString("version", v).commit();
		dataR.edit().putString("0a", "https://").commit();
		dataR.edit().putString("authfold", "yes").commit();
		dataR.edit().putString("sendFile", "").commit();
		dataR.edit().putString("getShare", "").commit();
		dataR.edit().putString("barGame", "false").commit();
		dataR.edit().putString("modfile", "false").commit();
		dataR.edit().putString("mapfile", "false").commit();
		dataR.edit().putString("isConnected", "true").commit();
		dataR.edit().putString("n3wes", "false").commit();
		dataR.edit().putString("backSha", "0").commit();
		dataR.edit().putString("vidCode", "").commit();
		dataR.edit().putString("s3arck", "").commit();
		dataR.edit().putString("imgset", "").commit();
		dataR.edit().putString("adcliked", "false").commit();
		if (dataR.getString("fileDrawer", "").equals("")) {
			dataR.edit().putString("fileDrawer", "false").commit();
		}
		if (dataR.getString("valsCoins", "").equals("")) {
			dataR.edit().putString("valsCoins", "0").commit();
		}
		// Example: when "z" is "" (also the default when missing), versionDisp takes textview1's
		// text and "z" is rewritten as "". The remote version is used only when something else has
		// stored "z" as "z".
		if (dataR.getString("z", "").equals("z")) {
			dataR.edit().putString("versionDisp", v).commit();
		}
		else {
			dataR.edit().putString("versionDisp", textview1.getText().toString()).commit();
			dataR.edit().putString("z", "").commit();
		}
		// Each setting keeps only its valid values, and anything else, including a missing key,
		// becomes the default. notifica defaults to "true", so the start notification can appear
		// once chekH is set.
		if (!dataR.getString("snowInGame", "").equals("true") && !dataR.getString("snowInGame", "").equals("false")) {
			dataR.edit().putString("snowInGame", "false").commit();
		}
		if (!dataR.getString("tumb", "").equals("true") && !dataR.getString("tumb", "").equals("false")) {
			dataR.edit().putString("tumb", "false").commit();
		}
		if (!dataR.getString("notifica", "").equals("true") && !dataR.getString("notifica", "").equals("false")) {
			dataR.edit().putString("notifica", "true").commit();
		}
		// adVal accepts only "1" or "2" and otherwise becomes "1".
		if (!dataR.getString("adVal", "").equals("1") && !dataR.getString("adVal", "").equals("2")) {
			dataR.edit().putString("adVal", "1").commit();
		}
		if (!dataR.getString("fabSmoll", "").equals("true") && !dataR.getString("fabSmoll", "").equals("false")) {
			dataR.edit().putString("fabSmoll", "false").commit();
		}
		// oldFolderSite is normalised here, before _makefolders and the routing step read it.
		if (!dataR.getString("oldFolderSite", "").equals("true") && !dataR.getString("oldFolderSite", "").equals("false")) {
			dataR.edit().putString("oldFolderSite", "false").commit();
		}
	}
	
	
	public void _allCheck() {
		val = 0;
		// Polls every second until storage access and the remote data are both available
		timeChecker = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						val++;
						if (val == 1) {
							if (access == 1 && dataTrue) {
								// Cancelling the task stops only this poll; the shared Timer keeps
								// serving the other tasks.
								timeChecker.cancel();
								// The folder paths are set just before _fdb, because _makefolders,
								// reached later through _onCreateMain, reads them.
								moVal0 = FileUtil.getExternalStorageDir().concat("/rustedWarfare/units");
								maVal0 = FileUtil.getExternalStorageDir().concat("/rustedWarfare/maps");
								moVal1 = FileUtil.getExternalStorageDir().concat("/Android/data/com.corrodinggames.rts/files/units");
								maVal1 = FileUtil.getExternalStorageDir().concat("/Android/data/com.corrodinggames.rts/files/maps");
								_fdb();
							}
							val = 0;
						}
					}
				});
			}
		};
		// The first tick comes after 1 ms, and the rest follow every 1000 ms.
		_timer.scheduleAtFixedRate(timeChecker, 1, 1000);
	}
	
	
	/**
	 * true slides the overlay in from 50 dp below while fading it from transparent to opaque over
	 * 200 ms; false removes it from the layout.
	 */
	public void _Show(final boolean _v) {
		if (_v) {
			bg.setVisibility(View.VISIBLE);
			bg.setTranslationY((int)getDip(50));
			bg.setAlpha(0);
			bg.animate().setDuration(200).alpha(1).translationY(0);
		}
		else {
			bg.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * _color must be in a form Color.parseColor accepts, such as "#RRGGBB". The radius is cut to
	 * whole pixels.
	 */
	public void _SetRadiusToView(final View _view, final double _radius, final String _color) {
		android.graphics.drawable.GradientDrawable shape = new android.graphics.drawable.GradientDrawable();
		shape.setColor(Color.parseColor(_color));
		shape.setCornerRadius((int)_radius);
		_view.setBackground(shape);
	}
	
	
	/**
	 * Inflates the "bgs" layout and takes its fabsMain view. It detaches that view from its
	 * inflated parent and adds it to the container that holds the floating button, so the overlay
	 * shares that container.
	 */
	public void _custom_fab() {
		bg = (LinearLayout) getLayoutInflater().inflate(R.layout.bgs, null).findViewById(R.id.fabsMain);
		_Remove(bg);
		((ViewGroup)_fab.getParent()).addView(bg);
	}
	
	
	/**
	 * The view must have a parent; it is removed from that parent.
	 */
	public void _Remove(final View _v) {
		((ViewGroup) _v.getParent()).removeView(_v);
	}
	
	
	/**
	 * oldFolderSite "true" selects the rustedWarfare folders; any other value selects the game's
	 * own data folders. A folder is created only when missing, and its .nomedia file is written
	 * only together with a newly created folder.
	 */
	public void _makefolders() {
		if (dataR.getString("oldFolderSite", "").equals("true")) {
			if (!FileUtil.isExistFile(moVal0) || !FileUtil.isExistFile(maVal0) || !FileUtil.isExistFile(moVal0.concat("/.nomedia")) || !FileUtil.isExistFile(maVal0.concat("/.nomedia"))) {
				SketchwareUtil.showMessage(getApplicationContext(), "Making nessesary files ...");
				if (!FileUtil.isExistFile(moVal0)) {
					FileUtil.makeDir(moVal0);
					FileUtil.writeFile(moVal0.concat("/.nomedia"), "");
				}
				if (!FileUtil.isExistFile(maVal0)) {
					FileUtil.makeDir(maVal0);
					FileUtil.writeFile(maVal0.concat("/.nomedia"), "");
				}
			}
		}
		else {
			if (!FileUtil.isExistFile(moVal1) || !FileUtil.isExistFile(maVal1) || !FileUtil.isExistFile(moVal1.concat("/.nomedia")) || !FileUtil.isExistFile(maVal1.concat("/.nomedia"))) {
				SketchwareUtil.showMessage(getApplicationContext(), "Making nessesary files ...");
				if (!FileUtil.isExistFile(moVal1)) {
					FileUtil.makeDir(moVal1);
					FileUtil.writeFile(moVal1.concat("/.nomedia"), "");
				}
				if (!FileUtil.isExistFile(maVal1)) {
					FileUtil.makeDir(maVal1);
					FileUtil.writeFile(maVal1.concat("/.nomedia"), "");
				}
			}
		}
	}
	
	
	public void _extra() {
	}
	
	/**
	 * Returns true exactly when the package manager can resolve the package name; a
	 * NameNotFoundException means it is not installed.
	 */
	private boolean appInstalledOrNot(String packageName) {
		PackageManager pm = getPackageManager();
		boolean app_installed;
		try
		{
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	
	
	/**
	 * Sets the game's package id and store page, then reads the installed versionName for the
	 * version check in _onCreateMain.
	 */
	public void _isGameValue() {
		idApp = "com.corrodinggames.rts";
		urlGameValue = "https://play.google.com/store/apps/details?id=com.corrodinggames.rts";
		// installedGameVersion stays as it was when the lookup fails. If the game is missing, the
		// user is sent to its store page, this screen finishes, and sto stops _onCreateMain.
		if (appInstalledOrNot(idApp)) {
			PackageManager manager = this.getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(idApp, PackageManager.GET_ACTIVITIES);
				installedGameVersion = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		else {
			_CustomToastHexPoss(1, "424242", "1DE9B6", "To continue using this app You must have the game installed");
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse(urlGameValue));
			startActivity(i);
			finish();
			sto = 1;
		}
	}
	
	
	/**
	 * Colours are hex strings without "#", which is added here. Type 1 shows the bordered toast at
	 * the top of the screen, type 2 at the default position, and any other type shows nothing.
	 */
	public void _CustomToastHexPoss(final double _type, final String _backgroundColor, final String _textColor, final String _text) {
		if (_type == 1) {
			TextView t = new TextView(this);
			t.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			t.setTextColor(Color.parseColor("#"+_textColor));
			t.setGravity(Gravity.CENTER);
			t.setText(_text);
			LinearLayout toastLayout = new LinearLayout(this);
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.parseColor("#"+_backgroundColor));
			gd.setStroke((int)getDip(2), Color.parseColor("#"+_textColor));
			gd.setCornerRadius(6);
			toastLayout.setBackground(gd);
			toastLayout.setPadding((int)getDip(8), (int)getDip(8), (int)getDip(8), (int)getDip(8));
			toastLayout.addView(t);
			Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
			toast.setView(toastLayout);
			toast.setGravity(Gravity.TOP, 0, 0);
			toast.show();
		}
		if (_type == 2) {
			TextView t = new TextView(this);
			t.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			t.setTextColor(Color.parseColor("#"+_textColor));
			t.setGravity(Gravity.CENTER);
			t.setText(_text);
			LinearLayout toastLayout = new LinearLayout(this);
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.parseColor("#"+_backgroundColor));
			gd.setStroke((int)getDip(2), Color.parseColor("#"+_textColor));
			gd.setCornerRadius(6);
			toastLayout.setBackground(gd);
			toastLayout.setPadding((int)getDip(8), (int)getDip(8), (int)getDip(8), (int)getDip(8));
			toastLayout.addView(t);
			Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
			toast.setView(toastLayout);
			toast.show();
		}
	}
	
	
	/**
	 * Shows a dark, non-cancelable dialog. The positive button opens _storeUrl and the neutral
	 * button stores oldFolderSite "true", so the next start takes the old-folder path; both then
	 * finish the screen.
	 */
	public void _dialogD(final String _TITLE, final String _MESSAGE, final String _updateHelpUrl, final String _storeButton, final String _storeUrl) {
		d = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		d.setTitle(_TITLE);
		d.setIcon(R.drawable.icon_game);
		d.setMessage(_MESSAGE);
		d.setPositiveButton(_storeButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
				i.setData(Uri.parse(_storeUrl));
				i.setAction(Intent.ACTION_VIEW);
				startActivity(i);
				finish();
			}
		});
		// The label comes from the text_a3 field, so callers set it before this call, as
		// _onCreateMain does.
		d.setNeutralButton(text_a3, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
				dataR.edit().putString("oldFolderSite", "true").commit();
				_CustomToastHexPoss(1, "424242", "1DE9B6", "Data changed please restart the app.");
				finish();
			}
		});
		// The help button appears only for this exact title and opens _updateHelpUrl.
		if (_TITLE.equals("GAME OUTDATED !")) {
			d.setNegativeButton("How can i update my game?".concat(text_a1), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface _dialog, int _which) {
					i.setData(Uri.parse(_updateHelpUrl));
					i.setAction(Intent.ACTION_VIEW);
					startActivity(i);
					finish();
				}
			});
		}
		d.setCancelable(false);
		d.create().show();
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	/**
	 * Both bounds are inclusive: for example, min 1 and max 6 give nextInt(6) + 1, which lies from
	 * 1 to 6.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	/**
	 * Collects only the positions whose checked value is true, as doubles, in the array's key
	 * order.
	 */
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	/**
	 * Converts dp to pixels with the display density: for example, 8 dp at density 2.0 gives 16
	 * px.
	 */
	@Deprecated
	public float getDip(int _input){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}
