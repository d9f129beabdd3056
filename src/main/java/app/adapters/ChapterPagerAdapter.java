package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import settings.ChapterFragment;

public class ChapterPagerAdapter extends FragmentPagerAdapter {
	private List<Integer> chapters;
	public ChapterPagerAdapter(FragmentManager fm, int behavior, List<Integer> chapters) {
		super(fm, behavior);
		this.chapters = chapters;
	}
	// number of pages
	@Override
	public int getCount() {
		return chapters.size();
	}
	// fragment shown at the given page
	@Override
	public Fragment getItem(int position) {
		// Each page gets its chapter number plus the total page count; position runs from 0 to
		// getCount() minus 1.
		return ChapterFragment.newInstance(chapters.get(position), getCount());
	}
}
