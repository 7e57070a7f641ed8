package melrator.xzd.ihere.com.Bean;


public class FileType {
    private String type_name;
    private String priority;

    public String getType_name() {
        return type_name;
    }

    public String getPriority() {
        return priority;
    }
}
