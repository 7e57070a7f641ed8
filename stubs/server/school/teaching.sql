-- School server stand-in: the teaching data: lesson times, the term's weeks (the third is this week), the timetable
-- (fixed rows, and rows of one week that replace them), invigilations, teaching evaluations with the students'
-- answers, the teachers' mottos, and the student register: health states, a class of 65 students for paging,
-- the students' record, guardians, body checks and pictures, and who reset a parent's password.
CREATE TABLE class_time (school_id VARCHAR(20), cs INT, bt VARCHAR(8), et VARCHAR(8), name VARCHAR(20));
INSERT INTO class_time VALUES ('1001', 1, '08:00:00', '08:45:00', '上午第一节'), ('1001', 2, '08:55:00', '09:40:00', '上午第二节'),
('1001', 3, '10:00:00', '10:45:00', '上午第三节'), ('1001', 4, '14:30:00', '15:15:00', '下午第一节'),
('1001', 5, '15:25:00', '16:10:00', '下午第二节'), ('1001', 6, '00:00:00', '00:00:00', '晚自习');

CREATE TABLE school_week (school_calendar_id INT PRIMARY KEY, school_id VARCHAR(20), school_year VARCHAR(10), school_term VARCHAR(2),
  week INT, begin_date DATE, end_date DATE);
INSERT INTO school_week SELECT 100 + x, '1001', '2024', '1', x, DATEADD('DAY', 7 * (x - 3), m), DATEADD('DAY', 7 * (x - 3) + 6, m)
  FROM SYSTEM_RANGE(1, 6) w(x), (SELECT DATEADD('DAY', 1 - ISO_DAY_OF_WEEK(CURRENT_DATE), CURRENT_DATE) m);

-- school_calendar_id NULL: the fixed timetable; else a change for that week of the slot it names.
CREATE TABLE course_schedule (id INT AUTO_INCREMENT PRIMARY KEY, school_id VARCHAR(20), school_year VARCHAR(10), school_term VARCHAR(2),
  school_calendar_id INT, class_id VARCHAR(20), week_day VARCHAR(1), class_section INT, course_id VARCHAR(20), course_name VARCHAR(50),
  teacher_id VARCHAR(20), special VARCHAR(10) DEFAULT '');
INSERT INTO course_schedule (school_id, school_year, school_term, class_id, week_day, class_section, course_id, course_name, teacher_id)
SELECT '1001', '2024', '1', c, CAST(d AS VARCHAR), s, CASE WHEN MOD(d + s + CAST(c AS INT), 2) = 0 THEN '1' ELSE '2' END,
  CASE WHEN MOD(d + s + CAST(c AS INT), 2) = 0 THEN '语文' ELSE '数学' END, CASE WHEN MOD(d + s + CAST(c AS INT), 2) = 0 THEN '2001' ELSE '2002' END
  FROM (SELECT '301' c UNION SELECT '302'), SYSTEM_RANGE(1, 5) dd(d), SYSTEM_RANGE(1, 5) ss(s) WHERE c = '301' OR s < 3;
INSERT INTO course_schedule (school_id, school_year, school_term, school_calendar_id, class_id, week_day, class_section, course_id,
  course_name, teacher_id, special) VALUES
('1001', '2024', '1', 103, '301', '4', 3, '2', '数学', '2002', '调'), ('1001', '2024', '1', 103, '301', '3', 2, '', '自习', '', '');

CREATE TABLE exam_invigilate (exam_invigilate_id VARCHAR(20) PRIMARY KEY, school_id VARCHAR(20), exam_invigilate_name VARCHAR(50), is_current VARCHAR(1));
INSERT INTO exam_invigilate VALUES ('1', '1001', '期中考试监考', '1'), ('2', '1001', '月考监考', '0');
CREATE TABLE exam_time (exam_time_id VARCHAR(20) PRIMARY KEY, exam_invigilate_id VARCHAR(20), course_name VARCHAR(50), exam_date VARCHAR(10),
  exam_begin_time VARCHAR(5), exam_end_time VARCHAR(5));
