/*
 * Wraps a FileType list; nothing here assigns results, so it may be null.
 */
package melrator.xzd.ihere.com.Bean;

import java.util.List;

public class FileType_Result {
    private List<FileType> results;

    public List<FileType> getResults() {
        return results;
    }
}
