/*
 * Plain holder for seven string fields, with one-line getters and setters and no validation or
 * conversion; count and the two score fields stay strings, so callers must parse them themselves.
 */
package melrator.xzd.ihere.com.Bean;

public class BanGui {
    String ID;
    String title;
    String Object;
    String count;
    String Minscore;
    String Maxscore;
    String dspName;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getObject() {
        return Object;
    }

    /**
     * The field is named Object, so inside this class the bare name in an expression means the
     * field, and the setter assigns it without this.
     */
    public void setObject(String object) {
        Object = object;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getMinscore() {
        return Minscore;
    }

    public void setMinscore(String minscore) {
        Minscore = minscore;
    }

    public String getMaxscore() {
        return Maxscore;
    }

    public void setMaxscore(String maxscore) {
        Maxscore = maxscore;
    }

    public String getDspName() {
        return dspName;
    }

    public void setDspName(String dspName) {
        this.dspName = dspName;
    }
}
