/*
 * Shows the user's favorite verses in a list loaded from BibleContentProvider's favorites URI
 * through a CursorLoader, and offers per-verse actions for bookmarking, colour marking, notes,
 * copying and sharing. onCreate builds the header, the loading overlay and an anonymous
 * VerseCursorAdapter whose getView decodes each row, applies its mark colour and fills the
 * commentary and note lines; onLoadFinished then hands the cursor to that adapter and hides the
 * overlay. A long press opens a context menu that onCreateContextMenu shapes from the row's views
 * and onContextItemSelected handles. Choosing mark on an unmarked row stores the verse in shared
 * preferences and opens a bottom sheet, and nvxiqrSounded reads those preferences back when a
 * sheet button is clicked. Most data-changing actions restart loader 112 so the list reloads with
 * fresh mark and bookmark state.
 */
package offline.bible.kjv.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import app.adapters.VerseCursorAdapter;
import app.bible.storage.BibleDatabase;
import app.dialog.VerseNoteDialog;
import com.facebook.share.widget.ShareDialog;

import offline.bible.kjv.BibleApp;
import offline.bible.kjv.BaseActivity;
import offline.bible.kjv.MainActivity;
import offline.bible.kjv.R;
import offline.bible.kjv.components.BibleContentProvider;
import offline.bible.kjv.components.SettingsActivity;
import offline.bible.kjv.covetouheld.HarmlCanaan;
import offline.bible.kjv.covetouheld.DwelleLodge;
import offline.bible.kjv.covetouheld.HumbledCleave;

/**
 * Favorites activity
 */
