/*
 * Serves two shapes of record. The nine-argument constructor fills exam information (year, grade
 * name, term, exam number and name, begin and end dates, hasScore). The fifteen-argument
 * constructor fills a student's score row (grade and class ids, class name and number, school and
 * seat numbers, name, sex, total, a per-subject score map, student id, temporary name and id, and
 * class rank). Only stu_exam_id is shared; the fields of the other shape stay null after
 * construction. No no-arg constructor exists, and the exam-information fields can be changed
 * afterwards through setters.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Score成绩
 *
 */
public class ScoreUtil implements Serializable{
	/**
	 * Fixed serialization id; changing it breaks reading previously written instances.
	 */
	private static final long serialVersionUID = -65562749660826690L;
	private String stu_exam_id;
	private String temporary_name;
	private String temporary_id;
	private String student_id;
	
	/**
	 * Stored as a String exactly as supplied; nothing here derives it from total_score.
	 */
	private String class_rank;
	
	// 考试基础数据
	private String school_year,grade_name,school_term,stu_exam_no,stu_exam_name,begin_date,end_date,
	hasScore;
	
	// 成绩录入数据
	private String grade_id , grade_student_id , class_name , class_no , school_no ,
	seat_no , student_name  , sex   ,  total_score;
	
	//科目及其对应的成绩
	private HashMap<String, String> hash;
	
	
	//成绩录入
	public ScoreUtil(String stu_exam_id, String grade_id,
			String grade_student_id, String class_name, String class_no,
			String school_no, String seat_no, String student_name, String sex,
			String total_score, HashMap<String, String> hash,String student_id,String temporary_name,String temporary_id,String class_rank) {
		// The map is kept by reference, not copied, so the caller's later puts change this record.
		// total_score is stored as passed and is not computed from the map values.
		super();
		this.stu_exam_id = stu_exam_id;
		this.grade_id = grade_id;
		this.grade_student_id = grade_student_id;
		this.class_name = class_name;
		this.class_no = class_no;
		this.school_no = school_no;
		this.seat_no = seat_no;
		this.student_name = student_name;
		this.sex = sex;
		this.total_score = total_score;
		this.hash = hash;
		// The last four parameters, student_id, temporary_name, temporary_id and class_rank, come
		// after the map and out of field order, so positional callers must match this sequence.
		this.student_id= student_id;
		this.temporary_name = temporary_name;
		this.temporary_id = temporary_id;
		this.class_rank=class_rank;
	}
	
	public String getClass_rank() {
		return class_rank;
	}

	public void setClass_rank(String class_rank) {
		this.class_rank = class_rank;
	}

	public String getTemporary_name() {
		return temporary_name;
	}

	public void setTemporary_name(String temporary_name) {
		this.temporary_name = temporary_name;
	}

	public String getTemporary_id() {
		return temporary_id;
	}

	public void setTemporary_id(String temporary_id) {
		this.temporary_id = temporary_id;
	}

	public String getStudent_id() {
		return student_id;
	}

	public void setStudent_id(String student_id) {
		this.student_id = student_id;
	}

	public String getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(String grade_id) {
		this.grade_id = grade_id;
	}

	public String getGrade_student_id() {
		return grade_student_id;
	}

	public void setGrade_student_id(String grade_student_id) {
		this.grade_student_id = grade_student_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getClass_no() {
		return class_no;
	}

	public void setClass_no(String class_no) {
		this.class_no = class_no;
	}

	public String getSchool_no() {
		return school_no;
	}

	public void setSchool_no(String school_no) {
		this.school_no = school_no;
	}

	public String getSeat_no() {
		return seat_no;
	}

	public void setSeat_no(String seat_no) {
		this.seat_no = seat_no;
	}

	public String getStudent_name() {
		return student_name;
	}

	public void setStudent_name(String student_name) {
		this.student_name = student_name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * A String, so comparing or ranking totals needs parsing; string order puts "100" before "95".
	 */
	public String getTotal_score() {
		return total_score;
	}

	public void setTotal_score(String total_score) {
		this.total_score = total_score;
	}

	/**
	 * Returns the live map, so edits by the caller change this record; it is null for records
	 * built with the exam-information constructor.
	 */
	public HashMap<String, String> getHash() {
		return hash;
	}

	public void setHash(HashMap<String, String> hash) {
		this.hash = hash;
	}

	//考试信息
	public ScoreUtil(String stu_exam_id, String school_year,
			String grade_name, String school_term, String stu_exam_no,
			String stu_exam_name, String begin_date, String end_date,
			String hasScore) {
		// Leaves every score-row field null, including the map, student_id and class_rank, so code
		// that reads those from an exam-information record gets null.
		super();
		this.stu_exam_id = stu_exam_id;
		this.school_year = school_year;
		this.grade_name = grade_name;
		this.school_term = school_term;
		this.stu_exam_no = stu_exam_no;
		this.stu_exam_name = stu_exam_name;
		this.begin_date = begin_date;
		this.end_date = end_date;
		this.hasScore = hasScore;
	}

	public String getStu_exam_id() {
		return stu_exam_id;
	}

	public void setStu_exam_id(String stu_exam_id) {
		this.stu_exam_id = stu_exam_id;
	}

	public String getSchool_year() {
		return school_year;
	}

	public void setSchool_year(String school_year) {
		this.school_year = school_year;
	}

	public String getGrade_name() {
		return grade_name;
	}

	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}

	public String getSchool_term() {
		return school_term;
	}

	public void setSchool_term(String school_term) {
		this.school_term = school_term;
	}

	public String getStu_exam_no() {
		return stu_exam_no;
	}

	public void setStu_exam_no(String stu_exam_no) {
		this.stu_exam_no = stu_exam_no;
	}

	public String getStu_exam_name() {
		return stu_exam_name;
	}

	public void setStu_exam_name(String stu_exam_name) {
		this.stu_exam_name = stu_exam_name;
	}

	public String getBegin_date() {
		return begin_date;
	}

	public void setBegin_date(String begin_date) {
		this.begin_date = begin_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	/**
	 * Held as a String, not a boolean; no allowed values are enforced here.
	 */
	public String getHasScore() {
		return hasScore;
	}

	public void setHasScore(String hasScore) {
		this.hasScore = hasScore;
	}
	
}
