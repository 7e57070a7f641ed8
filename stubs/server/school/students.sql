-- School server stand-in: the student-management data: leave (attendance states, leaves with their pictures, the school's
-- switch for cancelling a leave by itself at its end), class posts and the students holding them, roll calls with their
-- locks, and the moral-education rules, their items and the records entered against students.
ALTER TABLE school ADD COLUMN IF NOT EXISTS auto_cancle VARCHAR(1) DEFAULT '1';
UPDATE school SET auto_cancle = '0' WHERE school_id <> '1001';
CREATE TABLE attendance_state (code VARCHAR(2) PRIMARY KEY, name VARCHAR(20));
INSERT INTO attendance_state VALUES ('5', '事假'), ('6', '病假');
-- active_flag 1 while the leave runs; flag 1 ended (销假), 2 cancelled. Times as the app sends them.
CREATE TABLE stu_leave (event_id INT AUTO_INCREMENT PRIMARY KEY, grade_student_id VARCHAR(20), school_year VARCHAR(10), school_term VARCHAR(2),
  begin_dt TIMESTAMP, class_section_begin VARCHAR(4), class_section_text_begin VARCHAR(20), end_dt TIMESTAMP, class_section_end VARCHAR(4),
  class_section_text_end VARCHAR(20), remark VARCHAR(500), recorder_user_id VARCHAR(20), submit_account_id VARCHAR(20),
  is_auto_cancle VARCHAR(1), attend_state_code VARCHAR(2), active_flag VARCHAR(1) DEFAULT '1', flag VARCHAR(1) DEFAULT '',
  confirm_leave_date TIMESTAMP, cancle_date TIMESTAMP, cancel_user_id VARCHAR(20));
CREATE TABLE stu_leave_pic (event_id INT, url VARCHAR(300));
-- 陈一 is on sick leave since yesterday; 王二's leave of last week was ended.
INSERT INTO stu_leave (grade_student_id, school_year, school_term, begin_dt, end_dt, remark, recorder_user_id, is_auto_cancle, attend_state_code,
  confirm_leave_date) VALUES ('8001', '2024', '1', DATEADD('DAY', -1, CURRENT_TIMESTAMP), DATEADD('DAY', 1, CURRENT_TIMESTAMP), '发烧', '5001', '0', '6',
  DATEADD('DAY', -1, CURRENT_TIMESTAMP));
INSERT INTO stu_leave (grade_student_id, school_year, school_term, begin_dt, end_dt, remark, recorder_user_id, is_auto_cancle, attend_state_code,
  active_flag, flag, cancle_date) VALUES ('8002', '2024', '1', DATEADD('DAY', -7, CURRENT_TIMESTAMP), DATEADD('DAY', -6, CURRENT_TIMESTAMP), '家中有事',
  '5001', '0', '5', '0', '1', DATEADD('DAY', -6, CURRENT_TIMESTAMP));

CREATE TABLE class_job_type (job_type_id VARCHAR(10) PRIMARY KEY, school_id VARCHAR(20), job_type_name VARCHAR(20));
INSERT INTO class_job_type VALUES ('1', '1001', '班委'), ('2', '1001', '课代表');
CREATE TABLE class_job (job_id VARCHAR(10) PRIMARY KEY, job_type_id VARCHAR(10), job_name VARCHAR(20));
INSERT INTO class_job VALUES ('11', '1', '班长'), ('12', '1', '学习委员'), ('21', '2', '语文课代表'), ('22', '2', '数学课代表');
CREATE TABLE cadre_status (status_id VARCHAR(2) PRIMARY KEY, status VARCHAR(10));
INSERT INTO cadre_status VALUES ('1', '在任'), ('2', '离任');
-- grade_id: the class's grade-year id (school_class.grade_id).
CREATE TABLE stu_job (stu_job_id INT AUTO_INCREMENT PRIMARY KEY, job_id VARCHAR(10), grade_id VARCHAR(20), student_id VARCHAR(20),
  status_id VARCHAR(2) DEFAULT '1', remark VARCHAR(200), added_user_id VARCHAR(20), school_year VARCHAR(10), school_term VARCHAR(2),
  insert_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP, leave_time TIMESTAMP);
INSERT INTO stu_job (job_id, grade_id, student_id, added_user_id, school_year, school_term) VALUES ('11', '9301', '1', '5001', '2024', '1');

CREATE TABLE roll_call_type (type INT PRIMARY KEY, name VARCHAR(10));
INSERT INTO roll_call_type VALUES (0, '未点到'), (1, '正常'), (2, '迟到'), (3, '早退'), (4, '旷课'), (5, '事假'), (6, '病假'), (7, '销假');
CREATE TABLE roll_call (class_id VARCHAR(20), student_id VARCHAR(20), class_section VARCHAR(4), attend_date DATE, type INT, user_id VARCHAR(20),
  record_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (student_id, class_section, attend_date));
CREATE TABLE roll_call_lock (class_id VARCHAR(20), class_section VARCHAR(4), attend_date DATE, user_id VARCHAR(20),
  PRIMARY KEY (class_id, class_section, attend_date));

-- rule_mode 1: the school's check, 2: the class's; Object 1: students.
CREATE TABLE dy_rule (id VARCHAR(10) PRIMARY KEY, school_id VARCHAR(20), title VARCHAR(50), Object VARCHAR(2), rule_mode VARCHAR(2));
INSERT INTO dy_rule VALUES ('1', '1001', '仪容仪表', '1', '1'), ('2', '1001', '课堂纪律', '1', '1'), ('3', '1001', '好人好事', '1', '1'),
  ('4', '1001', '班级卫生', '1', '2');
CREATE TABLE dy_rule_detail (id VARCHAR(10) PRIMARY KEY, rule_id VARCHAR(10), dspName VARCHAR(50), Minscore INT, Maxscore INT);
INSERT INTO dy_rule_detail VALUES ('11', '1', '未穿校服', -2, -1), ('21', '2', '上课讲话', -3, -1), ('31', '3', '拾金不昧', 1, 5),
  ('41', '4', '值日认真', 1, 2);
CREATE TABLE dy_eva (eva_id INT AUTO_INCREMENT PRIMARY KEY, school_id VARCHAR(20), student_id VARCHAR(20), class_id VARCHAR(20), dsp_id VARCHAR(10),
  score INT, eva_user_id VARCHAR(50), eva_date TIMESTAMP DEFAULT CURRENT_TIMESTAMP, school_year VARCHAR(10), school_term VARCHAR(2));
INSERT INTO dy_eva (school_id, student_id, class_id, dsp_id, score, eva_user_id, eva_date, school_year, school_term) VALUES
('1001', '1', '301', '21', -2, '13800000002', DATEADD('DAY', -2, CURRENT_TIMESTAMP), '2024', '1'),
('1001', '2', '301', '31', 3, '13800000001', DATEADD('DAY', -1, CURRENT_TIMESTAMP), '2024', '1'),
('1001', '4', '302', '11', -1, '13800000001', DATEADD('DAY', -1, CURRENT_TIMESTAMP), '2024', '1');
