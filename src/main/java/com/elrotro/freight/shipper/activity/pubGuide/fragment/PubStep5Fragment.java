/*
 * Fifth and last page of the publish guide, shown from a fixed layout with no handlers. The page's
 * visible time goes to MobclickAgent through matching start and end calls in onResume and onPause.
 */
package com.elrotro.freight.shipper.activity.pubGuide.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.elrotro.freight.shipper.R;

public class PubStep5Fragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_pub_step5, container, false);
		
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("PubStep5Fragment");
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// The name must equal the one given to onPageStart.
		MobclickAgent.onPageEnd("PubStep5Fragment");
	}
}
