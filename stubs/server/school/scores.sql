-- School server stand-in: grades (年段) and the classes' grade, number and grade-year id (grade_id, the scores use it),
-- courses and who teaches what where, students (grade_student_id: the student in the class's year), exams with their
-- classes (status 0 none entered, 1 entered, 2 published), scores, score ranges, and the score SMS sent.
CREATE TABLE grade (grade_id VARCHAR(20) PRIMARY KEY, school_id VARCHAR(20), grade_name VARCHAR(50));
INSERT INTO grade VALUES ('11', '1001', '高一'), ('12', '1001', '高二');
ALTER TABLE school_class ADD COLUMN grade_no VARCHAR(20);
ALTER TABLE school_class ADD COLUMN class_no VARCHAR(10);
ALTER TABLE school_class ADD COLUMN grade_id VARCHAR(20);
UPDATE school_class SET grade_no = '11', class_no = '1', grade_id = '9301' WHERE class_id = '301';
UPDATE school_class SET grade_no = '11', class_no = '2', grade_id = '9302' WHERE class_id = '302';

CREATE TABLE course (course_id VARCHAR(20) PRIMARY KEY, school_id VARCHAR(20), course_name VARCHAR(50));
INSERT INTO course VALUES ('1', '1001', '语文'), ('2', '1001', '数学'), ('3', '1001', '英语');
CREATE TABLE teacher_course (teacher_id VARCHAR(20), class_id VARCHAR(20), course_id VARCHAR(20));
INSERT INTO teacher_course VALUES ('2001', '301', '1'), ('2001', '302', '1'), ('2002', '301', '2'), ('2002', '302', '2');

CREATE TABLE student (student_id VARCHAR(20) PRIMARY KEY, school_id VARCHAR(20), class_id VARCHAR(20), grade_student_id VARCHAR(20),
  student_name VARCHAR(50), seat_no VARCHAR(10), school_no VARCHAR(20), guardian_mobile VARCHAR(20));
INSERT INTO student VALUES
('1', '1001', '301', '8001', '陈一', '1', '20240101', '13900000001'),
('2', '1001', '301', '8002', '王二', '2', '20240102', '13900000002'),
('3', '1001', '301', '8003', '刘三', '3', '20240103', NULL),
('4', '1001', '302', '8004', '赵四', '1', '20240201', '13900000004'),
('5', '1001', '302', '8005', '孙五', '2', '20240202', '13900000005');

CREATE TABLE stu_exam (stu_exam_id INT AUTO_INCREMENT PRIMARY KEY, school_id VARCHAR(20), school_year VARCHAR(10), school_term VARCHAR(2),
  course_id VARCHAR(20), full_score VARCHAR(10), grade_no VARCHAR(20), stu_exam_type_id VARCHAR(10), stu_exam_name VARCHAR(100),
  stu_exam_name_short VARCHAR(100), user_id VARCHAR(20), user_ids VARCHAR(200), begin_date VARCHAR(10), end_date VARCHAR(10));
CREATE TABLE stu_exam_class (stu_exam_id INT, class_id VARCHAR(20), status VARCHAR(2) DEFAULT '0', analyse VARCHAR(2000) DEFAULT '',
  PRIMARY KEY (stu_exam_id, class_id));
CREATE TABLE stu_score (stu_ability_score_id INT AUTO_INCREMENT PRIMARY KEY, stu_exam_id INT, grade_student_id VARCHAR(20), score VARCHAR(10),
  score_type VARCHAR(20) DEFAULT '', remark VARCHAR(200) DEFAULT '', parent_visible VARCHAR(1) DEFAULT '1', comment VARCHAR(500) DEFAULT '', last_update_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE score_range (range_id VARCHAR(10) PRIMARY KEY, school_id VARCHAR(20), title VARCHAR(20), low DECIMAL(6, 2), high DECIMAL(6, 2));
INSERT INTO score_range VALUES ('1', '1001', '90-100', 90, 100), ('2', '1001', '80-89', 80, 89.99), ('3', '1001', '60-79', 60, 79.99),
  ('4', '1001', '0-59', 0, 59.99);
-- kind 1: score SMS of one course (发布), 2: class score SMS (成绩查询); status 成功 / 失败 (no guardian number).
CREATE TABLE score_sms (id INT AUTO_INCREMENT PRIMARY KEY, kind INT, stu_exam_id INT, class_id VARCHAR(20), student_id VARCHAR(20),
  sms_content VARCHAR(1000), status VARCHAR(10), oper_user_id VARCHAR(20), send_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- 期中考试: 语文 (张明) and 数学 (李华) for both classes of 高一, published; 单元测验: 语文 (张明) for 高一(1)班, none entered.
INSERT INTO stu_exam (stu_exam_id, school_id, school_year, school_term, course_id, full_score, grade_no, stu_exam_type_id, stu_exam_name,
  stu_exam_name_short, user_id, user_ids, begin_date, end_date) VALUES
(1, '1001', '2024', '1', '1', '100', '11', '7', '期中考试', '期中考试', '5001', '5001', '2024-11-04', '2024-11-18'),
(2, '1001', '2024', '1', '2', '100', '11', '7', '期中考试', '期中考试', '5002', '5002', '2024-11-04', '2024-11-18'),
(3, '1001', '2024', '1', '1', '100', '11', '7', '单元测验', '单元测验', '5001', '5001', '2024-12-02', '2024-12-16');
ALTER TABLE stu_exam ALTER COLUMN stu_exam_id RESTART WITH 4;
INSERT INTO stu_exam_class (stu_exam_id, class_id, status) VALUES (1, '301', '2'), (1, '302', '2'), (2, '301', '2'), (2, '302', '2'), (3, '301', '0');
INSERT INTO stu_score (stu_exam_id, grade_student_id, score) VALUES
(1, '8001', '92'), (1, '8002', '78'), (1, '8003', '85'), (1, '8004', '88'), (1, '8005', '60'),
(2, '8001', '95'), (2, '8002', '81'), (2, '8003', '70'), (2, '8004', '99'), (2, '8005', '55');