INSERT INTO exam_time VALUES ('11', '1', '语文', '2024-11-04', '08:00', '10:00'), ('12', '1', '数学', '2024-11-04', '14:30', '16:30'),
('21', '2', '英语', '2024-10-08', '08:00', '09:30');
CREATE TABLE exam_invigilator (seat_layout_kaoshi_id VARCHAR(20) PRIMARY KEY, exam_time_id VARCHAR(20), teacher_id VARCHAR(20),
  exam_place VARCHAR(50), kaoshi_name VARCHAR(50));
INSERT INTO exam_invigilator VALUES ('1101', '11', '2001', '高一(1)班', '第1考场'), ('1102', '11', '2002', '高一(2)班', '第2考场'),
('1201', '12', '2002', '高一(1)班', '第1考场'), ('1202', '12', '2001', '高一(2)班', '第2考场'), ('2101', '21', '2001', '高一(1)班', '第1考场');

CREATE TABLE evaluation_process (process_id VARCHAR(20) PRIMARY KEY, school_id VARCHAR(20), surveyName VARCHAR(100), school_year VARCHAR(10),
  school_term VARCHAR(2), AddDate VARCHAR(20));
INSERT INTO evaluation_process VALUES ('1', '1001', '期中学生评教', '2024', '1', '2024-11-20'), ('2', '1001', '开学评教', '2024', '1', '2024-09-15');
-- Which classes judge which teacher in a survey, under the teacher's code in it.
CREATE TABLE evaluation_class (process_id VARCHAR(20), class_id VARCHAR(20), teacher_id VARCHAR(20), FUCode VARCHAR(20));
INSERT INTO evaluation_class VALUES ('1', '301', '2001', 'FU1'), ('1', '302', '2001', 'FU1'), ('2', '301', '2001', 'FU7'), ('1', '301', '2002', 'FU2');
-- kind O: a choice of the options in FDesc (A, B, C, D); kind S: a written answer.
CREATE TABLE evaluation_item (process_id VARCHAR(20), FICode VARCHAR(20), rowno INT, FIName VARCHAR(200), FDesc VARCHAR(200), kind VARCHAR(1));
INSERT INTO evaluation_item VALUES ('1', 'I1', 1, '讲课清楚', '很好 较好 一般 较差', 'O'), ('1', 'I2', 2, '作业批改及时', '很好 较好 一般 较差', 'O'),
('1', 'I3', 3, '对老师的建议', '', 'S'), ('2', 'I1', 1, '讲课清楚', '很好 较好 一般 较差', 'O');
CREATE TABLE evaluation_answer (process_id VARCHAR(20), class_id VARCHAR(20), FUCode VARCHAR(20), FICode VARCHAR(20), student_id VARCHAR(20),
  answer VARCHAR(500));
INSERT INTO evaluation_answer VALUES ('1', '301', 'FU1', 'I1', 's1', 'A'), ('1', '301', 'FU1', 'I1', 's2', 'A'), ('1', '301', 'FU1', 'I1', 's3', 'B'),
('1', '301', 'FU1', 'I1', 's4', 'C'), ('1', '301', 'FU1', 'I2', 's1', 'B'), ('1', '301', 'FU1', 'I2', 's2', 'D'),
('1', '301', 'FU1', 'I3', 's1', '多讲例题'), ('1', '301', 'FU1', 'I3', 's2', '放慢速度'), ('1', '302', 'FU1', 'I1', 's5', 'D');

CREATE TABLE teacher_elegant (teacher_id VARCHAR(20) PRIMARY KEY, maxim VARCHAR(200), introduce VARCHAR(2000));
INSERT INTO teacher_elegant VALUES ('2002', '学而不厌，诲人不倦', '数学教师，任教十年。');

CREATE TABLE health_state (health_state_id VARCHAR(10) PRIMARY KEY, school_id VARCHAR(20), name VARCHAR(20));
INSERT INTO health_state VALUES ('1', '1001', '健康'), ('2', '1001', '良好'), ('3', '1001', '较差');

