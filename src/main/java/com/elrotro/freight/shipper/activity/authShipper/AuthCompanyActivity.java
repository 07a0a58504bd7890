/*
 * Runs the screen where a shipper submits company authentication. It loads the saved phone,
 * address, auth state and up to six document images from the server, lets the user replace any
 * image by camera or gallery, and posts the form back. Tapping an image stores its slot in
 * mChangeWhich and opens an action sheet. onClickItem then starts the camera or a chooser, and
 * onActivityResult writes a scaled copy to a per-slot file and stores its file Uri in that slot's
 * field. Those Uri fields decide which files the upload sends and stop server images from covering
 * a fresh pick.
 */
package com.elrotro.freight.shipper.activity.authShipper;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.elrotro.freight.auth.UserAuth;
import com.elrotro.freight.hud.ProgressHUD;
import com.elrotro.freight.image.bitmapLoader.BitmapLoader;
import com.elrotro.freight.image.bitmapLoader.LoadBitmapHandle;
import com.elrotro.freight.image.bitmapLoader.OnLoadBitmapListener;
import com.elrotro.freight.image.bitmapLoader.utils.BitmapUtils;
import com.elrotro.freight.network.FreightResponseHandler;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.network.ServerError;
import com.elrotro.freight.shipper.R;
import com.elrotro.freight.ui.actionSheet.ActionSheet;
import com.elrotro.freight.ui.actionSheet.ActionSheetItem;
import com.elrotro.freight.ui.actionSheet.ActionSheetReceiverActivity;
import com.elrotro.freight.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthCompanyActivity extends ActionSheetReceiverActivity implements ActionSheet.ActionSheetListener {
	private final static String LOG_TAG = "AuthCompanyActivity";
	private Button mSubmitButton;
	private TextView mHintView, mTelView, mAddressView;
	private ImageView mBossIdCardView, mBusinessLicenseCardView, mCountryTaxCardView, mLocalTaxCardView, mOrganizationCardView, mAccountPermitCardView;
	private ProgressHUD mHud;
	/**
	 * TAG_ value of the slot the user last tapped, set before the action sheet opens and read in
	 * onActivityResult to name the file and choose the field. It starts at 0, which matches no
	 * TAG_ value.
	 */
	private int mChangeWhich;
	/**
	 * Each stays null until onActivityResult stores a pick for its slot, or a saved state restores
	 * one. A non-null value is a file Uri to that slot's scaled copy. A null value leaves the slot
	 * out of the upload and lets loadCompanyInfo show the server's image there.
	 */
	private Uri  mBossIdCardUri = null, mBusinessLicenseCardUri = null, mCountryTaxCardUri = null, mLocalTaxCardUri = null, mOrganizationCardUri = null, mAccountPermitCardUri = null;
	/**
	 * ACTION_ values are action sheet item ids and REQUEST_ values are request codes for
	 * startActivityForResult. The two sets overlap in number but are never compared with each
	 * other.
	 */
	private static final int ACTION_CAPTURE_PHOTO = 1;
	private static final int ACTION_SELECT_PHOTO = 2;
	private static final int REQUEST_CAPTURE_IMAGE = 3;
	private static final int REQUEST_LOAD_IMAGE = 4;
	/**
	 * Slot numbers, which also become part of the file name; TAG_COUNTRY_TAX_CARD (3) gives
	 * auth_shipper_company_3.jpg.
	 */
	private static final int TAG_BOSS_ID_CARD = 1;
	private static final int TAG_BUSINESS_LICENSE_CARD = 2;
	private static final int TAG_COUNTRY_TAX_CARD = 3;
	private static final int TAG_LOCAL_TAX_CARD = 4;
	private static final int TAG_ORGANIZATION_CARD = 5;
	private static final int TAG_ACCOUNT_PERMIT_CARD = 6;
	/**
	 * Kept so that a repeated load or submit cancels the earlier request before sending a new one.
	 */
	private RequestHandle mAuthRequestHandle, mUploadAuthRequestHandle;
	/**
	 * Last auth_state received from either request, matched against the FDAuthState constants in
	 * showAuthHint.
	 */
	private int mAuthState;
	private static final int FDAuthStateIncomplete = 1;
	private static final int FDAuthStateWait = 2;
	private static final int FDAuthStatePermit = 3;
	private static final int FDAuthStateDeny = 4;
	/**
	 * One image-load handle per slot, so a reload or onDestroy can cancel a pending load.
	 */
	private LoadBitmapHandle mLoadBossIdCardHandle, mLoadBusinessLicenseCardHandle, mLoadCountryTaxCardHandle, mLoadLocalTaxCardHandle, mLoadOrganizationCardHandle, mLoadAccountPermitCardHandle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_company);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		mHintView = (TextView) findViewById(R.id.titleView);
		mTelView = (TextView) findViewById(R.id.telView);
		mAddressView = (TextView) findViewById(R.id.addressView);
		mBossIdCardView = (ImageView) findViewById(R.id.bossIdCardView);
		mBusinessLicenseCardView = (ImageView) findViewById(R.id.businessLicenseCardView);
		mCountryTaxCardView = (ImageView) findViewById(R.id.countryTaxCardView);
		mLocalTaxCardView = (ImageView) findViewById(R.id.localTaxCardView);
		mOrganizationCardView = (ImageView) findViewById(R.id.organizationCardView);
		mAccountPermitCardView = (ImageView) findViewById(R.id.accountPermitCardView);
		// A new instance, after a rotation or while the camera or picker was open, takes back the
		// tapped slot and the images picked so far.
		if (savedInstanceState != null) {
			mChangeWhich = savedInstanceState.getInt("change_which");
			mBossIdCardUri = restoreImage(savedInstanceState, "boss_id_card", mBossIdCardView);
			mBusinessLicenseCardUri = restoreImage(savedInstanceState, "business_license_card", mBusinessLicenseCardView);
			mCountryTaxCardUri = restoreImage(savedInstanceState, "country_tax_card", mCountryTaxCardView);
			mLocalTaxCardUri = restoreImage(savedInstanceState, "local_tax_card", mLocalTaxCardView);
			mOrganizationCardUri = restoreImage(savedInstanceState, "organization_card", mOrganizationCardView);
			mAccountPermitCardUri = restoreImage(savedInstanceState, "account_permit_card", mAccountPermitCardView);
		}
		// One listener serves all six images: view identity picks the TAG_ value, and a view
		// outside the chain leaves mChangeWhich as it was but still opens the sheet.
		OnClickListener clickImage = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == mBossIdCardView) {
					mChangeWhich = TAG_BOSS_ID_CARD;
				} else if (v == mBusinessLicenseCardView) {
					mChangeWhich = TAG_BUSINESS_LICENSE_CARD;
				} else if (v == mCountryTaxCardView) {
					mChangeWhich = TAG_COUNTRY_TAX_CARD;
				} else if (v == mLocalTaxCardView) {
					mChangeWhich = TAG_LOCAL_TAX_CARD;
				} else if (v == mOrganizationCardView) {
					mChangeWhich = TAG_ORGANIZATION_CARD;
				} else if (v == mAccountPermitCardView) {
					mChangeWhich = TAG_ACCOUNT_PERMIT_CARD;
				}
				changeImage();
			}
		};
		mBossIdCardView.setOnClickListener(clickImage);
		mBusinessLicenseCardView.setOnClickListener(clickImage);
		mCountryTaxCardView.setOnClickListener(clickImage);
		mLocalTaxCardView.setOnClickListener(clickImage);
		mOrganizationCardView.setOnClickListener(clickImage);
		mAccountPermitCardView.setOnClickListener(clickImage);
		
		mSubmitButton = (Button) findViewById(R.id.submitButton);
		mSubmitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The HUD stays up until one of the three upload callbacks calls dismissHUD.
				mHud = ProgressHUD.show(AuthCompanyActivity.this, "请稍候...", true, false, null);
				
				// Phone and address go as currently shown. Files are added only for slots with a
				// pick in this session or restored state.
				RequestParams params = new RequestParams();
				params.put("user_id", UserAuth.getInstance(AuthCompanyActivity.this).getUserId());
				params.put("tel", mTelView.getText());
				params.put("address", mAddressView.getText());
				if (mBossIdCardUri != null) {
					// The stored Uri is always a file Uri, so its path names the scaled copy. If
					// that file is gone, put throws FileNotFoundException, and the catch drops
					// only that part; the request is still sent.
					File file = new File(mBossIdCardUri.getPath());
					try {
						params.put("boss_id_card", file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				if (mBusinessLicenseCardUri != null) {
					File file = new File(mBusinessLicenseCardUri.getPath());
					try {
						params.put("business_license_card", file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				if (mCountryTaxCardUri != null) {
					File file = new File(mCountryTaxCardUri.getPath());
					try {
						params.put("country_tax_card", file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				if (mLocalTaxCardUri != null) {
					File file = new File(mLocalTaxCardUri.getPath());
					try {
						params.put("local_tax_card", file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				if (mOrganizationCardUri != null) {
					File file = new File(mOrganizationCardUri.getPath());
					try {
						params.put("organization_card", file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				if (mAccountPermitCardUri != null) {
					File file = new File(mAccountPermitCardUri.getPath());
					try {
						params.put("account_permit_card", file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				
				// Cancelling a pending upload first means a second tap replaces the first request
				// instead of racing it.
				cancelUploadAuthRequest();
				mUploadAuthRequestHandle = NetworkClient.shareInstance().post(AuthCompanyActivity.this,
						NetworkClient.shipperBaseUrl, "upload_company_auth", params, new FreightResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						// The upload reply refreshes only the hint. Phone, address and images stay
						// as the user left them.
						mAuthState = response.optInt("auth_state");
						showAuthHint();
						dismissHUD();
					}
					
					@Override
					public void onSuccess(JSONArray response) {
						dismissHUD();
					}
					
					@Override
					public void onFailure(ServerError serverError) {
						// Shows the server's error text; the picks stay in place, so the user can
						// tap submit again.
						Toast.makeText(AuthCompanyActivity.this, serverError.getErrorMsg(), Toast.LENGTH_SHORT).show();
						dismissHUD();
					}
				});
			}
		});
		
		loadCompanyInfo();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels every request posted with this activity as context, then every image load, and
		// closes the HUD before the views go away.
		NetworkClient.shareInstance().cancel(this);
		cancelLoadBossIdCard();
		cancelLoadBusinessLicenseCard();
		cancelLoadCountryTaxCard();
		cancelLoadLocalTaxCard();
		cancelLoadOrganizationCard();
		cancelLoadAccountPermitCard();
		dismissHUD();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the tapped slot and all six Uris, nulls included; the keys must match the ones
		// onCreate passes to restoreImage.
		super.onSaveInstanceState(outState);
		outState.putInt("change_which", mChangeWhich);
		outState.putParcelable("boss_id_card", mBossIdCardUri);
		outState.putParcelable("business_license_card", mBusinessLicenseCardUri);
		outState.putParcelable("country_tax_card", mCountryTaxCardUri);
		outState.putParcelable("local_tax_card", mLocalTaxCardUri);
		outState.putParcelable("organization_card", mOrganizationCardUri);
		outState.putParcelable("account_permit_card", mAccountPermitCardUri);
	}
	
	/**
	 * Shows a slot's restored pick, which is its own file, and gives its Uri, or null with none.
	 */
	private static Uri restoreImage(Bundle savedInstanceState, String key, ImageView view) {
		Uri uri = savedInstanceState.getParcelable(key);
		if (uri != null) {
			setBitmap(view, uri.getPath());
		}
		return uri;
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Analytics session and page timing, paired with the calls in onPause under the same
	    // LOG_TAG page name.
	    MobclickAgent.onResume(this);
	    MobclickAgent.onPageStart(LOG_TAG); 
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	    MobclickAgent.onPageEnd(LOG_TAG);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen; other items go to the superclass.
		boolean result;
        if (item.getItemId() == android.R.id.home){
        	finish();
        	result = true;
        } else {
        	result = super.onOptionsItemSelected(item);
        }
        return result;
	}
	
	private void loadCompanyInfo() {
		// Fetches the company record for the current user and fills hint, phone, address and
		// images from it.
		mHud = ProgressHUD.show(this, "请稍候...", true, false, null);
		
		RequestParams params = new RequestParams();
		params.put("user_id", UserAuth.getInstance(this).getUserId());
		// Drops an earlier fetch still in flight so only one response fills the views.
		cancelAuthRequest();
		mAuthRequestHandle = NetworkClient.shareInstance().get(this, NetworkClient.shipperBaseUrl, "company_auth",
				params, new FreightResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// optInt gives 0 when the key is missing, which matches no state, so the hint is
				// set to null.
				mAuthState = response.optInt("auth_state");
				showAuthHint();
				
				String tel = response.optString("tel");
				mTelView.setText(tel);
				String address = response.optString("address");
				mAddressView.setText(address);
				
				String bossIdCard = response.optString("boss_id_card");
				// optString returns an empty string for a missing key. An empty value means the
				// server holds no image for this slot, and the view keeps whatever it showed
				// before. A slot picked anew keeps its pick.
				if (!bossIdCard.equals("") && mBossIdCardUri == null) {
					cancelLoadBossIdCard();
					// The loader is asked for a bitmap at the view's current size. A null result
					// leaves the view as it was. The handle is kept so a later load or onDestroy
					// can cancel it.
					mLoadBossIdCardHandle = BitmapLoader.getInstance(getApplicationContext()).loadBitmap(bossIdCard, mBossIdCardView.getWidth(), mBossIdCardView.getHeight(), new OnLoadBitmapListener() {
						@Override
						public void onLoadBitmap(Bitmap bitmap) {
							if (bitmap != null) {
								mBossIdCardView.setImageBitmap(bitmap);
							}
						}
					});
				}
				// The remaining five slots follow the same rule: load the server image only when
				// the server gives a value and the user has not picked one.
				String businessLicenseCard = response.optString("business_license_card");
				if (!businessLicenseCard.equals("") && mBusinessLicenseCardUri == null) {
					cancelLoadBusinessLicenseCard();
					mLoadBusinessLicenseCardHandle = BitmapLoader.getInstance(getApplicationContext()).loadBitmap(businessLicenseCard, mBusinessLicenseCardView.getWidth(), mBusinessLicenseCardView.getHeight(), new OnLoadBitmapListener() {
						@Override
						public void onLoadBitmap(Bitmap bitmap) {
							if (bitmap != null) {
								mBusinessLicenseCardView.setImageBitmap(bitmap);
							}
						}
					});
				}
				String countryTaxCard = response.optString("country_tax_card");
				if (!countryTaxCard.equals("") && mCountryTaxCardUri == null) {
					cancelLoadCountryTaxCard();
					mLoadCountryTaxCardHandle = BitmapLoader.getInstance(getApplicationContext()).loadBitmap(countryTaxCard, mCountryTaxCardView.getWidth(), mCountryTaxCardView.getHeight(), new OnLoadBitmapListener() {
						@Override
						public void onLoadBitmap(Bitmap bitmap) {
							if (bitmap != null) {
								mCountryTaxCardView.setImageBitmap(bitmap);
							}
						}
					});
				}
				String localTaxCard = response.optString("local_tax_card");
				if (!localTaxCard.equals("") && mLocalTaxCardUri == null) {
					cancelLoadLocalTaxCard();
					mLoadLocalTaxCardHandle = BitmapLoader.getInstance(getApplicationContext()).loadBitmap(localTaxCard, mLocalTaxCardView.getWidth(), mLocalTaxCardView.getHeight(), new OnLoadBitmapListener() {
						@Override
						public void onLoadBitmap(Bitmap bitmap) {
							if (bitmap != null) {
								mLocalTaxCardView.setImageBitmap(bitmap);
							}
						}
					});
				}
				String organizationCard = response.optString("organization_card");
				if (!organizationCard.equals("") && mOrganizationCardUri == null) {
					cancelLoadOrganizationCard();
					mLoadOrganizationCardHandle = BitmapLoader.getInstance(getApplicationContext()).loadBitmap(organizationCard, mOrganizationCardView.getWidth(), mOrganizationCardView.getHeight(), new OnLoadBitmapListener() {
						@Override
						public void onLoadBitmap(Bitmap bitmap) {
							if (bitmap != null) {
								mOrganizationCardView.setImageBitmap(bitmap);
							}
						}
					});
				}
				String accountPermitCard = response.optString("account_permit_card");
				if (!accountPermitCard.equals("") && mAccountPermitCardUri == null) {
					cancelLoadAccountPermitCard();
					mLoadAccountPermitCardHandle = BitmapLoader.getInstance(getApplicationContext()).loadBitmap(accountPermitCard, mAccountPermitCardView.getWidth(), mAccountPermitCardView.getHeight(), new OnLoadBitmapListener() {
						@Override
						public void onLoadBitmap(Bitmap bitmap) {
							if (bitmap != null) {
								mAccountPermitCardView.setImageBitmap(bitmap);
							}
						}
					});
				}
				
				// The HUD closes once the image loads have started; they finish later on their
				// own.
				dismissHUD();
			}
			@Override
			public void onSuccess(JSONArray response) {
				dismissHUD();
			}
			@Override
			public void onFailure(ServerError serverError) {
				Toast.makeText(AuthCompanyActivity.this, serverError.getErrorMsg(), Toast.LENGTH_SHORT).show();
				dismissHUD();
			}
		});
	}
	
	private void dismissHUD() {
		// The null check and the reset let a second call do nothing. Callbacks and onDestroy can
		// both reach this.
		if (mHud != null) {
			mHud.dismiss();
			mHud = null;
		}
	}
	
	private void showAuthHint() {
		// Each known state picks a fixed hint. Any other value leaves hintString null, and the
		// view then shows no text.
		String hintString = null;
		switch (mAuthState) {
		case FDAuthStateIncomplete:
			hintString = "提示：请提交您的资料";
			break;
		case FDAuthStateWait:
			hintString = "提示：您的资料正在等待审核";
			break;
		case FDAuthStatePermit:
			hintString = "提示：您的资料已通过审核，重新提交资料需重新等待审核";
			break;
		case FDAuthStateDeny:
			hintString = "提示：您的资料未通过审核，请重新提交资料";
			break;
		default:
			break;
		}
		mHintView.setText(hintString);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled camera or picker leaves the slot and its image unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		
		Uri uri = null;
		// This is the same path capturePhoto gave the camera, built from the same mChangeWhich.
		// After a capture the photo is already there; for slot 2 it is auth_shipper_company_2.jpg
		// under the storage files dir.
		String fileName = FileUtils.getStorageFilesDir(this, null) + "/auth_shipper_company_" + String.valueOf(mChangeWhich) + ".jpg";
		if (requestCode == REQUEST_CAPTURE_IMAGE) {
			File file = new File(fileName);
			uri = Uri.fromFile(file);
		} else if (requestCode == REQUEST_LOAD_IMAGE) {
			// The picker returns a content Uri, which FileUtils turns into a file Uri. A null
			// result falls to the error branch below.
			Uri originalUri = intent.getData();
			uri = FileUtils.imageUri2Path(this, originalUri);
		} else {
			return;
		}
		
		if (uri != null) {
			// The picked image is decoded with 1024 by 1024 as the target size. It is then saved
			// to fileName, so a camera file is overwritten by its scaled version and a gallery
			// image gets a copy under the slot's name.
			Bitmap scaledBitmap = BitmapUtils.getBitmap(uri.getPath(), 1024, 1024);
			if (scaledBitmap == null) {
				Toast.makeText(this, "加载图片出错，请重试", Toast.LENGTH_LONG).show();
				return;
			}
			
			boolean result = BitmapUtils.saveBitmap(fileName, scaledBitmap);
			// The bitmap can be freed right after saving, because the view is filled from the
			// saved file, not from this object.
			if (!scaledBitmap.isRecycled()) {
				scaledBitmap.recycle();
			}
			
			if (result == false) {
				Toast.makeText(this, "处理图片出错，请重试", Toast.LENGTH_LONG).show();
				return;
			}
		} else {
			// A gallery pick that is no file can't be read, so the slot keeps what it had.
			Toast.makeText(this, "加载图片出错，请重试", Toast.LENGTH_LONG).show();
			return;
		}
		// Rebuilt from fileName, so a gallery pick stores the copy's Uri, not the original
		// image's.
		uri = Uri.fromFile(new File(fileName));
		
		// The slot in mChangeWhich gets the new Uri and view; with 0 no branch runs, so the file
		// is written but no slot changes.
		if (mChangeWhich == TAG_BOSS_ID_CARD) {
			mBossIdCardUri = uri;
			setBitmap(mBossIdCardView, fileName);
		} else if (mChangeWhich == TAG_BUSINESS_LICENSE_CARD) {
			mBusinessLicenseCardUri = uri;
			setBitmap(mBusinessLicenseCardView, fileName);
		} else if (mChangeWhich == TAG_COUNTRY_TAX_CARD) {
			mCountryTaxCardUri = uri;
			setBitmap(mCountryTaxCardView, fileName);
		} else if (mChangeWhich == TAG_LOCAL_TAX_CARD) {
			mLocalTaxCardUri = uri;
			setBitmap(mLocalTaxCardView, fileName);
		} else if (mChangeWhich == TAG_ORGANIZATION_CARD) {
			mOrganizationCardUri = uri;
			setBitmap(mOrganizationCardView, fileName);
		} else if (mChangeWhich == TAG_ACCOUNT_PERMIT_CARD) {
			mAccountPermitCardUri = uri;
			setBitmap(mAccountPermitCardView, fileName);
		}
	}
	
	private static void setBitmap(ImageView view, String fileName) {
		// Decodes the file at the view's current width and height and shows the result.
		Bitmap bitmap = BitmapUtils.getBitmap(fileName, view.getWidth(), view.getHeight());
		view.setImageBitmap(bitmap);
	}
	
	private void changeImage() {
		// Item ids are the ACTION_ constants, which come back through onClickItem; the sheet is
		// given an empty title.
		ArrayList<ActionSheetItem> itemList = new ArrayList<ActionSheetItem>();
		itemList.add(new ActionSheetItem(ACTION_CAPTURE_PHOTO, "拍摄照片"));
		itemList.add(new ActionSheetItem(ACTION_SELECT_PHOTO, "从图片库中选择"));
		ActionSheet.popup(this, this, "", itemList);
	}
	
	@Override
	public void onClickItem(int itemId) {
		// Ids other than the two ACTION_ constants are ignored.
		if (ACTION_CAPTURE_PHOTO == itemId) {
			capturePhoto();
		} else if (ACTION_SELECT_PHOTO == itemId) {
			selectPhoto();
		}
	}
	
	private void capturePhoto() {
		//	采用android自带的抓图界面，返回的只是分辨率比较低的缩略图
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		
		//	写原图片到SD卡中，文件路径URI为uri
		File pictureFile = new File(FileUtils.getStorageFilesDir(this, null) + "/auth_shipper_company_" + String.valueOf(mChangeWhich) + ".jpg");
		Uri uri = Uri.fromFile(pictureFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		
		// The result comes back under REQUEST_CAPTURE_IMAGE, and onActivityResult finds the photo
		// by rebuilding this path from mChangeWhich. The slot must therefore not change while the
		// camera is open; onSaveInstanceState keeps it across a new instance.
		startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
	}
	
	private void selectPhoto() {
		// Asks for any image type, wrapped in the system chooser; onActivityResult reads the
		// chosen item from the result intent's data.
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		innerIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, REQUEST_LOAD_IMAGE);
	}
	
	private void cancelUploadAuthRequest() {
		// cancel(true) is passed to the request handle, and the field is cleared so later calls
		// skip it.
		if (mUploadAuthRequestHandle != null) {
			mUploadAuthRequestHandle.cancel(true);
			mUploadAuthRequestHandle = null;
		}
	}
	
	private void cancelAuthRequest() {
		// Same pattern as cancelUploadAuthRequest, for the company info fetch.
		if (mAuthRequestHandle != null) {
			mAuthRequestHandle.cancel(true);
			mAuthRequestHandle = null;
		}
	}
	
	private void cancelLoadBossIdCard() {
		// Each cancelLoad method is called before its slot starts a new load in loadCompanyInfo
		// and again from onDestroy. The field is cleared so a repeated call does nothing.
		if (mLoadBossIdCardHandle != null) {
			mLoadBossIdCardHandle.cancel();
			mLoadBossIdCardHandle =  null;
		}
	}
	private void cancelLoadBusinessLicenseCard() {
		if (mLoadBusinessLicenseCardHandle != null) {
			mLoadBusinessLicenseCardHandle.cancel();
			mLoadBusinessLicenseCardHandle =  null;
		}
	}
	private void cancelLoadCountryTaxCard() {
		if (mLoadCountryTaxCardHandle != null) {
			mLoadCountryTaxCardHandle.cancel();
			mLoadCountryTaxCardHandle =  null;
		}
	}
	private void cancelLoadLocalTaxCard() {
		if (mLoadLocalTaxCardHandle != null) {
			mLoadLocalTaxCardHandle.cancel();
			mLoadLocalTaxCardHandle =  null;
		}
	}
	private void cancelLoadOrganizationCard() {
		if (mLoadOrganizationCardHandle != null) {
			mLoadOrganizationCardHandle.cancel();
			mLoadOrganizationCardHandle =  null;
		}
	}
	private void cancelLoadAccountPermitCard() {
		if (mLoadAccountPermitCardHandle != null) {
			mLoadAccountPermitCardHandle.cancel();
			mLoadAccountPermitCardHandle =  null;
		}
	}
}
