-- School server stand-in: school affairs: salary and performance slips, print requests (file types, priorities, who manages
-- printing, requests with their attachments), campus notices, the school calendar, teaching files and the document page.
CREATE TABLE pay_record (id INT PRIMARY KEY, kind VARCHAR(1), teacher_id VARCHAR(20), record_name VARCHAR(100), data_json VARCHAR(2000));
-- kind 0 salary, 1 performance; data_json rows are [order, item, value]
INSERT INTO pay_record VALUES
(1, '0', '2001', '2024年9月工资', '{"data":[[1,"基本工资","3000"],[2,"绩效工资","1200"],[3,"实发","4200"]]}'),
(2, '0', '2001', '2024年10月工资', '{"data":[[1,"基本工资","3000"],[2,"绩效工资","1500"],[3,"实发","4500"]]}'),
(3, '0', '2002', '2024年10月工资', '{"data":[[1,"基本工资","3200"],[2,"实发","3200"]]}'),
(4, '1', '2001', '2024年秋季绩效', '{"data":[[1,"教学工作量","95"],[2,"考核等级","优秀"]]}');

CREATE TABLE print_manager (user_id VARCHAR(20), school_id VARCHAR(20));
INSERT INTO print_manager VALUES ('5002', '1001');
CREATE TABLE print_file_type (type_name VARCHAR(50), school_id VARCHAR(20), priority VARCHAR(20), sort_no INT);
INSERT INTO print_file_type VALUES ('试卷', '1001', '加急', 1), ('教案', '1001', '普通', 2), ('通知', '1001', '普通', 3);
CREATE TABLE print_priority (id VARCHAR(10), school_id VARCHAR(20), priority VARCHAR(20), expect_take_hours VARCHAR(5));
INSERT INTO print_priority VALUES ('1', '1001', '普通', '24'), ('2', '1001', '加急', '4');
-- a status, its text and the list tab that shows it (50 not yet taken, 0 taken, 60 done)
CREATE TABLE print_status (status INT PRIMARY KEY, status_text VARCHAR(10), tab VARCHAR(2));
INSERT INTO print_status VALUES (0, '未受理', '50'), (1, '已受理', '0'), (2, '已完成', '60'), (3, '已取件', '60'), (4, '已终止', '60');
CREATE TABLE print_submission (code VARCHAR(2) PRIMARY KEY, submission_text VARCHAR(20));
INSERT INTO print_submission VALUES ('00', '在线提交'), ('10', '纸质送印'), ('20', '电子邮件'), ('30', 'QQ/微信');
CREATE TABLE print_request (print_manage_id INT AUTO_INCREMENT PRIMARY KEY, school_id VARCHAR(20), submit_teacher_id VARCHAR(20),
  submit_person VARCHAR(50), take_teacher_id VARCHAR(20), take_people VARCHAR(50), operator_name VARCHAR(50), file_type VARCHAR(50),
  priority VARCHAR(20), expect_take_hours VARCHAR(5), expect_take_time VARCHAR(20), applicable_object VARCHAR(500), page_number VARCHAR(10),
  print_count VARCHAR(10), remark VARCHAR(500), file_submission VARCHAR(2), status INT DEFAULT 0, finish_time VARCHAR(20), create_time VARCHAR(20));
INSERT INTO print_request (school_id, submit_teacher_id, submit_person, take_teacher_id, take_people, operator_name, file_type, priority,
  expect_take_hours, expect_take_time, applicable_object, page_number, print_count, remark, file_submission, status, finish_time, create_time) VALUES
('1001', '2001', '张明', '2001', '张明', '张明', '教案', '普通', '24', '2099-09-02 08:00:00', '高一', '4', '50', '双面', '10', 0, NULL, '2024-09-01 08:00:00'),
('1001', '2002', '李华', '2002', '李华', '李华', '试卷', '加急', '4', '2024-09-01 12:00:00', '高一(2)班', '2', '45', '单面', '10', 2, '2024-09-01 11:00:00', '2024-09-01 08:00:00');
CREATE TABLE print_attachment (print_manage_id INT, url VARCHAR(300));

CREATE TABLE notice (notify_id INT PRIMARY KEY, school_id VARCHAR(20), send_user_id VARCHAR(20), msg_title VARCHAR(100), msg VARCHAR(1000),
  dept_name VARCHAR(50), send_time VARCHAR(20), active_flag VARCHAR(1), class_id VARCHAR(20));
INSERT INTO notice VALUES
(1, '1001', '5002', '开学', '9月1日开学典礼', '校长室', '2024-08-30 09:00:00', '1', ''),
(2, '1001', '5002', '运动会', '10月举行秋季运动会', '体育组', '2024-09-20 10:00:00', '1', ''),
(3, '1001', '5002', '撤回', '已撤回的公告', '教务处', '2024-09-21 10:00:00', '0', ''),
(4, '1002', '5003', '家长会', '周五家长会', '校长室', '2024-09-22 10:00:00', '1', '');

CREATE TABLE school_calendar (school_id VARCHAR(20), school_year VARCHAR(10), school_term VARCHAR(2), week INT, dates VARCHAR(50), main_agenda VARCHAR(200));
INSERT INTO school_calendar VALUES
('1001', '2024', '1', 1, '09.01-09.07', '开学典礼'), ('1001', '2024', '1', 2, '09.08-09.14', '教师节'),
('1001', '2024', '2', 1, '02.16-02.22', '开学'), ('1002', '2024', '1', 1, '09.01-09.07', '开学');

-- teaching files: a teacher's own (account_id) and the public library (is_public 1)
CREATE TABLE teach_file (attachment_id INT PRIMARY KEY, school_id VARCHAR(20), account_id VARCHAR(20), attachment_name VARCHAR(200),
  file_types VARCHAR(20), createdata VARCHAR(20), is_public VARCHAR(1));
INSERT INTO teach_file VALUES (1, '1001', '7001', '函数教案.doc', 'doc', '2024-09-02 10:00:00', '0'), (2, '1001', '7002', '古诗课件.ppt', 'ppt', '2024-09-03 10:00:00', '0');
INSERT INTO teach_file SELECT 100 + X, '1001', '7002', '公共资源' || X || '.pdf', 'pdf', '2024-08-' || (10 + X) || ' 10:00:00', '1' FROM SYSTEM_RANGE(1, 12);

-- the document page (daiBanGongWenUrl): it hands the app its header button through the myobj bridge; 18000401 may start a document
INSERT INTO stored_file VALUES ('gongwen.html', 'text/html; charset=utf-8', STRINGTOUTF8('<html><body><h3>公文</h3><script>function AppReload(){myobj.AppCallBack("'
  || '[{''function_name'':''button_right'',''type'':''text'',''link'':''' || @base || '/file/gongwen.html?new=1'',''link_type'':''url'',''text'':''发起公文'',''auth_code'':''18000401''}]'
  || '");}</script></body></html>'));
INSERT INTO user_function VALUES ('13800000001', '18000401', '1');
