/*
 * Builds an intro walkthrough whose pages depend on which permissions were already granted and on
 * two stored settings, then drives a tabbed ViewPager with a single next button. onCreate reads
 * the flags from intent extras and preferences, assembles pageList and hands it to the pager
 * adapter. The button advances one page at a time and, on the last page, marks the intro
 * completed, while the page listener swaps the button's label. onResume applies the stored font
 * scale.
 */
package offline.bible.kjv.covetouheld;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.adapters.ChapterPagerAdapter;

import offline.bible.kjv.BaseActivity;
import offline.bible.kjv.R;

public class UnderstMothe extends BaseActivity {

    private ViewPager pager;
    private Button nextButton;
    private List<Integer> pageList;
    private int pageCount;
    /**
     * All flags start false, so a missing or empty extras bundle behaves as if no permission was
     * granted and neither device flag is set.
     */
    private boolean isChinese,isXiaomi, locationPermission, statePermission, overlayPermission, chinesePermission,xiaomiPermission;
    /**
     * These stay 0 when preferences is null, which leaves out pages 1 to 3 because each of them
     * needs a setting of 1.
     */
    private int findSetting, stateSetting, fontSize;

    public UnderstMothe() {
        isChinese = false;
        isXiaomi= false;
        pageList = new ArrayList<Integer>();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.count_wherea);
        settings.applyWindowStyle(activeContext, getWindow());
        if(analytics != null)
            analytics.logScreen(this, "Intro");

        Bundle ba = getIntent().getExtras();
        if(ba != null) {
            if(!ba.isEmpty()) {
                locationPermission = ba.getBoolean("Perm_Location");
                statePermission = ba.getBoolean("Perm_State");
                overlayPermission = ba.getBoolean("Perm_Overlay");
                chinesePermission = ba.getBoolean("Perm_Chinese");
                xiaomiPermission = ba.getBoolean("Perm_Xiaomi");

                isChinese = ba.getBoolean("Is_Chinese");
                isXiaomi = ba.getBoolean("Is_Xiaomi");
            }
        }

        if(preferences != null) {
            // Defaults come from string resources parsed as integers, so a non-numeric resource
            // value would throw NumberFormatException here.
            findSetting = preferences.getInt("find",Integer.parseInt(getString(R.string.wbelongPverz)));
            stateSetting = preferences.getInt("state",Integer.parseInt(getString(R.string.eneighXmgip)));
            fontSize = preferences.getInt("fontSize",Integer.parseInt(activeContext.getString(R.string.pexaltFaint)));
        }


        // Page ids 0 and 6 are always first and last, and ids 1 to 5 are added in ascending order
        // only when needed. Example: location not granted with findSetting 1, everything else
        // granted and no device flags gives [0, 1, 6].
        pageList.add(0);

        if(!locationPermission && findSetting == 1)
            pageList.add(1);

        if(!statePermission && stateSetting == 1)
            pageList.add(2);

        if(!overlayPermission && stateSetting == 1)
            pageList.add(3);

        if(isChinese && !chinesePermission)
            pageList.add(4);

        if(isXiaomi && !xiaomiPermission)
            pageList.add(5);

        pageList.add(6);

        pager = (ViewPager) findViewById(R.id.fshouldProvi);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        nextButton = (Button) findViewById(R.id.button);
            ChapterPagerAdapter adapter = new ChapterPagerAdapter(getSupportFragmentManager(), 1,pageList);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        // Cached once, so the button and the page listener both compare against the count read
        // here.
        pageCount = adapter.getCount();


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Completion needs both the finish label, which onPageSelected sets only on the
                // last page, and the pager sitting on that last index.
                if(nextButton.getText().toString().equals(getResources().getString(R.string.bdjrmyMorro)) && pager.getCurrentItem() + 1 == pageCount) {
                    settings.completeActivity(activeContext,"IntroActivity");
                }

                if(pager.getCurrentItem() < pageCount)
                    pager.setCurrentItem(pager.getCurrentItem()+1);
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // pageCount - 1 is the last index, so with three pages the label switches when
                // position 2 is selected.
                if(position == (pageCount - 1))
                    nextButton.setText(R.string.bdjrmyMorro);
                else
                    nextButton.setText(R.string.fprovinRegion);
            }
        });


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();


        // Builds a scale from the stored value: fontSize 2 gives "1.2f", which Float.parseFloat
        // reads as 1.2 because it accepts a trailing f.
        String fontScale = "1." + fontSize + "f";
        settings.applyFontScale(this, getResources().getConfiguration(),Float.parseFloat(fontScale));
    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
