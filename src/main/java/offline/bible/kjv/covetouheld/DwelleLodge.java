/*
 * Lists verses from the content provider's highlights URI and lets the user act on each one. A
 * CursorLoader with id 112 runs the query, and onLoadFinished swaps the resulting cursor into an
 * anonymous VerseCursorAdapter. That adapter's getView decrypts, colours and annotates every row.
 * A long press, or a row's share icon, opens a context menu; onContextItemSelected reads the row's
 * displayed text and bookmarks, marks, copies, shares or opens a note dialog. Bookmark and mark
 * changes restart loader 112, so the list re-queries and redraws. getView and the menu handler
 * share currentCursor, and both rely on the list's single header row shifting adapter positions by
 * one.
 */
package offline.bible.kjv.covetouheld;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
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

import androidx.core.view.MenuCompat;

import com.facebook.share.model.ShareLinkContent;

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

/**
 * Loader id 112 is used in every initLoader and restartLoader call here, so all of them reach
 * these callbacks and drive the same list.
 */
public class DwelleLodge extends BaseActivity implements
        androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Holds this activity so that anonymous listeners can look up its LoaderManager. It is
     * assigned in onCreate.
     */
    private androidx.appcompat.app.AppCompatActivity hostActivity;
    /**
     * initialVerse comes from the "Ver" extra and is a list position to scroll to, where 0 means
     * no scroll. fontSize is a preference digit that onResume turns into a font scale.
     * plainRowColor is the background of unmarked rows, and onCreateContextMenu compares a row's
     * background against it.
     */
    private int initialVerse, fontSize, plainRowColor;
    /**
     * Read once when the activity is constructed. onCreateLoader queries this URI, and the mark
     * action notifies observers of it.
     */
    private final Uri verseUri = BibleContentProvider.getInstance().highlightsUri;
    /**
     * Set when the note dialog is opened, so that onDestroy releases the dialog singleton only if
     * it was used.
     */
    private boolean noteChanged;
    /**
     * Reassigned to the adapter's current cursor both in getView and in onContextItemSelected, so
     * its position depends on whichever of them ran last.
     */
    private Cursor currentCursor;
    /**
     * Holder of the row that getView built most recently, not of a row the user selected.
     */
    private VerseCursorAdapter.ResultViewHolder selectedHolder;
    private VerseCursorAdapter verseAdapter;
    private TextView headerText;
    private ViewGroup rootView;
    private ListView verseList;
    private RelativeLayout loadingContainer;
    /**
     * Paired by index with toViews: the first column is bound into the first view id, and so on.
     * getView later reads these bound values back from the views.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};
    int[] toViews = {R.id.bdeliverHonorab,
            R.id.vswordVisite, R.id.isalvatUtter};

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // Detaches the adapter from the cursor and closes the cursor that swapCursor hands back.
        // This prevents a cursor from staying open after the loader drops its data.
        if(verseAdapter != null) {
            Cursor cursor = verseAdapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order is given, so the provider decides both rows and
        // columns. getView still requires the columns "mark", "bis" and "libro";
        // getColumnIndexOrThrow throws IllegalArgumentException if any of them is missing.
        return new androidx.loader.content.CursorLoader(activeContext, verseUri, null, null, null, null);

    }


    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // The loading overlay is hidden whether or not usable data arrived. INVISIBLE keeps it in
        // rootView but stops drawing it.
        loadingContainer.setVisibility(View.INVISIBLE);
        // A null or closed cursor is ignored, and the adapter keeps whatever cursor it had before.
        if(data != null && !data.isClosed()) {
            verseAdapter.swapCursor(data);
            // An empty result is still swapped in, which clears the list, and a long message is
            // then shown.
            if (data.getCount() == 0) {
                settings.showMessage(activeContext, rootView, String.valueOf(getResources()
                                .getText(R.string.wlanguisGoie)), "LONG", 0);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position counts the header row, so the first verse is at position 1.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int index = info.position;
        currentCursor = verseAdapter.getCursor();
        // the list has one header row before the first verse
        currentCursor.moveToPosition(index - 1);
        // Every branch below returns true once its item id matches. Only an empty cursor or an
        // unmatched id falls through to super.
        if (currentCursor.getCount() != 0 && currentCursor != null) {
            // Verse data is read from the row's views rather than from the cursor, so every share
            // and copy uses exactly the text that is on screen.
            VerseCursorAdapter.ResultViewHolder holder = (VerseCursorAdapter.ResultViewHolder) ((LinearLayout) info.targetView).getTag();
            String verseId, verse, chapter, content, bookName, comment, note;
            final TextView verseNumberText = holder.secondaryText,
                    contentText = holder.primaryText,
                    commentText = holder.tertiaryText,
                    noteText = holder.quaternaryText,
                    chaptText = holder.quinaryText,
                    bookNameText = holder.senaryText;
            // info.id is the adapter's row id. The bookmark, mark and note actions use it as the
            // verse key.
            verseId = String.valueOf(info.id);
            verse = String.valueOf(verseNumberText.getText());
            // The chapter view shows values such as "12:", so the colon is stripped to "12". The
            // image-share branch later parses that value as an int.
            chapter = String.valueOf(chaptText.getText()).replace(":", "");
            content = String.valueOf(contentText.getText());
            bookName = String.valueOf(bookNameText.getText());
            comment = String.valueOf(commentText.getText());
            note = String.valueOf(noteText.getText());
            // All three share texts are built before the item id is checked, even for actions that
            // never use them.
            final String shareFbVerse = settings.buildShareText(activeContext, "FB",
                    bookName, chapter, verse, content);
            final String shareVerse = settings.buildShareText(activeContext, "Other",
                    bookName, chapter, verse, content);
            final String shareWhatsVerse = settings.buildShareText(activeContext, "WA",
                    bookName, chapter, verse, content);
            int itemId = item.getItemId();
            if (itemId == R.id.fav) {
                // The boolean returned by toggleBookmark picks which of the two messages is shown.
                if (!database.toggleBookmark(verseId)) {
                    settings.showMessage(activeContext, rootView, String.valueOf(getResources()
                            .getText(R.string.qjewelAnsweri)),"SHORT",1);
                } else {
                    settings.showMessage(activeContext, rootView, String.valueOf(getResources()
                            .getText(R.string.bappointFriend)), "SHORT", 1);
                }
                // Restarting the loader re-runs the query, and onLoadFinished swaps in a fresh
                // cursor, so the row's italic bookmark style updates.
                androidx.loader.app.LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);

                return true;
            }

            if (itemId == R.id.share) {
                // A plain-text ACTION_SEND is wrapped in a chooser so the user picks the receiving
                // app.
                Intent wrongIntent = new Intent();
                wrongIntent.setAction(Intent.ACTION_SEND);
                wrongIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.nsrtAivuk));
                wrongIntent.putExtra(Intent.EXTRA_TEXT, shareVerse);
                wrongIntent.setType("text/plain");
                startActivity(Intent.createChooser(wrongIntent, getResources().getString(R.string.uprofanDoing)));
                return true;
            }

            if (itemId == R.id.face) {
                if (analytics != null) {
                    analytics.logEvent(activeContext, "Chapter", "Menu", "Facebook");
                }
                // Builds a Facebook share whose quote is the verse text and whose link is the
                // app's Play Store page, with a URL-encoded referrer built from the package name.
                ShareLinkContent sContent = new ShareLinkContent.Builder().setQuote(shareFbVerse)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                +getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+getPackageName()))
                        .build();
                new com.facebook.share.widget.ShareDialog(DwelleLodge.this).show(sContent);
                return true;
            }

            if (itemId == R.id.whats) {
                // The WhatsApp intent is only sent when WhatsApp is installed, and an
                // ActivityNotFoundException is swallowed. Either way the item is reported as
                // handled.
                if (settings.isWhatsAppInstalled(activeContext)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(activeContext, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage("com.whatsapp");
                        intent.putExtra(Intent.EXTRA_TEXT, shareWhatsVerse);
                        intent.setType("text/plain");
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
                return true;
            }
            if (itemId == R.id.note) {
                // The verse key is passed to the note dialog as an int. noteChanged is set so that
                // onDestroy releases the dialog.
                VerseNoteDialog.INSTANCE.showVerseNote(activeContext,Integer.parseInt(verseId),3);
                noteChanged = true;
                return true;
            }
            if (itemId == R.id.copy) {
                // If the clipboard service is null, nothing is copied and no message appears, but
                // the item still counts as handled.
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareVerse);
                    clipboard.setPrimaryClip(clip);
                    settings.showMessage(activeContext, rootView, String.valueOf(getResources()
                            .getText(R.string.geleazaDrive)),"SHORT",0);
                }
                return true;
            }
            if (itemId == R.id.copycom) {
                // An empty commentary copies nothing and shows no message.
                if (!comment.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R
                                .string.app_name), comment);
                        clipboard.setPrimaryClip(clip);
                        settings.showMessage(activeContext, rootView, String.valueOf(getResources()
                                .getText(R.string.geleazaDrive)),"SHORT",0);
                    }
                }
                return true;
            }
            // item added in onCreateContextMenu to copy the verse note
            if (itemId == 7777) {
                // Copies the note text as displayed, which getView limits to the part before the
                // first NOTE_FIELDS separator.
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R
                            .string.app_name), note);
                    clipboard.setPrimaryClip(clip);
                    settings.showMessage(activeContext, rootView, String.valueOf(getResources()
                            .getText(R.string.geleazaDrive)),"SHORT",0);
                }
                return true;
            }
            if (itemId == R.id.mark) {
                // After the mark is toggled, the URI is notified so that any observer of it
                // refreshes. The loader is then restarted so this list redraws the row background.
                database.toggleMark(verseId, 0);
                settings.showMessage(activeContext, rootView, String.valueOf(getResources()
                        .getText(R.string.ustubbleSorro)),"SHORT",0);
                activeContext.getContentResolver().notifyChange(
                        verseUri,
                        null);
                androidx.loader.app.LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                return true;
            }
            if (itemId == R.id.share_as_img) {
                if (analytics != null) {
                    analytics.logEvent(activeContext, "Chapter", "Menu", "Share with img");
                }
                // The book number is taken from the cursor, which was moved to index - 1 above,
                // while the verse and chapter come from the row's views.
                int numberBook = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
                String book = database.getBookName(numberBook);
                // chapter is the colon-stripped text from above; for example "3:" becomes "3",
                // which parses to 3.
                settings.shareVerseAsImage(activeContext, "Verse", database.getChapterCount(numberBook),
                        content, bookName, verse, Integer.parseInt(chapter), numberBook, settings.getRandomBackgroundId(activeContext));
                return true;
            }
        }
        // Reached when the cursor is empty or no item id matched.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trodden_north);
        // Must be set before any listener below runs restartLoader through hostActivity.
        hostActivity = this;
        settings.applyWindowStyle(activeContext, getWindow());
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The action bar's title area is replaced with a custom view. headerText is only
            // assigned when an action bar exists.
            LayoutInflater inflater = LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.pisset_crystal, null);
            headerText = customView.findViewById(R.id.qcaptaiNothin);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        BibleApp.counterY = 0;
        if (analytics != null) {
            analytics.logScreen(this, "Highlighted");
        }

        headerText.setText(getResources().getString(R.string.vhidestDanie));
        // The default font size comes from an integer string resource.
        fontSize = preferences.getInt("fontSize",
                Integer.parseInt(activeContext.getString(R.string.pexaltFaint)));
        // The key is stored in a static field before the adapter is created, because getView
        // decrypts each row's text with it.
        BibleApp.sharedKey = preferences.getString("xmusiciaCentur", "DEFAULT");
        // The load runs asynchronously, and its cursor arrives later in onLoadFinished, after the
        // adapter below has been assigned.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        plainRowColor = getResources().getColor(R.color.wachsaYmxs);
        rootView = findViewById(android.R.id.content);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when "Ver" is absent, which means no initial scroll.
            initialVerse = extras.getInt("Ver");
        }
        verseList = findViewById(R.id.pmsqtaSighi);
        // Single-choice mode lets at most one row appear selected after an item click.
        verseList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // A full-screen overlay with the unmarked-row background hides the list until the first
        // load finishes.
        loadingContainer = new RelativeLayout(this);
        loadingContainer.setBackgroundColor(getResources().getColor(R.color.wachsaYmxs));
        ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
            bar.setIndeterminate(true);
        // As the list's empty view, the spinner's visibility is also toggled by the list according
        // to whether the adapter is empty.
        verseList.setEmptyView(bar);
        // These 100 by 100 pixel centred params replace the MATCH_PARENT params set on the bar
        // when it is added to the overlay.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(100, 100);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.addView(bar, relativeParams);
        rootView.addView(loadingContainer);
        // This header is the single extra row that shifts every verse's list position up by one.
        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(R.string.vhidestDanie));
        headerView.setTextSize(34f);
        headerView.setTextColor(getResources().getColor(R.color.pgkhmiShamgar));
        headerView.setPadding(settings.dpToPx(activeContext,15f), settings.dpToPx(activeContext,15f), 0, settings.dpToPx(activeContext,15f));
        headerView.setGravity(android.view.Gravity. START);
        // A freshly created TextView normally has no layout params, so the else branch supplies
        // the AbsListView.LayoutParams that a list header needs.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (layoutParams != null) {
             layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
             layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
             layoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerView.setLayoutParams(layoutParams);
        // Passing false makes the header unselectable, so taps on it are not reported as item
        // clicks.
        verseList.addHeaderView(headerView, null, false);
        // The adapter starts with no cursor and receives one in onLoadFinished.
        verseAdapter = new VerseCursorAdapter(
                this,
                R.layout.covenan_offeri,
                null,
                fromColumns,
                toViews,
                2,
                1) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView binds the raw columns into the holder's views. The code below
                // reads those values back, decrypts and formats them, and sets colours and
                // listeners. Every state is reset on each call because views are recycled.
                View v = super.getView(position, convertView, parent);
                selectedHolder = (ResultViewHolder) v.getTag();
                currentCursor = getCursor();
                TextView contentText = selectedHolder.primaryText;
                TextView bookText = selectedHolder.secondaryText;
                TextView numText  = selectedHolder.quinaryText;
                TextView numTotal = selectedHolder.senaryText;
                TextView commentText = selectedHolder.tertiaryText;
                TextView summaryFText = selectedHolder.quaternaryText;
                ImageView imgShare = selectedHolder.leftImage;
                ImageView imgFb = selectedHolder.rightImage;
                String zahl = numText.getText().toString();
                String verse = bookText.getText().toString();
                // The bound text is encrypted; it is decrypted with BibleApp.sharedKey and
                // rendered as HTML.
                String content = settings.decrypt(contentText.getText().toString(),
                            BibleApp.sharedKey);
                String marked = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String bookmarked = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                // The chapter and verse are parsed from the text just bound, before the chapter
                // view is rewritten with a trailing colon; for example "3" becomes "3:".
                int chapterNumber = Integer.parseInt(zahl);
                int verseNumber  = Integer.parseInt(verse);
                int numberBook = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
                // getBookNumber supplies the book value for the commentary and note lookups, while
                // getBookName uses the raw "libro" value.
                int book = database.getBookNumber(numberBook);
                String bookName = database.getBookName(numberBook);
                contentText.setText(Html.fromHtml(content));
                numTotal.setText(bookName);
                numText.setText(String.format("%s:", zahl));
                // A "mark" value of "0" means unmarked. Any other value, for example "2", is
                // parsed and mapped through getColorName and resolveColor to the row background.
                if (!marked.equals("0")) {
                    v.setBackgroundColor(settings.resolveColor(activeContext,settings.getColorName(Integer.parseInt(marked))));
                    // Icon and text colours are changed for marked rows only when the "modType"
                    // preference is 2; its default is 1.
                    if(preferences.getInt("modType", 1) == 2){
                        imgFb.setColorFilter(activeContext.getResources().getColor(R.color.geitherOutgoin));
                        imgShare.setColorFilter(activeContext.getResources().getColor(R.color.jzthbxCreate));
                        numText.setTextColor(activeContext.getResources().getColor(R.color.jzthbxCreate));
                        bookText.setTextColor(activeContext.getResources().getColor(R.color.jzthbxCreate));
                        numTotal.setTextColor(activeContext.getResources().getColor(R.color.jzthbxCreate));
                    }
                } else {
                    // Unmarked rows reset the background and every colour, so a recycled view does
                    // not keep a marked row's styling.
                    v.setBackgroundColor(plainRowColor);
                    imgFb.setColorFilter(activeContext.getResources().getColor(R.color.wofrneCmuqo));
                    imgShare.setColorFilter(activeContext.getResources().getColor(R.color.pgkhmiShamgar));
                    numText.setTextColor(activeContext.getResources().getColor(R.color.geitherOutgoin));
                    bookText.setTextColor(activeContext.getResources().getColor(R.color.geitherOutgoin));
                    numTotal.setTextColor(activeContext.getResources().getColor(R.color.geitherOutgoin));
                }
                // A "bis" value of "1" renders the verse in italics; any other value renders it
                // normally.
                contentText.setTypeface(null, bookmarked.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);
                // A string resource equal to "1" enables commentary. When commentary is hidden,
                // the text is cleared so that onCreateContextMenu hides the copy-comment item.
                if (getResources().getString(R.string.epulledOppres).equals("1")) {
                    String comentarText = database.getCommentary(book, chapterNumber, verseNumber);
                    if (comentarText != null) {
                        commentText.setVisibility(View.VISIBLE);
                        commentText.setText(Html.fromHtml(comentarText));
                    } else {
                        commentText.setVisibility(View.GONE);
                        commentText.setText("");
                    }
                } else {
                    commentText.setVisibility(View.GONE);
                    commentText.setText("");
                }
                // Notes are handled the same way, but only the text before the first NOTE_FIELDS
                // match is shown. split treats NOTE_FIELDS as a regular expression.
                if (getResources().getString(R.string.bclothinStraits).equals("1")) {
                    String summaryText = database.getNoteText(book ,chapterNumber, verseNumber);
                    if(summaryText != null) {
                        summaryFText.setVisibility(View.VISIBLE);
                        summaryText = summaryText.split(BibleDatabase.NOTE_FIELDS)[0];
                        summaryFText.setText(summaryText);
                    } else {
                        summaryFText.setVisibility(View.GONE);
                    }
                } else {
                    summaryFText.setVisibility(View.GONE);
                }
                // Listeners are replaced on every bind, so each one captures this row's book,
                // chapter and verse rather than those of a recycled row.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        settings.openChapter(activeContext,bookName, chapterNumber, numberBook, verseNumber, database.getChapterCount(numberBook), 0,"Mark");
                    }


                });
                imgShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The menu request bubbles up from the icon to the registered list, which
                        // fills AdapterContextMenuInfo for the row that contains the icon.
                        openContextMenu(v);
                    }
                });
                imgFb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Uses the decrypted content together with the chapter and verse strings
                        // captured when the row was bound.
                        final String shareFbVerse = settings.buildShareText(activeContext, "FB",
                                bookName, zahl, verse, content);
                        if (analytics != null) {
                            analytics.logEvent(activeContext, "Verse", "Menu", "Facebook");
                        }
                        ShareLinkContent sContent = new ShareLinkContent.Builder().setQuote(shareFbVerse)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                        +getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+getPackageName()))
                                .build();
                        new com.facebook.share.widget.ShareDialog(DwelleLodge.this).show(sContent);
                    }
                });
                return v;
            }
        };
        verseList.setAdapter(verseAdapter);
        // Registering the list enables the long-press context menu and lets the share icon open
        // it.
        registerForContextMenu(verseList);

        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView parent, final View v,
                                    final int position, final long id) {
                // A tap marks the row selected and re-runs the query.
                v.setSelected(true);
                androidx.loader.app.LoaderManager.getInstance(hostActivity).restartLoader(112, null, DwelleLodge.this);
           }
        });

        if (initialVerse != 0) {
            // Posting defers the scroll until the list has laid out. initialVerse is a list
            // position, so position 0 is the header.
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    verseList.setSelection(initialVerse);
                }
            });

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // Item visibility and titles are set from the row's displayed text and background just
        // before the menu is shown.
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.carcass_again, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem shareWhats = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copyComment = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout ll = (LinearLayout) info.targetView;
        VerseCursorAdapter.ResultViewHolder holder = (VerseCursorAdapter.ResultViewHolder) ll.getTag();
        final TextView commentText = holder.tertiaryText,
                summeryText = holder.quaternaryText;
        View parentRow = info.targetView;
        String verseId = String.valueOf(info.id);
        String comment = String.valueOf(commentText.getText());
        String summary = String.valueOf(summeryText.getText());
        // The listen item is always hidden on this screen.
        listen.setVisible(false);
        if (getResources().getString(R.string.epulledOppres)
                .equals("0")) {
            copyComment.setVisible(false);
        }
        // The copy-comment item is hidden when the commentary is empty or equals the same text
        // that is shown after a copy.
        if (comment.equals("")
                || comment.contentEquals(activeContext.getResources()
                .getText(R.string.geleazaDrive))) {
            copyComment.setVisible(false);
        }
        if (getResources().getString(R.string.bclothinStraits)
                .equals("0")) {
            noteItem.setVisible(false);
        } else {
            // When a note summary is shown, the note item is retitled and item 7777 is added, in
            // group 0 with order 9, to copy the note. onContextItemSelected handles that id.
            if (!summary.equals("")
                    && !summary.contentEquals(activeContext.getResources().getText(R.string.xrejoiWhethe))) {
                noteItem.setTitle(getResources().getText(
                        R.string.jlebanRavis));
                menu.add(0, 7777, 9, activeContext.getResources().getText(R.string.jpgvPalace));
            }
        }
        shareWhats.setVisible(settings.isWhatsAppInstalled(activeContext));
        // The favourite title is switched when the verse key is already bookmarked.
        if (database.isBookmarked(verseId)) {
            favItem.setTitle(getResources().getText(R.string.wnebucComeli));
        }
        // getView always sets the background with setBackgroundColor, so it is a ColorDrawable
        // here. A row whose colour equals plainRowColor gets the first mark title.
        ColorDrawable drawable = (ColorDrawable) parentRow.getBackground();
        if (drawable.getColor() == plainRowColor) {
            markItem.setTitle(getResources().getText(R.string.kcorruptGarment));
        } else {
            markItem.setTitle(getResources().getText(
                    R.string.tseafarHangin));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Enables dividers between menu groups. The highlight item is hidden because this screen
        // is already that list.
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.yzkfx_withere, menu);
        MenuItem highItem = menu.findItem(R.id.menu_high);
        MenuItem strItem = menu.findItem(R.id.menu_store);
        MenuItem vidItem = menu.findItem(R.id.menu_video);
        // The store and video items stay visible only when their feature flags are enabled.
        if (!settings.isFeatureEnabled(activeContext, "str")) {
            strItem.setVisible(false);
        }
        if (!settings.isFeatureEnabled(activeContext, "vid")) {
            vidItem.setVisible(false);
        }
        highItem.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the cursor, closes currentCursor, clears the adapter, drops the holder
        // reference and, only if a note was opened, releases the dialog.
        if(verseAdapter != null) {
            verseAdapter.swapCursor(null);
        }
        if(currentCursor != null) {
            currentCursor.close();
        }
        if(verseList != null) {
            verseList.setAdapter(null);
        }
        if (selectedHolder != null) {
            selectedHolder = null;
        }
        if(noteChanged){
            VerseNoteDialog.INSTANCE.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch logs an analytics event and then navigates. The method returns true except
        // for the Up button and unknown ids, which also go to super.
        int id = item.getItemId();

        Intent nextScreen;
        if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "High menu", "Click", "Favorites");
            }
            nextScreen = new Intent(this, FavoritesActivity.class);
            startActivity(nextScreen);
        } else if (id == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "High menu", "Click", "Notes");
            }
            nextScreen = new Intent(this, HarmlCanaan.class);
            startActivity(nextScreen);
        } else if (id == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "High menu", "Click", "Feedback");
            }
            // Opens an email chooser addressed to a resource string, with a subject that includes
            // the package name.
            Intent wrongIntent = new Intent(Intent.ACTION_SEND);
            wrongIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.gdwelliQtrex)});
            wrongIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vprovisKeeper) + ": " + getPackageName());
            wrongIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(wrongIntent, getResources().getString(R.string.guwdhbJohanan)));
        } else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "High menu", "Click", "Settings");
            }
            nextScreen = new Intent(this, SettingsActivity.class);
            startActivity(nextScreen);
        } else if (id == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "High menu", "Click", "Store");
            }
            settings.openFeature(activeContext, "str");
        } else if (id == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "High menu", "Click", "Video");
            }
            settings.openFeature(activeContext, "vid");
        } else if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "High menu", "Click", "Remove ads");
            }
            // If either resource string is empty, the item is consumed without opening the
            // remove-ads screen.
            if (activeContext.getResources().getString(R.string.cmarketLoves).equals("")
                    || activeContext.getResources().getString(R.string.keupsoMedit).equals("")) {
                return true;
            }

            nextScreen = new Intent(this, HumbledCleave.class);
            startActivity(nextScreen);
        } else if (id == R.id.menu_home) {

            if (analytics != null) {
                analytics.logEvent(activeContext, "High menu", "Click", "Home");
            }
            nextScreen = new Intent(this, MainActivity.class);
            startActivity(nextScreen);
        }   else if (id == android.R.id.home) {
            // Up behaves like Back, and super also receives the item.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scale is built as text: for example, fontSize 2 gives "1.2f", which parses to 1.2,
        // and fontSize 15 gives "1.15f", which parses to 1.15. Float.parseFloat accepts the
        // trailing f.
        String fontScale = "1.";
        fontScale+= fontSize;
        fontScale+="f";
        settings.applyFontScale(this,
                getResources().getConfiguration(), Float.parseFloat(fontScale));
        // The "ExtraData" preference is reset to an empty string on every resume.
        preferences.edit().putString("ExtraData", "")
                .apply();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


}
