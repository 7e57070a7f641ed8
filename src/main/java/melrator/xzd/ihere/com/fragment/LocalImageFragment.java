/*
 * Shows one picked image, from a remote URL or a local file, in the shared detail layout. The item
 * is stored in the arguments, so a fragment rebuilt through the no-argument constructor still
 * finds it in onCreateView. There, paths starting with http go to ImageLoader, and local paths go
 * to BitmapCache along with their thumbnail path.
 */
package melrator.xzd.ihere.com.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Utils.File.BitmapCache;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;

public class LocalImageFragment extends Fragment {
	MyApplication app;
	BitmapCache imageCache;
	private ImageLoader imageLoader;
	private ImageView imageView;
	private ImageItem item;
	public LocalImageFragment(){
	}
	public LocalImageFragment(ImageItem item){
		this.item = item;
		Bundle args = new Bundle();
		args.putSerializable("item", item);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app = (MyApplication) getActivity().getApplicationContext();
		item = (ImageItem) getArguments().getSerializable("item");
		imageLoader = new ImageLoader();
		imageCache = new BitmapCache();
		final View v = inflater.inflate(R.layout.fragment_image_detail,
				container, false);
		imageView = (ImageView) v.findViewById(R.id.image);
		imageView.setClickable(true);
		// More than four characters are required, so a path that is exactly "http" is treated as
		// local.
		if(item.getPath().length()>4 && item.getPath().substring(0,4).equals("http"))
			imageLoader.display(imageView,item.getPath(), BitmapFactory.decodeResource(getResources(), R.drawable.picture), item.getPath(), getActivity());
		else
			imageCache.loadImage(imageView,item.getThumbPath(),item.getPath(),loadCallback);
		return v;
	}

	/**
	 * Leaves the view untouched when decoding yields no bitmap.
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
