/*
 * Holds the pages of a ViewPager in three parallel lists (fragments, titles and tab icons) that
 * share one index per page. AddFragment appends a page, and ReplaceFragment swaps only the
 * fragment while keeping its title and icon. getTabView builds a custom tab view with the page's
 * label and icon, both tinted in the unselected colour.
 */
package com.norrovik.school.ADAPTERS;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norrovik.school.R;
import com.norrovik.school.UTILITES.GLOBALS_Singleton;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> FL = new ArrayList<>();
    private final List<String> FTL = new ArrayList<>();
    private final List<Integer> imgs = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager FM) {
        // With this behavior, only the visible page is moved to the resumed state and the other
        // pages stop at started.
        super(FM , FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return FL.size();
    }

    @Override
    public Fragment getItem(int _pos) {
        return FL.get(_pos);
    }

    @Override
    public CharSequence getPageTitle(int _pos) {
        return FTL.get(_pos);
    }

    public void AddFragment(Fragment _F, String _Title) {
        this.FL.add(_F);
        this.FTL.add(_Title);
    }

    /**
     * getTabView reads imgs by page position, so every page that will get a custom tab must be
     * added with this overload; mixing in the two-argument form shifts the icons out of line with
     * the titles.
     */
    public void AddFragment(Fragment _F, String _Title, Integer img) {
        this.FL.add(_F);
        this.FTL.add(_Title);
        this.imgs.add(img);
    }

    public void ReplaceFragment(Fragment _F, int _Index) {
        this.FL.set(_Index, _F);
    }

    public View getTabView(int position , Context X) {
        View v = LayoutInflater.from(X).inflate(R.layout.item_tab, null);
        TextView TXT1 = v.findViewById(R.id.tab_label);
        TXT1.setTextColor(GLOBALS_Singleton.getInstance(X.getApplicationContext()).TabNotSelectedColor);
        TXT1.setText(FTL.get(position));
        ImageView img = v.findViewById(R.id.tab_icon);
        img.setColorFilter(GLOBALS_Singleton.getInstance(X.getApplicationContext()).TabNotSelectedColor, PorterDuff.Mode.SRC_IN);
        img.setImageResource(imgs.get(position));
        return v;
    }
}