public class FavoritesActivity extends BaseActivity  implements  LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Title text inside the custom action bar view; it is assigned only when onCreate finds a
	 * support action bar.
	 */
	private TextView headerText;
	/**
	 * The activity content root, used as the anchor for every settings.showMessage call and as the
	 * parent of the loading overlay.
	 */
	private ViewGroup rootView;
    /**
     * List position to scroll to once after creation, read from the "Ver" extra; zero means no
     * scrolling, since Bundle.getInt returns 0 for a missing key.
     */
    private int initialVerse;

    /**
     * Preference value that onResume turns into a font scale by appending its digits after "1.".
     */
    private int fontSize;
	private ListView listView;
	/**
	 * Set whenever a note dialog is opened from this screen, so onDestroy knows to release the
	 * shared VerseNoteDialog instance.
	 */
	private boolean notesChanged;
	private VerseCursorAdapter cursorAdapter;
    /**
     * Cursor columns bound by the adapter, matched by index to itemViewIds: "texto" to the first
     * view id, "numero" to the second and "capitulo" to the third. Both arrays must keep the same
     * length and order.
     */
    String[] columnNames = new String[] {"texto","numero","capitulo"};
	int[] itemViewIds = new int[] {R.id.bdeliverHonorab, R.id.vswordVisite,R.id.isalvatUtter};
	/**
	 * Last cursor taken from the adapter in getView or onContextItemSelected; onDestroy closes it
	 * after detaching the adapter.
	 */
	private Cursor cursor;
	/**
	 * Holder of the row most recently built by getView; cleared in onDestroy.
	 */
	private VerseCursorAdapter.ResultViewHolder currentViewHolder;
	/**
	 * This activity, used for LoaderManager lookups inside listeners and for the finishing check
	 * before the bottom sheet is shown.
	 */
	private AppCompatActivity activity;
	/**
	 * Background colour of an unmarked row, read from a colour resource in onCreate;
	 * onCreateContextMenu treats a row whose background equals it as unmarked.
	 */
	private int highlightColor;
	/**
	 * Full-screen overlay with a centered progress bar, added over the content in onCreate and
	 * hidden when a load finishes.
	 */
	private RelativeLayout loadingLayout;
	/**
	 * Colour and action sheet shown by saveVerseAndShowSheet; nvxiqrSounded, onPause and onDestroy
	 * dismiss it and clear the reference.
	 */
	private BottomSheetDialog bottomSheet;
	/**
	 * When the loader is reset its data becomes unavailable, so the adapter is detached from the
	 * cursor and the cursor it hands back is closed.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if(cursorAdapter!=null) {
			Cursor cursor= cursorAdapter.swapCursor(null);
			if(cursor!=null) {
				cursor.close();

			}
		}

	}

	/**
	 * Queries every column of favoritesUri with no selection or sort order, so row order comes
	 * from the provider; the loader framework runs the query off the main thread and delivers the
	 * result to onLoadFinished.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		Uri uri = BibleContentProvider.getInstance().favoritesUri;
		return new CursorLoader(activeContext, uri, null, null, null,null);
	}
	/**
	 * Handles clicks on the buttons of the verse bottom sheet.
	 */
	public  void nvxiqrSounded(View v){
		// Any open sheet is closed first, so each button click both performs its action and
		// removes the sheet.
		if(bottomSheet!=null){
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet=null;
		}	
		// The verse context is read back from the preferences written by saveVerseAndShowSheet;
		// the defaults here apply only when a key has never been written.
		String ver_id=preferences.getString("ver_id_color","1");
		String ver_vers=preferences.getString("vswordVisiteber","1");
		String ver_text=preferences.getString("ver_text","");
		String ver_libro=preferences.getString("ver_nombre_libro","");
		
		int ver_posicion=preferences.getInt("ver_position_color",0);
		// The prior colour defaults to the unmarked background, so an unknown row animates from
		// the plain colour.
		int ver_prior_color=preferences.getInt("ver_prior_color",highlightColor);
		int ver_cap=preferences.getInt("ver_capitulo",0);
		int ver_id_libro=preferences.getInt("ver_id_libro",0);
		
		// The stored position is the context menu position, which counts the list header;
		// settings.getViewByPosition turns it into the row view that the colour animations below
		// act on.
		View v2=settings.getViewByPosition(ver_posicion, listView);
		// Share text is built up front in the "Other" format for the Share branch.
		String content_shared=settings.buildShareText(activeContext, "Other", ver_libro, String.valueOf(ver_cap), ver_vers, ver_text);
		
		// Each colour button follows the same pattern with its own colour key: toggleMark is
		// called with that key's index; on true the row animates from the prior colour to the
		// key's colour with duration argument 300 and a message is shown, on false it animates
		// from the key's colour back to the prior colour. For example, gray on a row stored with
		// highlightColor fades from highlightColor to the colour resolved for "xonlyCallin".
		if (v.getId()==R.id.gray)
		{
			if(database.toggleMark(ver_id, settings.getColorIndex("xonlyCallin"))){
				settings.animateBackground(activeContext, v2, ver_prior_color, settings.resolveColor(activeContext,"xonlyCallin"), 300, 0);
				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3);
			}else {
				settings.animateBackground(activeContext, v2, settings.resolveColor(activeContext,"xonlyCallin"), ver_prior_color, 300, 0);
			}	
		}else if (v.getId()==R.id.blue)
		{
			if(database.toggleMark(ver_id, settings.getColorIndex("xfiftiMagnifi"))){
				settings.animateBackground(activeContext, v2, ver_prior_color, settings.resolveColor(activeContext,"xfiftiMagnifi"), 300, 0);
				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3 );
			}else{
				settings.animateBackground(activeContext, v2, settings.resolveColor(activeContext,"xfiftiMagnifi"), ver_prior_color, 300, 0);
			}
		}else if (v.getId()==R.id.pink)
		{
			if(database.toggleMark(ver_id, settings.getColorIndex("gtonguEvil"))){
				settings.animateBackground(activeContext, v2, ver_prior_color, settings.resolveColor(activeContext,"gtonguEvil"), 300, 0);
				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3 );
			}else{
				settings.animateBackground(activeContext, v2, settings.resolveColor(activeContext,"gtonguEvil"), ver_prior_color, 300, 0);
			}
		}else if (v.getId()==R.id.skyblue)
		{
			if(database.toggleMark(ver_id, settings.getColorIndex("fshinarUwxoy"))){
				settings.animateBackground(activeContext, v2, ver_prior_color, settings.resolveColor(activeContext,"fshinarUwxoy"), 300, 0);
				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3 );
			}else{
				settings.animateBackground(activeContext, v2, settings.resolveColor(activeContext,"fshinarUwxoy"), ver_prior_color, 300, 0);
			}
		}else if (v.getId()==R.id.marineblue)
		{
			if(database.toggleMark(ver_id, settings.getColorIndex("zhebrewGamalie"))){
				settings.animateBackground(activeContext, v2, ver_prior_color, settings.resolveColor(activeContext,"zhebrewGamalie"), 300, 0);
				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3 );
			}else{
				settings.animateBackground(activeContext, v2, settings.resolveColor(activeContext,"zhebrewGamalie"), ver_prior_color, 300, 0);
			}
		}else if (v.getId()==R.id.yellow)
		{
			if(database.toggleMark(ver_id, settings.getColorIndex("iycavkShaph"))){
				settings.animateBackground(activeContext, v2, ver_prior_color, settings.resolveColor(activeContext,"iycavkShaph"), 300, 0);
				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3 );
			}else{
				settings.animateBackground(activeContext, v2, settings.resolveColor(activeContext,"iycavkShaph"), ver_prior_color, 300, 0);
			}
		}else if (v.getId()==R.id.orange)
		{
			if(database.toggleMark(ver_id, settings.getColorIndex("hlordsHighes"))){
				settings.animateBackground(activeContext, v2, ver_prior_color, settings.resolveColor(activeContext,"hlordsHighes"), 300, 0);
				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3 );
			}else{
				settings.animateBackground(activeContext, v2, settings.resolveColor(activeContext,"hlordsHighes"), ver_prior_color, 300, 0);
			}
		}else if (v.getId()==R.id.violet)
		{
			if(database.toggleMark(ver_id, settings.getColorIndex("yunleaveMyself"))){
				settings.animateBackground(activeContext, v2, ver_prior_color, settings.resolveColor(activeContext,"yunleaveMyself"), 300, 0);
				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3 );
			}else{
				settings.animateBackground(activeContext, v2, settings.resolveColor(activeContext,"yunleaveMyself"), ver_prior_color, 300, 0);
			}
		}else if (v.getId()==R.id.green)
		{
			if(database.toggleMark(ver_id, settings.getColorIndex("gsanbalPower"))){
				settings.animateBackground(activeContext, v2, ver_prior_color, settings.resolveColor(activeContext,"gsanbalPower"), 300, 0);
				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3 );
			}else{
				settings.animateBackground(activeContext, v2, settings.resolveColor(activeContext,"gsanbalPower"), ver_prior_color, 300, 0);
			}
		}else if (v.getId()==R.id.brown)
		{
			if(database.toggleMark(ver_id, settings.getColorIndex("rpriceCounte"))){
				settings.animateBackground(activeContext, v2, ver_prior_color, settings.resolveColor(activeContext,"rpriceCounte"), 300, 0);
				settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3 );
			}else{
				settings.animateBackground(activeContext, v2, settings.resolveColor(activeContext,"rpriceCounte"), ver_prior_color, 300, 0);
			}
		}else if (v.getId()==R.id.ufastedTbkve)
		{
	        if(analytics!=null) {
	        	 analytics.logEvent(activeContext, "Chapter", "Bottom menu", "Favorites");
	        	}
	            // The boolean result of toggleBookmark picks which of the two messages is shown.
	            if(database.toggleBookmark(ver_id)){
	            	settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.bappointFriend)), "SHORT", 1 );
	            }else{
	            	settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qjewelAnsweri)), "SHORT", 1 );
	            }
	       
		}else if(v.getId()==R.id.wromansPhoqr){
		//Notes
            
	         if(analytics!=null) {
	        	 analytics.logEvent(activeContext, "Chapter", "Bottom menu", "Notes");
	        	}
	         
		    // notesChanged makes onDestroy release the shared note dialog later.
		    VerseNoteDialog.INSTANCE.showVerseNote(activeContext, Integer.parseInt(ver_id), 1	);
		   notesChanged=true;
		}else if(v.getId()==R.id.ctimeAppeari){
			//Copy
				
	        if(analytics!=null) {
	        	 analytics.logEvent(activeContext, "Chapter", "Menu", "Copy");
	        	}
	            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	            if (clipboard != null) {
	                // Only the stored verse text is copied here, not the formatted share text.
	                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), ver_text);
	                clipboard.setPrimaryClip(clip);
	                settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.geleazaDrive)), "SHORT", 0 );
	            }
		}else if(v.getId()==R.id.jshittiAjgm){
			//Share
				
	        if(analytics!=null) {
	        	 analytics.logEvent(activeContext, "Chapter", "Menu", "Share");
	        	}
			 // Plain-text send intent wrapped in a chooser, so the user picks the target app.
			 Intent sendIntent = new Intent();
			   sendIntent.setAction(Intent.ACTION_SEND);
			   sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.nsrtAivuk));
			   sendIntent.putExtra(Intent.EXTRA_TEXT, content_shared);
			   sendIntent.setType("text/plain");
			   startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.uprofanDoing)));
		}else if(v.getId()==R.id.ebetroAccount){
		//share as img	
	       if(analytics!=null) {
	        	 analytics.logEvent(activeContext, "Chapter", "Menu", "Share as img");
	        	}
	        // A random background id is chosen, and the chapter count of the stored book is passed
	        // along with the verse details to build the image.
	        int backgroundId=settings.getRandomBackgroundId(activeContext);
	        settings.shareVerseAsImage(activeContext, "Verse",database.getChapterCount(ver_id_libro),ver_text,ver_libro,ver_vers,ver_cap,ver_id_libro,backgroundId);
		}
		// Marks the clicked button selected, then restarts loader 112 so rows are rebuilt with the
		// new mark or bookmark state.
		v.setSelected(true);
		LoaderManager.getInstance(activity).restartLoader(112, null, this);
		}
