package melrator.xzd.ihere.com.Base;

import android.app.Activity;
import android.os.Bundle;

import melrator.xzd.ihere.com.Application.MyApplication;

/**
 * Plain activity base: the application object under each name its subclasses read it by.
 */
public class BaseAct extends Activity {

	public MyApplication ap, app, application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ap = app = application = (MyApplication) getApplication();
	}
}
