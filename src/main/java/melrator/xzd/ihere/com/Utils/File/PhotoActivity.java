/*
 * Pages through the images passed in the "image" extra and returns the list, possibly shortened,
 * with result code 3. onCreate decodes each item from index 1 onward into a full-screen ImageView
 * page, so pager position p shows list item p + 1. onPageSelected records the position that the
 * delete button relies on. All three buttons end in finishWithImages, which sends the list back to
 * the caller.
 */
package melrator.xzd.ihere.com.Utils.File;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.R;

public class PhotoActivity extends Activity {
	private ViewPager viewPager;

	private PhotoPagerAdapter pagerAdapter;

	/**
	 * Stays null until addPageView first runs, so with one image or none the adapter is built with
	 * a count of 0.
	 */
	private ArrayList<View> pageViews = null;

	/**
	 * A pager position, not a list index; the list index is this value plus one.
	 */
	private int currentPosition;

	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public List<String> names = new ArrayList<String>();

	public List<String> paths = new ArrayList<String>();

	ArrayList<ImageItem> images = new ArrayList<ImageItem>();

	RelativeLayout rootLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);

		images = (ArrayList<ImageItem>) getIntent().getSerializableExtra("image");

		rootLayout = (RelativeLayout)findViewById(R.id.photo_relativeLayout);
		rootLayout.setBackgroundColor(0x70000000);

		((Button) findViewById(R.id.photo_bt_exit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithImages();
			}
		});
		((Button) findViewById(R.id.photo_bt_del)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 页面从列表的第二项开始
				images.remove(currentPosition + 1);
				finishWithImages();
			}
		});
		((Button) findViewById(R.id.photo_bt_enter)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithImages();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(pageChangeListener);
		// Starts at 1, so item 0 never gets a page. Images are decoded at full resolution with no
		// sampling, and a missing file gets an empty page.
		for (int i = 1; i < images.size(); i++) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(images.get(i).getPath());
				addPageView(BitmapFactory.decodeStream(in));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				addPageView(null);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		pagerAdapter = new PhotoPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);

		// "item" is a list index, so one is subtracted to get the pager position; a value of 0 or
		// less opens the first page.
		int i = getIntent().getIntExtra("item", 0);

		viewPager.setCurrentItem(i > 0 ? i - 1 : 0);

	}

	public void finishWithImages() {
		Intent intent = new Intent(PhotoActivity.this, SelectPhotoAct.class);
		intent.putExtra("image", images);
		setResult(3, intent);
		PhotoActivity.this.finish();
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
		}
	};

	class PhotoPagerAdapter extends PagerAdapter {

		private ArrayList<View> views;

		/**
		 * Fixed at construction; views added to the list later are not counted.
		 */
		private int count;

		public PhotoPagerAdapter(ArrayList<View> pageViews) {
			this.views = pageViews;
			this.count = pageViews == null ? 0 : pageViews.size();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Views stay in the list for the whole activity, and paging only attaches and detaches
		 * them. position % count maps any position onto the list.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position % count));
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Any exception from addView is ignored, and the view is still returned as the page
			// key, which isViewFromObject matches by identity.
			try {
				((ViewPager) container).addView(views.get(position % count), 0);
			} catch (Exception e) {
			}
			return views.get(position % count);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged.
			return POSITION_NONE;
		}

	}

	/**
	 * A null bitmap still adds a page, shown black, so page positions stay aligned with list
	 * indices.
	 */
	private void addPageView(Bitmap bitmap) {
		if (pageViews == null) {
			pageViews = new ArrayList<View>();
		}
		ImageView image = new ImageView(this);
		image.setBackgroundColor(0xFF000000);
		image.setImageBitmap(bitmap);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		image.setLayoutParams(params);
		pageViews.add(image);
	}

}
