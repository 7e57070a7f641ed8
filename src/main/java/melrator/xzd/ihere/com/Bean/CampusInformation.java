/*
 * Serializable bean of twenty-four string fields and a list of SearchViewOfficeBean, whose
 * accessors copy values in and out unchanged. Eleven string fields have getters; the other
 * thirteen strings and the office list have setters only.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class CampusInformation implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * isRead and read_flag, and type, msgType, usertype and user_type_id, are separate fields;
	 * each setter writes only its own field, so nothing keeps related fields in agreement.
	 */
	String color, info_show_type, info_type, isRead, isReply, listnum, message_id, msg, msgType, msg_title, noReadNum, personal, readNum, read_flag, row, rowCount, send_name, send_time, status, totalCount, type, uName, user_type_id, usertype;
	/**
	 * Writing this bean with Java serialization needs each SearchViewOfficeBean in the list to be
	 * Serializable too, or it fails with NotSerializableException.
	 */
	List<SearchViewOfficeBean> office;

	public void setColor(String color) {
		this.color = color;
	}

	public String getInfo_show_type() {
		return info_show_type;
	}

	public void setInfo_show_type(String info_show_type) {
		this.info_show_type = info_show_type;
	}

	public String getInfo_type() {
		return info_type;
	}

	public void setInfo_type(String info_type) {
		this.info_type = info_type;
	}

	/**
	 * Returns the raw string rather than a boolean, and null if the field was never set.
	 */
	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getIsReply() {
		return isReply;
	}

	public void setIsReply(String isReply) {
		this.isReply = isReply;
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

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}

	/**
	 * noReadNum, readNum and totalCount are independent strings; no code here computes one from
	 * the others.
	 */
	public String getNoReadNum() {
		return noReadNum;
	}

	public void setNoReadNum(String noReadNum) {
		this.noReadNum = noReadNum;
	}

	public void setOffice(List<SearchViewOfficeBean> office) {
		this.office = office;
	}

	public void setPersonal(String personal) {
		this.personal = personal;
	}

	public String getReadNum() {
		return readNum;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	public void setRead_flag(String read_flag) {
		this.read_flag = read_flag;
	}

	public void setRow(String row) {
		this.row = row;
	}

	public void setRowCount(String rowCount) {
		this.rowCount = rowCount;
	}

	public void setSend_name(String send_name) {
		this.send_name = send_name;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public void setUser_type_id(String user_type_id) {
		this.user_type_id = user_type_id;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}
}
