/*
 * Shows the chapters of one book as a grid of numbered cells and opens the reading screen for the
 * tapped chapter. onCreate reads the book number, book name, daily flag and launch source from the
 * intent extras into fields. It then starts a CursorLoader, and onLoadFinished hands the cursor to
 * the grid adapter and records the row count as the chapter count. Each cell bind compares its
 * number with the stored last chapter to pick a highlighted or plain style. A tap saves the
 * chapter under "last" plus the book name and starts ChapterActivity with the book, the chapter,
 * the count and the name. The options menu routes to other screens or shared app actions.
 */
package offline.bible.kjv.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import app.adapters.ChapterCursorAdapter;
import app.dialog.BookPicker;
import offline.bible.kjv.BibleApp;
import offline.bible.kjv.MainActivity;
import offline.bible.kjv.R;
import offline.bible.kjv.components.BibleContentProvider;
import offline.bible.kjv.components.SettingsActivity;
import offline.bible.kjv.covetouheld.DwelleLodge;
import offline.bible.kjv.covetouheld.FasteWhoso;
import offline.bible.kjv.covetouheld.HarmlCanaan;
import offline.bible.kjv.covetouheld.HumbledCleave;

public class ChaptersActivity extends offline.bible.kjv.BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The "capitulo" column is bound to the cell's text view with the matching index in
     * gridViewIds, so the cell text is the chapter number.
     */
    String[] gridColumns = new String[]{"capitulo"};
    int[] gridViewIds = new int[]{R.id.znoblesFindi};
    private GridView gridView;
    private ChapterCursorAdapter gridAdapter;
    /**
     * Stays null until onLoadFinished runs, so a tap before loading finishes sends a null count.
     */
    private Integer chapterCount;
    private int fontSize;
    private int nightMode;
    private Integer bookNumber;
    /**
     * Set once the title has opened the book picker, so onStop and onDestroy release the picker
     * only if it was used.
     */
    private boolean bookPickerShown;
    private Dialog promptDialog;
    /**
     * Taken from the "Daily" extra, which reads 0 when absent; a non-zero value makes a chapter
     * tap finish this screen.
     */
    private Integer dailyFlag;
    private TextView titleView;
    private String bookName;
    private String selectedChapter;
    private TextView selectedChapterView;
    /**
     * Holds the tag of whichever cell getView bound last, not necessarily the highlighted one.
     */
    private ChapterCursorAdapter.ChapterViewHolder selectedHolder;
    private String launchSource;
    private AppCompatActivity hostActivity;

    /**
     * Detaches the cursor from the adapter and closes it, because swapCursor only returns the old
     * cursor and does not close it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (gridAdapter != null) {
            Cursor oldCursor = gridAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    // Loads the chapters of the current book
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        BibleContentProvider db = BibleContentProvider.getInstance();
        Uri uri = db.chaptersUri;

        // No selection is given, and the book number is passed in the sort-order argument, so the
        // provider has to read the book from that slot.
        return new CursorLoader(this, uri, null, null, null, String.valueOf(bookNumber));
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then a screen opened with the "Remember"
        // source starts MainActivity again with that same source tag.
        super.onBackPressed();
        if (null != launchSource) {
            if (launchSource.equals("Remember")) {
                Intent i = new Intent(this, MainActivity.class);
                i.putExtra("ncqfrhDignity", "Remember");
                startActivity(i);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapters);

        hostActivity = this;

        settings.applyWindowStyle(activeContext, this.getWindow());

        BibleApp.counterY = 0;

        ActionBar actionBar = getSupportActionBar();

        if (null != analytics) analytics.logScreen(this, "Chapters");

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // getInt returns 0 when the key is missing.
            bookNumber = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            launchSource = extras.getString("ncqfrhDignity");

            LoaderManager loaderManager = LoaderManager.getInstance(this);
            // Loader id 112 is used only here; forceLoad starts the query at once, and the result
            // arrives in onLoadFinished.
            loaderManager.initLoader(112, null, this).forceLoad();

            // The chapter is kept as a string so getView can compare it directly with the cell
            // text.
            selectedChapter = settings.getLastChapter(activeContext, bookName);

            nightMode = preferences.getInt("modType", 1);
            // If no font size has been stored, the default is parsed from a string resource.
            fontSize = preferences.getInt("fontSize", Integer.parseInt(activeContext.getString(R.string.pexaltFaint)));
            int shortcutInstalled = preferences.getInt("ShorcutInstalled", 0);
            int numRun = preferences.getInt("numRun", 0);
            int rateMeCall = preferences.getInt("rateMeCall", 0);

            if (null != launchSource) {
                // Opening from the main screen clears any pending prompt flag.
                if (launchSource.equals("Main")) {
                    if (settings.hasPendingPrompt(activeContext)) {
                        settings.setPendingPrompt(activeContext, false);
                    }
                }
            }
            // On even runs show the rating dialog if it was never called, otherwise offer the shortcut
            if (numRun >= 2) {
                // For example, numRun 4 with rateMeCall 0 shows the dialog, and numRun 4 with
                // rateMeCall 1 falls to the shortcut check. Runs 3 and 5 also go to the shortcut
                // check, and runs 0 and 1 do nothing.
                if (numRun % 2 == 0 && rateMeCall == 0)
                    promptDialog = settings.showPromptDialog(activeContext, "dial");
                else if (shortcutInstalled != settings.getShortcutVersion(activeContext)) {
                    if (settings.canCreateShortcut(activeContext))
                        settings.createShortcut(activeContext);
                }
            }

            if (actionBar != null) {

                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                // A custom title view replaces the default title so that it can be clicked to open
                // the book picker.
                View view = LayoutInflater.from(this).inflate(R.layout.pisset_crystal, null);
                titleView = view.findViewById(R.id.qcaptaiNothin);
                actionBar.setCustomView(view);
                actionBar.setDisplayShowCustomEnabled(true);
                if (titleView != null) {
                    titleView.setText(bookName);
                }
            }

            gridView = this.findViewById(R.id.chapters_grid);

            // Single choice mode keeps setItemChecked to one checked cell at a time.
            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

            gridAdapter = new ChapterCursorAdapter(this, R.layout.heave_bruis, null, gridColumns, gridViewIds, 2) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // Views are recycled, so both branches below must set the background and
                    // color; otherwise a reused cell would keep the previous cell's highlight.
                    View view = super.getView(position, convertView, parent);
                    selectedHolder = (ChapterCursorAdapter.ChapterViewHolder) view.getTag();
                    if (null != selectedHolder) {
                        TextView capitulo = selectedHolder.text;
                        // Highlight the chapter that was read last in this book
                        if (capitulo.getText().toString().equals(selectedChapter)) {
                            gridView.setItemChecked(position, true);
                            capitulo.setBackground(androidx.core.content.ContextCompat.getDrawable(activeContext, R.drawable.pilla_kindle));
                            capitulo.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            capitulo.setBackground(androidx.core.content.ContextCompat.getDrawable(activeContext, R.drawable.besid_wives));
                            capitulo.setTextColor(getResources().getColor(R.color.geitherOutgoin));
                        }
                    }
                    return view;
                }

            };

            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v,

                                        int position, long id) {

                    selectedChapterView = v.findViewById(R.id.znoblesFindi);
                    // The chapter comes from the cell text, not from the position, so the label
                    // and the chapter always match.
                    Integer chap = Integer.valueOf(selectedChapterView.getText().toString());

                    v.setSelected(true);
                    selectedChapterView.setBackgroundResource(R.drawable.chapter_selected_bg);
                    selectedChapterView.setTextColor(getResources().getColor(android.R.color.white));

                    SharedPreferences.Editor editor = preferences.edit();
                    // Uses the same per-book key scheme on every tap, so a later visit to this
                    // book can highlight this chapter.
                    editor.putString("last" + bookName, String.valueOf(chap));
                    editor.apply();

                    Intent intent = new Intent(ChaptersActivity.this, ChapterActivity.class);

                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chap);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("ncqfrhDignity", "Chap");
                    // Finishing before the start removes this screen from the back stack when it
                    // was opened from the daily flow.
                    if (dailyFlag != 0)
                        finish();
                    startActivity(intent);
                }
            });
        }

        // titleView is only set when extras were present, so without extras the title gets no
        // listener.
        if (null != titleView)
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookPicker.INSTANCE.showBooks(activeContext, bookNumber);
                    bookPickerShown = true;
                }
            });

        // selectedChapter is only assigned inside the extras branch, so gridView is non-null here.
        if (null != selectedChapter) {
            // The selection is posted so that it runs after the grid has been laid out with its
            // adapter.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    // Scrolls to the position whose index equals the stored chapter number.
                    gridView.setSelection(Integer.parseInt(selectedChapter));
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuCompat.setGroupDividerEnabled(menu, true);

        getMenuInflater().inflate(R.menu.promise_prophes, menu);

        MenuItem item_night = menu.findItem(R.id.menu_night);

        MenuItem item_home = menu.findItem(R.id.menu_home);

        MenuItem item_store = menu.findItem(R.id.menu_store);
        MenuItem item_video = menu.findItem(R.id.menu_video);

        item_home.setVisible(true);

        if (!settings.isFeatureEnabled(activeContext, "str"))
            item_store.setVisible(false);

        if (!settings.isFeatureEnabled(activeContext, "vid"))
            item_video.setVisible(false);

        if (nightMode == 2)
            item_night.setTitle(getResources().getString(R.string.eovertCorners));

        return true;
    }

    @Override
    public void onDestroy() {
        // The cursor is detached here but not closed, and the adapter is removed from the grid so
        // the view no longer references it.
        super.onDestroy();
        if (null != gridAdapter)
            gridAdapter.swapCursor(null);
        if (null != gridView)
            gridView.setAdapter(null);

        if (null != selectedHolder) {
            selectedHolder = null;
        }

        if (bookPickerShown)
            BookPicker.INSTANCE.release();

        if (promptDialog != null) {
            // Dismisses the rating prompt if onCreate created one, so the dialog does not outlive
            // the activity.
            promptDialog.dismiss();
            promptDialog.cancel();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        if (item.getItemId() == R.id.menu_home) {
            if (null != analytics) analytics.logEvent(activeContext, "Chapter menu", "Click", "Home");
            intent = new Intent(ChaptersActivity.this, MainActivity.class);
        } else if (item.getItemId() == R.id.menu_fav) {
            if (null != analytics) analytics.logEvent(activeContext, "Chapter menu", "Click", "Favorites");
            intent = new Intent(ChaptersActivity.this, FavoritesActivity.class);
        } else if (item.getItemId() == R.id.menu_notes) {
            if (null != analytics) analytics.logEvent(activeContext, "Chapter menu", "Click", "Notes");
            intent = new Intent(ChaptersActivity.this, HarmlCanaan.class);
        } else if (item.getItemId() == R.id.menu_high) {
            if (null != analytics) analytics.logEvent(activeContext, "Chapter menu", "Click", "Marked");
            intent = new Intent(ChaptersActivity.this, DwelleLodge.class);
        } else if (item.getItemId() == R.id.menu_daily) {
            if (null != analytics) analytics.logEvent(activeContext, "Chapter menu", "Click", "Daily");
            ArrayList<String> infoDiario = settings.getSavedList(activeContext, "dailyVerse");
            // A non-empty saved list must hold at least eight entries, because indices 0 to 5 and
            // 7 are read and index 6 is skipped.
            if (infoDiario.size() > 0) {
                int chapQuant = Integer.parseInt(infoDiario.get(0));
                String vText = infoDiario.get(1);
                int bNumber = Integer.parseInt(infoDiario.get(2));
                String bName = infoDiario.get(3);
                String vNumber = infoDiario.get(4);
                int cNumber = Integer.parseInt(infoDiario.get(5));
                int imgBg = Integer.parseInt(infoDiario.get(7));
                settings.shareVerseAsImage(activeContext, "Chap", chapQuant, vText, bName, vNumber, cNumber, bNumber, imgBg);
            }
            return true;
        } else if (item.getItemId() == R.id.menu_random) {
            if (null != analytics) analytics.logEvent(activeContext, "Chapter menu", "Click", "Random");
            intent = new Intent(ChaptersActivity.this, FasteWhoso.class);
            intent.putExtra("ncqfrhDignity", "Random");
        } else if (item.getItemId() == R.id.menu_night) {
            if (null != analytics) analytics.logEvent(activeContext, "Chapter menu", "Click", "Night");
            // Any value other than 1 switches to day mode (1), and 1 switches to night mode (2);
            // the choice is saved under "modType" and read again in onCreate.
            if (nightMode != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = 2;
            }
            SharedPreferences.Editor editorP = preferences.edit();
            editorP.putInt("modType", nightMode);
            editorP.apply();

            if (null != hostActivity && !hostActivity.isFinishing())
                hostActivity.recreate();
            return true;
        } else if (item.getItemId() == R.id.menu_rateus) {
            if (null != analytics) analytics.logEvent(activeContext, "Chapter menu", "Click", "Rate Us");
            settings.openRatePage(activeContext);
            return true;
        } else if (item.getItemId() == R.id.menu_more) {
            if (null != analytics) analytics.logEvent(activeContext, "Chapter menu", "Click", "More apps");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.gbetweThrees)));
        } else if (item.getItemId() == R.id.menu_feedback) {
            if (null != analytics) analytics.logEvent(activeContext, "Chapter menu", "Click", "Feedback");
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.gdwelliQtrex)});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vprovisKeeper) + ": " + getPackageName());
            sendIntent.setType("message/rfc822");
            intent = Intent.createChooser(sendIntent, getResources().getString(R.string.guwdhbJohanan));
        } else if (item.getItemId() == R.id.menu_settings) {
            if (null != analytics) analytics.logEvent(activeContext, "Chapter menu", "Click", "Settings");

            intent = new Intent(ChaptersActivity.this, SettingsActivity.class);
        } else if (item.getItemId() == R.id.menu_ads) {
            if (null != analytics) analytics.logEvent(activeContext, "Chapter menu", "Click", "Remove ads");
            String billingKey = activeContext.getResources().getString(R.string.cmarketLoves);
            String billingLicense = activeContext.getResources().getString(R.string.keupsoMedit);
            if (billingKey.equals("") || billingLicense.equals(""))
                return true;
            intent = new Intent(ChaptersActivity.this, HumbledCleave.class);
        } else if (item.getItemId() == R.id.menu_share) {
            if (null != analytics) analytics.logEvent(activeContext, "Chapter menu", "Click", "Share app");
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.yrehoboGirde));
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.kcherubExchang) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            sendIntent.setType("text/plain");
            intent = Intent.createChooser(sendIntent, getResources().getString(R.string.thuybvAceldam));
        } else if (item.getItemId() == R.id.menu_store) {
            if (null != analytics) analytics.logEvent(activeContext, "Chapter menu", "Click", "Store");
            settings.openFeature(activeContext, "str");
            return true;
        } else if (item.getItemId() == R.id.menu_video) {
            if (null != analytics) analytics.logEvent(activeContext, "Chapter menu", "Click", "Video");
            settings.openFeature(activeContext, "vid");
            return true;
        } else if (item.getItemId() == android.R.id.home) {

            // The toolbar up arrow reuses the back logic, including the return to MainActivity for
            // the "Remember" source.
            onBackPressed();

            return super.onOptionsItemSelected(item);
        } else return super.onOptionsItemSelected(item);

        startActivity(intent);
        return true;
    }

    @Override

    public void onPause() {
        super.onPause();
    }

    @Override

    public void onRestart() {
        super.onRestart();

        finish();
        startActivity(getIntent());
    }

    @Override

    public void onResume() {
        super.onResume();
        // The stored font size becomes the scale factor "1.<fontSize>"
        String fontScale = "1." + fontSize + "f";
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
    }

    @Override

    public void onStart() {
        super.onStart();
    }

    @Override

    public void onStop() {
        super.onStop();

        // The book picker is released when the screen stops, and again in onDestroy.
        if (bookPickerShown)
            BookPicker.INSTANCE.release();

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or closed cursor is ignored, so the grid keeps its current data and the chapter
        // count keeps its last value.
        if (null != data) {
            if (!data.isClosed()) {
                // The cursor returned by swapCursor is not closed here.
                gridAdapter.swapCursor(data);
                // The row count is taken as the number of chapters and passed on to
                // ChapterActivity with every tap.
                chapterCount = data.getCount();
            }
        }
    }

}
