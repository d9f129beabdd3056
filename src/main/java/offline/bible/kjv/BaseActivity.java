package offline.bible.kjv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.bible.storage.AppHelper;
import app.bible.storage.Analytics;
import app.bible.storage.BibleDatabase;

public class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
    private static BaseActivity instance;
    public Context activeContext;
    public boolean databaseReady;
    public SharedPreferences preferences;
    public BibleDatabase database;

    public static synchronized BaseActivity getInstance() {
        if (instance == null) {
            instance = new BaseActivity();
        }
        return instance;
    }

    public final AppHelper settings = AppHelper.INSTANCE;
    public final Analytics analytics = Analytics.INSTANCE;
    public SharedPreferences loadPreferences(Context appcontext){
        return settings.getPreferences(appcontext.getApplicationContext());
    }
    /**
     * Opens or prepares the shared database. The stored flag decides the path: false means
     * first-time initialize, true means reopen if closed.
     */
    public BibleDatabase initDatabase(Context appContext){
    	if(preferences == null){
            preferences = loadPreferences(appContext);
        }
        // One read sets both this activity's databaseReady and the global fullscreenAdsActive; a
        // missing key counts as false.
        BibleApp.fullscreenAdsActive = databaseReady = preferences.getBoolean("igloriouSadduce", false);
    	try{
            database = BibleDatabase.getInstance(appContext.getApplicationContext());
        } catch(Exception e) {}
    	if(!databaseReady){
    		database.initialize();
    	} else {
    		if(database!=null && !database.isOpen()){
	    		database.openDatabase();
	    	}
        }
    	return database;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initDatabase loads preferences itself if none are set yet, so it can run before the
        // assignment below.
        initDatabase(this);
        this.preferences = loadPreferences(this);
        activeContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once any activity pauses, BibleApp skips its splash-ad steps until something sets this
        // flag again.
        BibleApp.splashEnabled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        settings.setAppRunning(getApplicationContext(), true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        settings.setAppRunning(getApplicationContext(), true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
