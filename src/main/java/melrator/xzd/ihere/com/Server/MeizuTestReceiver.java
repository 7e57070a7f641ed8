package melrator.xzd.ihere.com.Server;

import org.android.agoo.mezu.MeizuPushReceiver;

/**
 * 魅族push回调接口处理
 */

public class MeizuTestReceiver extends MeizuPushReceiver {

}
