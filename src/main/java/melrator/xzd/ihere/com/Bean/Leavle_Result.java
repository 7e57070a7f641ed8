/*
 * Wraps a Leavle list; nothing here assigns results, so it may be null.
 */
package melrator.xzd.ihere.com.Bean;

import java.util.List;

public class Leavle_Result {
    private List<Leavle> results;

    public List<Leavle> getResults() {
        return results;
    }
}
