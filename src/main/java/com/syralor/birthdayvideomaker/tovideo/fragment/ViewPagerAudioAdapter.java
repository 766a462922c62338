/*
 * Supplies pages for a ViewPager in which every page is a new MusicListFragment built with the
 * stored context, and the page count comes from the constructor.
 */
package com.syralor.birthdayvideomaker.tovideo.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class ViewPagerAudioAdapter extends FragmentStatePagerAdapter {
    Context mContext;
    int NumbOfTabs;
    int index=0;
    public ViewPagerAudioAdapter(FragmentManager fragmentManager, int numberOftab, Context context, int imapos)
    {
        super(fragmentManager);
        mContext=context;
        index=imapos;
        this.NumbOfTabs=numberOftab;
    }

    /**
     * This constructor leaves NumbOfTabs at zero, so the pager shows no pages.
     */
    public ViewPagerAudioAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {

        return new MusicListFragment(mContext);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes notifyDataSetChanged drop and recreate every page.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return null;
    }
}
