/*
 * Shows every image from every bucket that ImageBucketHelper returns in one grid, and hands the
 * picked ones back to the caller. ImageGridAdapter2 reports taps as selectionHandler messages
 * carrying an index into allImages, and its count callback relabels the confirm button. The
 * confirm button returns selectedImages with result code 1. back() and back(View) also finish with
 * code 1, but always with an empty list.
 */
package melrator.xzd.ihere.com.Utils.File;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;

public class ImageGridActivity extends BaseActivity {
	List<ImageItem> allImages = new ArrayList<ImageItem>();

	/**
	 * Holds the same ImageItem objects as allImages, in the order they were picked.
	 */
	ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();
	ImageGridAdapter2 adapter;// 自定义的适配器
	Button confirmButton;

	ImageBucketHelper imageLoader;
	List<ImageBucket> folders;

	GridView gridView;
	/**
	 * what 0 adds and what 1 removes. msg.obj must be an Integer position that is valid in
	 * allImages, since the adapter was built over that same list.
	 */
	Handler selectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int index = (Integer) msg.obj;
			switch (msg.what) {
			case 0:
				selectedImages.add(allImages.get(index));
				break;
			case 1:
				selectedImages.remove(allImages.get(index));
				break;
			default:
				break;
			}
		}

	};

	public void back(View v) {
		initViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		setTitleText("图片选择");
		// init is given the application context before getBuckets reads the buckets.
		imageLoader = ImageBucketHelper.getInstance();
		imageLoader.init(getApplicationContext());
		// 加载图片
		folders = imageLoader.getBuckets(false);
		for (int i = 0; i < folders.size(); i++) {
			// 加载所有文件夹内的图片
			allImages.addAll(folders.get(i).images);
		}

		bindListeners();

		confirmButton = (Button) findViewById(R.id.bt);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImageGridActivity.this, SelectPhotoAct.class);
				intent.putExtra("image", selectedImages);
				setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	public void back() {
		Intent intent = new Intent(ImageGridActivity.this, SelectPhotoAct.class);
		// A fresh empty list is sent, so this back path discards the selection, just as initViews
		// does by clearing the list.
		selectedImages = new ArrayList<ImageItem>();
		intent.putExtra("image", selectedImages);
		setResult(1, intent);
		finish();
	}

	public void initViews() {
		selectedImages.clear();

		Intent intent = new Intent(ImageGridActivity.this, SelectPhotoAct.class);
		intent.putExtra("image", selectedImages);
		setResult(1, intent);
		finish();
	}

	private void bindListeners() {
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter2(this, allImages, selectionHandler);
		gridView.setAdapter(adapter);
		// 设置选择数量监听
		adapter.setListener(new ImageGridAdapter2.SelectionListener() {
			@Override
			public void onSelectedCountChanged(int size) {
				confirmButton.setText("完成(" + size + ")");
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selection is handled inside the adapter through selectionHandler; this only
				// redraws the cells.
				adapter.notifyDataSetChanged();
			}
		});
	}

}
