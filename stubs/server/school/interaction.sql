-- School server stand-in: the interaction data: departments and their members (address book, offices), the students' guardians,
-- home-school and staff notices with their recipients (read flag, reply) and SMS log, and the message centre's messages.
ALTER TABLE teacher ADD COLUMN IF NOT EXISTS sex VARCHAR(4) DEFAULT '男';
ALTER TABLE teacher ADD COLUMN IF NOT EXISTS industry_no VARCHAR(20) DEFAULT '';
ALTER TABLE teacher ADD COLUMN IF NOT EXISTS pic_name VARCHAR(100) DEFAULT '';
INSERT INTO teacher (teacher_id, school_id, user_id, name, mobile_number, account_id, sex) VALUES
('2004', '1001', '5004', '王芳', '13800000004', '7004', '女'),
('2005', '1001', '5005', '赵强', '', '7005', '男');
UPDATE teacher SET sex = '女' WHERE teacher_id = '2002';

CREATE TABLE department (dept_id VARCHAR(20) PRIMARY KEY, school_id VARCHAR(20), dept_name VARCHAR(50), dept_tag VARCHAR(50), sort_no INT);
INSERT INTO department VALUES ('11', '1001', '校长室', '行政', 1), ('12', '1001', '教务处', '行政', 2), ('13', '1001', '高一年段', '', 3);
CREATE TABLE dept_member (dept_id VARCHAR(20), teacher_id VARCHAR(20), PRIMARY KEY (dept_id, teacher_id));
INSERT INTO dept_member VALUES ('11', '2001'), ('12', '2001'), ('12', '2002'), ('12', '2004'), ('13', '2002'), ('13', '2005');

ALTER TABLE student ADD COLUMN IF NOT EXISTS enter_school_time VARCHAR(20) DEFAULT '2024-09-01';
ALTER TABLE student ADD COLUMN IF NOT EXISTS sex VARCHAR(4) DEFAULT '男';
UPDATE student SET sex = '女' WHERE student_id IN ('2', '5');
CREATE TABLE parent_account (account_id VARCHAR(20) PRIMARY KEY, student_id VARCHAR(20), mobile_number VARCHAR(20),
  user_relation VARCHAR(4), user_relation_name VARCHAR(20));
INSERT INTO parent_account SELECT 'p' || student_id, student_id, guardian_mobile, '1', '家长' FROM student;

-- Notices: msg_type class_to_parents (recipients are students, for their guardians) or teacher_to_teacher
-- (recipients are teacher ids). A recipient's reply is the text of its receipt.
CREATE TABLE fsi_message (message_id INT PRIMARY KEY, school_id VARCHAR(20), msg_type VARCHAR(30), send_user_id VARCHAR(20),
  send_name VARCHAR(100), content_title VARCHAR(200), content VARCHAR(2000), info_type VARCHAR(10), info_show_type VARCHAR(20),
  type VARCHAR(2), send_time VARCHAR(20), recv_class_id VARCHAR(200) DEFAULT '', recv_user_id VARCHAR(2000) DEFAULT '');
INSERT INTO fsi_message VALUES
(1, '1001', 'class_to_parents', '5001', '张明', '运动会通知', '本周五举行秋季运动会。', 'text', '信息回复', '0', '2024-09-20 08:00:00', '301', ''),
(2, '1001', 'class_to_parents', '5001', '张明', '家长会', '《家长会》周六上午九点开家长会。', 'SMS', '普通信息', '1', '2024-09-21 09:30:00', '', '1、3'),
(3, '1001', 'teacher_to_teacher', '5002', '教务处/李华', '教研会议', '周三下午教研会议。', 'text', '信息回复', '0', '2024-09-22 10:00:00', '', '2001,2004'),
(4, '1001', 'teacher_to_teacher', '5001', '张明', '值班安排', '下周值班表已更新。', 'text', '普通信息', '0', '2024-09-23 11:00:00', '', '2002');
CREATE TABLE fsi_recipient (message_id INT, recv_id VARCHAR(20), read_flag VARCHAR(1) DEFAULT '0', reply VARCHAR(500) DEFAULT '',
  PRIMARY KEY (message_id, recv_id));
INSERT INTO fsi_recipient VALUES (1, '1', '1', '收到'), (1, '2', '1', ''), (1, '3', '0', ''),
(2, '1', '1', ''), (2, '3', '0', ''), (3, '2001', '0', ''), (3, '2004', '1', '准时参加'), (4, '2002', '1', '');
CREATE TABLE sms_log (content_id INT PRIMARY KEY, message_id INT, account_id VARCHAR(20), user_id_fk VARCHAR(20), real_name VARCHAR(50),
  mobile_number VARCHAR(20), content VARCHAR(2000), content_title VARCHAR(200), status VARCHAR(20), createdate VARCHAR(20));
INSERT INTO sms_log VALUES
(1, 2, 'p1', '1', '陈一', '13900000001', '《家长会》周六上午九点开家长会。', '家长会', '发送成功', '2024-09-21 09:30:00'),
(2, 2, 'p3', '3', '刘三', '', '《家长会》周六上午九点开家长会。', '家长会', '已提交', '2024-09-21 09:30:00');
UPDATE parent_account SET mobile_number = '13900000003' WHERE account_id = 'p3';

-- The message centre: a message from one account to another, with a link into a module (platform_extend).
CREATE TABLE sys_message (message_id INT PRIMARY KEY, account_id VARCHAR(20), send_account_id VARCHAR(20), title VARCHAR(200),
  content VARCHAR(2000), createdate VARCHAR(20), is_read VARCHAR(1) DEFAULT '0', platform_extend VARCHAR(500) DEFAULT '');
INSERT INTO sys_message VALUES
(1, '7001', '7002', '新的校内通知', '李华发来校内通知：教研会议', '2024-09-22 10:00:00', '0', '{"module_id":"36","message_id":"3"}'),
(2, '7001', '7002', '周报提醒', '请于周五前提交教学周报。', '2024-09-23 08:00:00', '1', ''),
(3, '7002', '7001', '值班安排', '下周值班表已更新。', '2024-09-23 11:00:00', '0', '{"module_id":"36","message_id":"4"}');
