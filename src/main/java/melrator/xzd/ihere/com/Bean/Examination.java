/*
 * Pairs an id with a name as serializable strings, with no other logic.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class Examination implements Serializable {
    private static final long serialVersionUID = -4240595198869445252L;

    /**
     * Both fields are package-private and null until set.
     */
    String exam_invigilate_id;

    String exam_invigilate_name;

    public String getExam_invigilate_id() {
        return exam_invigilate_id;
    }

    public void setExam_invigilate_id(String exam_invigilate_id) {
        this.exam_invigilate_id = exam_invigilate_id;
    }

    public String getExam_invigilate_name() {
        return exam_invigilate_name;
    }

    public void setExam_invigilate_name(String exam_invigilate_name) {
        this.exam_invigilate_name = exam_invigilate_name;
    }
}
