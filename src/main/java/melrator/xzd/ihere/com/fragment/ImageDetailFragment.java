/*
 * Shows one full-size image in a fragment and lets the user save it with a long press. newInstance
 * packs the image URL and a student id into the arguments, and onCreate reads the URL back.
 * onCreateView inflates the layout and wires the save popup, and onActivityCreated picks a loader
 * once the view exists. An empty URL means the student's portrait is fetched from the server
 * through a signed request. A URL starting with http goes through ImageLoader, and anything else
 * is read as a local path by BitmapCache.
 */
package melrator.xzd.ihere.com.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Date;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Utils.File.BitmapCache;
import melrator.xzd.ihere.com.Utils.ImageSaveUtil;
import melrator.xzd.ihere.com.Utils.ServerSetting;
import melrator.xzd.ihere.com.Utils.SignUtils;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;
import melrator.xzd.ihere.com.View.SelectImagePopup;

@SuppressLint("ValidFragment")
public class ImageDetailFragment extends Fragment {
	private String url;
	private ImageView imageView;
	MyApplication app;
	BitmapCache imageCache;
	private ImageLoader imageLoader;	
	/**
	 * Appended last to the school id and account to form the input of the first hash in
	 * onActivityCreated.
	 */
	private String signSecret = "YOUR_SIGN_SECRET";
	/**
	 * Arguments survive fragment recreation, so both values travel this way; onCreate reads only
	 * "url", and "student_id" is read later only when the URL is empty.
	 */
	public static ImageDetailFragment newInstance(String imageUrl,String student_id) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		args.putString("student_id", student_id);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getArguments() != null ? getArguments()
				.getString("url") : null;
		imageCache = new BitmapCache();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app = (MyApplication) getActivity().getApplicationContext();
		imageLoader = new ImageLoader();
		final View v = inflater.inflate(R.layout.fragment_image_detail,
				container, false);
		imageView = (ImageView) v.findViewById(R.id.image);
		imageView.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				final SelectImagePopup popup = new SelectImagePopup(getActivity());
				popup.setClippingEnabled(false);
				popup.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				popup.setImageSourceListener(new SelectImagePopup.OnImageSourceListener() {
					@Override
					public void onSourceSelected(int source) {
						// The source value is not used here; every choice saves whatever bitmap
						// the view currently shows and closes the popup afterwards.
						if(ImageSaveUtil.saveImage(imageView)){
							Toast.makeText(getActivity(),"保存成功!",Toast.LENGTH_LONG).show();
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							getActivity().sendBroadcast(intent);
						}else{
							Toast.makeText(getActivity(),"保存失败!",Toast.LENGTH_LONG).show();
						}
						popup.dismiss();
					}
				});
				return true;
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(TextUtils.isEmpty(url)){
			// no image url given: load the student's portrait through a signed request
			long timestamp = new Date().getTime();
			// Two-round signature: the first hash covers school id, account and secret joined with
			// no separators, and the second covers the millisecond timestamp followed by that
			// hash. For school 12, account a1 and timestamp 1000, the second input is "1000"
			// followed by sign("12a1" plus the secret).
			String need_sign = ""+app.getSchool().getSchool_id()+app.getAccount()+signSecret;
			String first_sign = SignUtils.sign(need_sign);
			String old_sign = timestamp+first_sign;
			String second_sign = SignUtils.sign(old_sign);
			String img_url = ServerSetting.apply("http://203.0.113.10:20001/api/userpic?school_id="+app.getSchool().getSchool_id()+"&account_id="+app.getAccount()+"&student_id="+getArguments().getString("student_id")+"&timestamp="+timestamp+"&sign="+second_sign);
			imageLoader.display(imageView,img_url,BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.portrait), img_url, getActivity());
		}else{
			// The length must exceed 4, so https URLs take this branch too, while a bare "http" or
			// a path such as /sdcard/a.jpg goes to BitmapCache with an empty thumbnail path.
			if(url.length()>4 && url.substring(0,4).equals("http"))
				imageLoader.display(imageView,url,BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.portrait), url, getActivity());
			else
				imageCache.loadImage(imageView,"",url,loadCallback);
		}
	}

	/**
	 * Sets the bitmap only when both the view and the decoded bitmap are present, so a failed
	 * decode leaves the placeholder or previous image in place.
	 */
	BitmapCache.OnBitmapLoadedListener loadCallback = new BitmapCache.OnBitmapLoadedListener() {
		@Override
		public void onBitmapLoaded(ImageView view, Bitmap bitmap, Object... extras) {
			if(view != null && bitmap != null){
				view.setImageBitmap(bitmap);
			}
		}
	};
}
