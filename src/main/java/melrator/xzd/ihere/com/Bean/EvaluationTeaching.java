/*
 * Holds one survey entry's school year, term, process id, name and time as strings, plus a list of
 * BanJi items; it implements Serializable so the entry and its list pass as one object.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class EvaluationTeaching implements Serializable {
    private static final long serialVersionUID = 4442333685770525708L;
    /**
     * 学年
     */
    String school_year;
    /**
     * 学期
     */
    String school_term;

    String process_id;
    /**
     * 标题名称
     */
    String surveyName;

    String time;

    /**
     * mList is null until setmList is called; serializing an entry writes the list's elements too,
     * so each must be serializable.
     */
    List<BanJi> mList;

    public String getSchool_year() {
        return school_year;
    }

    public void setSchool_year(String school_year) {
        this.school_year = school_year;
    }

    public String getSchool_term() {
        return school_term;
    }

    public void setSchool_term(String school_term) {
        this.school_term = school_term;
    }

    public String getProcess_id() {
        return process_id;
    }

    public void setProcess_id(String process_id) {
        this.process_id = process_id;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    /**
     * time has no format rule here; it is stored and returned exactly as given.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<BanJi> getmList() {
        return mList;
    }

    public void setmList(List<BanJi> mList) {
        this.mList = mList;
    }
}
