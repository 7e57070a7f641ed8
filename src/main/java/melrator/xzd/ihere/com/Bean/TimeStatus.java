package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

/**
 * An element of KQRuleType's list; no caller reads a member of it.
 */
public class TimeStatus implements Serializable {
	private static final long serialVersionUID = 1L;
}
