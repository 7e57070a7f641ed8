/*
 * Wraps a total string and a list of Wage records; neither has a setter.
 */
package melrator.xzd.ihere.com.Bean;

import java.util.List;

public class Wage_Result {
    private String total;
    private List<Wage> results;

    public String getTotal() {
        return total;
    }

    public List<Wage> getResults() {
        return results;
    }
}
