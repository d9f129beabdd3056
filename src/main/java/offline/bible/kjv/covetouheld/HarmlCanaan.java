/*
 * Shows the verses that the content provider returns from its notes URI in a ListView with a title
 * header, loaded through a CursorLoader with id 112 that is restarted after each edit. Rows are
 * bound by an anonymous VerseCursorAdapter subclass that decrypts the verse text, tints the row by
 * its mark value and shows commentary and note text when resource flags allow. A long press, or a
 * row's left icon, opens a context menu for bookmarking, sharing, copying, editing the note or
 * highlighting. Highlighting an unmarked verse saves its details to SharedPreferences and opens a
 * bottom sheet. nvxiqrSounded then reads those keys back and acts on the clicked view's id.
 * onPause and onDestroy dismiss the sheet and cancel any delayed message posted by onNewIntent.
 */
package offline.bible.kjv.covetouheld;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;
import java.util.Objects;

import app.adapters.VerseCursorAdapter;
import app.bible.storage.BibleDatabase;
import app.dialog.VerseNoteDialog;

import offline.bible.kjv.BaseActivity;
import offline.bible.kjv.MainActivity;
import offline.bible.kjv.R;
import offline.bible.kjv.BibleApp;
import offline.bible.kjv.components.SettingsActivity;
import offline.bible.kjv.components.BibleContentProvider;
import offline.bible.kjv.activities.FavoritesActivity;

public class HarmlCanaan extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    public void onLoaderReset(Loader<Cursor> objectLoader) {

        // swapCursor(null) detaches the adapter and returns the cursor it held, which is closed
        // here so the loader's reset leaves no open cursor behind.
        if (adapter != null) {
            Cursor cursor = adapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        // Every load, including each restartLoader(112, ...) call in this class, queries the whole
        // notes URI with no projection, selection or sort order.
        Uri uri = BibleContentProvider.getInstance().notesUri;
        return new CursorLoader(activeContext, uri, null, null, null, null);
    }

    /**
     * Cursor column names that the adapter binds to the view ids in viewIds. The two arrays are
     * matched by index, so both must keep the same length and order.
     */
    String[] columnNames = new String[]{
            "texto",
            "numero",
            "capitulo",
            "notas",
            "date"
    };

    /**
     * Target views for columnNames, by index: "texto" goes to the first id, "numero" to the
     * second, and so on through "date".
     */
    int[] viewIds = new int[]{
            R.id.bdeliverHonorab,
            R.id.vswordVisite,
            R.id.isalvatUtter,
            R.id.kthreshThousa,
            R.id.nmingledMajesty
    };
    /**
     * Cursor shared by getView, onContextItemSelected and onDestroy. getView and the context menu
     * both reset it from the adapter before reading columns.
     */
    private Cursor cursor;

    /*--- Component Cursor Adapter */
    private VerseCursorAdapter adapter;

    /*--- ListView */
    private ListView listView;

    /*--- Header */
    private TextView headerTitle;

    /*--- Progress container */
    private RelativeLayout loadingContainer;

    /*--- Font size */
    private int fontSize;

    /*--- Container */
    private ViewGroup rootView;

    /*--- Context */
    private AppCompatActivity activity;

    /*--- BottomSheet menu */
    private BottomSheetDialog bottomSheet;

    // Color
    private int highlightColor;

    // Controls
    private int initialVerse;
	/**
	 * Set whenever the verse note dialog is opened from this screen. onDestroy calls
	 * VerseNoteDialog.INSTANCE.release() only when it is true.
	 */
	private boolean notesChanged;

    /**
     * Keeps the activity only through a WeakReference. It overrides no message handling, so it is
     * used just to post and remove the Runnable in pendingToast.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<HarmlCanaan> activityRef;
        public ActivityHandler(HarmlCanaan activity) {
            activityRef = new WeakReference<HarmlCanaan>(activity);
        }
    }

	// Handler holding only a weak reference to avoid leaking the activity
    private final ActivityHandler handler = new ActivityHandler(this);
    /**
     * Delayed message posted by onNewIntent. It is kept in a field so onPause and onDestroy can
     * remove it before it runs on a screen that is going away.
     */
    private Runnable pendingToast;

    /**
     * Holder of the row most recently bound by getView. onDestroy clears it.
     */
    private VerseCursorAdapter.ResultViewHolder currentHolder;

