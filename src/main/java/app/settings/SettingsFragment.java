/*
 * Builds the app's settings screen from a preference XML and keeps it in step with stored values,
 * runtime permissions, alarms, night mode, a toolbar service and text-to-speech. onAttach captures
 * the context and activity, and onCreatePreferences binds the preference fields, decides which
 * switches are visible and creates a TextToSpeech engine; the engine's onInit callback then fills
 * the language list and afterwards the voice list. onResume registers the fragment as the change
 * listener and onPause unregisters it, so onSharedPreferenceChanged reacts only while the screen
 * is in front. Time choices go through showTimePicker, and both of its dialog paths end in
 * prefStore.scheduleAlarm under the "verTime" key.
 */
package app.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

import app.dialog.FontSizeDialog;
import offline.bible.kjv.BibleApp;
import offline.bible.kjv.MainActivity;
import offline.bible.kjv.R;
import offline.bible.kjv.activities.FavoritesActivity;
import offline.bible.kjv.covetouheld.DwelleLodge;
import offline.bible.kjv.covetouheld.HarmlCanaan;
import offline.bible.kjv.covetouheld.HumbledCleave;
import offline.bible.kjv.components.ToolbarService;
import pub.devrel.easypermissions.EasyPermissions;
import app.bible.storage.Analytics;
import app.bible.storage.AppHelper;

