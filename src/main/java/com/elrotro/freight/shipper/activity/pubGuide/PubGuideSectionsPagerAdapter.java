/*
 * Supplies the five pages of the publish guide to a pager, creating each step fragment by
 * position. Only the first step receives the TaskInfo handed to the constructor; the other steps
 * are built without arguments.
 */
package com.elrotro.freight.shipper.activity.pubGuide;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.elrotro.freight.shipper.activity.pubGuide.fragment.PubStep1Fragment;
import com.elrotro.freight.shipper.activity.pubGuide.fragment.PubStep2Fragment;
import com.elrotro.freight.shipper.activity.pubGuide.fragment.PubStep3Fragment;
import com.elrotro.freight.shipper.activity.pubGuide.fragment.PubStep4Fragment;
import com.elrotro.freight.shipper.activity.pubGuide.fragment.PubStep5Fragment;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class PubGuideSectionsPagerAdapter extends FragmentPagerAdapter
{
	private TaskInfo mTaskInfo;
	
	public PubGuideSectionsPagerAdapter(FragmentManager fm, TaskInfo taskInfo)
	{
		super(fm);
		
		mTaskInfo = taskInfo;
	}

	/**
	 * FragmentPagerAdapter calls this only when the FragmentManager holds no fragment yet for that
	 * position, so a step 1 it already has keeps its TaskInfo.
	 */
	@Override
	public Fragment getItem(int position)
	{
		Fragment fragment = null;
		// Positions outside 0 to 4 return null, so getCount() and these cases must change
		// together.
		switch(position){
		case 0:
			fragment = new PubStep1Fragment(mTaskInfo);
			break;
		case 1:
			fragment = new PubStep2Fragment();
			break;
		case 2:
			fragment = new PubStep3Fragment();
			break;
		case 3:
			fragment = new PubStep4Fragment();
			break;
		case 4:
			fragment = new PubStep5Fragment();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount()
	{
		return 5;
	}
}
