/*
 * Holds one student's read flag for a grade and class together with read and unread counts. Every
 * field except classRead and classUnread is filled by the single constructor. classRead and
 * classUnread start at 0 and change only through their setters. Nothing here ties them to read,
 * unread or read_flag.
 */
package melrator.xzd.ihere.com.Bean;

/**
 * Description:通知详情已读未读实体类
 */
public class TongzhiDetailBean {
    private int grade_no;
    private String class_id;
    private String class_name;
    private String student_name;
    /**
     * read_flag is an int whose meaning is left to callers; the class never compares it with read
     * or unread.
     */
    private int read_flag;
    /**
     * read and unread are stored as given, with no check that they are non-negative or add up to
     * any total.
     */
    private int read;
    private int unread;
    /**
     * Java ints default to 0, so until setClassRead runs, getClassRead returns 0, which looks the
     * same as a real count of zero.
     */
    private int classRead;
    private int classUnread;

    public TongzhiDetailBean(int grade_no, String class_id, String class_name, String student_name, int read_flag, int read, int unread){
        this.grade_no = grade_no;
        this.class_id = class_id;
        this.class_name = class_name;
        this.student_name = student_name;
        this.read_flag = read_flag;
        this.read = read;
        this.unread = unread;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public int getRead_flag() {
        return read_flag;
    }

    public void setRead_flag(int read_flag) {
        this.read_flag = read_flag;
    }

    public int getGrade_no() {
        return grade_no;
    }

    public void setGrade_no(int grade_no) {
        this.grade_no = grade_no;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public int getClassRead() {
        return classRead;
    }

    public void setClassRead(int classRead) {
        this.classRead = classRead;
    }

    public int getClassUnread() {
        return classUnread;
    }

    public void setClassUnread(int classUnread) {
        this.classUnread = classUnread;
    }
}
