/*
 * First step of the publish guide: tapping either address field opens InputAddressActivity, and
 * the chosen address and coordinates come back through onActivityResult into TaskInfo, which is
 * saved and shown again. The tags FROM_TAG and TO_TAG also serve as request codes, and that is how
 * a result reaches the start fields or the end fields. onResume and onPause report page start and
 * end to MobclickAgent.
 */
package com.elrotro.freight.shipper.activity.pubGuide.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elrotro.freight.shipper.R;
import com.elrotro.freight.shipper.activity.pubGuide.TaskInfo;
import com.elrotro.freight.shipper.activity.inputAddress.InputAddressActivity;

/**
 * 指定货源的装货地址和终点地址。
 * 
 */
public class PubStep1Fragment extends Fragment
{
	/**
	 * These must differ from each other and fit in the lower 16 bits that fragment request codes
	 * are limited to.
	 */
	public static final int FROM_TAG = 1;
	public static final int TO_TAG = 2;
	
	private TextView mFromAddressView;
	private TextView mToAddressView;
	
	private TaskInfo mTaskInfo;
	
	/**
	 * The system recreates the fragment with this one, and onCreate() then reads the addresses
	 * from disk.
	 */
	public PubStep1Fragment()
	{
	}
	
	public PubStep1Fragment(TaskInfo taskInfo)
	{
		mTaskInfo = taskInfo;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// mTaskInfo is null only on the no-argument path; when the adapter passes a TaskInfo, that
		// instance is kept.
		if(mTaskInfo == null)
			mTaskInfo = new TaskInfo(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View step1View = inflater.inflate(R.layout.fragment_pub_step1, container, false);
		
		mFromAddressView = (TextView) step1View.findViewById(R.id.fromView);
		mFromAddressView.setTag(FROM_TAG);
		mToAddressView = (TextView) step1View.findViewById(R.id.toView);
		mToAddressView.setTag(TO_TAG);
		
		View.OnClickListener onClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The cast relies on both listened views having been given an Integer tag above.
				int tag = (Integer) v.getTag();
				Intent intent = new Intent(getActivity(), InputAddressActivity.class);
				if(tag == FROM_TAG){
					intent.putExtra("title", "选择起点地址");
				}else if(tag == TO_TAG){
					intent.putExtra("title", "选择终点地址");
				}
				startActivityForResult(intent, tag);
			}
		};
		mFromAddressView.setOnClickListener(onClickListener);
		mToAddressView.setOnClickListener(onClickListener);
		
		updateView();
		
		return step1View;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if((requestCode == FROM_TAG || requestCode == TO_TAG) && resultCode == Activity.RESULT_OK){
			String address = data.getStringExtra("address");
			// A missing coordinate extra defaults to 0, so a result carrying only an address
			// stores 0 for that value.
			double longitude = data.getDoubleExtra("longitude", 0);
			double latitude = data.getDoubleExtra("latitude", 0);
			
			if(requestCode == FROM_TAG){
				mTaskInfo.setFromAddress(address);
				mTaskInfo.setFromLatitude(latitude);
				mTaskInfo.setFromLongitude(longitude);
			}else if(requestCode == TO_TAG){
				mTaskInfo.setToAddress(address);
				mTaskInfo.setToLatitude(latitude);
				mTaskInfo.setToLongitude(longitude);
			}
			
			// Saving on every pick keeps the stored copy current, so a recreated fragment that
			// reloads TaskInfo sees the latest choice.
			mTaskInfo.save();
			updateView();
		}
	}
	
	private void updateView()
	{
		// A null address leaves the layout's own text in that field.
		if(mTaskInfo.getFromAddress() != null)
			mFromAddressView.setText(mTaskInfo.getFromAddress());
		if(mTaskInfo.getToAddress() != null)
			mToAddressView.setText(mTaskInfo.getToAddress());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The page name must match the one passed in onPause so the analytics can pair start and
		// end.
		MobclickAgent.onPageStart("PubStep1Fragment");
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("PubStep1Fragment");
	}
}
