/*
 * Empty subclass of the support-library FileProvider, adding no behavior of its own.
 */
package melrator.xzd.ihere.com.Utils;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
