/*
 * Home screen that lists book names from a content provider in a grid and lets the user switch
 * between three tab views of that list. Each tab key is saved and passed to selectTab, which
 * highlights the tab, points cursorUri at one of three provider URIs and schedules a scroll.
 * Loader 112 is then started or restarted so onCreateLoader picks up cursorUri, and onLoadFinished
 * and onLoaderReset move cursors in and out of the adapter. onCreate also reads saved preferences,
 * counts launches to decide on prompt dialogs and wires tab, swipe and item clicks. onResume turns
 * a pending "ExtraData" key into one launch of another screen, and the menu and the back-button
 * dialog navigate away or exit.
 */
package offline.bible.kjv;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import app.adapters.StyledCursorAdapter;
import utils.SwipeTouchListener;

import offline.bible.kjv.activities.ChaptersActivity;
import offline.bible.kjv.activities.FavoritesActivity;
import offline.bible.kjv.covetouheld.DwelleLodge;
import offline.bible.kjv.covetouheld.HarmlCanaan;
import offline.bible.kjv.activities.ChapterActivity;
import offline.bible.kjv.covetouheld.HumbledCleave;
import offline.bible.kjv.covetouheld.FasteWhoso;
import offline.bible.kjv.components.BibleContentProvider;
import offline.bible.kjv.components.SettingsActivity;

