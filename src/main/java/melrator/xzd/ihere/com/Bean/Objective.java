/*
 * Holds one objective question set: option texts A to D, FICode and FIName, class name, row
 * number, a declared question count, the question JSON and a list of Options. count, data_json and
 * mList are set separately, so nothing here checks that count matches the list size or that mList
 * reflects data_json.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class Objective implements Serializable {

    private static final long serialVersionUID = -7432541089996970606L;
    String class_name;
    String FICode;
    String A;
    String B;
    String C;
    String D;
    String FIName;
    String count ;// :试卷题目数量,
    String data_json;// :题目JSON,
    List<Options> mList;
    String rowno;

    public String getRowno() {
        return rowno;
    }

    public void setRowno(String rowno) {
        this.rowno = rowno;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getFICode() {
        return FICode;
    }

    public void setFICode(String fICode) {
        this.FICode = fICode;
    }

    public String getA() {
        return A;
    }

    /**
     * The parameter names differ from the field names, but each option setter writes its matching
     * letter field, so setA writes A.
     */
    public void setA(String optionA) {
        this.A = optionA;
    }

    public String getB() {
        return B;
    }

    public void setB(String optionB) {
        this.B = optionB;
    }

    public String getC() {
        return C;
    }

    public void setC(String optionC) {
        this.C = optionC;
    }

    public String getD() {
        return D;
    }

    public void setD(String optionD) {
        this.D = optionD;
    }

    public String getFIName() {
        return FIName;
    }

    public void setFIName(String fIName) {
        // Assigns without this, which still targets the field because the parameter starts with a
        // lowercase f.
        FIName = fIName;
    }

    public String getData_json() {
        return data_json;
    }

    public void setData_json(String data_json) {
        this.data_json = data_json;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<Options> getmList() {
        return mList;
    }

    public void setmList(List<Options> mList) {
        this.mList = mList;
    }
}