/**
 * The fragment passes itself as the callback for preference changes, the platform time dialog,
 * engine start-up and EasyPermissions results. This lets each flow come back into the same shared
 * fields.
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {

    /**
     * Bound by findPreference in onCreatePreferences. This stays null if the XML has no preference
     * with that key, which is why most uses check for null first.
     */
    private ListPreference dailyVersesPref;
    private SwitchPreference rememberPref;
    /**
     * Its entries are filled by loadVoices, and its values are the semicolon-joined voice
     * descriptions built there.
     */
    private ListPreference audioVoicesPref;
    private ListPreference audioLangPref;
    /**
     * Holds the shared helper used for scheduling, feature flags, styling and permission requests.
     * The second field holds the shared event logger.
     */
    private final AppHelper prefStore = AppHelper.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    /**
     * Both dialogs are kept in fields so that onDestroy can dismiss them if they are still open.
     */
    private Dialog timeSetupDialog;
    private TimePickerDialog timePickerDialog;
    private Preference dateFilterPref;
    /**
     * Set to true in onCreatePreferences once any of the helper's autostart intents resolves to an
     * activity. The autostart switch is shown only when this is true.
     */
    private boolean hasAutostartIntent = false;
    /**
     * Set when the font size dialog is opened. onStop and onDestroy then release FontSizeDialog
     * only in that case.
     */
    private boolean textSizeChanged;
    private SwitchPreference locationPref;
    private SwitchPreference statePref;
    private SwitchPreference overlayPref;
    /**
     * Default shared preferences, assigned in onCreatePreferences. onPause and onResume check it
     * for null because they may run before it is set.
     */
    private SharedPreferences prefs;
    /**
     * Holds the verse time in "hour:minute" form, for example "7:30". It is read from the
     * "verTime" preference and split on the colon.
     */
    private String verTime;
    private Activity activity;
    private Context context;
    /**
     * Created in onCreatePreferences and again in onResume after onPause has shut the engine down
     * and set this field to null.
     */
    private TextToSpeech tts;
    /**
     * Holds the theme mode from the helper's "modType" int: 2 means night mode on and 1 means off.
     * onSharedPreferenceChanged flips it.
     */
    private int modType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach normally sets the context first, so this only fills it in when it is still
        // missing.
        if (context == null) {
            context = getContext();
        }

    }

    //region TextToSpeech

    private void loadVoices() {
        // Voice objects exist only from API 21, so on older devices the voice preference is hidden
        // instead.
        if (tts != null && Build.VERSION.SDK_INT >= 21) {
            List<VoiceEntry> voiceList = new ArrayList<>();

            try {
                Set<Voice> voices = tts.getVoices();

                if (voices != null) {

                    for (Voice voice : voices) {
                        // The selected language is read for every voice, so a language change
                        // saved before the next call to this method is picked up.
                        String audioLang = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_lang", getString(R.string.hapostlSolit));

                        //exclude languages others than selected
                        if (audioLang.contains("_")) {
                            // A stored value such as "en_US" becomes "en", so any voice whose
                            // locale string starts with "en" is kept, whatever its region.
                            String[] prefLocaleArr = audioLang.split("_");
                            audioLang = prefLocaleArr[0];
                        }

                        if (voice.getLocale().toString().startsWith(audioLang)) {
                            // The stored value is the voice name and its locale, quality, latency,
                            // network flag and features joined by semicolons. The shown label
                            // starts as the bare voice name.
                            String voiceString = voice.getName() + ";" + voice.getLocale() + ";" + voice.getQuality() + ";" + voice.getLatency() + ";" + voice.isNetworkConnectionRequired() + ";" + voice.getFeatures();
                            VoiceEntry voiceItem = new VoiceEntry(voiceString, voice.getName());
                            voiceList.add(voiceItem);
                        }
                    }
                } else {
                    // When the engine returns no voice set, the system activity for installing TTS
                    // data is opened, and the list stays empty.
                    Intent installIntent = new Intent();
                    installIntent.setAction(
                            TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }

            } catch (Exception ignored) {

            }

            // Sorts by shown label without regard to case. The voice names are turned into
            // readable labels only after sorting, so the order follows the raw names.
            Collections.sort(voiceList, VoiceEntry.labelComparator);

            CharSequence[] entries = new CharSequence[voiceList.size()];
            CharSequence[] entryValues = new CharSequence[voiceList.size()];

            for (int i = 0; i < entries.length; i++) {
                String value = voiceList.get(i).label;
                //Disassemble default output for code and region
                if (value.contains("#")) {
                    String[] chunk = value.split("#");
                    String[] codes = chunk[0].split("-");
                    String region = chunk[1].replace("_", " ").replace("-", " ");
                    value = codes[0] + "_" + codes[1].toUpperCase() + " (" + prefStore.formatLabel(region) + ")";
                }

                // A name such as "en-gb-x-abc-local" splits at "-x-" into "en-gb" and "abc-local",
                // which gives "en_GB (" plus formatLabel("abc local") plus ")". The region's
                // hyphens are replaced, so the later '-' check no longer matches.
                if (value.contains("-x-")) {
                    String[] chunk = value.split("-x-");
                    String[] codes = chunk[0].split("-");
                    String region = chunk[1].replace("-", " ");
                    value = codes[0] + "_" + codes[1].toUpperCase() + " (" + prefStore.formatLabel(region) + ")";
                }

                // A remaining hyphenated name with two parts, such as "en-gb", becomes "en (" plus
                // formatLabel("gb") plus ")". With three parts, such as "fr-fr-abc", it becomes
                // "fr_fr (" plus formatLabel("abc") plus ")". Any other part count leaves the name
                // as it is.
                if (value.contains("-")) {
                    String[] codes = value.split("-");
                    if (codes.length == 2) {
                        value = codes[0] + " (" + prefStore.formatLabel(codes[1]) + ")";
                    }
                    if (codes.length == 3) {
                        value = codes[0] + "_" + codes[1] + " (" + prefStore.formatLabel(codes[2]) + ")";
                    }
                }

                entries[i] = value;
                entryValues[i] = voiceList.get(i).value;
            }

            // When no voice matches, the preference keeps its earlier entries and its earlier
            // enabled state.
            if (entries.length > 0) {
                audioVoicesPref.setEntries(entries);
                audioVoicesPref.setEntryValues(entryValues);
                audioVoicesPref.setEnabled(true);
            }

        } else
            audioVoicesPref.setVisible(false);
    }

    /**
     * Pairs the stored value of a list entry with the text shown for it. Both the language list
     * and the voice list use this type.
     */
    static class VoiceEntry implements Comparable<VoiceEntry> {
        final private String value;
        final private String label;

        VoiceEntry(String value, String label) {
            this.value = value;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Both strings are upper-cased and then compared ignoring case, so "english" and "English"
         * sort as equal.
         */
        public static Comparator<VoiceEntry> labelComparator = new Comparator<VoiceEntry>() {
            @Override
            public int compare(VoiceEntry a, VoiceEntry b) {
                return a.getLabel()
                        .toUpperCase()
                        .compareToIgnoreCase(b.getLabel().toUpperCase());
            }
        };

        /**
         * Both sorts in this class pass labelComparator explicitly instead of using this natural
         * order.
         */
        @Override
        public int compareTo(VoiceEntry voiceEntry) {
            return 0;
        }
    }

    private void showTimePicker() {


        // This local variable hides the prefs field and reads the default preferences directly
        // from the context.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        //gets time from preference or default
        verTime = prefs.getString("verTime", prefStore.getDefaultVerseTime());
        //fall back to the default time
        if (verTime.equals("0:00"))
            verTime = prefStore.getDefaultVerseTime();
        String[] data = verTime.split(":");
        // The stored time must have the form "hour:minute" with numeric parts, otherwise parsing
        // fails.
        int minute = Integer.parseInt(data[1]);
        int hour = Integer.parseInt(data[0]);

        //SDK specific function for minutes and hours
        if (isLollipop() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            final String selectedAm;
            String sHour;
            String sMinute;

            // Converts a 24-hour value to 12-hour form. For example, 15 becomes 3 PM and 9 stays 9
            // AM. Hours 0 and 12 are not changed and are marked AM.
            if (hour > 12) {
                selectedAm = "PM";
                hour = hour - 12;
            } else {
                selectedAm = "AM";
            }

            // Pads the hour with a zero, so 3 becomes "03". The padded string must match an
            // adapter item exactly for getPosition to find it.
            if (hour < 10) {
                sHour = "0" + hour;
            } else {
                sHour = String.valueOf(hour);
            }

            if (minute < 10) {
                sMinute = "0" + minute;
            } else {
                sMinute = String.valueOf(minute);
            }

            //hour
            List<String> list = new ArrayList<>();
            String sh;
            // Builds 13 hour items, "00" to "12", so a stored hour of 0 or 12 can still be
            // preselected.
            for (int i = 0; i <= 12; i++) {
                sh = Integer.toString(i);
                if (i < 10) {
                    sh = "0" + sh;
                }
                list.add(sh);
            }
            final ArrayAdapter<String> hourAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, list);

            //minute
            List<String> list2 = new ArrayList<>();
            String sm;
            // Builds 60 minute items, "00" to "59", padded the same way as the stored minute.
            for (int i = 0; i <= 59; i++) {
                sm = Integer.toString(i);
                if (i < 10) {
                    sm = "0" + sm;
                }
                list2.add(sm);
            }
            final ArrayAdapter<String> minuteAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, list2);

            //am
            List<String> list3 = new ArrayList<>();
            list3.add("AM");
            list3.add("PM");
            final ArrayAdapter<String> amAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, list3);


            // The custom dialog is stored in the field so that the Save button and onDestroy can
            // dismiss it.
            timeSetupDialog = new Dialog(context, R.style.TimeDialog);
            timeSetupDialog.setCancelable(true);

            //inflate view
            LinearLayout timePickerLayout = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.time_picker_dialog, null);
            // Set up the hour spinner
            final Spinner hourSpinner = timePickerLayout.findViewById(R.id.hour_spinner);
            hourSpinner.setAdapter(hourAdapter);

            // Set up the minute spinner
            final Spinner minuteSpinner = timePickerLayout.findViewById(R.id.minute_spinner);
            minuteSpinner.setAdapter(minuteAdapter);

            // Set up the AM/PM spinner
            final Spinner amSpinner = timePickerLayout.findViewById(R.id.am_pm_spinner);
            amSpinner.setAdapter(amAdapter);

            //set default values
            hourSpinner.setSelection(hourAdapter.getPosition(sHour));
            minuteSpinner.setSelection(minuteAdapter.getPosition(sMinute));
            amSpinner.setSelection(amAdapter.getPosition(selectedAm));

            // Set up the Cancel button
            Button cancelButton = timePickerLayout.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeSetupDialog.dismiss();
                }
            });

            // Set up the Save button
            Button saveButton = timePickerLayout.findViewById(R.id.save_button);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Converts back to 24-hour form. For example, "03" with PM gives 15. An hour
                    // of 12 is left at 12 with either AM or PM.
                    int hour = Integer.parseInt(hourSpinner.getSelectedItem().toString());
                    String amPM = amSpinner.getSelectedItem().toString();
                    if (amPM.equals("PM") && hour < 12)
                        hour += 12;

                    // The values "0" (daily) and "1" (weekly) are scheduled here with the minute
                    // string as shown, so 3:05 PM becomes "15:05". Any other frequency goes
                    // through onTimeSet, which maps the value and logs it, and there the minute is
                    // an int, so 5 becomes "15:5".
                    if (dailyVersesPref != null && dailyVersesPref.getValue() != null) {
                        if (dailyVersesPref.getValue().equals("0")) {
                            prefStore.scheduleAlarm(
                                    hour + ":" + minuteSpinner.getSelectedItem().toString(),
                                    context,
                                    "day",
                                    "lodgingreputat.ProfaneDaughte",
                                    1,
                                    "verTime",
                                    true);

                        } else if (dailyVersesPref.getValue().equals("1")) {
                            prefStore.scheduleAlarm(
                                    hour + ":" + minuteSpinner.getSelectedItem().toString(),
                                    context,
                                    "week",
                                    "lodgingreputat.ProfaneDaughte",
                                    1,
                                    "verTime",
                                    true);

                        } else {
                            onTimeSet(null, hour, Integer.parseInt(minuteSpinner.getSelectedItem().toString()));
                        }
                    }
                    // The dialog closes after Save even when no frequency is selected and nothing
                    // was scheduled.
                    if (timeSetupDialog != null)
                        timeSetupDialog.dismiss();
                }
            });


            timeSetupDialog.setContentView(timePickerLayout);

            if (timeSetupDialog.getWindow() != null) {
                // Makes the dialog as wide as the screen. The window can be null, so it is checked
                // first.
                timeSetupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The dialog is shown only while the host activity exists and is not finishing,
            // because showing it on a dead window would fail.
            if (activity != null && !activity.isFinishing()) {
                timeSetupDialog.show();
            }

        } else {
            // Uses theme 0 and a 24-hour view. The chosen time comes back through this fragment's
            // onTimeSet.
            timePickerDialog = new TimePickerDialog
                    (
                            getActivity(),
                            0,
                            this,
                            hour,
                            minute,
                            true
                    );
            if (activity != null && !activity.isFinishing()) {
                timePickerDialog.show();
            }

        }
    }

    /**
     * Both bounds are inclusive.
     */
    private static boolean isSdkInRange(final int min, final int max) {
        final int sdk = Build.VERSION.SDK_INT;
        return sdk >= min && sdk <= max;
    }

    private static boolean isLollipop() {
        // True only on API 21 and 22.
        return isSdkInRange(21, 22);
    }

    private void loadLanguages() {
        List<VoiceEntry> languageList = new ArrayList<>();
        // Every locale the runtime knows is checked against the engine, so the list contains only
        // languages the engine supports.
        Locale[] locales = Locale.getAvailableLocales();

        for (Locale locale : locales) {
            try {
                if (tts != null) {
                    int res = tts.isLanguageAvailable(locale);

                    // Only the exact LANG_AVAILABLE result counts. Results that report country or
                    // variant support are not included.
                    if (res == TextToSpeech.LANG_AVAILABLE) {
                        // Upper-cases the first letter of the display name, so a name starting
                        // "español" is shown as "Español".
                        String language = locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1);
                        // The stored value is Locale.toString(), for example "en_US", which is the
                        // form that loadVoices splits on '_'.
                        VoiceEntry voiceItem = new VoiceEntry(String.valueOf(locale), language);
                        languageList.add(voiceItem);
                    }
                }
            } catch (MissingResourceException ignored) {

            }

        }

        Collections.sort(languageList, VoiceEntry.labelComparator);

        CharSequence[] entries = new CharSequence[languageList.size()];
        CharSequence[] entryValues = new CharSequence[languageList.size()];

        for (int i = 0; i < entries.length; i++) {
            entries[i] = languageList.get(i).label;
            entryValues[i] = languageList.get(i).value;
        }


        if (entries.length > 0) {
            audioLangPref.setEntries(entries);
            audioLangPref.setEntryValues(entryValues);
            audioLangPref.setEnabled(true);
        }

        // When no language has been chosen yet, the resource default is stored. onInit runs this
        // method before loadVoices, so the voice filter then has a language to use.
        if (prefs.getString("pref_audio_lang", null) == null) {
            audioLangPref.setValue(getString(R.string.hapostlSolit));
        }

    }

    private void shutdownTts(TextToSpeech tts) {
        // Stops any speech and then releases the engine. Passing null does nothing, so it is safe
        // to call from several lifecycle methods.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }
    //endregion

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Turns on dividers between menu groups before the menu is inflated.
        MenuCompat.setGroupDividerEnabled(menu, true);
        inflater.inflate(R.menu.yzkfx_withere, menu);

        MenuItem settingsItem = menu.findItem(R.id.menu_settings);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        // The store and video items stay visible only when the helper reports the "str" or "vid"
        // feature as enabled.
        if (!prefStore.isFeatureEnabled(context, "str")) {
            storeItem.setVisible(false);
        }
        if (!prefStore.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }

        // The settings item is always hidden on this screen.
        settingsItem.setVisible(false);

    }

    @Override
    public void onDestroy() {
        // The engine and any open dialog are released here as well, in case the earlier lifecycle
        // methods did not run.
        shutdownTts(tts);
        if (textSizeChanged) {
            FontSizeDialog.INSTANCE.release();
        }

        if (timeSetupDialog != null) {
            // Each dialog that was ever created is dismissed and then cancelled.
            timeSetupDialog.dismiss();
            timeSetupDialog.cancel();
        }

        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog.cancel();
        }


        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        shutdownTts(tts);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Releases the engine a second time inline. The context is then cleared, so any callback
        // that runs after detaching sees a null context.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        context = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Branches that set an intent fall through to the single startActivity at the end. The
        // feedback, store, video, ads and unknown-item branches return early.
        int i = item.getItemId();
        Intent intent;
        if (i == R.id.menu_fav) {
            analytics.logEvent(this.context, "Conf menu", "Click", "Favorites");
            intent = new Intent(activity, FavoritesActivity.class);
        } else if (i == R.id.menu_notes) {
            analytics.logEvent(this.context, "Conf menu", "Click", "Notes");
            intent = new Intent(activity, HarmlCanaan.class);
        } else if (i == R.id.menu_high) {
            analytics.logEvent(this.context, "Conf menu", "Click", "High");
            intent = new Intent(activity, DwelleLodge.class);
        } else if (i == R.id.menu_feedback) {
            analytics.logEvent(this.context, "Conf menu", "Click", "Feedback");
            // Opens a chooser for an email with the recipient and subject from resources, plus
            // this package name. The "message/rfc822" type limits the chooser to mail apps.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.gdwelliQtrex)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vprovisKeeper) + ": " + this.context.getPackageName());
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.guwdhbJohanan)));

            return true;
        } else if (i == R.id.menu_store) {
            analytics.logEvent(this.context, "Conf menu", "Click", "Store");
            prefStore.openFeature(this.context, "str");

            return true;
        } else if (i == R.id.menu_video) {
            analytics.logEvent(this.context, "Conf menu", "Click", "Video");
            prefStore.openFeature(this.context, "vid");
            return true;
        } else if (i == R.id.menu_ads) {
            analytics.logEvent(this.context, "Conf menu", "Click", "Remove ads");

            // check the values to know if the component is set
            if (!this.context.getResources().getString(R.string.keupsoMedit).equals("") &&
                    !this.context.getResources().getString(R.string.cmarketLoves).equals("")) {

                intent = new Intent(activity, HumbledCleave.class);

            } else {
                return true;
            }

        } else if (i == R.id.menu_home) {
            analytics.logEvent(this.context, "Conf menu", "Click", "Home");

            intent = new Intent(activity, MainActivity.class);
        } else if (i == android.R.id.home) {
            //noinspection ConstantConditions
            activity.onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        activity.startActivity(intent);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Nulling the engine here makes onResume create a fresh one. The listener is removed so
        // that changes made while the screen is hidden are not handled here.
        shutdownTts(tts);
        tts = null;
        if (prefs != null)
            prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Creates an engine bound to a fixed engine package. Its onInit callback refills the
        // language and voice lists.
        if (tts == null)
            tts = new TextToSpeech(BibleApp.getAppContext(), this, "com.google.android.tts");

        if (prefs != null)
            prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // FontSizeDialog is released only if it was opened from this screen.
        if (textSizeChanged)
            FontSizeDialog.INSTANCE.release();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Code 25 is the location request and code 35 the phone-state request, both started in
        // onSharedPreferenceChanged. For a denial, the stored flag is set to false and the switch
        // is unchecked to match.
        switch (requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location", "Denied");
                // Handle the denied request
                prefs.edit().putBoolean("pref_perm_location", false).apply();
                locationPref.setChecked(false);
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Denied");
                prefs.edit().putBoolean("pref_perm_state", false).apply();
                statePref.setChecked(false);
                break;
        }
        // The denied toast is shown for every request code, including codes this switch does not
        // handle.
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_denied)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        addPreferencesFromResource(R.xml.pref);


        // Falls back to the application context when the fragment has not been attached yet.
        if (context == null)
            context = BibleApp.getAppContext();

        if (getActivity() != null && getActivity().getWindow() != null)
            prefStore.applyWindowStyle(context, getActivity().getWindow());


        // The helper's own preference store holds the mode, font size and feature flags. The
        // default preferences hold the switch values that the XML writes.
        final SharedPreferences prefsCache = prefStore.getPreferences(context);
        modType = prefsCache.getInt("modType", 1);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults come from string resources parsed as ints, so each of those resources must hold
        // a plain number.
        int fontSize = prefsCache.getInt("fontSize", Integer.parseInt(context.getString(R.string.pexaltFaint)));
        int state = prefsCache.getInt("state", Integer.parseInt(context.getString(R.string.eneighXmgip)));
        int find = prefsCache.getInt("find", Integer.parseInt(context.getString(R.string.wbelongPverz)));


        locationPref = (SwitchPreference) findPreference("pref_perm_location");
        statePref = (SwitchPreference) findPreference("pref_perm_state");
        overlayPref = (SwitchPreference) findPreference("pref_perm_overlay");
        dateFilterPref = findPreference("btnDateFilter");

        Preference autoStart = (SwitchPreference) findPreference("pref_perm_autostart");
        dailyVersesPref = (ListPreference) findPreference("pref_daily_verses");
        audioLangPref = (ListPreference) findPreference("pref_audio_lang");
        audioVoicesPref = (ListPreference) findPreference("pref_audio_voices");
        rememberPref = (SwitchPreference) findPreference("pref_remember");

        // Builds the scale from the digits of the font size. For example, 2 gives "1.2f", which
        // parseFloat reads as 1.2, and 15 gives "1.15f", which is 1.15.
        String fontScale = "1." + fontSize + "f";
        prefStore.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(fontScale));

        // The phone-state switch starts hidden. Only turning the caller switch on shows it again.
        if (statePref != null) {
            statePref.setVisible(false);
        }

        //toolbar service
        Preference pref = (SwitchPreference) findPreference("pref_toolbar");
        Preference prefCaller = (SwitchPreference) findPreference("pref_caller");
        TwoStatePreference modPref = (SwitchPreference) findPreference("pref_night_mode");

        if (pref != null) {
            // The toolbar switch is hidden when the stored toolbar flag is 0 or when the helper
            // reports the toolbar as hidden.
            int toolbar = prefsCache.getInt("toolbar", Integer.parseInt(context.getString(R.string.default_toolbar)));
            if (toolbar == 0 || prefStore.isToolbarHidden(context))
                pref.setVisible(false);
        }

        // When the stored state is 0, the caller and overlay switches are both hidden.
        if (state == 0) {
            if (prefCaller != null)
                prefCaller.setVisible(false);
            if (overlayPref != null)
                overlayPref.setVisible(false);
        }

        //mode
        if (modType == 2 && modPref != null)
            modPref.setChecked(true);
        else if (modPref != null)
            modPref.setChecked(false);

        // Runtime permissions start at API 23. Below that, all permission switches and their
        // category are hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPref != null)
                locationPref.setVisible(false);
            if (statePref != null)
                statePref.setVisible(false);
            if (overlayPref != null)
                overlayPref.setVisible(false);
            if (autoStart != null)
                autoStart.setVisible(false);

            Preference permCategory = (PreferenceCategory) findPreference("pref_permissions");
            if (permCategory != null)
                permCategory.setVisible(false);

        } else {
            // On API 23 and up, the location switch is hidden when the stored find flag is 0.
            if (find == 0)
                locationPref.setVisible(false);

        }

        // Stops at the first autostart intent that an installed activity can handle.
        for (Intent intent : prefStore.autostartIntents) {
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                hasAutostartIntent = true;
                break;
            }
        }
        if (autoStart != null)
            autoStart.setVisible(hasAutostartIntent);


        // Engine start-up is asynchronous. The language and voice lists are filled later, in
        // onInit.
        tts = new TextToSpeech(BibleApp.getAppContext(), this, "com.google.android.tts");

        analytics.logScreen(activity, "Settings");

        // The time row is set up only when the XML has both the row and the frequency list and a
        // frequency is stored. It is hidden while the stored "verFreq" is "never".
        if (dateFilterPref != null && dailyVersesPref != null && dailyVersesPref.getValue() != null) {

            if (prefs.getString("verFreq", "day").equals("never")) {
                dateFilterPref.setVisible(false);
            }
            dateFilterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showTimePicker();

                    // Returning false lets the preference's default click handling run after the
                    // picker is shown.
                    return false;
                }
            });
        }


        final Preference showBuy = findPreference("pref_subscribe");
        if (showBuy != null)
            showBuy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    analytics.logEvent(context, "Preferences", "Button", "Subscribe");

                    Intent intent = new Intent(activity, HumbledCleave.class);
                    startActivity(intent);

                    return true;
                }
            });


        Preference showFontDialog = findPreference("pref_text_size");
        if (showFontDialog != null)
            showFontDialog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opening the dialog marks the text size as changed, so the dialog is released
                    // in onStop and onDestroy.
                    FontSizeDialog.INSTANCE.showFontSize(context, 1, 1, 1, 1, "", 7);
                    textSizeChanged = true;
                    return true;
                }
            });
        //hide the permissions category when none of its switches is shown
        if (statePref != null && !statePref.isVisible()) {
            if (autoStart != null && !autoStart.isVisible()) {
                if (locationPref != null && !locationPref.isVisible()) {
                    if (overlayPref != null && !overlayPref.isVisible()) {
                        Preference permCategory = (PreferenceCategory) findPreference("pref_permissions");
                        if (permCategory != null) {
                            permCategory.setVisible(false);
                        }

                    }
                }
            }
        }
    }

    /**
     * Called by the engine once it is ready. The status is not checked, and languages load before
     * voices so the voice filter can read the stored language.
     */
    @Override
    public void onInit(int status) {
        //read and set tts supported languages
        loadLanguages();
        loadVoices();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefCache, String key) {

        // The helper's store is read again from the application context, so it does not depend on
        // this fragment's context field.
        final SharedPreferences prefsCache = prefStore.getPreferences(BibleApp.getAppContext());

        if (prefCache != null) {
            // Each key below is checked with its own if, and one change matches at most one of
            // them. Turning location on starts request 25 only when the coarse location permission
            // is missing. Turning it off only shows a hint toast.
            if (key.equals("pref_perm_location")) {
                boolean setPermission = prefCache.getBoolean("pref_perm_location", true);

                if (setPermission) {

                    /* Check if the app already has (ACCESS_COARSE_LOCATION) permission */
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        /* Build and launch rationale dialog */
                        EasyPermissions.requestPermissions(prefStore.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));

                    }
                } else {
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_disabled_hint)), Toast.LENGTH_LONG).show();
                }
            }
            // Same flow as location, for the phone-state permission and request code 35.
            if (key.equals("pref_perm_state")) {
                boolean setPermission = prefCache.getBoolean("pref_perm_state", true);

                if (setPermission) {

                    /* Check if the app already has (READ_PHONE_STATE) permission */
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {

                        /* Build and launch rationale dialog */
                        EasyPermissions.requestPermissions(prefStore.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));

                    }
                } else {
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_disabled_hint)), Toast.LENGTH_LONG).show();
                }
            }

            if (key.equals("pref_perm_overlay")) {
                boolean setPermission = prefCache.getBoolean("pref_perm_overlay", true);

                // The result of the overlay request comes back through onActivityResult, which
                // unchecks the switch again if the overlay permission is still missing.
                if (setPermission) {
                    prefStore.requestOverlayPermission(context, this);
                }
            }


            if (key.equals("pref_perm_autostart")) {
                // Any change to the autostart switch, on or off, opens the first resolvable
                // autostart screen and records "chinesePermission" as 1.
                for (Intent intent : prefStore.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        if (prefsCache != null)
                            prefsCache.edit().putInt("chinesePermission", 1).apply();
                        break;
                    }
                }
            }

            if (key.equals("pref_toolbar")) {
                // Switching off stops ToolbarService and stores toolbar_mode 2. Switching on
                // stores toolbar_mode 1 and starts the service through the helper.
                boolean setService = prefStore.isToolbarEnabled(context);

                if (!setService) {
                    context.stopService(new Intent(context, ToolbarService.class));
                    if (prefsCache != null)
                        prefsCache.edit().putInt("toolbar_mode", 2).apply();
                } else {
                    if (prefsCache != null)
                        prefsCache.edit().putInt("toolbar_mode", 1).apply();
                    prefStore.startToolbarService(context);
                }
                analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(setService));
            }
            if (key.equals("pref_remember") && rememberPref != null) {
                boolean setRemember = prefCache.getBoolean("pref_remember", true);
                // Turning the reminder off schedules it with the "never" frequency under key
                // "rememberTime" and code 3. Turning it on asks the helper to schedule the
                // reminder again.
                if (!setRemember) {
                    prefStore.scheduleAlarm("00:00", context, "never", "lodgingreputat.ProfaneDaughte", 3, "rememberTime", true);

                } else {
                    prefStore.scheduleReminder(context, false);
                }
            }

            if (key.equals("pref_caller")) {
                boolean setPermission = prefCache.getBoolean("pref_caller", true);
                // The caller switch controls the visibility of both the phone-state switch and the
                // overlay switch.
                if (statePref != null)
                    statePref.setVisible(setPermission);
                if (overlayPref != null)
                    overlayPref.setVisible(setPermission);
            }

            if (key.equals("pref_night_mode")) {
                analytics.logEvent(BibleApp.getAppContext(), "Preferences", "Action", "NightMode");
                // Flips the field, not the switch value. A value of 2 becomes 1 with night mode
                // off, 1 becomes 2 with night mode on, and any other value is reset to 1 with
                // night mode off. The new value is saved in the helper's store.
                if (modType == 2) {
                    modType = 1;
                    if (prefsCache != null)
                        prefsCache.edit().putInt("modType", modType).apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else if (modType == 1) {
                    modType = 2;
                    if (prefsCache != null)
                        prefsCache.edit().putInt("modType", modType).apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    modType = 1;
                    if (prefsCache != null)
                        prefsCache.edit().putInt("modType", modType).apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }

            if (key.equals("pref_audio_voices") && audioVoicesPref != null && Build.VERSION.SDK_INT >= 21) {
                SharedPreferences.Editor voicesEditor = prefCache.edit();
                voicesEditor.putString("pref_audio_voices", audioVoicesPref.getValue());
                voicesEditor.apply();
            }

            if (key.equals("pref_audio_lang")) {
                // A new language refilters the voice list to the voices of that language.
                loadVoices();
            }

            //schedule alarm when shared pref changes
            if (key.equals("pref_daily_verses")) {

                if (dailyVersesPref != null && dailyVersesPref.getValue() != null) {
                    // Reschedules at the stored time with the newly chosen frequency. A stored
                    // "0:00" falls back to the default, as in showTimePicker.
                    verTime = prefCache.getString("verTime", prefStore.getDefaultVerseTime());
                    //fall back to the default time
                    if (verTime.equals("0:00"))
                        verTime = prefStore.getDefaultVerseTime();
                    String[] data = verTime.split(":");
                    int minute = Integer.parseInt(data[1]);
                    int hour = Integer.parseInt(data[0]);
                    String str = "";

                    //convert to string readable by analytics
                    switch (dailyVersesPref.getValue()) {
                        case "0":
                            str = "day";
                            analytics.logEvent(context, "Alarm", "Set", str);
                            break;
                        case "1":
                            str = "week";
                            analytics.logEvent(context, "Alarm", "Set", str);
                            break;
                        case "0.5":
                            str = "2days";
                            analytics.logEvent(context, "Alarm", "Set", str);
                            break;
                        case "-1":
                            str = "half";
                            analytics.logEvent(context, "Alarm", "Set", str);
                            break;
                        case "1.5":
                            str = "2weeks";
                            analytics.logEvent(context, "Alarm", "Set", str);
                            break;
                        case "2":
                            str = "never";
                            analytics.logEvent(context, "Alarm", "Set", str);
                            prefStore.scheduleAlarm(
                                    hour + ":" + minute,
                                    context,
                                    str,
                                    "lodgingreputat.ProfaneDaughte",
                                    1,
                                    "verTime",
                                    true);
                            break;
                    }


                    if (dateFilterPref != null) {
                        // The time row is shown for every frequency except "never".
                        dateFilterPref.setVisible(!str.equals("never"));
                    }

                    // The minute is rebuilt from an int, so a stored "7:05" with value "1" is
                    // scheduled as "7:5" with the frequency "week".
                    prefStore.scheduleAlarm(
                            hour + ":" + minute,
                            context,
                            str,
                            "lodgingreputat.ProfaneDaughte",
                            1,
                            "verTime",
                            true);


                }
            }
        }
    }

    //Called when time is set
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Called by the platform dialog and by the custom dialog's Save button, which passes a
        // null view. The view is not used here.
        if (dailyVersesPref != null && dailyVersesPref.getValue() != null) {

            String str = "";
            //convert to string readable by analytics
            switch (dailyVersesPref.getValue()) {
                case "0":
                    str = "day";
                    analytics.logEvent(context, "Alarm", "Set", str);
                    break;
                case "1":
                    str = "week";
                    analytics.logEvent(context, "Alarm", "Set", str);
                    break;
                case "0.5":
                    str = "2days";
                    analytics.logEvent(context, "Alarm", "Set", str);
                    break;
                case "-1":
                    str = "half";
                    analytics.logEvent(context, "Alarm", "Set", str);
                    break;
                case "1.5":
                    str = "2weeks";
                    analytics.logEvent(context, "Alarm", "Set", str);
                    break;
                case "2":
                    str = "never";
                    analytics.logEvent(context, "Alarm", "Set", str);
                    break;
            }

            // Schedules the picked time with the mapped frequency name. That name is empty when
            // the value is not one of the six known values.
            prefStore.scheduleAlarm(
                    hourOfDay + ":" + minute,
                    context,
                    str,
                    "lodgingreputat.ProfaneDaughte",
                    1,
                    "verTime",
                    true);
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant only logs the event. The switch and the stored flag already hold true from the
        // user's change.
        switch (requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Granted");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity result on API 23 and up rechecks the overlay permission, whatever the
        // request code. If the permission is missing, the stored flag and the switch are reset and
        // a toast is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                prefs.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPref.setChecked(false);
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_denied)), Toast.LENGTH_LONG).show();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the attached context and host activity. The activity is used to build intents and
        // to check isFinishing before a dialog is shown.
        this.context = context;
        this.activity = getActivity();
    }
}
