/*
 * Carries one print request: ids, type, status and status text, submitter and taker names and ids,
 * expected take time and hours, priority, counts, remark, an attachment file list and a list of
 * PrintStatusLog entries. Every count, such as page_number, print_count, ATTACHMENT_count and
 * log_count, is held as a String, so callers must parse before doing arithmetic. Nothing here ties
 * ATTACHMENT_count to the size of ATTACHMENT_File or log_count to the size of status_log; each is
 * set on its own. There is only the default constructor, so all fields start null.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;
import java.util.List;

public class Print implements Serializable {
	/**
	 * Fixed serialization id; changing it breaks reading instances written with the old value.
	 */
	private static final long serialVersionUID = -5949399717109694448L;
		//submit_person:提交人：申请人的名字
		//submit_teacher_id:提交人ID
		
		//take_people:领取人：领取人的名字
		//take_teacher_id:领取人ID
		
		
		private String print_manage_id,file_type,status,submit_person,response_quality,
		expect_take_time,expect_take_hours,take_people,priority,applicable_object,page_number,print_count,remark,file_submission,ATTACHMENT_count,
		status_text,mobile_number,submit_teacher_id,take_teacher_id,log_count;
		/**
		 * Stored by reference as handed in, so the caller's later changes to the list show
		 * through; serializing a Print also writes this list and its elements, which must
		 * themselves be serializable or writeObject throws NotSerializableException.
		 */
		private List<String> ATTACHMENT_File;
		/**
		 * Same reference and serialization rules as the attachment list apply to these
		 * PrintStatusLog entries.
		 */
		private List<PrintStatusLog> status_log;
		
		public void setPrint_manage_id(String print_manage_id) {
			this.print_manage_id = print_manage_id;
		}
		public String getPrint_manage_id() {
			return print_manage_id;
		}
		public void setFile_type(String file_type) {
			this.file_type = file_type;
		}
		public String getFile_type() {
			return file_type;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getStatus() {
			return status;
		}
		public void setSubmit_person(String submit_person) {
			this.submit_person = submit_person;
		}
		public String getSubmit_person() {
			return submit_person;
		}
		public void setResponse_quality(String response_quality) {
			this.response_quality = response_quality;
		}
		public String getResponse_quality() {
			return response_quality;
		}
		public void setExpect_take_time(String expect_take_time) {
			this.expect_take_time = expect_take_time;
		}
		public String getExpect_take_time() {
			return expect_take_time;
		}
		public void setExpect_take_hours(String expect_take_hours) {
			this.expect_take_hours = expect_take_hours;
		}
		public String getExpect_take_hours() {
			return expect_take_hours;
		}
		public void setTake_people(String take_people) {
			this.take_people = take_people;
		}
		public String getTake_people() {
			return take_people;
		}
		
		public void setSubmit_teacher_id(String submit_teacher_id) {
			this.submit_teacher_id = submit_teacher_id;
		}
		public String getSubmit_teacher_id() {
			return submit_teacher_id;
		}
		public void setTake_teacher_id(String take_teacher_id) {
			this.take_teacher_id = take_teacher_id;
		}
		public String getTake_teacher_id() {
			return take_teacher_id;
		}
		
		
		public void setPriority(String priority) {
			this.priority = priority;
		}
		public String getPriority() {
			return priority;
		}
		public void setApplicable_object(String applicable_object) {
			this.applicable_object = applicable_object;
		}
		public String getApplicable_object() {
			return applicable_object;
		}
		public void setPage_number(String page_number) {
			this.page_number = page_number;
		}
		public String getPage_number() {
			return page_number;
		}
		public void setPrint_count(String print_count) {
			this.print_count = print_count;
		}
		public String getPrint_count() {
			return print_count;
		}
		public void setRemark(String remark) {
			this.remark = remark;
		}
		public String getRemark() {
			return remark;
		}
		public void setFile_submission(String file_submission) {
			this.file_submission = file_submission;
		}
		public String getFile_submission() {
			return file_submission;
		}
		public List<String> getATTACHMENT_File() {
			return ATTACHMENT_File;
		}
		/**
		 * The parameter differs from the field only in the case of its first letter, which is why
		 * the bare assignment reaches the field; renaming the parameter to ATTACHMENT_File would
		 * turn this into a self-assignment that leaves the field unchanged.
		 */
		public void setATTACHMENT_File(List<String> aTTACHMENT_File) {
			ATTACHMENT_File = aTTACHMENT_File;
		}
		/**
		 * Same case-only naming as the attachment setter; the assignment reaches the field only
		 * because the names differ.
		 */
		public void setATTACHMENT_count(String aTTACHMENT_count) {
			ATTACHMENT_count = aTTACHMENT_count;
		}
		public String getATTACHMENT_count() {
			return ATTACHMENT_count;
		}
		public String getStatus_text() {
			return status_text;
		}
		public void setStatus_text(String status_text) {
			this.status_text = status_text;
		}
		public List<PrintStatusLog> getStatus_log() {
			return status_log;
		}
		public void setStatus_log(List<PrintStatusLog> status_log) {
			this.status_log = status_log;
		}
		public String getMobile_number() {
			return mobile_number;
		}
		public void setMobile_number(String mobile_number) {
			this.mobile_number = mobile_number;
		}
		/**
		 * Set independently of status_log; nothing here recomputes it when the log list changes.
		 */
		public String getLog_count() {
			return log_count;
		}
		public void setLog_count(String log_count) {
			this.log_count = log_count;
		}
		
		

}
