/*
 * Holds one subjective survey question: its identifiers, class name, question text, row number and
 * the list of answer strings. Plain accessors store and return values unchanged. setStu_feedback
 * keeps the caller's list by reference, so later changes to that list show through
 * getStu_feedback.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class Subjective implements Serializable{

    private static final long serialVersionUID = -7214017476528547184L;
    String QID;
    String webEvaluateId;//调查id
    String className;
    String Question;
    String rowno;

    public String getWebEvaluateId() {
        return webEvaluateId;
    }

    public void setWebEvaluateId(String webEvaluateId) {
        this.webEvaluateId = webEvaluateId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    List<String> stu_feedback;//答案list

    public List<String> getStu_feedback() {
        return stu_feedback;
    }

    public void setStu_feedback(List<String> stu_feedback) {
        this.stu_feedback = stu_feedback;
    }

    public String getQuestion() {
        return Question;
    }

    /**
     * Assigns the capitalised field Question; the parameter differs from it only in case, so no
     * this. prefix is needed.
     */
    public void setQuestion(String question) {
        Question = question;
    }

    public String getQID() {
        return QID;
    }

    public void setQID(String QID) {
        this.QID = QID;
    }

    public String getRowno() {
        return rowno;
    }

    public void setRowno(String rowno) {
        this.rowno = rowno;
    }
}
