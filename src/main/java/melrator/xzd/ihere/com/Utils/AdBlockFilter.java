/*
 * Flags a URL as an ad when it contains, as a plain substring, any entry of the adBlockUrl string
 * array; the array is loaded again on every call.
 */
package melrator.xzd.ihere.com.Utils;

import android.content.Context;

import melrator.xzd.ihere.com.R;

/**
 * 过滤广告url信息
 */

public class AdBlockFilter {
  public static boolean isAdBlockUrl(Context context, String url) {
    String[] adBlockUrls = context.getResources().getStringArray(R.array.adBlockUrl);
    for (String blockUrl : adBlockUrls) {
      if (url.contains(blockUrl)) {
        return true;
      }
    }
    return false;
  }
}
