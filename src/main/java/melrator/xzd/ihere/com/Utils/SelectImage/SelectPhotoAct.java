/*
 * Lets the user pick one photo from the device. It loads every image bucket through
 * ImageBucketHelper, flattens them into one list and shows that list in a PhotoThumbAdapter grid
 * with the delete buttons hidden. Tapping a photo returns that ImageItem under the extra "image"
 * with result code 1 and closes the screen. The title back action and the hardware back key return
 * an empty ImageItem the same way. The incoming "type" extra, "0" to "3", picks which activity
 * class the result Intent names, and it must be present for every one of these paths.
 */
package melrator.xzd.ihere.com.Utils.SelectImage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.Activity.SchoolManage.Repair.ApplyAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.Venue.EvaluationAct;
import melrator.xzd.ihere.com.Activity.StudentManage.AskLeaveManagement.IndividualOperationAct;
import melrator.xzd.ihere.com.Activity.StudentManage.AskLeaveManagement.ModifyAct;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.ImageBucket;
import melrator.xzd.ihere.com.Utils.File.ImageBucketHelper;
import melrator.xzd.ihere.com.Utils.File.ImageItem;

public class SelectPhotoAct extends BaseActivity {
	List<ImageBucket> folders;
	ImageBucketHelper photoRepository;

	PhotoThumbAdapter adapter;
	GridView gridView;
	List<ImageItem> selectedImages = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_seltct_photo);
		setTitleText("相片选择");

		// getBuckets is called only after init has given the singleton a context.
		photoRepository = ImageBucketHelper.getInstance();
		photoRepository.init(this.getApplicationContext());
		folders = photoRepository.getBuckets(false);
		// selectedImages ends up holding every image of every bucket, in bucket order; buckets of
		// 3 and 5 images, for example, give 8 cells at positions 0 to 7.
		for (int i = 0; i < folders.size(); i++) {
			selectedImages.addAll(folders.get(i).images);
		}
		gridView = (GridView) findViewById(R.id.gridview);
		// handler is a field initialised at construction, so it is already set here. Mode "1"
		// hides the delete buttons, so the adapter has nothing to post on this screen.
		adapter = new PhotoThumbAdapter(this, selectedImages, "1", handler);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes selectedImages directly because the adapter shows that
				// same list. The branches differ only in the class they name, and setResult
				// delivers the Intent to whichever activity started this one for a result. A type
				// outside "0" to "3" leaves the screen open.
				if (getIntent().getStringExtra("type").equals("1")) {
					Intent intent = new Intent(SelectPhotoAct.this, EvaluationAct.class);
					intent.putExtra("image", selectedImages.get(position));
					setResult(1, intent);
					finish();
				} else if (getIntent().getStringExtra("type").equals("0")) {
					Intent intent = new Intent(SelectPhotoAct.this, ApplyAct.class);
					intent.putExtra("image", selectedImages.get(position));
					setResult(1, intent);
					finish();
				} else if (getIntent().getStringExtra("type").equals("2")) {
					Intent intent = new Intent(SelectPhotoAct.this, IndividualOperationAct.class);
					intent.putExtra("image", selectedImages.get(position));
					setResult(1, intent);
					finish();
				} else if (getIntent().getStringExtra("type").equals("3")) {
					Intent intent = new Intent(SelectPhotoAct.this, ModifyAct.class);
					intent.putExtra("image", selectedImages.get(position));
					setResult(1, intent);
					finish();
				}
			}
		});

	}

	/**
	 * Ignores every message; it exists only to be passed to the adapter, whose delete taps are
	 * hidden here.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

		}
	};
	@Override
	public void back() {
		// Sends a new, empty ImageItem whose fields are null or false, so the caller gets result
		// code 1 with no path rather than a cancelled result.
		if (getIntent().getStringExtra("type").equals("1")) {
			Intent intent = new Intent(SelectPhotoAct.this, EvaluationAct.class);
			intent.putExtra("image", new ImageItem());
			setResult(1, intent);
			finish();
		} else if (getIntent().getStringExtra("type").equals("0")) {
			Intent intent = new Intent(SelectPhotoAct.this, ApplyAct.class);
			intent.putExtra("image", new ImageItem());
			setResult(1, intent);
			finish();
		} else if (getIntent().getStringExtra("type").equals("2")) {
			Intent intent = new Intent(SelectPhotoAct.this, IndividualOperationAct.class);
			intent.putExtra("image", new ImageItem());
			setResult(1, intent);
			finish();
		} else if (getIntent().getStringExtra("type").equals("3")) {
			Intent intent = new Intent(SelectPhotoAct.this, ModifyAct.class);
			intent.putExtra("image", new ImageItem());
			setResult(1, intent);
			finish();
		}
	}


    // 返回键：回传空图片并结束页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After finishing, it returns false, so the back key is reported as not consumed; every
		// other key goes to the base activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getIntent().getStringExtra("type").equals("1")) {
				Intent intent = new Intent(SelectPhotoAct.this, EvaluationAct.class);
				intent.putExtra("image", new ImageItem());
				setResult(1, intent);
				finish();
			} else if (getIntent().getStringExtra("type").equals("0")) {
				Intent intent = new Intent(SelectPhotoAct.this, ApplyAct.class);
				intent.putExtra("image", new ImageItem());
				setResult(1, intent);
				finish();
			} else if (getIntent().getStringExtra("type").equals("2")) {
				Intent intent = new Intent(SelectPhotoAct.this, IndividualOperationAct.class);
				intent.putExtra("image", new ImageItem());
				setResult(1, intent);
				finish();
			} else if (getIntent().getStringExtra("type").equals("3")) {
				Intent intent = new Intent(SelectPhotoAct.this, ModifyAct.class);
				intent.putExtra("image", new ImageItem());
				setResult(1, intent);
				finish();
			}
			return false;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


}
