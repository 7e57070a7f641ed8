/*
 * Holds one message entry: title, sender, send time, read and reply state, read and unread counts,
 * several type fields and an attached list of SearchViewOfficeBean items. Every accessor stores or
 * returns its field unchanged, so no count or flag is derived from another field. Apart from the
 * int isRead, which starts at 0, each field starts as null until set.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class HomeSchoolBean implements Serializable{

	/**
	 * Fixed serialization version; changing it stops instances serialized under the old value from
	 * being read back.
	 */
	private static final long serialVersionUID = -8059240415417341293L;
	private String msg_title;
	private String send_time;
	private String read_flag;
	private String usertype;
	private String uName;
	private String status;
	private String info_show_type;
	private String msg;
	private String listnum;
	private String personal;
	private String type;
	private String message_id;
	private String info_type;
	/**
	 * readNum and noReadNum are plain strings supplied from outside; nothing here adds them up or
	 * checks them against listnum.
	 */
	private String readNum;
	private String noReadNum;
	private String user_type_id;
	private String send_name;
	/**
	 * Read state is held twice, as the String read_flag and as this int, which starts at 0. Their
	 * setters are separate, so updating one leaves the other as it was.
	 */
	private int isRead;
	private String isReply;
    private String msgType;
	/**
	 * Package-private, unlike the other fields, so classes in this package can reach it directly;
	 * it is null until set.
	 */
	List<SearchViewOfficeBean> searchViewOfficeBeanList;

    public List<SearchViewOfficeBean> getSearchViewOfficeBeanList() {
        // Returns the stored list itself, so changes a caller makes to it show up in this bean.
        return searchViewOfficeBeanList;
    }

    public void setSearchViewOfficeBeanList(List<SearchViewOfficeBean> searchViewOfficeBeanList) {
        this.searchViewOfficeBeanList = searchViewOfficeBeanList;
    }

    public String getSend_name() {
        return send_name;
    }

    public void setSend_name(String send_name) {
        this.send_name = send_name;
    }

    public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getIsReply() {
		return isReply;
	}

	public void setIsReply(String isReply) {
		this.isReply = isReply;
	}

	public String getReadNum() {
		return readNum;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	public String getNoReadNum() {
		return noReadNum;
	}

	public void setNoReadNum(String noReadNum) {
		this.noReadNum = noReadNum;
	}

	public String getInfo_type() {
		return info_type;
	}

	public void setInfo_type(String info_type) {
		this.info_type = info_type;
	}

	public String getPersonal() {
		return personal;
	}

	public void setPersonal(String personal) {
		this.personal = personal;
	}

	public String getListnum() {
		return listnum;
	}

	public void setListnum(String listnum) {
		this.listnum = listnum;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRead_flag() {
		return read_flag;
	}

	public void setRead_flag(String read_flag) {
		this.read_flag = read_flag;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public String getInfo_show_type() {
		return info_show_type;
	}

	public void setInfo_show_type(String info_show_type) {
		this.info_show_type = info_show_type;
	}

	public String getUser_type_id() {
		return user_type_id;
	}

	public void setUser_type_id(String user_type_id) {
		this.user_type_id = user_type_id;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