ALTER TABLE student ADD COLUMN IF NOT EXISTS used_name VARCHAR(50);
ALTER TABLE student ADD COLUMN IF NOT EXISTS name_pinyin VARCHAR(50);
ALTER TABLE student ADD COLUMN IF NOT EXISTS birth_day VARCHAR(10);
ALTER TABLE student ADD COLUMN IF NOT EXISTS nation VARCHAR(20);
ALTER TABLE student ADD COLUMN IF NOT EXISTS is_live_at_school VARCHAR(1) DEFAULT '0';
ALTER TABLE student ADD COLUMN IF NOT EXISTS health_state_id VARCHAR(10) DEFAULT '1';
ALTER TABLE student ADD COLUMN IF NOT EXISTS IDCard VARCHAR(20);
ALTER TABLE student ADD COLUMN IF NOT EXISTS home_addr VARCHAR(200);
ALTER TABLE student ADD COLUMN IF NOT EXISTS two_dimensional_code VARCHAR(50);
UPDATE student SET nation = '汉族', birth_day = '2009-03-0' || student_id,
  is_live_at_school = CASE WHEN student_id IN ('2', '4') THEN '1' ELSE '0' END, health_state_id = CASE WHEN student_id = '3' THEN '2' ELSE '1' END,
  home_addr = '示范路' || student_id || '号', two_dimensional_code = 'QR' || school_no WHERE student_id IN ('1', '2', '3', '4', '5');
MERGE INTO school_class (class_id, school_id, class_name) KEY (class_id) VALUES ('305', '1001', '高二(1)班');
UPDATE school_class SET grade_no = '12', class_no = '1', grade_id = '9305' WHERE class_id = '305';
INSERT INTO teacher_course (teacher_id, class_id, course_id) VALUES ('2001', '305', '1');
INSERT INTO student (student_id, school_id, class_id, grade_student_id, student_name, seat_no, school_no, sex, is_live_at_school)
SELECT '305' || LPAD(x, 2, '0'), '1001', '305', '9305' || LPAD(x, 2, '0'), '高二学生' || x, CAST(x AS VARCHAR), '202305' || LPAD(x, 2, '0'),
  CASE WHEN MOD(x, 2) = 1 THEN '男' ELSE '女' END, CAST(MOD(x, 2) AS VARCHAR) FROM SYSTEM_RANGE(1, 65) n(x);

CREATE TABLE student_guardian (id INT AUTO_INCREMENT PRIMARY KEY, student_id VARCHAR(20), title VARCHAR(10), name VARCHAR(50), age VARCHAR(5),
  work_addr VARCHAR(100), contact_tel VARCHAR(20), work_nature VARCHAR(20), card_type VARCHAR(20), card_no VARCHAR(30));
INSERT INTO student_guardian (student_id, title, name, age, work_addr, contact_tel, work_nature, card_type, card_no) VALUES
('1', '父亲', '陈大', '42', '示范公司', '13900000001', '职员', '身份证', '350100198201010011'), ('1', '母亲', '林丽', '40', '', '', '', '', '');
CREATE TABLE student_body (student_id VARCHAR(20), school_year VARCHAR(10), school_term VARCHAR(2), left_vision VARCHAR(5), right_vision VARCHAR(5),
  height VARCHAR(5), weight VARCHAR(5));
INSERT INTO student_body VALUES ('1', '2024', '1', '5.0', '4.9', '168', '55'), ('1', '2023', '2', '5.0', '5.0', '165', '52');
CREATE TABLE student_attachment (id INT AUTO_INCREMENT PRIMARY KEY, student_id VARCHAR(20), picurl VARCHAR(200), ATTACHMENT_ID VARCHAR(20),
  type VARCHAR(20), sort VARCHAR(2));
INSERT INTO student_attachment (student_id, picurl, ATTACHMENT_ID, type, sort) VALUES ('1', 'userpic/1001/1.png', 'a1', '生活照', '1');

ALTER TABLE parent_account ADD COLUMN IF NOT EXISTS password VARCHAR(50) DEFAULT '';
ALTER TABLE parent_account ADD COLUMN IF NOT EXISTS reset_by VARCHAR(20);
