/*
 * Supplies pages for a photo ViewPager: page 0 shows a DisplayPhotoFragment and every later page
 * an AllPhotoFragment. Each page is built with the context, image loader and bucket id passed to
 * the constructor, and the page count also comes from the constructor.
 */
package com.syralor.birthdayvideomaker.tovideo.fragment;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewPagerDisplayPhotoAdapter extends FragmentStatePagerAdapter {
    int NumbOfTabs;
    FragmentManager fragmentManager;
    Context pagerContext;
    ImageLoader imgLoader;
    int bucketid;

    public ViewPagerDisplayPhotoAdapter(FragmentManager fm, int numberOftab, Context context, ImageLoader imgLoader,int bucketid)
    {
        super(fm);
        fragmentManager=fm;
        pagerContext = context;
        this.NumbOfTabs=numberOftab;
        this.imgLoader=imgLoader;
        this.bucketid=bucketid;
    }

    /**
     * This constructor leaves NumbOfTabs at zero and the other fields null, so the pager shows no
     * pages.
     */
    public ViewPagerDisplayPhotoAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created on each call, and any position other than 0 gets the
        // all-photos page.
        if(position == 0){
            return new DisplayPhotoFragment(pagerContext, imgLoader,bucketid);
        }else {
            return new AllPhotoFragment(pagerContext, imgLoader,bucketid);
        }

    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // This override only passes the call on to the base class.
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes notifyDataSetChanged recreate both page types, for example after the
        // bucket changes.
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
