package melrator.xzd.ihere.com.View.zxing.decode;

import com.google.zxing.Result;

/**
 * Outcome of decoding a picked image.
 */
public interface DecodeListener {

    void onSuccess(Result result);

    void onFail();
}
