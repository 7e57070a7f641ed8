/*
 * Holds one exam entry: course name, exam date, begin and end times, place, kaoshi_name, teacher
 * name and seat_layout_kaoshi_id. All are Strings with no check that the end time follows the
 * begin time. Unlike most neighbouring beans this class is not Serializable, so it cannot go
 * through Java serialization.
 */
package melrator.xzd.ihere.com.Bean;

public class Proctor {
	/**
	 * Package-private, so code in the same package can bypass the accessors; every field starts
	 * null.
	 */
	String course_name, exam_date, exam_begin_time, exam_end_time, exam_place, kaoshi_name, teacher_name,
	seat_layout_kaoshi_id;

	public String getSeat_layout_kaoshi_id() {
		return seat_layout_kaoshi_id;
	}

	public void setSeat_layout_kaoshi_id(String seat_layout_kaoshi_id) {
		this.seat_layout_kaoshi_id = seat_layout_kaoshi_id;
	}

	public String getTeacher_name() {
		return teacher_name;
	}

	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getExam_date() {
		return exam_date;
	}

	public void setExam_date(String exam_date) {
		this.exam_date = exam_date;
	}

	public String getExam_begin_time() {
		return exam_begin_time;
	}

	public void setExam_begin_time(String exam_begin_time) {
		this.exam_begin_time = exam_begin_time;
	}

	public String getExam_end_time() {
		return exam_end_time;
	}

	public void setExam_end_time(String exam_end_time) {
		this.exam_end_time = exam_end_time;
	}

	public String getExam_place() {
		return exam_place;
	}

	public void setExam_place(String exam_place) {
		this.exam_place = exam_place;
	}

	public String getKaoshi_name() {
		return kaoshi_name;
	}

	public void setKaoshi_name(String kaoshi_name) {
		this.kaoshi_name = kaoshi_name;
	}
}
