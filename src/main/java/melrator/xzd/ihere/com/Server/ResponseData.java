/*
 * Serializable holder for a reply: a numeric code, a message, a name and an untyped data payload,
 * all public and filled by the constructor.
 */
package melrator.xzd.ihere.com.Server;

import java.io.Serializable;

public class ResponseData  implements Serializable {
    public int code;
    public String message;
    public String name;
    public Object data;

    public ResponseData(int code, String message, String name, Object data) {
        this.code = code;
        this.message = message;
        this.name = name;
        this.data = data;
    }
}
