/*
 * Holds one spinner entry: its display text, an id string and an int check value, all set together
 * by the constructor and changeable later through the setters.
 */
package melrator.xzd.ihere.com.Bean;

public class TeacherPerformanceUtil {
    private String spinnerTxT;//spinner显示文字
    private String spinnerId;
    /**
     * No range is enforced on check; any int passed in is stored as is.
     */
    private int check;

    public TeacherPerformanceUtil(String spinnerTxT, String spinnerId, int check){
        this.spinnerTxT = spinnerTxT;
        this.spinnerId = spinnerId;
        this.check = check;
    }

    public String getSpinnerId() {
        return spinnerId;
    }

    public void setSpinnerId(String spinnerId) {
        this.spinnerId = spinnerId;
    }

    public String getSpinnerTxT() {
        return spinnerTxT;
    }

    public void setSpinnerTxT(String spinnerTxT) {
        this.spinnerTxT = spinnerTxT;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }
}
