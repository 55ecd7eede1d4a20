package com.melsazo.lyricalvideostatusmakerapp.SpaceLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsazo.lyricalvideostatusmakerapp.R;

import java.util.List;

/**
 * The bottom tab bar over a ViewPager: one tab per page, titled and iconed from the arrays
 * space_tab_titles and space_tab_icons. A tap shows its page; the tab of the shown page is selected.
 */
public class SpaceTabLayout extends LinearLayout {
    public SpaceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives the pager the fragments as its pages and opens on the middle one (Home among
     * Favorites, Home and Events).
     */
    public void initialize(final ViewPager viewPager, FragmentManager fragmentManager, List<Fragment> fragments) {
        viewPager.setAdapter(new SpaceFragmentAdapter(fragmentManager, fragments));
        String[] titles = getResources().getStringArray(R.array.space_tab_titles);
        TypedArray icons = getResources().obtainTypedArray(R.array.space_tab_icons);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.space_tab_icon);
        removeAllViews();
        for (int i = 0; i < fragments.size(); i++) {
            final int position = i;
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.space_tab, this, false);
            tab.setText(titles[i]);
            Drawable icon = icons.getDrawable(i);
            icon.setBounds(0, 0, iconSize, iconSize);
            tab.setCompoundDrawables(null, icon, null, null);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab);
        }
        icons.recycle();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setSelected(i == position);
                }
            }
        });
        viewPager.setCurrentItem(fragments.size() / 2);
    }
}