@Override
public void onBackPressed() {
	super.onBackPressed();
}

@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.position counts the header view added in onCreate, so the cursor row is one less;
		// the first verse has list position 1 and cursor row 0.
		int pos=info.position;
		cursor = cursorAdapter.getCursor();
		cursor.moveToPosition(pos - 1);
		if (cursor.getCount() != 0 && cursor != null) {
			// Row fields come from the views getView already filled, so the verse text is the
			// decoded text and the chapter text carries the colon getView appended.
			LinearLayout view = (LinearLayout)info.targetView;
			VerseCursorAdapter.ResultViewHolder viewHolder = (VerseCursorAdapter.ResultViewHolder) view.getTag();
            TextView secondaryText=viewHolder.secondaryText;
			TextView primaryText = viewHolder.primaryText;
			TextView tertiaryText = viewHolder.tertiaryText;
			TextView quaternaryText = viewHolder.quaternaryText;
			TextView quinaryText = viewHolder.quinaryText;
			TextView senaryText = viewHolder.senaryText;
			// info.id is the adapter row id, used as the verse id for the bookmark, mark and note
			// calls.
			String vId=String.valueOf(info.id);
			String v_number = String.valueOf(secondaryText.getText());
			// The chapter view shows text such as "3:", so the colon is stripped to give "3"
			// before parsing or sharing.
			String c_number= String.valueOf(quinaryText.getText()).replace(":", "");
            String v_text=String.valueOf(primaryText.getText());
            String book_text=String.valueOf(senaryText.getText());
			String v_commentary=String.valueOf(tertiaryText.getText());
			String v_note=String.valueOf(quaternaryText.getText());
			// Three share texts are built, one per target format: "FB", "Other" and "WA".
			String content_shared_fb=settings.buildShareText(activeContext, "FB", book_text, c_number, v_number, v_text);
			String content_shared=settings.buildShareText(activeContext, "Other", book_text, c_number, v_number, v_text);
			String whatsapp_shared_content=settings.buildShareText(activeContext, "WA", book_text, c_number, v_number, v_text);
			switch (item.getItemId()) {
				// Toggles the favorite state, shows the matching message and reloads the list.
				case R.id.fav:
				    if(database.toggleBookmark(vId)){
		            	settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.bappointFriend)), "SHORT", 1 );
		            }else{
		            	settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qjewelAnsweri)), "SHORT", 1 );
		            }
		            LoaderManager.getInstance(activity).restartLoader(112, null, this);
					return true;	
				case R.id.share:

					 Intent sendIntent = new Intent();
					   sendIntent.setAction(Intent.ACTION_SEND);
					   sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.nsrtAivuk));
					   sendIntent.putExtra(Intent.EXTRA_TEXT, content_shared);
					   sendIntent.setType("text/plain");
					   startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.uprofanDoing)));
					return true;	
					
				case R.id.whats:
					// Sends straight to the WhatsApp package only when settings reports it
					// installed; if the target still cannot be resolved the
					// ActivityNotFoundException is swallowed and the item still counts as handled.
					if(settings.isWhatsAppInstalled(activeContext)) {
						try {
					        if(analytics!=null) {
					        	 analytics.logEvent(activeContext, "Chapter", "Menu", "Whatsapp");
					        	}
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_SEND);
							intent.setPackage("com.whatsapp");
							intent.putExtra(Intent.EXTRA_TEXT,whatsapp_shared_content);
							intent.setType("text/plain");
							startActivity(intent);
						}
						catch (ActivityNotFoundException e) {
							
						}
					}
					return true;						
				case R.id.face:

                    if(analytics!=null) {
                        analytics.logEvent(activeContext, "Chapter", "Menu", "Facebook");
                    }
                    // The Facebook share carries the FB-format text as its quote and a content URL
                    // built from the package name.
                    ShareLinkContent content = new ShareLinkContent.Builder()
							   .setQuote(content_shared_fb)
							   .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
							   .build();
						new ShareDialog(this).show(content);
						
					return true;			
				case R.id.note:
		            // Opens the note dialog for this verse id and flags notes for release in
		            // onDestroy.
		            VerseNoteDialog.INSTANCE.showVerseNote(activeContext, Integer.parseInt(vId), 1	);
				      notesChanged=true;
					return true;				
				case R.id.copy:
			            // Copies the full formatted share text, unlike the sheet's copy button,
			            // which copies only the verse.
			            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			            if (clipboard != null) {
			                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), content_shared);
			                clipboard.setPrimaryClip(clip);
			                settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.geleazaDrive)), "SHORT", 0 );
			            }
					return true;	
				case R.id.copycom:	
					// The commentary is copied only when the row shows one.
					if (!v_commentary.equals("")) {
			            ClipboardManager clipboard1 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			            if (clipboard1 != null) {
			                ClipData clip1 = ClipData.newPlainText(getResources().getText(R.string.app_name), v_commentary);
			                clipboard1.setPrimaryClip(clip1);
			                settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.geleazaDrive)), "SHORT", 0 );
			            }
					}
					return true;	
				// Item 7777 exists only when onCreateContextMenu added it for a row with a note;
				// it copies that note text.
				case 7777:	
			            ClipboardManager clipboard2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			            if (clipboard2 != null) {
			                ClipData clip2= ClipData.newPlainText(getResources().getText(R.string.app_name), v_note);
			                clipboard2.setPrimaryClip(clip2);
			                settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.geleazaDrive)), "SHORT", 0 );
			            }
					return true;
				case R.id.mark:	
					// The row's current background colour becomes the start colour of any
					// animation, so the transition begins from what the user sees.
					int color = ((ColorDrawable) view.getBackground()).getColor();
					String v_mark=cursor.getString(cursor.getColumnIndexOrThrow("mark"));							
					int v_book=Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
					// A mark value of "0" means unmarked: the verse is stored and the colour sheet
					// opens. Otherwise the mark is cleared with index 0 and the row fades back to
					// highlightColor.
					if (v_mark.equals("0"))
					{
						saveVerseAndShowSheet( vId, pos, color, v_number,  v_text,  book_text,  Integer.parseInt(c_number),   v_book);
					}
					else
					{
						database.toggleMark(vId, 0);
						settings.animateBackground(activeContext, view, color, highlightColor, 300, 0);
						settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.ustubbleSorro)), "SHORT", 3);
					
					}	
					
					// The reload runs in both branches; on the sheet path the list reloads again
					// once a sheet button is clicked.
					LoaderManager.getInstance(activity).restartLoader(112, null, this);
	
					return true;
				case R.id.share_as_img:
				        if(analytics!=null) {
				        	 analytics.logEvent(activeContext, "Chapter", "Menu", "Share with img");
				        	}
			        	// The book id comes from the cursor's "libro" column and is needed for the
			        	// chapter count passed to the image share.
			        	int v_book_id=Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
			       
				        int backgroundId=settings.getRandomBackgroundId(activeContext);
					settings.shareVerseAsImage(activeContext, "Verse",database.getChapterCount(v_book_id),v_text,book_text,v_number,Integer.parseInt(c_number),v_book_id,backgroundId);
						return true;
				default:
					break;
			}
		}

		// Items with no matching case fall through to the superclass handler.
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		BibleApp.counter = 0;
		activity=this; 
		settings.applyWindowStyle(activeContext, getWindow());
		ActionBar ab=getSupportActionBar();
		
			// The action bar gets an up arrow and a custom title view in place of the default
			// title; headerText points into that custom view.
			if (ab != null) {		
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setDisplayShowHomeEnabled(true);
				ab.setDisplayShowTitleEnabled(false);	
			    View v = LayoutInflater.from(this).inflate(R.layout.pisset_crystal, null);   		      
			    headerText=(TextView) v.findViewById(R.id.qcaptaiNothin);
			    ab.setCustomView(v);
			    ab.setDisplayShowCustomEnabled(true);
			  }	
		
		
		if(analytics!=null) {
			analytics.logScreen(this, "Favorites");
		}

		headerText.setText(getResources().getString(R.string.favorites_title));
		// The default font size is a string resource parsed as an integer.
		fontSize=preferences.getInt("fontSize",Integer.parseInt(activeContext.getString(R.string.pexaltFaint)));
		// The key getView uses to decode verse text is read before the loader starts, since rows
		// are bound only after the first load finishes.
		BibleApp.sharedKey = preferences.getString("xmusiciaCentur","DEFAULT");
		// initLoader reuses an existing loader with id 112 if there is one, and forceLoad starts a
		// query at once; every later refresh calls restartLoader with the same id.
		LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
		
		highlightColor=getResources().getColor(R.color.wachsaYmxs);
		rootView=(ViewGroup) findViewById(android.R.id.content);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			initialVerse = bundle.getInt("Ver");
		}
	
		listView = (ListView) findViewById(R.id.favorites_list);
		// Mode 1 is ListView.CHOICE_MODE_SINGLE.
		listView.setChoiceMode(1);	
		 // The overlay covers the whole content root until onLoadFinished hides it, and its
		 // progress bar also serves as the list's empty view.
		 loadingLayout=new RelativeLayout(this);
		 loadingLayout.setBackgroundColor(getResources().getColor(R.color.wachsaYmxs));
		 ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		 progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		 progressBar.setIndeterminate(true);
		 listView.setEmptyView(progressBar);
		 // The spinner is 100 by 100 pixels, centered in the overlay.
		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
	        params.addRule(RelativeLayout.CENTER_IN_PARENT);
	        loadingLayout.addView(progressBar, params);
		 rootView.addView(loadingLayout);	
		// A large title row is added as a non-selectable list header; this header is why context
		// menu positions are offset by one.
		TextView tv = new TextView(this);
           tv.setText(getResources().getString(R.string.favorites_title));
           tv.setTextSize(34);
           tv.setTextColor(getResources().getColor(R.color.pgkhmiShamgar));
           tv.setPadding(settings.dpToPx(activeContext, 15), settings.dpToPx(activeContext, 15), 0, settings.dpToPx(activeContext, 15));
           tv.setGravity(Gravity.START);
           // A freshly created TextView has no layout params, so the else branch normally runs and
           // gives the header full width and content height.
           AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) tv.getLayoutParams();
           if (layoutParams != null) {
               layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
               layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
           } else {
             
               layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
           }
           
           tv.setLayoutParams(layoutParams);
           listView.addHeaderView(tv, null, false);
		// The adapter starts with no cursor until onLoadFinished supplies one; getView is
		// overridden to finish each bound row.
		cursorAdapter = new VerseCursorAdapter(this, R.layout.covenan_offeri, null, columnNames, itemViewIds, 0,0) {
           	@Override
           	public View getView (final int position, View convertView, final  ViewGroup parent) {
            // Column reads below use the adapter's cursor as it stands after super.getView has
            // bound the row's views.
            cursor=getCursor();
			View v=super.getView(position,convertView,parent);
			currentViewHolder = (VerseCursorAdapter.ResultViewHolder)v.getTag();
			final TextView primaryText = currentViewHolder.primaryText;
			final TextView secondaryText = currentViewHolder.secondaryText;
			final TextView quinaryText = currentViewHolder.quinaryText;
			final TextView senaryText = currentViewHolder.senaryText;
			final TextView tertiaryText  = currentViewHolder.tertiaryText;
			final TextView quaternaryText  = currentViewHolder.quaternaryText;
			final ImageView imgLeft = currentViewHolder.leftImage;
			final ImageView imgRight = currentViewHolder.rightImage;
			// Verse and chapter numbers are parsed from the bound views; the chapter view only
			// gets its colon further down, after this parse.
			final String v_number = secondaryText.getText().toString();
			final String c_number= quinaryText.getText().toString();
			// The bound verse text is passed through settings.decrypt with BibleApp.sharedKey
			// before it is shown as HTML.
			final String v_text= settings.decrypt(primaryText.getText().toString(), BibleApp.sharedKey);
			String v_mark=cursor.getString(cursor.getColumnIndexOrThrow("mark"));		
			final int chapter_number= Integer.parseInt(c_number);
			final int verse_number= Integer.parseInt(v_number);
			final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
			// The book id maps to a separate book number for commentary and note lookups, and to a
			// name for display and sharing.
			final int book= database.getBookNumber(bookId);
			final String bookName= database.getBookName(bookId);
			int markType=Integer.parseInt(v_mark);
			primaryText.setText(Html.fromHtml(v_text));
			senaryText.setText(bookName);
			quinaryText.setText(String.format("%s:", c_number));
			// Marked rows take the colour named for their mark type, and with modType 2 the icons
			// and labels switch to other colours. Unmarked rows set every colour explicitly, since
			// recycled row views may still carry a marked row's colours.
			if (!v_mark.equals("0"))
			 {
				v.setBackgroundColor(settings.resolveColor(activeContext,settings.getColorName(markType)));
	            if(preferences.getInt("modType",1)==2){
	   			 imgRight.setColorFilter(activeContext.getResources().getColor(R.color.geitherOutgoin));
	   			 imgLeft.setColorFilter(activeContext.getResources().getColor(R.color.jzthbxCreate));
	   			 quinaryText.setTextColor(activeContext.getResources().getColor(R.color.jzthbxCreate));
	   			 secondaryText.setTextColor(activeContext.getResources().getColor(R.color.jzthbxCreate));
	   			 senaryText.setTextColor(activeContext.getResources().getColor(R.color.jzthbxCreate));
	            }
			 }else
				 {	
				 v.setBackgroundColor(highlightColor);
				 imgRight.setColorFilter(activeContext.getResources().getColor(R.color.wofrneCmuqo));
	   			 imgLeft.setColorFilter(activeContext.getResources().getColor(R.color.pgkhmiShamgar));
				 quinaryText.setTextColor(activeContext.getResources().getColor(R.color.geitherOutgoin));
				 secondaryText.setTextColor(activeContext.getResources().getColor(R.color.geitherOutgoin));
				 senaryText.setTextColor(activeContext.getResources().getColor(R.color.geitherOutgoin));
				 }
			// Commentary shows only when this resource flag is "1" and the database has text for
			// the book number, chapter and verse; it is emptied when hidden, so the context menu
			// sees no commentary.
			String tac= getResources().getString(R.string.epulledOppres);
			if (tac.equals("1"))
			{
				String verse_commentary = database.getCommentary(book, chapter_number, verse_number);
				
				if (verse_commentary!=null)
				{					
				    tertiaryText.setVisibility(View.VISIBLE);
				    tertiaryText.setText(Html.fromHtml(verse_commentary));
				}else{
					tertiaryText.setVisibility(View.GONE);
					 tertiaryText.setText("");
				}
			}else
			{
				tertiaryText.setVisibility(View.GONE);
				tertiaryText.setText("");
			}
			// Notes follow the same flag pattern; the stored note is split on
			// BibleDatabase.NOTE_FIELDS and only the first field is displayed.
			String notes= getResources().getString(R.string.bclothinStraits);
			if (notes.equals("1"))
			{
				String vp_note= database.getNoteText(book, chapter_number, verse_number);
				if (vp_note!=null)
				{
					quaternaryText.setVisibility(View.VISIBLE);
					String []parts=vp_note.split(BibleDatabase.NOTE_FIELDS);
					quaternaryText.setText(parts[0]);
				}else
				{
					quaternaryText.setVisibility(View.GONE);
				}
			}else
			{
				quaternaryText.setVisibility(View.GONE);
			}
			
			// Tapping the row opens its chapter at this verse, passing "Fav" as the source tag.
			v.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							settings.openChapter(activeContext, bookName, chapter_number, bookId, verse_number, database.getChapterCount(bookId), 0,"Fav");
						}
					});
			// The left icon opens the row's context menu on a plain tap.
			imgLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 
			    	openContextMenu(v);
			    
				}
			});				
			// The right icon shares straight to Facebook, building the same content as the context
			// menu's face item.
			imgRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						String content_shared_fb=settings.buildShareText(activeContext, "FB", bookName, c_number, v_number, v_text);
						analytics.logEvent(activeContext, "Verse", "Menu", "Facebook");
						ShareLinkContent content = new ShareLinkContent.Builder()
							 .setQuote(content_shared_fb)
							 .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
							 .build();
						
							new ShareDialog(FavoritesActivity.this).show(content);
				  
				}
			});
			return v;
		}
	};
	
		// Long presses on rows open the menu built by onCreateContextMenu.
		registerForContextMenu(listView);
		// An item click marks the view selected and restarts the loader.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			   view.setSelected(true);
			   LoaderManager.getInstance(activity).restartLoader(112, null, FavoritesActivity.this);
			}
		});
		listView.setAdapter(cursorAdapter);
		// The selection is posted so it runs after the list has laid out with its adapter; the
		// value is a list position, which counts the header row.
		if (initialVerse!=0) {
		    listView.post(new Runnable() {
		        @Override
		        public void run() {
		            listView.setSelection(initialVerse);
		        }
		    });
		}
		
		    
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		  super.onCreateContextMenu(menu, v, menuInfo);          
		  MenuInflater inflater = getMenuInflater();
		  inflater.inflate(R.menu.carcass_again, menu);
		  MenuItem favItem = menu.findItem(R.id.fav);
		  MenuItem markItem = menu.findItem(R.id.mark);
		  MenuItem whatsItem = menu.findItem(R.id.whats);
		  MenuItem noteItem = menu.findItem(R.id.note);
		  MenuItem copyItem = menu.findItem(R.id.copycom);
		  MenuItem listen = menu.findItem(R.id.listen);
		  // The menu is shaped from the text getView left in the row's views rather than from the
		  // cursor.
		  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		  LinearLayout view = (LinearLayout)info.targetView;
		   VerseCursorAdapter.ResultViewHolder viewHolder = (VerseCursorAdapter.ResultViewHolder) view.getTag();
		   TextView v_commentary=viewHolder.tertiaryText;
		   TextView v_note=viewHolder.quaternaryText;
		   String vId=String.valueOf(info.id);
		   String v_commentary_text=String.valueOf(v_commentary.getText());
		   String v_note_text=String.valueOf(v_note.getText());
		   // The listen item is always hidden on this screen.
		   listen.setVisible(false);	
		   // Copy-commentary is hidden when commentary is turned off by resource, when the row
		   // shows none, or when its text matches the geleazaDrive string.
		   if (getResources().getString(R.string.epulledOppres).equals("0"))
		   {
			   copyItem.setVisible(false);
		   }
           if (v_commentary_text.equals("") || v_commentary_text.contentEquals(activeContext.getResources().getText(R.string.geleazaDrive)))
           {
        	   copyItem.setVisible(false);
           }
           // When notes are on and the row shows a note other than the xrejoiWhethe text, the note
           // item's title changes and item 7777 is added at order 9 to copy that note;
           // onContextItemSelected handles that id.
           if (getResources().getString(R.string.bclothinStraits).equals("0"))
		   {
        	   noteItem.setVisible(false);
		   }else
		   {
			   if (!v_note_text.equals("") && !v_note_text.contentEquals(activeContext.getResources().getText(R.string.xrejoiWhethe)))
	           {
				   noteItem.setTitle(getResources().getText(R.string.jlebanRavis));
				    menu.add(0, 7777, 9, activeContext.getResources().getText(R.string.jpgvPalace));
	           }
		   }
	        
	        // The WhatsApp item is visible exactly when settings reports the app installed.
	        whatsItem.setVisible(settings.isWhatsAppInstalled(activeContext));
		   // The favorite item's title switches when the verse is already bookmarked.
		   if (database.isBookmarked(vId))
		   {
			   favItem.setTitle(getResources().getText(R.string.wnebucComeli));
		   }
		   
			// Mark state is judged from the row background: equal to highlightColor means
			// unmarked, any other colour marked, and the title is chosen to match.
			int color = ((ColorDrawable) view.getBackground()).getColor();
			  if (color==highlightColor)
			  {
				  markItem.setTitle(getResources().getText(R.string.kcorruptGarment));
			  }else
			  {
				  markItem.setTitle(getResources().getText(R.string.tseafarHangin));
			  }			  
		}
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// Group dividers are turned on before inflating. Store and video items appear only when
    	// their features are enabled, and the favorites entry is hidden on this favorites screen.
    	MenuCompat.setGroupDividerEnabled(menu, true);
	    MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.yzkfx_withere,menu);
		MenuItem item = menu.findItem(R.id.menu_fav);
		MenuItem item_store = menu.findItem(R.id.menu_store);
		MenuItem item_video = menu.findItem(R.id.menu_video);
		if (!settings.isFeatureEnabled(activeContext, "str"))
		{
			item_store.setVisible(false);
		}
		if (!settings.isFeatureEnabled(activeContext, "vid"))
		{
			item_video.setVisible(false);
		}
		item.setVisible(false);
         return true;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    	// The adapter is detached before the cursor field is closed, so the list does not bind
    	// from a closed cursor.
    	if (cursorAdapter != null){
     	    cursorAdapter.swapCursor(null);
    	}
        if (cursor != null)
        {
     	    cursor.close();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (currentViewHolder != null) {
        	currentViewHolder = null;
        }
		   // The shared note dialog is released only if this screen opened it.
		   if (notesChanged)
		   {
			   VerseNoteDialog.INSTANCE.release();
		   }
			if(bottomSheet!=null){
				bottomSheet.dismiss();
				bottomSheet.cancel();
				bottomSheet=null;
			}		  
		  
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent;
		// Each branch logs an analytics event when analytics is available, then opens its screen
		// or feature and consumes the item.
		if (item.getItemId() == R.id.menu_notes)
		{
	        if(analytics!=null) {
	        	 analytics.logEvent(activeContext, "Fav menu", "Click", "Notes");
	        	}
			 startActivity(new Intent(this, HarmlCanaan.class));
			 return true;
		}
		else if (item.getItemId() == R.id.menu_high)
		{
			 if(analytics!=null) {
					 analytics.logEvent(activeContext, "Fav menu", "Click", "Marked");
				}
				 startActivity(new Intent(this, DwelleLodge.class));
				 return true;
		}
		else if (item.getItemId() == R.id.menu_settings)
		{
			 if(analytics!=null) {
				 analytics.logEvent(activeContext, "Fav menu", "Click", "Settings");
       		}
		 startActivity(new Intent(this, SettingsActivity.class));
		 return true;
		}
		else if (item.getItemId() == R.id.menu_store)
		{
			 if(analytics!=null) {
				 analytics.logEvent(activeContext, "Fav menu", "Click", "Store");
       		}
			 settings.openFeature(activeContext, "str");
			 return true;
		}
		else if (item.getItemId() == R.id.menu_ads)
		{
			 if(analytics!=null) {
				 analytics.logEvent(activeContext, "Fav menu", "Click", "Remove ads");
       		}
			// The remove-ads screen opens only when both string resources are non-empty; the item
			// is consumed either way.
			if(!activeContext.getResources().getString(R.string.cmarketLoves).equals("") && !activeContext.getResources().getString(R.string.keupsoMedit).equals("") )
			{
				myIntent =  new Intent(this, HumbledCleave.class);
    			startActivity(myIntent);
			}
			return true;
		}else if (item.getItemId() == R.id.menu_feedback)
		{
			 if(analytics!=null) {
					 analytics.logEvent(activeContext, "Fav menu", "Click", "Feedback");
				}
				 // Feedback uses ACTION_SEND with type message/rfc822 so the chooser offers mail
				 // apps; the address comes from a string resource and the subject ends with the
				 // package name.
				 Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ getResources().getString(R.string.gdwelliQtrex)});
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.vprovisKeeper) + ": " + getPackageName());
					emailIntent.setType("message/rfc822");
					 startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.guwdhbJohanan)));
					 return true;
		}
		else if (item.getItemId() == R.id.menu_video)
		{
			 if(analytics!=null) {
					 analytics.logEvent(activeContext, "Fav menu", "Click", "Video");
				}
				 settings.openFeature(activeContext, "vid");
				 return true;
		}
		else if (item.getItemId() == R.id.menu_home)
		{
			 if(analytics!=null) {
					 analytics.logEvent(activeContext, "Fav menu", "Click", "Home");
				}
			 startActivity(new Intent(this, MainActivity.class));
			 return true;
		}else if (item.getItemId() == android.R.id.home)
		{
				onBackPressed();
		}
	
	
    	return super.onOptionsItemSelected(item);
					
	}

	@Override
	public void onPause() {
	     super.onPause();

			// The sheet is closed whenever the screen pauses; the preferences it relies on stay
			// stored for the next sheet.
			if(bottomSheet!=null){
				bottomSheet.dismiss();
				bottomSheet.cancel();
				bottomSheet=null;
			}
	}

	@Override
	public void onResume() {
		super.onResume();
		 // The scale is formed as text: fontSize 5 gives "1.5f", which Float.parseFloat reads as
		 // 1.5, and fontSize 12 gives "1.12f", read as 1.12.
		 String fontScale= "1."+String.valueOf(fontSize) +"f";
		settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
		// Clears the "ExtraData" preference each time the screen comes back to the foreground.
		preferences.edit().putString("ExtraData","").apply();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
     * Called by the loader when the favorites cursor has been loaded.
     */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
			
	 
		// The overlay is hidden on every finished load, including empty ones.
		loadingLayout.setVisibility(View.INVISIBLE);
	
		// A null or closed cursor leaves the adapter's current cursor in place.
		if (data != null && !data.isClosed()) 
		{
			cursorAdapter.swapCursor(data);


				// An empty result shows a long message in place of rows.
				if (data.getCount() == 0) {
					settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.no_favorites)), "LONG", 0 );			
				}
		} 
	
}
	/**
	 * Stores the verse context under fixed preference keys for nvxiqrSounded, then builds and
	 * shows the bottom sheet; the work runs on the UI thread because it inflates views and creates
	 * a dialog.
	 */
	public void saveVerseAndShowSheet(final String verseId, final int position, final int priorColor,final String verseNumber,final String verseText,final String bookName,final int chapter,final int bookId) {
		  runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
				SharedPreferences.Editor editor =preferences.edit();
				editor.putString("ver_id_color", verseId);
				editor.putInt("ver_position_color", position);
				editor.putInt("ver_prior_color", priorColor);
				editor.putInt("ver_capitulo",chapter); 
				editor.putInt("ver_id_libro", bookId);
				editor.putString("vswordVisiteber", verseNumber);
				editor.putString("ver_text",verseText);
				editor.putString("ver_nombre_libro", bookName);
				// apply updates the in-memory preferences at once and writes to disk in the
				// background, so nvxiqrSounded can read the values when a sheet button is clicked.
				editor.apply();
				// The layout depends on API level: LOLLIPOP (21) and newer use neither_receive,
				// older versions orname_measur.
				int resId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.layout.neither_receive : R.layout.orname_measur;
				 final View contentView = getLayoutInflater().inflate(resId, null);
				 // Each call replaces the bottomSheet reference with a new dialog.
				 bottomSheet  = new BottomSheetDialog(FavoritesActivity.this);
				 bottomSheet.setContentView(contentView);
					// The sheet is shown only while the activity is not finishing, because a
					// dialog shown for a finishing activity can fail to attach its window.
					if(activity!=null && !activity.isFinishing()) {
						bottomSheet.show();

					}
		    }
		  });
		}

}
