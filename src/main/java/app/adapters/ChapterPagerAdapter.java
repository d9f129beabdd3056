package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.o_2;

import java.util.List;

import settings.ChapterFragment;

public class ChapterPagerAdapter extends o_2 {
	private List<Integer> chapters;
	public ChapterPagerAdapter(FragmentManager fm, int behavior, List<Integer> chapters) {
		super(fm, behavior);
		this.chapters = chapters;
	}
	// number of pages
	@Override
	public int c() {
		return chapters.size();
	}
	// fragment shown at the given page
	@Override
	public Fragment p(int position) {
		return ChapterFragment.newInstance(chapters.get(position), c());
	}
}