public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

	private TextView oldTestamentTab;
	private TextView allBooksTab;
	private TextView newTestamentTab;
	/**
	 * Saved font setting appended after "1." to build the font scale in onResume, so 5 gives 1.5
	 * and 12 gives 1.12.
	 */
	private int fontSize;
	/**
	 * Passed straight to AppCompatDelegate.setDefaultNightMode; the night menu item toggles it
	 * between 1 (MODE_NIGHT_NO) and 2 (MODE_NIGHT_YES).
	 */
	private int modType;
	/**
	 * Item id of the last opened book, stored on each grid click and used by selectTab to pick a
	 * scroll position.
	 */
	private int lastBook;
	/**
	 * Pending screen key read once in onCreate and consumed in onResume.
	 */
	private String extraData;
	private SharedPreferences.Editor prefsEditor;
	private GridView gridView;
	private TextView titleView;
	/**
	 * Integer parsed from a string resource; below 30 the tab bar is hidden, and selectTab uses it
	 * as the offset between the all-books list and the booksNewUri list.
	 */
	public static int threshold;
	private Dialog rateDialog;
	private Dialog toolDialog;
	/**
	 * Holds only the most recently posted scroll, which is the one onPause and onDestroy can
	 * remove.
	 */
	private Runnable scrollRunnable;
	private TextView selectedText;
	/**
	 * Normalised to "nulo" when the intent has no source, so later equals calls never see null.
	 */
	private String launchSource = "nulo";
	/**
	 * Read by onCreateLoader and compared by reference in switchTab, so it must always be assigned
	 * from the provider's own URI fields.
	 */
	private Uri cursorUri;
	private Dialog exitDialog;
	private StyledCursorAdapter cursorAdapter;
	private StyledCursorAdapter.StyledViewHolder viewHolder;
	/**
	 * Parallel to viewIds: column i of each row is shown in view viewIds[i].
	 */
	private final String[] columnNames = new String[] { "nombre"};
	private final int[] viewIds = new int[] { R.id.jshephaEftkj }; // nombre of the field in the database and the view
	private AppCompatActivity activity;

	/**
	 * Initialize a standard permission dialog during runtime
	 * @param requestCode use a unique request code for each group
	 * @param permissionGroup the permission to request
	 * @return return a setup dialog ready to show
	 */
	private pub.devrel.easypermissions.PermissionRequest createPermissionDialog(int requestCode, String permissionGroup) {
		// Rationale, button labels and theme all come from resources; the theme is the same style
		// the exit dialog uses.
		return new pub.devrel.easypermissions.PermissionRequest.Builder(this, requestCode, permissionGroup)
				.setRationale(activeContext.getString(R.string.nymzsqRottenn))
				.setPositiveButtonText(activeContext.getString(R.string.jexcelleYoursel))
				.setNegativeButtonText(activeContext.getString(R.string.aappearWhereo))
				.setTheme(R.style.xjeremGmet)
				.build();
	}

	/**
	 * Both permission callbacks are reached through onRequestPermissionsResult and take no action,
	 * so a denied notification permission changes nothing here.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (cursorAdapter != null) {
			// swapCursor hands back the cursor that was in use, which this method then closes so
			// the adapter no longer holds it.
			Cursor previousCursor = cursorAdapter.swapCursor(null);
			if (previousCursor != null) {
				previousCursor.close();
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Falls back to the all-books URI if the loader is created before selectTab has set one.
		if (cursorUri == null) {
			cursorUri = BibleContentProvider.getInstance().booksUri;
		}
		// No projection, selection or sort is passed, so the provider decides columns and order;
		// the adapter only reads the "nombre" column.
		return new CursorLoader(activity, cursorUri, null, null, null, null);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shunamm_proph);
		activity = this;
		settings.applyWindowStyle(activeContext, getWindow());
		allBooksTab = findViewById(R.id.nbuildiConstan);
		oldTestamentTab = findViewById(R.id.rasaheRemaind);
		newTestamentTab = findViewById(R.id.qmurmureMightil);

		// Integer.parseInt throws if this resource is not a plain integer, which would stop
		// onCreate here.
		threshold = Integer.parseInt(activeContext.getString(R.string.mafraiMoreove));

		// Show or hide the tab bar
		final LinearLayout tabBar = findViewById(R.id.bwhetherAmalek);
		// For example, a threshold of 27 hides the tab bar and 39 leaves it visible.
		if (threshold < 30) {
			tabBar.setVisibility(View.GONE);
		}

		// Default preferences used by the settings screen, separate from the inherited preferences
		// object used for the other keys.
		SharedPreferences setPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Stored in a static field so other code can read it; "DEFAULT" is used when nothing was
		// saved.
		BibleApp.sharedKey = preferences.getString(
				"xmusiciaCentur", "DEFAULT");

		fontSize = preferences.getInt("fontSize", Integer.parseInt(activeContext.getString(R.string.pexaltFaint)));
		lastBook = preferences.getInt("lastBook", 0);
		// Defaults to the all-books tab key when no tab was saved.
		String lastTab = preferences.getString("lastTab", "nbuildiConstan");
		int numRun = preferences.getInt("numRun", 0);
		preferences.getInt("isAlarm", 0);
		modType = preferences.getInt("modType", 1);
		setPref.getString("verTime", settings.getDefaultVerseTime());

		/* Get pending extra data */
		extraData = preferences.getString("ExtraData", "");

		// Check if user has used the app for X number of times. If so, show the rating dialog
		int rateMeNow = preferences.getInt("rateMeNow", 0);
		// A non-zero value in either rateMeNow or rateMeTool turns off the matching prompt below.
		final int rateMeTool = preferences.getInt("rateMeTool", 0);

		/* Update & save permissions for Settings screen */
		boolean returnLocation = pub.devrel.easypermissions.EasyPermissions.hasPermissions(
				activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
		boolean returnPhone = pub.devrel.easypermissions.EasyPermissions.hasPermissions(
				activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
		// Overlay permission is reported as false below API 23, where Settings.canDrawOverlays
		// does not exist.
		boolean returnOverlay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				Settings.canDrawOverlays(activeContext);

		setPref.edit()
				.putBoolean("pref_perm_location", returnLocation).apply();
		setPref.edit()
				.putBoolean("pref_perm_state", returnPhone).apply();
		setPref.edit()
				.putBoolean("pref_perm_overlay", returnOverlay).apply();

		// With readAgain false this only fills in keys from the XML defaults that have never been
		// set, leaving the user's choices intact.
		PreferenceManager.setDefaultValues(this, R.xml.pref, false);
		this.prefsEditor = preferences.edit();

		// Applies the saved mode before views are used; modType must hold a valid night-mode
		// constant.
		AppCompatDelegate.setDefaultNightMode(modType);

		/* Get Launch source from Splash or IntroActivity, for analytics */
		Bundle b = getIntent().getExtras();
		if (b != null && !b.isEmpty()) {
			launchSource = b.getString("ncqfrhDignity");
		}
		if (launchSource == null || launchSource.isEmpty()) {
			launchSource = "nulo";
		}

		// Analytics
		if (analytics != null) {
			analytics.logScreen(this, "Home");
		}

		/* Increase launch count on Splash or IntroActivity launch only */
		if (launchSource.equals("Splash") || launchSource.equals("IntroActivity")) {
			// Launches are counted only when the intent names Splash or IntroActivity as its
			// source, not for any other source.
			numRun++;

			// Update shared pref
			this.preferences.edit().putInt("numRun", numRun).apply();

			// Runs the launch task only when settings reports it is due.
			if (settings.isLaunchTaskDue(activeContext)) settings.runLaunchTask(activeContext);

			// If user has used the app X number of times, show the Tool dialog prompt
			if ((rateMeTool == 0) && (numRun >= 2 && (numRun % 2) == 0)) {
				toolDialog = settings.showPromptDialog(activeContext, "tool");
			}

			// Rate prompt fires only on the listed launch counts, only while rateMeNow is 0, only
			// when settings allows it and only with analytics present.
			if (rateMeNow == 0) {
				// Show the rating prompt at specific launch counts
				if (((numRun == 3) || (numRun == 5) || (numRun == 7) || (numRun == 11) || (numRun == 15)
						|| (numRun == 19) || (numRun == 23) || (numRun == 27) || (numRun == 33)
						|| (numRun == 39) || (numRun == 45))
						&& settings.canShowRateDialog(activeContext)) {
					if ((launchSource != null) && (analytics != null))
						rateDialog = settings.showRateDialog(activeContext, activity);
				}
			}
		}

		/* Custom view for ActionBar */
		ActionBar actionBar = getSupportActionBar();
		// With no action bar, titleView stays null.
		if (actionBar != null) {
			@SuppressLint("InflateParams")
			View view = LayoutInflater.from(this).inflate(R.layout.pisset_crystal, null);
			titleView = view.findViewById(R.id.qcaptaiNothin);

			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setCustomView(view);
			actionBar.setDisplayShowCustomEnabled(true);
			// Zero elevation removes the action bar shadow above the tab bar.
			actionBar.setElevation(0.0F);

			titleView.setText(getResources().getString(R.string.bsmitetRoare));
		}

		gridView = findViewById(R.id.rcushanrTmgbc);
		gridView.setTextFilterEnabled(true);
		// Single choice mode lets the item marked selected on click stay highlighted.
		gridView.setChoiceMode(gridView.CHOICE_MODE_SINGLE);

		// Initialize the loader with a special ID and the defined callbacks from above
		selectTab(lastTab, gridView);
		// selectTab on the line above has already set cursorUri, so the loader's first query uses
		// the saved tab.
		LoaderManager.getInstance(activity).initLoader(112, null, this);
		// Created without a cursor; rows appear only after onLoadFinished swaps one in.
		cursorAdapter = new StyledCursorAdapter(activeContext,
				R.layout.declar_street, null, columnNames, viewIds, 2) {
		};

		// Assign adapter to GridView
		gridView.setAdapter(cursorAdapter);

		// Each tab click saves its key, updates cursorUri through selectTab and restarts the
		// loader, since initLoader would reuse the old query.
		allBooksTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.animateView(gridView, 1000);
				prefsEditor.putString("lastTab", "nbuildiConstan").apply();
				selectTab("nbuildiConstan", gridView);
				LoaderManager.getInstance(activity).restartLoader(112, null, MainActivity.this);
			}
		});
		oldTestamentTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.animateView(gridView, 1000);
				prefsEditor.putString("lastTab", "rasaheRemaind").apply();
				selectTab("rasaheRemaind", gridView);
				LoaderManager.getInstance(activity).restartLoader(112, null, MainActivity.this);
			}
		});
		newTestamentTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.animateView(gridView, 1000);
				prefsEditor.putString("lastTab", "qmurmureMightil").apply();
				selectTab("qmurmureMightil", gridView);
				LoaderManager.getInstance(activity).restartLoader(112, null, MainActivity.this);
			}
		});

		// GridView Item Click Listener
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Selected Book TextView
				selectedText = view.findViewById(R.id.jshephaEftkj);
				// The book name shown in the tapped cell is sent along so the next screen need not
				// query it.
				String selectedBook = selectedText.getText().toString();

				// The adapter's row id becomes both the saved lastBook and the "Book" extra.
				prefsEditor.putInt("lastBook", (int) id);
				prefsEditor.apply();
				view.setSelected(true);

				final Intent i = new Intent(MainActivity.this,
						ChaptersActivity.class);
				i.putExtra("Book", (int) id);
				i.putExtra("BookName", selectedBook);
				// Marks the launch source so the next screen knows it came from here.
				i.putExtra("ncqfrhDignity", "Main");
				startActivity(i);

			}

		});

		/* Listener for Title, start rate us dialog on Home from Title */
		titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the title always opens the rate dialog, regardless of launch count.
				analytics.logEvent(activeContext, "Home title", "Click", "Play");
				rateDialog = settings.showRateDialog(activeContext, MainActivity.this);
			}
		});

		/* Add swipe listener to GridView */
		gridView.setOnTouchListener(new SwipeTouchListener(this) {

			@Override
			public void onSwipeLeft() {
				// Swiping left moves forward through the tab cycle and swiping right moves back;
				// see switchTab.
				switchTab("next");
			}

			@Override
			public void onSwipeRight() {
				switchTab("prev");
			}
		});

		settings.initialize(BibleApp.getAppContext());

		/* Ask for the notification permission on Android 13 and later */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
				!pub.devrel.easypermissions.EasyPermissions.hasPermissions(activeContext, Manifest.permission.POST_NOTIFICATIONS)) {
			// Request code 20 identifies this request; the answer returns through
			// onRequestPermissionsResult.
			pub.devrel.easypermissions.PermissionRequest permDialog = createPermissionDialog(
					20, Manifest.permission.POST_NOTIFICATIONS);
			pub.devrel.easypermissions.EasyPermissions.requestPermissions(permDialog);
		}
	}


	@SuppressLint("SetTextI18n")
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Shows dividers between menu groups.
		MenuCompat.setGroupDividerEnabled(menu, true);

		// Inflate the menu; this adds items to the action bar if it is present
		getMenuInflater().inflate(R.menu.promise_prophes, menu);

		// User Preferences
		MenuItem night = menu.findItem(R.id.menu_night);
		MenuItem store = menu.findItem(R.id.menu_store);
		MenuItem video = menu.findItem(R.id.menu_video);

		// App store
		if (!settings.isFeatureEnabled(activeContext, "str")) {
			// If store is not set to visible
			store.setVisible(false);
		}
		// App video
		if (!settings.isFeatureEnabled(activeContext, "vid")) {
			// If video is not set to visible
			video.setVisible(false);
		}

		// In night mode (2) the night item gets a different title, since tapping it switches back.
		if (modType == 2) {
			night.setTitle(getResources().getString(R.string.eovertCorners));
		}

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Marks this screen as no longer visible in the shared settings.
		settings.setActivityVisible(false, this);
		extraData = null;

		// Detaching the adapter from the grid and the cursor from the adapter stops the views from
		// holding the data after destruction.
		if (gridView != null) {
			gridView.setAdapter(null);
		}
		if (cursorAdapter != null) {
			cursorAdapter.swapCursor(null);
		}

		if (viewHolder != null) {
			viewHolder = null;
		}

		// Any dialog still open is dismissed so its window does not outlive the activity.
		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog.cancel();
		}

		if (rateDialog != null) {
			rateDialog.dismiss();
			rateDialog.cancel();
		}

		if (toolDialog != null) {
			toolDialog.dismiss();
			toolDialog.cancel();
		}

		// Remove any pending delayed or repeating Runnables
		if (gridView != null && scrollRunnable != null) {
			gridView.removeCallbacks(scrollRunnable);
		}

		// Clears the pending ExtraData key in the "BiblePreferences" file so it is not handled on
		// the next launch.
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				"BiblePreferences", Context.MODE_PRIVATE
						| Context.MODE_MULTI_PROCESS);
		pref.edit().putString("ExtraData", "")
				.apply();
	}

	/* Handle menu item selection */
	@SuppressLint("ApplySharedPref")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each branch either returns early after acting on its own, or sets intent and falls
		// through to startActivity at the end.
		int id = item.getItemId();

		Intent intent;
		ArrayList<String> copy;
		if (id == R.id.menu_fav) {
			if (analytics != null) {
				analytics.logEvent(activeContext, "Home menu", "Click",
						"Favorites");
			}
			intent = new Intent(this, FavoritesActivity.class);

		} else if (id == R.id.menu_notes) {
			if (analytics != null) {
				analytics.logEvent(activeContext, "Home menu", "Click", "Notes");
			}
			intent = new Intent(this, HarmlCanaan.class);

		} else if (id == R.id.menu_high) {
			if (analytics != null) {
				analytics.logEvent(activeContext, "Home menu", "Click", "Marked");
			}
			intent = new Intent(this, DwelleLodge.class);

		} else if (id == R.id.menu_daily) {
			if (analytics != null) {
				analytics.logEvent(activeContext, "Chapter menu", "Click", "Daily");
			}

			// The saved list is read by position: 0 chapter count, 1 verse text, 2 book number, 3
			// book name, 4 verse number, 5 chapter number, 7 image background, so it must hold at
			// least eight entries.
			copy = settings.getSavedList(activeContext, "dailyVerse");
			if (copy.size() > 0) {
				int chapQuant = Integer.parseInt(copy.get(0));
				String vText = copy.get(1);
				int bNumber = Integer.parseInt(copy.get(2));
				String bName = copy.get(3);
				String vNumber = copy.get(4);
				int cNumber = Integer.parseInt(copy.get(5));
				int imgBg = Integer.parseInt(copy.get(7));
				settings.shareVerseAsImage(activeContext, "Main",
						chapQuant, vText, bName, vNumber,
						cNumber, bNumber, imgBg);
				return true;
			} else {
				// With no saved daily verse, FasteWhoso is opened with the "Random" source
				// instead.
				intent = new Intent(this, FasteWhoso.class);
				intent.putExtra("ncqfrhDignity", "Random");
			}

		} else if (id == R.id.menu_random) {
			if (analytics != null) {
				analytics.logEvent(activeContext, "Chapter menu", "Click",
						"Random");
			}
			intent = new Intent(this, FasteWhoso.class);
			intent.putExtra("ncqfrhDignity", "Random");

		} else if (id == R.id.menu_night) {
			if (analytics != null) {
				analytics.logEvent(activeContext, "Home menu", "Click", "Night");
			}

			/* Set the opposite of whatever the night mode is currently */
			if (modType != 1) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				modType = 1;
			} else {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				modType = 2;
			}
			/* Save the prefs and recreate */
			preferences.edit().putInt("modType", modType)
					.apply();
			// recreate applies the new mode, and the next onCreate reads modType back from
			// preferences.
			if (activity != null && !activity.isFinishing()) {
				activity.recreate();
			}
			return true;

		} else if (id == R.id.menu_rateus) {
			if (analytics != null) {
				analytics.logEvent(activeContext, "Home menu", "Click",
						"Rate Us");
			}

			settings.openRatePage(activeContext);
			return true;

		} else if (id == R.id.menu_more) {
			if (analytics != null) {
				analytics.logEvent(activeContext, "Home menu", "Click",
						"More apps");
			}
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getResources().getString(R.string.gbetweThrees)));

		} else if (id == R.id.menu_feedback) {
			if (analytics != null) {
				analytics.logEvent(activeContext, "Home menu", "Click",
						"Feedback");
			}
			// Builds an email intent with recipient and subject from resources and wraps it in a
			// chooser so the user picks the mail app.
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().
					getString(R.string.gdwelliQtrex) });
			intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vprovisKeeper) + ": " +
					getPackageName());
			intent.setType("message/rfc822");
			intent = Intent.createChooser(intent, getResources().getString(R.string.guwdhbJohanan));

		} else if (id == R.id.menu_settings) {
			if (analytics != null) {
				analytics.logEvent(activeContext, "Home menu", "Click",
						"Settings");
			}

			intent = new Intent(this, SettingsActivity.class);

		} else if (id == R.id.menu_ads) {
			if (analytics != null) {
				analytics.logEvent(activeContext, "Home menu", "Click", "Remove ads");
			}
			// If either of these two resources is empty, the item does nothing.
			if (getResources().getString(R.string.cmarketLoves).equals("") ||
					getResources().getString(R.string.keupsoMedit).equals("")) {
				return true;
			}

			intent = new Intent(this, HumbledCleave.class);

		} else if (id == R.id.menu_share){
			if (analytics != null) {
				analytics.logEvent(activeContext, "Home menu", "Click", "Share app");
			}
			intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.yrehoboGirde));
			// Share text is a resource string followed by a store link built from this app's
			// package name.
			intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.kcherubExchang) +
					"\n https://play.google.com/store/apps/details?id=" +
					getApplicationContext().getPackageName());
			intent.setType("text/plain");
			intent = Intent.createChooser(intent, getResources().getString(R.string.thuybvAceldam));

		} else if (id == R.id.menu_store) {
			if (analytics != null) {
				analytics.logEvent(activeContext, "Home menu", "Click", "Store");
			}

			settings.openFeature(activeContext, "str");
			return true;

		} else if (id == R.id.menu_video) {
			if (analytics != null) {
				analytics.logEvent(activeContext, "Home menu", "Click", "Video");
			}

			settings.openFeature(activeContext, "vid");
			return true;

		} else {
			// Unknown menu ids are reported as handled without doing anything.
			return true;
		}

		startActivity(intent);
		return true;

	}

	@Override
	public void onPause() {
		super.onPause();

		// Cancels a pending delayed scroll so it does not run while the screen is paused.
		if (gridView != null && scrollRunnable != null) {
			gridView.removeCallbacks(scrollRunnable);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Forward results to the permission helper
		pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (settings.shouldFinish(this)) {
			finish();
		}
		// Set the font size from settings
		String fontScale = "1." + fontSize + "f";
		settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));

		/* Open the screen requested by the saved extra data */
		if (extraData != null && !extraData.equals("")) {
			Intent i = null;
			ArrayList<String> copy;

			// An unrecognised key leaves i null, so nothing opens and extraData is kept for the
			// next resume.
			switch (extraData) {
				case "Daily":
					i = new Intent(activeContext,
							FasteWhoso.class);
					copy = settings.getSavedList(activeContext, "dailyVerse");
					// With no saved daily verse, FasteWhoso is still opened, just without verse
					// extras.
					if (copy.size() > 0) {
						int chapQuant = Integer.parseInt(copy.get(0));
						String vText = copy.get(1);
						int bNumber = Integer.parseInt(copy.get(2));
						String bName = copy.get(3);
						int vNumber = Integer.parseInt(copy.get(4));
						int cNumber = Integer.parseInt(copy.get(5));
						int imgBg = Integer.parseInt(copy.get(7));

						i.putExtra("ChapQuant", chapQuant);
						i.putExtra("v_text", vText);
						i.putExtra("b_name", bName);
						i.putExtra("v_number", vNumber);
						i.putExtra("c_number", cNumber);
						i.putExtra("b_id", bNumber);
						i.putExtra("imgBg", imgBg);
						i.putExtra("ncqfrhDignity", "Daily");
					}
					break;
				case "Favorites":
					i = new Intent(activeContext, FavoritesActivity.class);
					break;
				case "Remember":
					i = new Intent(activeContext, ChapterActivity.class);
					// Only indexes 0, 2, 3, 4 and 5 of the saved verse list are used here.
					copy = settings.getSavedList(activeContext, "rememberVerse");
					if (copy.size() > 0) {
						int chapQuant = Integer.parseInt(copy.get(0));
						int bNumber = Integer.parseInt(copy.get(2));
						String bName = copy.get(3);
						int cNumber = Integer.parseInt(copy.get(5));
						int vNumber = Integer.parseInt(copy.get(4));
						i.putExtra("Book", bNumber);
						i.putExtra("Chap", cNumber);
						i.putExtra("Ver", vNumber);
						i.putExtra("ChapQuant", chapQuant);
						i.putExtra("BookName", bName);
						i.putExtra("Daily", 0);
						i.putExtra("ncqfrhDignity", "Remember");
					}
					break;
				case "Random":
					i = new Intent(activeContext, FasteWhoso.class);
					break;
				case "Notes":
					i = new Intent(activeContext, HarmlCanaan.class);
					break;
				case "Settings":
					i = new Intent(activeContext, SettingsActivity.class);
					break;
			}

			if (i != null) {
				// Clear the extra data so it is handled only once
				extraData = null;
				preferences.edit()
						.putString("ExtraData", "").apply();
				// NEW_TASK is added because the intent is built with activeContext, which may not
				// be an activity context.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Finishes at start when settings says this screen should close.
		if (settings.shouldFinish(this)) {
			finish();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Highlights the chosen tab, points cursorUri at its list and schedules a scroll; it does not
	 * reload, so callers must start or restart the loader. Unknown keys fall to the all-books
	 * case.
	 */
	public void selectTab(String tab, GridView gridView) {

		switch (tab) {
			case "nbuildiConstan":
			default:
				// Load new cursor
				allBooksTab.setBackgroundResource(R.drawable.hittite_overcom);
				newTestamentTab.setBackgroundResource(0);
				oldTestamentTab.setBackgroundResource(0);

				allBooksTab.setTextColor(getResources().getColor(R.color.jzthbxCreate));
				newTestamentTab.setTextColor(Color.WHITE);
				oldTestamentTab.setTextColor(Color.WHITE);

				cursorUri = BibleContentProvider.getInstance().booksUri;
				scrollToPosition(gridView, lastBook);
				break;
			case "rasaheRemaind":
				oldTestamentTab.setBackgroundResource(R.drawable.hittite_overcom);
				newTestamentTab.setBackgroundResource(0);
				allBooksTab.setBackgroundResource(0);

				allBooksTab.setTextColor(Color.WHITE);
				newTestamentTab.setTextColor(Color.WHITE);
				oldTestamentTab.setTextColor(getResources().getColor(R.color.jzthbxCreate));

				cursorUri = BibleContentProvider.getInstance().booksOldUri;
				// For example, with threshold 39, lastBook 10 scrolls to 10 and lastBook 45
				// scrolls to 0, which scrollToPosition treats as no scroll.
				if (lastBook > threshold) {
					scrollToPosition(gridView, 0);
				} else {
					scrollToPosition(gridView, lastBook);
				}
				break;
			case "qmurmureMightil":
				newTestamentTab.setBackgroundResource(R.drawable.hittite_overcom);
				allBooksTab.setBackgroundResource(0);
				oldTestamentTab.setBackgroundResource(0);

				allBooksTab.setTextColor(Color.WHITE);
				newTestamentTab.setTextColor(getResources().getColor(R.color.jzthbxCreate));
				oldTestamentTab.setTextColor(Color.WHITE);

				cursorUri = BibleContentProvider.getInstance().booksNewUri;
				// Positions in this list are offset by threshold: with threshold 39, lastBook 45
				// scrolls to 6, and lastBook 39 gives 0, so no scroll.
				if (lastBook >= threshold) {
					scrollToPosition(gridView, lastBook - threshold);
				} else {
					scrollToPosition(gridView, 0);
				}
				break;
		}
	}

	/**
	 * The scroll is posted 500 ms later so the grid has time to fill. A position p above 0 selects
	 * item p-1 and smooth-scrolls item p-2 to the top over 120 ms; p of 0 or less does nothing.
	 * For example, 6 selects 5 and scrolls to 4.
	 */
	public void scrollToPosition(final GridView view, final int position) {
		if (view != null) {
			scrollRunnable = (new Runnable() {
				public void run() {
					if (position > 0) {
						view.setSelection(position - 1);

						view.smoothScrollToPositionFromTop(
								position - 2, 0, 120);
					}
				}
			});
			view.postDelayed(scrollRunnable, 500);
		}
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; it always opens this exit dialog instead of
		// calling super.
		exitDialog = new Dialog(this, R.style.xjeremGmet);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setCancelable(true);

		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout content = (LinearLayout) inflater.inflate(
				R.layout.sabbath_blood, null);

		final Button yes = content.findViewById(R.id.yes);
		final Button more = content.findViewById(R.id.more);
		final Button no = content.findViewById(R.id.no);
		final ImageView closeExit = content.findViewById(R.id.rwrappeFourth);

		exitDialog.setContentView(content);
		// The dialog is shown only while the activity is not finishing, so it is not attached to a
		// closing window.
		if (activity != null && !activity.isFinishing()) {
			exitDialog.show();
		}

		/* Listener for exit btn, exit without rateus dialog */
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				exitDialog.cancel();

				// Marks the app as not running, then finishAffinity closes this activity and the
				// ones below it in the task.
				settings.setAppRunning(getApplicationContext(), false);
				finishAffinity();
			}
		});

		/* Listener for more apps button */
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				exitDialog.cancel();
				// Opens the more-apps page from resources, then exits the same way as the yes
				// button.
				analytics.logEvent(activeContext, "Exit menu", "Button",
						"More");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getString(R.string.gbetweThrees)));
				startActivity(intent);

				settings.setAppRunning(getApplicationContext(), false);
				finishAffinity();
			}
		});

		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only closes the dialog; the user stays on this screen.
				exitDialog.dismiss();
			}
		});
		closeExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(exitDialog != null){
					exitDialog.dismiss();
				}
			}
		});
	}
	/**
	 * Cycles tabs by clicking them, so saving and reloading go through the tab listeners: next
	 * goes all, booksOldUri list, booksNewUri list, then back to all, and prev goes the other way.
	 * Reference comparison works because cursorUri is always one of these same fields; any other
	 * value does nothing.
	 */
	public void switchTab(String direction) {
		switch (direction) {
			case "next":
				if(cursorUri==BibleContentProvider.getInstance().booksUri)
					oldTestamentTab.performClick();
				else if(cursorUri==BibleContentProvider.getInstance().booksOldUri)
					newTestamentTab.performClick();
				else if(cursorUri==BibleContentProvider.getInstance().booksNewUri)
					allBooksTab.performClick();
				break;
			case "prev":
				if(cursorUri==BibleContentProvider.getInstance().booksUri)
					newTestamentTab.performClick();
				else if(cursorUri==BibleContentProvider.getInstance().booksOldUri)
					allBooksTab.performClick();
				else if(cursorUri==BibleContentProvider.getInstance().booksNewUri)
					oldTestamentTab.performClick();
				break;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null or closed cursor is ignored, so the adapter keeps showing its previous rows.
		if (data != null && !data.isClosed()) {
			cursorAdapter.swapCursor(data);
		}
	}
}