	/**
	 * Handles a click on a bottom-sheet control, chosen by the view's id. The sheet is closed
	 * first and the field is nulled so that onPause and onDestroy do not dismiss it again.
	 */
	public void nvxiqrSounded(View v) {
        // Close the bottom sheet
        if (null != bottomSheet) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // These keys are the ones written by saveVerseAndShowSheet. The defaults ("1", "", 0 and
        // highlightColor) apply only if the sheet is used before anything was saved.
        String idColor = preferences.getString("ver_id_color", "1");
	    String ver_numero = preferences.getString("vswordVisiteber", "1");
	    String ver_texto = preferences.getString("ver_text", "");
	    String ver_libro = preferences.getString("ver_nombre_libro", "");
	    int ver_posColor = preferences.getInt("ver_position_color", 0);
	    // Background the row had before the sheet opened. With no saved value it falls back to
	    // highlightColor, the unmarked background.
	    int ver_priorColor = preferences.getInt("ver_prior_color", highlightColor);
	    int ver_capitulo = preferences.getInt("ver_capitulo", 0);
	    int ver_libro_id = preferences.getInt("ver_id_libro", 0);

	    // Row view at the saved list position. The color animations below run on this view, so the
	    // position must still match the row the sheet was opened for.
	    View viewMaker = settings.getViewByPosition(ver_posColor, listView);
	    String share_title = "Other"; //gmail
        // Share text is built up front with the "Other" title, the same one the context-menu share
        // uses, though only the share branch below reads it.
        String shareText = settings.buildShareText(activeContext, share_title, ver_libro, String.valueOf(ver_capitulo), ver_numero, ver_texto);

		// Each color branch follows the same pattern. If toggleMark returns false, the row
		// animates from the color back to the prior background over 300 ms. If it returns true,
		// the row animates from the prior background to the color and a short message is shown.
		// Only the color key differs between branches.
		int id = v.getId();
 		if (id == R.id.gray) {
 			if (!database.toggleMark(idColor, settings.getColorIndex("xonlyCallin"))) {
 				settings.animateBackground(activeContext, viewMaker, settings.resolveColor(activeContext, "xonlyCallin"), ver_priorColor, 300, 0);
            } else {
 				settings.animateBackground(activeContext, viewMaker, ver_priorColor, settings.resolveColor(activeContext, "xonlyCallin"), 300, 0);
 				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3);
            }
		} else if (id == R.id.blue) {
			if (!database.toggleMark(idColor, settings.getColorIndex("xfiftiMagnifi"))) {
				settings.animateBackground(activeContext, viewMaker, settings.resolveColor(activeContext, "xfiftiMagnifi"), ver_priorColor, 300, 0);
            } else {
 				settings.animateBackground(activeContext, viewMaker, ver_priorColor, settings.resolveColor(activeContext, "xfiftiMagnifi"), 300, 0);
 				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3);
            }
		} else if (id == R.id.pink) {
			if (!database.toggleMark(idColor, settings.getColorIndex("gtonguEvil"))) {
				settings.animateBackground(activeContext, viewMaker, settings.resolveColor(activeContext, "gtonguEvil"), ver_priorColor, 300, 0);
            } else {
 				settings.animateBackground(activeContext, viewMaker, ver_priorColor, settings.resolveColor(activeContext, "gtonguEvil"), 300, 0);
 				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3);
            }
		} else if (id == R.id.skyblue) {
			if (!database.toggleMark(idColor, settings.getColorIndex("fshinarUwxoy"))) {
				settings.animateBackground(activeContext, viewMaker, settings.resolveColor(activeContext, "fshinarUwxoy"), ver_priorColor, 300, 0);
            } else {
 				settings.animateBackground(activeContext, viewMaker, ver_priorColor, settings.resolveColor(activeContext, "fshinarUwxoy"), 300, 0);
 				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3);
            }
		} else if (id == R.id.marineblue) {
			if (!database.toggleMark(idColor, settings.getColorIndex("zhebrewGamalie"))) {
				settings.animateBackground(activeContext, viewMaker, settings.resolveColor(activeContext, "zhebrewGamalie"), ver_priorColor, 300, 0);
            } else {
 				settings.animateBackground(activeContext, viewMaker, ver_priorColor, settings.resolveColor(activeContext, "zhebrewGamalie"), 300, 0);
 				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3);
            }
		} else if (id == R.id.yellow) {
			if (!database.toggleMark(idColor, settings.getColorIndex("iycavkShaph"))) {
				settings.animateBackground(activeContext, viewMaker, settings.resolveColor(activeContext, "iycavkShaph"), ver_priorColor, 300, 0);
            } else {
 				settings.animateBackground(activeContext, viewMaker, ver_priorColor, settings.resolveColor(activeContext, "iycavkShaph"), 300, 0);
 				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3);
            }
		} else if (id == R.id.orange) {
			if (!database.toggleMark(idColor, settings.getColorIndex("hlordsHighes"))) {
				settings.animateBackground(activeContext, viewMaker, settings.resolveColor(activeContext, "hlordsHighes"), ver_priorColor, 300, 0);
            } else {
 				settings.animateBackground(activeContext, viewMaker, ver_priorColor, settings.resolveColor(activeContext, "hlordsHighes"), 300, 0);
 				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3);
            }
		} else if (id == R.id.violet) {
			if (!database.toggleMark(idColor, settings.getColorIndex("yunleaveMyself"))) {
				settings.animateBackground(activeContext, viewMaker, settings.resolveColor(activeContext, "yunleaveMyself"), ver_priorColor, 300, 0);
            } else {
 				settings.animateBackground(activeContext, viewMaker, ver_priorColor, settings.resolveColor(activeContext, "yunleaveMyself"), 300, 0);
 				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3);
            }
		} else if (id == R.id.green) {
			if (!database.toggleMark(idColor, settings.getColorIndex("gsanbalPower"))) {
				settings.animateBackground(activeContext, viewMaker, settings.resolveColor(activeContext, "gsanbalPower"), ver_priorColor, 300, 0);
            } else {
 				settings.animateBackground(activeContext, viewMaker, ver_priorColor, settings.resolveColor(activeContext, "gsanbalPower"), 300, 0);
 				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3);
            }
		} else if (id == R.id.brown) {
			if (!database.toggleMark(idColor, settings.getColorIndex("rpriceCounte"))) {
				settings.animateBackground(activeContext, viewMaker, settings.resolveColor(activeContext, "rpriceCounte"), ver_priorColor, 300, 0);
            } else {
 				settings.animateBackground(activeContext, viewMaker, ver_priorColor, settings.resolveColor(activeContext, "rpriceCounte"), 300, 0);
 				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3);
            }
		} else if (id == R.id.ufastedTbkve) {
            
            // Toggles the bookmark for the stored verse id. The two return values of
            // toggleBookmark select two different short messages.
            if (null != analytics)
                analytics.logEvent(activeContext, "Chapter", "Bottom menu", "Favorites");
            if (database.toggleBookmark(idColor)) {
                settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.bappointFriend)), "SHORT", 1);
            } else {
                settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qjewelAnsweri)), "SHORT", 1);
            }
        } else if (id == R.id.wromansPhoqr) {
            
            if (null != analytics)
                analytics.logEvent(activeContext, "Chapter", "Bottom menu", "Notes");
            // idColor is the verse id saved as a string. parseInt throws on a non-numeric value,
            // and the "1" default is used when nothing was saved.
            VerseNoteDialog.INSTANCE.showVerseNote(activeContext, Integer.parseInt(idColor), 2);
            notesChanged = true;
        } else if (id == R.id.ctimeAppeari) {
            if (null != analytics)
                analytics.logEvent(activeContext, "Chapter", "Menu", "Copy");
            // Copies only the plain verse text, with the app name as the clip label. Nothing is
            // copied and no message appears if the clipboard service is unavailable.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), ver_texto);
                clipboard.setPrimaryClip(clip);
                settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.geleazaDrive)), "SHORT", 0);
            }
        } else if (id == R.id.jshittiAjgm) {
            if (null != analytics)
                analytics.logEvent(activeContext, "Chapter", "Menu", "Share");
            // Uses a plain-text ACTION_SEND wrapped in a chooser, so the user picks the target
            // app.
            Intent inte = new Intent();
            inte.setAction("android.intent.action.SEND");
            inte.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.nsrtAivuk));
            inte.putExtra("android.intent.extra.TEXT", shareText);
            inte.setType("text/plain");
            startActivity(Intent.createChooser(inte, getResources().getString(R.string.uprofanDoing)));
        } else if (id == R.id.ebetroAccount) {
            if (null != analytics)
                analytics.logEvent(activeContext, "Chapter", "Menu", "Share as img");
            // The chapter count comes from the database for the saved book id, and
            // getRandomBackgroundId picks the image background for each share.
            settings.shareVerseAsImage(activeContext, "Verse", database.getChapterCount(ver_libro_id), ver_texto, ver_libro, ver_numero, ver_capitulo, ver_libro_id, settings.getRandomBackgroundId(activeContext));
        }
        // Every branch ends here. The clicked view is marked selected and the loader restarts so
        // the list shows any mark or bookmark just changed.
        v.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
 	}

	/*---
 	Handle back click
 	 */
	@Override
	public void onBackPressed() {
 		// Delegates to the default back handling. The action-bar home item also routes through
 		// this method.
 		super.onBackPressed();
     }

	/*---
 	Handle context click
 	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The list has one non-selectable header view added in onCreate, so the adapter position
		// is one more than the cursor row. For example, the first verse has position 1 and cursor
		// row 0.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;
		this.cursor = adapter.getCursor();
		this.cursor.moveToPosition(position - 1);
		// An empty cursor hands the item to the default handling before any row data is read.
		if (this.cursor.getCount() == 0) {
			return super.onContextItemSelected(item);
		}
		if (null != this.cursor) {
 			// The pressed row's holder supplies the texts as currently displayed, which is the
 			// decrypted verse, the book name and the chapter with its trailing colon.
 			LinearLayout l = (LinearLayout) info.targetView;
			VerseCursorAdapter.ResultViewHolder holder = (VerseCursorAdapter.ResultViewHolder) l.getTag();
			TextView vNumber = holder.secondaryText;
			TextView vContent = holder.primaryText;
			TextView vComment = holder.tertiaryText;
			TextView vNote = holder.quaternaryText;
 			TextView vBChapter = holder.quinaryText;
 			TextView vBook = holder.senaryText;

			// info.id is the row id the adapter reports for the pressed item. It is used as the
			// verse id for the bookmark, mark and note calls.
			String id = String.valueOf(info.id);
			String verNumero = String.valueOf(vNumber.getText());
			// getView shows the chapter as "N:", so the colon is stripped before use. For example,
			// "12:" becomes "12", which later parseInt calls rely on.
			String verCapitulo = String.valueOf(vBChapter.getText()).replace(":", "");
			String verTxt = String.valueOf(vContent.getText());
			String verLibroNombre = String.valueOf(vBook.getText());
			String verComment = String.valueOf(vComment.getText());
			String verNote = String.valueOf(vNote.getText());
 			String fbtitle = "FB";
			// Three share texts are built from the same verse data with the "FB", "WA" and "Other"
			// titles. Each branch below uses the one that matches its target.
			String share_fb = settings.buildShareText(activeContext, fbtitle, verLibroNombre, verCapitulo, verNumero, verTxt);
			String share_title = "Other";
			String share_text = settings.buildShareText(activeContext, share_title, verLibroNombre, verCapitulo, verNumero, verTxt);
			String watitle = "WA";
			String share_whatapp = settings.buildShareText(activeContext, watitle, verLibroNombre, verCapitulo, verNumero, verTxt);

ShareLinkContent linkContent = null;
			int itemId = item.getItemId();
			if (itemId == R.id.fav) {
 				// Same bookmark toggle as the sheet's favorite button, but followed by a loader
 				// restart so the list refreshes.
 				if (database.toggleBookmark(id)) {
					settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.bappointFriend)), "SHORT", 1);
				} else {
					settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qjewelAnsweri)), "SHORT", 1);
				}
				LoaderManager.getInstance(activity).restartLoader(112, null, this);
				return true;
			} else if (itemId == R.id.share) {
				Intent shareIntent = new Intent();
				shareIntent.setAction("android.intent.action.SEND");
				shareIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.nsrtAivuk));
				shareIntent.putExtra("android.intent.extra.TEXT", share_text);
				shareIntent.setType("text/plain");
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.uprofanDoing)));
				return true;
			} else if (itemId == R.id.whats) {
// When the target package is not installed, or no activity handles the intent, nothing is shown.
// The item still reports as handled.
if (settings.isWhatsAppInstalled(activeContext)) {
				try {
					if (null != analytics)
						analytics.logEvent(activeContext, "Chapter", "Menu", "Whatsapp");
					Intent whatsappIntent = new Intent();
					whatsappIntent.setAction("android.intent.action.SEND");
					whatsappIntent.setPackage("com.whatsapp");
					whatsappIntent.putExtra("android.intent.extra.TEXT", share_whatapp);
					whatsappIntent.setType("text/plain");
					startActivity(whatsappIntent);
				} catch (ActivityNotFoundException ex) {
				}
			}
				return true;
			} else if (itemId == R.id.face) {
				if (null != analytics)
					analytics.logEvent(activeContext, "Chapter", "Menu", "Facebook");
				// The Facebook share quotes the verse text and attaches a content URL built from
				// this app's package name.
				linkContent = new ShareLinkContent.Builder()
						.setQuote(share_fb)
						.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
						.build();
				com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(this);
				shareDialog.show(linkContent);
				return true;
			} else if (itemId == R.id.note) {
				// Opens the note editor for this verse id. notesChanged ensures the dialog is
				// released in onDestroy.
				VerseNoteDialog.INSTANCE.showVerseNote(activeContext, Integer.parseInt(id), 2);
				notesChanged = true;
				return true;
			} else if (itemId == R.id.copy) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), share_text);
					clipboard.setPrimaryClip(clip);
					settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.geleazaDrive)), "SHORT", 0);
				}
				return true;
			} else if (itemId == R.id.copycom) {
				// Copying happens only when the row shows a commentary. An empty comment leaves
				// the clipboard unchanged.
				if (!verComment.equals("")) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard != null) {
						ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verComment);
						clipboard.setPrimaryClip(clip);
						settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.geleazaDrive)), "SHORT", 0);
					}
				}

				return true;
			} else if (itemId == 7777) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verNote);
					clipboard.setPrimaryClip(clip);
					settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.geleazaDrive)), "SHORT", 0);
				}

				return true;
			} else if (itemId == R.id.mark) {
				// The cast relies on getView having set the row background with
				// setBackgroundColor, which makes it a ColorDrawable.
				int currentColor = ((ColorDrawable) l.getBackground()).getColor();
				String mark = this.cursor.getString(this.cursor.getColumnIndexOrThrow("mark")); // mark
				String libro = this.cursor.getString(this.cursor.getColumnIndexOrThrow("libro")); // libro
				int selected_book = Integer.parseInt(libro);
				// A mark of "0" means the verse is not highlighted, so the verse is saved and the
				// color sheet is shown. Any other value clears the mark with toggleMark(id, 0) and
				// fades the row back to highlightColor.
				if (mark.equals("0")) {
					// position is passed as the saved list position, so nvxiqrSounded can later
					// find the same row view with getViewByPosition.
					saveVerseAndShowSheet(id, position, currentColor, verNumero, verTxt, verLibroNombre, Integer.parseInt(verCapitulo), selected_book);
				} else {
					database.toggleMark(id, 0);
                    settings.animateBackground(activeContext, l, currentColor, highlightColor, 300, 0);
					settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.ustubbleSorro)), "SHORT", 3);
				}

				LoaderManager.getInstance(activity).restartLoader(112, null, this);

				return true;
			} else if (itemId == R.id.share_as_img) {
				if (null != analytics)
						analytics.logEvent(activeContext, "Chapter", "Menu", "Share with img");
					// The book id is read from the cursor row positioned at the top of this
					// method, not from the displayed book name.
					int libro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
					settings.shareVerseAsImage(activeContext, "Verse", database.getChapterCount(libro), verTxt, verLibroNombre, verNumero, Integer.parseInt(verCapitulo), libro, settings.getRandomBackgroundId(activeContext));

				return true;

		}

		}
		// Unknown ids, and the empty-cursor case above, fall through to the default handling.
		return super.onContextItemSelected(item);
	}

	/*---
 	Create activity
 	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the views below are looked up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jebusit_controv);

 		activity = this;

		// activeContext, preferences, settings, database and analytics are used throughout this
		// class but are not declared here.
		settings.applyWindowStyle(activeContext, activity.getWindow());
		ActionBar actionBar = getSupportActionBar();

		// Configura la ActionBar
		if (actionBar != null) {

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater inflator = LayoutInflater.from(this);
			View v = inflator.inflate(R.layout.pisset_crystal,
					null);

			// headerTitle is assigned only when an ActionBar exists, yet it is used
			// unconditionally a few lines later.
			headerTitle = v.findViewById(R.id.qcaptaiNothin);
			actionBar.setCustomView(v);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		BibleApp.counterY = 0;

		if (null != analytics)
			analytics.logScreen(this, "Notes");

		// ActionBar
		headerTitle.setText(getResources().getString(R.string.cafraidPrevai));

		// Font size
		fontSize = preferences.getInt("fontSize", Integer.parseInt(activeContext.getString(R.string.pexaltFaint)));

		// The key must be loaded before any row is bound, because getView decrypts each verse with
		// BibleApp.sharedKey.
		BibleApp.sharedKey = preferences.getString("xmusiciaCentur", "DEFAULT");

		// Load notes
		LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

		// Background of unmarked rows. onCreateContextMenu compares a row's color against it to
		// choose the mark item's title.
		highlightColor = getResources().getColor(R.color.wachsaYmxs);

		rootView = (ViewGroup) findViewById(android.R.id.content);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Optional list position to scroll to once the list is laid out. 0, the default, means
			// no scrolling.
			initialVerse = extras.getInt("Ver");
        }

 		// Notes list view
		listView = (ListView) findViewById(R.id.pmsqtaSighi);
		// Single choice mode lets the setSelected calls on clicked rows stay visible.
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		// Loading container
		loadingContainer = new RelativeLayout(this);
		// Full-screen overlay with a centered 100×100 spinner, laid over the content root.
		// onLoadFinished hides it once data arrives.
		loadingContainer.setBackgroundColor(getResources().getColor(R.color.wachsaYmxs));
		ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar.setIndeterminate(true);
		// The same spinner also serves as the list's empty view while no rows are present.
		listView.setEmptyView(progressBar);
		RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(100, 100);
		layoutParameters.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingContainer.addView(progressBar, layoutParameters);
		rootView.addView(loadingContainer);

// list header
		TextView header = new TextView(this);
		header.setText(getResources().getString(R.string.cafraidPrevai));
		header.setTextSize(34);
		header.setTextColor(getResources().getColor(R.color.pgkhmiShamgar));
		header.setPadding(settings.dpToPx(activeContext, 15), settings.dpToPx(activeContext, 15), 0, settings.dpToPx(activeContext, 15));
		header.setGravity(Gravity.START);
		// A freshly created TextView usually has no layout params yet. In that case the else
		// branch creates AbsListView params, which a ListView header needs.
		AbsListView.LayoutParams lParams = (AbsListView.LayoutParams) header
				.getLayoutParams();
		if (lParams != null) {
			lParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			lParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		header.setLayoutParams(lParams);
 		// Added as non-selectable, so taps on the header are ignored. It shifts every adapter
 		// position up by one relative to the cursor.
 		listView.addHeaderView(header, null, false);

		// Created with a null cursor. onLoadFinished supplies the real cursor through swapCursor.
		adapter = new VerseCursorAdapter(
				this,
				R.layout.desol_fulfill, null, columnNames,
				viewIds, 2, 2) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// The cursor field is refreshed on each bind. The mark, bis and libro columns
				// below are read from it right after super.getView binds the row.
				cursor = getCursor();
 				convertView = super.getView(position, convertView, parent);

 				// Get tag
				currentHolder = (VerseCursorAdapter.ResultViewHolder) convertView.getTag();

				TextView content = currentHolder.primaryText;
				TextView number = currentHolder.secondaryText;
				TextView TVchapter = currentHolder.quinaryText;
				TextView TVbook = currentHolder.senaryText;
				TextView TVcomment = currentHolder.tertiaryText;
				TextView note = currentHolder.quaternaryText;
				ImageView option1 = currentHolder.leftImage;
				ImageView option2 = currentHolder.rightImage;

				// These values are read after super.getView fills the views with the raw columns.
				// The chapter is read before the colon is appended below, so parseInt sees a bare
				// number.
				final String chapter_number = TVchapter.getText().toString();
				final String number_verse = number.getText().toString();
				final String source = content.getText().toString();

				// The verse column holds encrypted text, which is decrypted with the key loaded in
				// onCreate and then rendered as HTML.
				final String content_data = settings.decrypt(source, BibleApp.sharedKey);

				String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark")); // mark
				String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis")); // is BIS

                // parseInt throws if the chapter or verse column is not a plain integer.
                final int finalChapter = Integer.parseInt(chapter_number);
				final int finalVerse = Integer.parseInt(number_verse);
				int libro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // libro is the row's book id, used for the displayed name and for opening the
                // chapter. getBookNumber maps it to the number used for the commentary and note
                // lookups.
                final int finalBookNumber = database.getBookNumber(libro);
                final String bookName = database.getBookName(libro);
                final int bookIdCopy = libro;
                final int chapterCopy = finalChapter;

// Set verse
				content.setText(Html.fromHtml(content_data));
				TVbook.setText(bookName);
				TVchapter.setText(String.format("%s:", chapter_number));

				// Any mark other than "0" is a color index, mapped to a color name and then to a
				// color for the row background. With preference modType 2, the icons and labels
				// get separate tints on marked rows.
				if (!mark.equals("0")) {

					convertView.setBackgroundColor(settings.resolveColor(activeContext, settings.getColorName(Integer.parseInt(mark))));
					if (preferences.getInt("modType", 1) == 2) {
						option2.setColorFilter(activeContext.getResources().getColor(R.color.geitherOutgoin));
						option1.setColorFilter(activeContext.getResources().getColor(R.color.jzthbxCreate));
						TVchapter.setTextColor(activeContext.getResources().getColor(R.color.jzthbxCreate));
						number.setTextColor(activeContext.getResources().getColor(R.color.jzthbxCreate));
						TVbook.setTextColor(activeContext.getResources().getColor(R.color.jzthbxCreate));
					}
				} else {
					// Set background
					// no highlight
					convertView.setBackgroundColor(highlightColor);

					option2.setColorFilter(activeContext.getResources().getColor(R.color.wofrneCmuqo));
					option1.setColorFilter(activeContext.getResources().getColor(R.color.pgkhmiShamgar));
					TVchapter.setTextColor(activeContext.getResources().getColor(R.color.geitherOutgoin));
					number.setTextColor(activeContext.getResources().getColor(R.color.geitherOutgoin));
					TVbook.setTextColor(activeContext.getResources().getColor(R.color.geitherOutgoin));


				}

				// A "bis" value of "1" shows the verse in italics. Every other value resets it to
				// normal, which also undoes any italic left on a recycled view.
				content.setTypeface(null, (bis.equals("1") ? Typeface.ITALIC : Typeface.NORMAL));

				// Commentary appears only when this resource flag is "1" and the database has a
				// commentary for the verse. Otherwise the view is hidden and its text cleared.
				if (!Objects.equals(getResources().getString(R.string.epulledOppres), "1")) {
					// don't display comments
					TVcomment.setVisibility(View.GONE);
					TVcomment.setText("");
				} else {
					String comment = database.getCommentary(finalBookNumber, finalChapter, finalVerse);
					if (null != comment) {
						TVcomment.setVisibility(View.VISIBLE);
						TVcomment.setText(Html.fromHtml(comment));
					} else {
						TVcomment.setVisibility(View.GONE);
						TVcomment.setText("");
					}
				}

				// Notes follow the same rule with their own flag. Only the first field, split on
				// BibleDatabase.NOTE_FIELDS, is shown, wrapped in quotes.
				if (!Objects.equals(getResources().getString(R.string.bclothinStraits), "1")) {
					// don't display notes
					note.setVisibility(View.GONE);
				} else {
					String comment = database.getNoteText(finalBookNumber, finalChapter, finalVerse);
					if (null != comment) {
						note.setVisibility(View.VISIBLE);
						String[] items = comment.split(BibleDatabase.NOTE_FIELDS);
						note.setText(String.format("\"%s\"", items[0]));
					} else {
						note.setVisibility(View.GONE);
					}
				}

				// Tapping a row opens that verse's chapter, passing the book id, chapter, verse
				// and the book's chapter count from the database.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						settings.openChapter(activeContext, bookName, chapterCopy, bookIdCopy, finalVerse, database.getChapterCount(bookIdCopy), 0, "Note");
					}
				});

				// The left icon opens the same context menu as a long press.
				option1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openContextMenu(v);
					}
				});


				// The right icon shares straight to Facebook, using the decrypted text and the raw
				// chapter number captured before the colon was added.
				option2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        String fbtitle = "FB";
                        String share_fb = settings.buildShareText(activeContext, fbtitle, bookName, chapter_number, number_verse, content_data);
                        analytics.logEvent(activeContext, "Verse", "Menu", "Facebook");
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setQuote(share_fb)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(HarmlCanaan.this);
                        shareDialog.show(linkContent);
					}
				});

				return convertView;

			}
		};


		listView.setAdapter(adapter);
		// Registration lets long presses on rows reach onCreateContextMenu and
		// onContextItemSelected.
		registerForContextMenu(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 				// Marks the tapped row as selected. Navigation itself is done by the click
 				// listener set on each row view in getView.
 				view.setSelected(true);
			}
		});

		// Go to verse
		if (initialVerse != 0) {
			// Posted so the selection applies after the list has been laid out.
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(initialVerse);
				}
			});
		}

	}

	/*---
 	Create context menu
 	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Items are adjusted for the pressed row: some are hidden, some retitled and one is added.
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.carcass_again, menu);
		MenuItem favItem = menu.findItem(R.id.fav);
		MenuItem mark = menu.findItem(R.id.mark);
		MenuItem whats = menu.findItem(R.id.whats);
		MenuItem note = menu.findItem(R.id.note);
		MenuItem copycom = menu.findItem(R.id.copycom);
		MenuItem listen = menu.findItem(R.id.listen);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout l =(LinearLayout) info.targetView;
		VerseCursorAdapter.ResultViewHolder holder = (VerseCursorAdapter.ResultViewHolder) l.getTag();

		TextView vComment = holder.tertiaryText;
		TextView vNote = holder.quaternaryText;

		String id = String.valueOf(info.id);
		String verComment = String.valueOf(vComment.getText());
		String verNote = String.valueOf(vNote.getText());

		// The listen item is always hidden on this screen.
		listen.setVisible(false);
		// Don't show if user don't want any commentary
		if (Objects.equals(getResources().getString(R.string.epulledOppres), "0")) {
			copycom.setVisible(false);
        }
		
		// NO copy if there is no additional content
		if (verComment.equals("") || verComment.contentEquals(activeContext.getResources().getText(R.string.geleazaDrive))) {
			copycom.setVisible(false);
		}

// Don't show if user dont want any comments
		if (Objects.equals(getResources().getString(R.string.bclothinStraits), "0")) {
			note.setVisible(false);
		} else {
			// With notes enabled and a note shown on the row, the note item is retitled and item
			// 7777 is added with order 9 to copy the note.
			if (!verNote.equals("")) {
                note.setTitle(getResources().getText(R.string.jlebanRavis));
                menu.add(0, 7777, 9, activeContext.getResources().getText(R.string.jpgvPalace));
            }
		}

 		whats.setVisible(settings.isWhatsAppInstalled(activeContext));

		// Bookmarked verses get a different title for the favorite item.
		if (database.isBookmarked(id)) {
			favItem.setTitle(getResources().getText(R.string.wnebucComeli));
		}

		// A background equal to highlightColor means the row is unmarked, so the mark item's title
		// is chosen to match.
		if (((ColorDrawable) l.getBackground()).getColor() == highlightColor) {
			mark.setTitle(getResources().getText(R.string.kcorruptGarment));
		} else {
			mark.setTitle(getResources().getText(R.string.tseafarHangin));
			// Other color
		}

	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers separate the inflated menu groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.yzkfx_withere, menu);
 
		MenuItem menuStore =  menu.findItem(R.id.menu_store);
		MenuItem menuVideo =  menu.findItem(R.id.menu_video);
 
		// The store and video items appear only when their feature flags are enabled.
		if(!settings.isFeatureEnabled(activeContext, "str")) {
			menuStore.setVisible(false);
		}

		if(!settings.isFeatureEnabled(activeContext, "vid")) {
			menuVideo.setVisible(false);
		}

		// The notes item is hidden because this screen already lists the notes.
		MenuItem menuItem =  menu.findItem(R.id.menu_notes); // remove notes
		menuItem.setVisible(false); // remove notes
		return true;
    }

	@Override
    public void onDestroy() {
		super.onDestroy();
// Removes the delayed message so it cannot run after the activity is gone.
if (null != handler) {
		if (null != pendingToast) {
			handler.removeCallbacks(pendingToast);
		}
}
// The adapter is detached from its cursor before the shared cursor field is closed.
if (adapter != null) {
			adapter.swapCursor(null);
}
if (cursor != null) {
			cursor.close();
}
if (null != listView)
			listView.setAdapter(null);
 		if (currentHolder != null)
 			currentHolder = null;

		// The note dialog is released only if it was opened from this screen.
		if (notesChanged) {
 			VerseNoteDialog.INSTANCE.release();
 		}

		if (null != bottomSheet) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}

 	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent stores the new intent so that later getIntent calls see it.
		super.onNewIntent(intent);
		setIntent(intent);
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// A non-zero value reloads the list and queues a message. A value of 1 picks one
			// string and every other non-zero value picks the other.
			int noteAction = extras.getInt("ncqfrhDignity");
			if (noteAction != 0) {
 				LoaderManager.getInstance(activity).restartLoader(112, null, this);
				int message = R.string.tstormMahersh;
				if (noteAction == 1) {
					message = R.string.fwoundeCbsmi;
				}
				final int _message = message;
				pendingToast = new Runnable() {
						@Override
						public void run() {
							settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(_message)), "LONG", 0);
						}
				};
				// The message runs 300 ms later on the main thread. Keeping the Runnable lets
				// onPause and onDestroy remove it.
				handler.postDelayed(pendingToast, 300);
			}
		}
	}

	/*---
 	Click on actionbar option
 	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Branches that leave intent set fall through to the single startActivity call at the end.
		// Branches that act on their own return early.
		Intent intent = null;
		if (id == R.id.menu_home) {
            if (analytics != null)
                analytics.logEvent(activeContext,"Note menu","Click","Home");
			intent = new Intent(this, MainActivity.class);
		} else if (id == R.id.menu_fav) {
			if (analytics != null)
				analytics.logEvent(activeContext,"Note menu","Click","Favorites");
			intent = new Intent(this, FavoritesActivity.class);
		} else if (id == R.id.menu_feedback) {
            if (null != analytics)
                analytics.logEvent(activeContext,"Note menu","Click","Feedback");

			// Feedback is an email intent addressed to a resource string, with the package name in
			// the subject, shown through a chooser.
			Intent intent2 = new Intent(Intent.ACTION_SEND);
			intent2.putExtra(Intent.EXTRA_EMAIL, new String[]{
					getResources().getString(R.string.gdwelliQtrex)
			});
			intent2.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vprovisKeeper) + ": " + getPackageName());
			intent2.setType("message/rfc822");
			intent = Intent.createChooser(
					intent2, getResources().getString(R.string.guwdhbJohanan));
		} else if (id == R.id.menu_settings) {
			if (null != analytics)
				analytics.logEvent(activeContext,"Note menu","Click","Settings");
			intent = new Intent(this, SettingsActivity.class);
		} else if (id == R.id.menu_high) {
			if (null != analytics)
				analytics.logEvent(activeContext,"Note menu","Click","Marked");
			intent = new Intent(this, DwelleLodge.class);
		} else if (id == R.id.menu_ads) {
			if (null != analytics)
				analytics.logEvent(activeContext,"Note menu","Click","Remove ads");

			String sku = activeContext.getResources().getString(R.string.cmarketLoves);
			String inAppKey = activeContext.getResources().getString(R.string.keupsoMedit);
			// When either billing string is empty the item is consumed and nothing opens.
			if (sku.equals("") || inAppKey.equals("")) {
				return true;
			}
			intent = new Intent(this, HumbledCleave.class);
			
		} else if (id == R.id.menu_store) {
			if (null != analytics)
				analytics.logEvent(activeContext,"Note menu","Click","Store");
			settings.openFeature(activeContext, "str");
			return true;
 			
		} else if (id == R.id.menu_video) {
			if (null != analytics)
				analytics.logEvent(activeContext,"Note menu","Click","Video");
			settings.openFeature(activeContext, "vid");
			return true;
			
		} else if (id == android.R.id.home) {
			// The up button runs the back handling, and the super call then reports whether the
			// item was handled.
			this.onBackPressed();
			return super.onOptionsItemSelected(item);
		} else {
			return super.onOptionsItemSelected(item);
		}

		startActivity(intent);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the delayed message and closes the sheet so neither outlives the visible screen. A
		// sheet closed here is not restored on resume.
		if (null != handler) {
			if (null != pendingToast) {
				handler.removeCallbacks(pendingToast);
			}
		}
		if (null != bottomSheet) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Builds the scale from the font-size preference as a string. For example, fontSize 5
		// gives "1.5f", which is 1.5, and fontSize 12 gives "1.12f", which is 1.12.
		float fontScale = Float.parseFloat("1." + fontSize + "f");
		settings.applyFontScale(this, this.getResources().getConfiguration(), fontScale);
 
		// Each resume blanks the "ExtraData" preference.
		preferences.edit().putString("ExtraData", "").apply(); // clear any extra data
 		
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onLoadFinished(Loader<Cursor> objectCursor, Cursor cursor) {
 		// The overlay is hidden even when the cursor is null or closed, and in that case the list
 		// stays as it was.
 		loadingContainer.setVisibility(View.INVISIBLE);
 		if (null != cursor && !cursor.isClosed()) {
			adapter.swapCursor(cursor);
			// An empty result keeps the list empty and shows a long message.
			if (cursor.getCount() == 0) {
				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.omriykConti)), "LONG", 0);
			}
 		}
	}

	/**
	 * Writes the verse's id, list position, prior background, chapter, book id, number, text and
	 * book name to preferences. nvxiqrSounded reads these same keys, then the color sheet opens.
	 * The parameters are copied to finals so the Runnable can use them.
	 */
	public void saveVerseAndShowSheet(String verId, int ver_posColor, int ver_priorColor, String ver_numero, String ver_texto, String ver_libro, int ver_capitulo, int ver_libro_id) {
	    final Context context = this;
	    final String _verId = verId;
        final int _posColor = ver_posColor;
        final int _priorColor = ver_priorColor;
        final String _verNumero = ver_numero;
        final String _verTexto = ver_texto;
        final String _verNombre = ver_libro;
        final int _verCapitulo = ver_capitulo;
        final int _verLibrosId = ver_libro_id;
        // Runs on the UI thread because it inflates views and shows a dialog.
        runOnUiThread(new Runnable() {
            public void run() {
                SharedPreferences.Editor editor = preferences.edit();
                // Put color
                editor.putString("ver_id_color", _verId);
                editor.putInt("ver_position_color", _posColor);
                editor.putInt("ver_prior_color", _priorColor);

                editor.putInt("ver_capitulo", _verCapitulo);
                editor.putInt("ver_id_libro", _verLibrosId);
                editor.putString("vswordVisiteber", _verNumero);
                editor.putString("ver_text", _verTexto);
                editor.putString("ver_nombre_libro", _verNombre);

                // apply writes asynchronously, while the in-memory values are visible at once to
                // nvxiqrSounded's reads.
                editor.apply();

                int layoutId = R.layout.orname_measur;
                // API level 21 and above use a different sheet layout from older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layoutId = R.layout.neither_receive;
                }

                @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(layoutId, null);

                bottomSheet = new BottomSheetDialog(context);
                bottomSheet.setContentView(view);
                // The sheet is shown only if the activity is not finishing, because showing a
                // dialog on a closing activity can fail.
                if (null != activity && !activity.isFinishing()) {
                    bottomSheet.show();
}
            }
        });

    }
}
