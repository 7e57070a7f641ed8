/*
 * Serializable record of one class session as a flat set of string fields covering timing, a
 * sign-up window, course and class, place, creator, review and evaluation, plus two lists: grouped
 * evaluations and image items. Every scalar is a String, scores and flags included, so callers
 * parse or compare text themselves. Setters store values without checks, and several fields, such
 * as begin_time_type_value, code_type, level, prize, remark, school_name and type, have setters
 * only. Nested data comes in through setEvaluationList and setmList, each keeping the caller's
 * list rather than a copy.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;
import melrator.xzd.ihere.com.Utils.File.ImageItem;

public class OpenClass implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * begin_time and end_time have separate _text counterparts; each is set on its own, so nothing
	 * keeps a raw time and its text in step.
	 */
	String auth_content, auth_time, auth_user_name, begin_time, begin_time_text, begin_time_type_value, class_id, class_name, code, code_type, course_id, course_name, create_time, create_user_name, end_time, end_time_text, evaluate_content, isEva, isPass, level, level_text, open_class_id, place_name, prize, remark, school_name, sign_begin_time, sign_end_time, status, status_color, status_text, summary, teacher_name, teaching_place_id, time_type, title, total_score, type, webapp_url;
	/**
	 * Each Evaluation holds its own EvaluationChild list, so the scores sit two levels below this
	 * object.
	 */
	List<Evaluation> evaluationList;
	/**
	 * Serializing this object succeeds only if the list and every ImageItem in it can be
	 * serialized.
	 */
	List<ImageItem> mList;

	public String getAuth_content() {
		return auth_content;
	}

	public void setAuth_content(String auth_content) {
		this.auth_content = auth_content;
	}

	public String getAuth_time() {
		return auth_time;
	}

	public void setAuth_time(String auth_time) {
		this.auth_time = auth_time;
	}

	public String getAuth_user_name() {
		return auth_user_name;
	}

	public void setAuth_user_name(String auth_user_name) {
		this.auth_user_name = auth_user_name;
	}

	/**
	 * No parsing happens here; any ordering of begin_time against end_time is left to the caller.
	 */
	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getBegin_time_text() {
		return begin_time_text;
	}

	public void setBegin_time_text(String begin_time_text) {
		this.begin_time_text = begin_time_text;
	}

	public void setBegin_time_type_value(String begin_time_type_value) {
		this.begin_time_type_value = begin_time_type_value;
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

	/**
	 * code and code_type are separate fields; only code can be read back through a getter.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCode_type(String code_type) {
		this.code_type = code_type;
	}

	public String getCourse_id() {
		return course_id;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getCreate_user_name() {
		return create_user_name;
	}

	public void setCreate_user_name(String create_user_name) {
		this.create_user_name = create_user_name;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getEnd_time_text() {
		return end_time_text;
	}

	public void setEnd_time_text(String end_time_text) {
		this.end_time_text = end_time_text;
	}

	public String getEvaluate_content() {
		return evaluate_content;
	}

	public void setEvaluate_content(String evaluate_content) {
		this.evaluate_content = evaluate_content;
	}

	/**
	 * Returns the stored list itself, or null if setEvaluationList was never called.
	 */
	public List<Evaluation> getEvaluationList() {
		return evaluationList;
	}

	public void setEvaluationList(List<Evaluation> evaluationList) {
		this.evaluationList = evaluationList;
	}

	public void setIsEva(String isEva) {
		this.isEva = isEva;
	}

	/**
	 * isPass and isEva are strings; only isPass has a getter, and its value is whatever text was
	 * set.
	 */
	public String getIsPass() {
		return isPass;
	}

	public void setIsPass(String isPass) {
		this.isPass = isPass;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setLevel_text(String level_text) {
		this.level_text = level_text;
	}

	public List<ImageItem> getmList() {
		return mList;
	}

	public void setmList(List<ImageItem> mList) {
		this.mList = mList;
	}

	public String getOpen_class_id() {
		return open_class_id;
	}

	public void setOpen_class_id(String open_class_id) {
		this.open_class_id = open_class_id;
	}

	public String getPlace_name() {
		return place_name;
	}

	public void setPlace_name(String place_name) {
		this.place_name = place_name;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	/**
	 * sign_begin_time and sign_end_time form a second time window apart from begin_time and
	 * end_time; nothing here checks that either window is ordered.
	 */
	public String getSign_begin_time() {
		return sign_begin_time;
	}

	public void setSign_begin_time(String sign_begin_time) {
		this.sign_begin_time = sign_begin_time;
	}

	public String getSign_end_time() {
		return sign_end_time;
	}

	public void setSign_end_time(String sign_end_time) {
		this.sign_end_time = sign_end_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * status, status_color and status_text are three independent strings; setting one does not
	 * update the others.
	 */
	public String getStatus_color() {
		return status_color;
	}

	public void setStatus_color(String status_color) {
		this.status_color = status_color;
	}

	public String getStatus_text() {
		return status_text;
	}

	public void setStatus_text(String status_text) {
		this.status_text = status_text;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTeacher_name() {
		return teacher_name;
	}

	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}

	public String getTeaching_place_id() {
		return teaching_place_id;
	}

	public void setTeaching_place_id(String teaching_place_id) {
		this.teaching_place_id = teaching_place_id;
	}

	public String getTime_type() {
		return time_type;
	}

	public void setTime_type(String time_type) {
		this.time_type = time_type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * total_score is text and an empty or null value is not rejected here, so parse it before
	 * summing or comparing.
	 */
	public String getTotal_score() {
		return total_score;
	}

	public void setTotal_score(String total_score) {
		this.total_score = total_score;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the stored webapp_url unchanged, or null if it was never set.
	 */
	public String getWebapp_url() {
		return webapp_url;
	}

	public void setWebapp_url(String webapp_url) {
		this.webapp_url = webapp_url;
	}
}
