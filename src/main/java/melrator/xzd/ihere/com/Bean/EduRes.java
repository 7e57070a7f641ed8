/*
 * Holds one attachment record as strings, with file identifiers and details, descriptive text and
 * a creation date, through one-line accessors with no logic.
 */
package melrator.xzd.ihere.com.Bean;

public class EduRes {
    /**
     * 附件ID
     */
    String ATTACHMENT_ID;
    /**
     * 附件名称
     */
    String ATTACHMENT_NAME;
    /**
     * 文件类型
     */
    String File_Types;
    /**
     * 附件路径
     */
    String ATTACHMENT_File;
    /**
     * 文件MD5值
     */
    String ATTACHMENT_MD5;

    /**
     * rst_id is the only uncommented field; nothing here ties it to ATTACHMENT_ID.
     */
    String rst_id;
    /**
     * 简介说明
     */
    String rst_file_char;
    /**
     * 创建日期
     */
    String createdata;
    /**
     * 标题
     */
    String real_name;

    public String getATTACHMENT_ID() {
        return ATTACHMENT_ID;
    }

    public void setATTACHMENT_ID(String ATTACHMENT_ID) {
        this.ATTACHMENT_ID = ATTACHMENT_ID;
    }

    public String getATTACHMENT_NAME() {
        return ATTACHMENT_NAME;
    }

    public void setATTACHMENT_NAME(String ATTACHMENT_NAME) {
        this.ATTACHMENT_NAME = ATTACHMENT_NAME;
    }

    public String getATTACHMENT_File() {
        return ATTACHMENT_File;
    }

    public void setATTACHMENT_File(String ATTACHMENT_File) {
        this.ATTACHMENT_File = ATTACHMENT_File;
    }

    /**
     * The MD5 value is stored as given; nothing here computes it or checks it against the file at
     * ATTACHMENT_File.
     */
    public String getATTACHMENT_MD5() {
        return ATTACHMENT_MD5;
    }

    public void setATTACHMENT_MD5(String ATTACHMENT_MD5) {
        this.ATTACHMENT_MD5 = ATTACHMENT_MD5;
    }

    public String getFile_Types() {
        return File_Types;
    }

    /**
     * The parameter is file_Types, but it is assigned to the capitalised field File_Types
     * directly, without this.
     */
    public void setFile_Types(String file_Types) {
        File_Types = file_Types;
    }

    public String getRst_id() {
        return rst_id;
    }

    public void setRst_id(String rst_id) {
        this.rst_id = rst_id;
    }

    public String getRst_file_char() {
        return rst_file_char;
    }

    public void setRst_file_char(String rst_file_char) {
        this.rst_file_char = rst_file_char;
    }

    /**
     * createdata is kept as a string and is not parsed as a date here.
     */
    public String getCreatedata() {
        return createdata;
    }

    public void setCreatedata(String createdata) {
        this.createdata = createdata;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }
}
