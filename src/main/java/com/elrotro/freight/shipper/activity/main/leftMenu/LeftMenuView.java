/*
 * A scrolling side menu that, once its layout is inflated, needs init() called to find its child
 * views and wire their clicks, and init() ends with checkState() to draw the header. The task
 * entries and the verification entry open their screens only when UserAuth reports a logged-in
 * user, otherwise they open LoginActivity. checkState() shows either the user's avatar and name or
 * the default icon and placeholder text, and shows or hides the logout row. The one piece of state
 * kept between calls is mLoadBitmapHandle, the avatar load in flight, so a later call can cancel
 * it.
 */
package com.elrotro.freight.shipper.activity.main.leftMenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrotro.freight.auth.LoginActivity;
import com.elrotro.freight.auth.UserAuth;
import com.elrotro.freight.image.bitmapLoader.BitmapLoader;
import com.elrotro.freight.image.bitmapLoader.LoadBitmapHandle;
import com.elrotro.freight.image.bitmapLoader.OnLoadBitmapListener;
import com.elrotro.freight.shipper.R;
import com.elrotro.freight.shipper.activity.authShipper.AuthTypeActivity;
import com.elrotro.freight.shipper.activity.taskIndex.TaskTabActivity;

public class LeftMenuView extends ScrollView
{
	/**
	 * These view fields stay null until init() runs, so checkState() and the click listeners
	 * depend on init() having been called first.
	 */
	private TextView mAllTaskView;
	private TextView mWorkingTaskView;
	private TextView mFinishedTaskView;
	private TextView mAuthRealView;
	private TextView mCallView;
	private TextView mLogoutView;
	
	private TextView mNameView;
	private ImageView mAvatarView;
	private ImageView mLogoutLineView;
	
	/**
	 * Handle of the avatar load now running, or null; cancelLoadBitmap() cancels and clears it so
	 * at most one load from this view is tracked at a time.
	 */
	private LoadBitmapHandle mLoadBitmapHandle;
	
	public LeftMenuView(Context context)
	{
		super(context);
	}
	
	public LeftMenuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public LeftMenuView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void init()
	{
		mAvatarView = (ImageView) findViewById(R.id.avatarView);
		mNameView = (TextView) findViewById(R.id.nameView);
		
		// One listener serves all three task entries and tells them apart by comparing the clicked
		// view with the fields, which are assigned just below before any click can arrive.
		OnClickListener taskClickListener = new OnClickListener()
		{	
			@Override
			public void onClick(View v) {
				if(UserAuth.getInstance(getContext()).isLogined()){
					// tab index opened in TaskTabActivity
					int pos = 0;
					if(v == mAllTaskView){
						pos = 0;
					}else if(v == mWorkingTaskView){
						pos = 1;
					}else if(v == mFinishedTaskView){
						pos = 2;
					}
					
					Intent intent = new Intent(getContext(), TaskTabActivity.class);
					intent.putExtra("position", pos);
					getContext().startActivity(intent);
				}else{
					Intent intent = new Intent(getContext(), LoginActivity.class);
					getContext().startActivity(intent);
				}
			}
		};
		
		mAllTaskView = (TextView) findViewById(R.id.allTaskView);
		mAllTaskView.setOnClickListener(taskClickListener);
		
		mWorkingTaskView = (TextView) findViewById(R.id.workingTaskView);
		mWorkingTaskView.setOnClickListener(taskClickListener);
		
		mFinishedTaskView = (TextView) findViewById(R.id.finishedTaskView);
		mFinishedTaskView.setOnClickListener(taskClickListener);
		
		mAuthRealView = (TextView) findViewById(R.id.authRealView);
		mAuthRealView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(UserAuth.getInstance(getContext()).isLogined()){
					Intent intent = new Intent(getContext(), AuthTypeActivity.class);
					getContext().startActivity(intent);
				}else{
					Intent intent = new Intent(getContext(), LoginActivity.class);
					getContext().startActivity(intent);
				}
			}});
		
		mCallView = (TextView) findViewById(R.id.callView);
		mCallView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which on
				// Android needs the CALL_PHONE permission.
				String mobile = "4000000000";
				Intent intent = new Intent();
				intent.setAction (Intent.ACTION_CALL);
				intent.setData (Uri.parse(String.format("tel:%s", mobile)));
				getContext().startActivity(intent);
			}
		});
		
		mLogoutView = (TextView) findViewById(R.id.logoutView);
		mLogoutLineView = (ImageView) findViewById(R.id.logoutLineView);
		mLogoutView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// checkState() runs right after logout so the header switches to the logged-out
				// look at once.
				UserAuth.getInstance(getContext()).logout();
				checkState();
			}
		});
		
		checkState();
	}
	
	public void checkState()
	{
		// Login state is read fresh on every call, so this can be called again whenever that state
		// may have changed.
		if(UserAuth.getInstance(getContext()).isLogined()){
			String avatar = UserAuth.getInstance(getContext()).getAvatar();
			// A null or empty avatar keeps whatever image is shown and starts no load.
			if(avatar != null && !avatar.equals("")){
				// Any earlier load is cancelled first, so a slower old request cannot overwrite a
				// newer avatar.
				cancelLoadBitmap();
				// The requested size is the view's current width and height, which are 0 before
				// the view has been laid out.
				mLoadBitmapHandle = BitmapLoader.getInstance(getContext()).loadBitmap(avatar, mAvatarView.getWidth(), mAvatarView.getHeight(), new OnLoadBitmapListener()
				{
					@Override
					public void onLoadBitmap(Bitmap bitmap) {
						// A null bitmap leaves the current image in place.
						if(bitmap != null){
							mAvatarView.setImageBitmap(bitmap);
						}
					}
				});
			}
			
			mNameView.setText(UserAuth.getInstance(getContext()).getRealName());
			mLogoutView.setVisibility(View.VISIBLE);
			mLogoutLineView.setVisibility(View.VISIBLE);	
		}else{
			// A load still under way would put the avatar back.
			cancelLoadBitmap();
			mAvatarView.setImageResource(R.drawable.ic_launcher);
			mNameView.setText("未登录");
			mLogoutView.setVisibility(View.GONE);
			mLogoutLineView.setVisibility(View.GONE);
		}
	}
	
	private void cancelLoadBitmap()
	{
		// Does nothing when no load is pending.
		if(mLoadBitmapHandle != null){
			mLoadBitmapHandle.cancel();
			mLoadBitmapHandle = null;
		}
	}
}
