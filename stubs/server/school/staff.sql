-- School server stand-in: staff information and staff attendance: the pick lists of the staff record (by tag), offices,
-- each teacher's departments with office, other record fields and life photos, the staff list's filters, the rights
-- of teacher 13800000001 (staff attendance 18000151, leader 1500010202, password reset 1500010204), and the attendance
-- rules with their members and periods, the statuses (sign-in 1x, sign-out 2x) and a week of records up to today.
CREATE TABLE teacher_option (tag VARCHAR(10), code VARCHAR(10), title VARCHAR(50), PRIMARY KEY (tag, code));
INSERT INTO teacher_option VALUES ('xb', '1', '男'), ('xb', '2', '女'), ('zzmm', '1', '中共党员'), ('zzmm', '2', '群众'),
('jkzk', '1', '健康'), ('jkzk', '2', '良好'), ('gj', '1', '中国'), ('zjlx', '1', '居民身份证'), ('zjlx', '2', '护照'),
('mz', '1', '汉族'), ('mz', '2', '回族'), ('hyzk', '1', '未婚'), ('hyzk', '2', '已婚'), ('gwzk', '1', '在岗'), ('gwzk', '2', '离岗'),
('sf', '1', '是'), ('sf', '0', '否'), ('jzgly', '1', '招聘'), ('jzgly', '2', '调入'), ('jzglb', '1', '专任教师'), ('jzglb', '2', '行政人员'),
('yrxs', '1', '聘用'), ('htqd', '1', '已签'), ('htqd', '2', '未签'), ('xxjsyy', '1', '熟练'), ('xxjsyy', '2', '一般'),
('mfsfs', '1', '是'), ('mfsfs', '0', '否'), ('cjjcfw', '1', '是'), ('cjjcfw', '0', '否'), ('xljcjs', '1', '是'), ('xljcjs', '0', '否');

CREATE TABLE office (office_id VARCHAR(20) PRIMARY KEY, school_id VARCHAR(20), office_name VARCHAR(50));
INSERT INTO office VALUES ('21', '1001', '校长'), ('22', '1001', '主任'), ('23', '1001', '教师');
CREATE TABLE teacher_dept_office (teacher_dept_office_id INT AUTO_INCREMENT (31) PRIMARY KEY, teacher_id VARCHAR(20), dept_id VARCHAR(20), office_id VARCHAR(20));
INSERT INTO teacher_dept_office (teacher_id, dept_id, office_id) VALUES ('2001', '11', '21'), ('2002', '12', '23');
CREATE TABLE teacher_field (teacher_id VARCHAR(20), field VARCHAR(40), val VARCHAR(200), PRIMARY KEY (teacher_id, field));
INSERT INTO teacher_field VALUES ('2001', 'birth_day', '1980-05-01'), ('2001', 'political_status', '中共党员'), ('2001', 'health', '健康'),
('2001', 'nation', '汉族'), ('2001', 'staff_type', '行政人员'), ('2001', 'email', 'zhangming@example.com'),
('2002', 'birth_day', '1990-10-01'), ('2002', 'political_status', '群众'), ('2002', 'health', '健康'), ('2002', 'staff_type', '专任教师');
UPDATE teacher SET industry_no = 'JS' || teacher_id WHERE school_id = '1001';
CREATE TABLE teacher_photo (attachement_id INT AUTO_INCREMENT (41) PRIMARY KEY, teacher_id VARCHAR(20), file VARCHAR(200));
INSERT INTO teacher_photo (teacher_id, file) VALUES ('2001', 'ad/1.png');
CREATE TABLE teacher_filter (field VARCHAR(40) PRIMARY KEY, group_name VARCHAR(20), tag VARCHAR(10), sort_no INT);
INSERT INTO teacher_filter VALUES ('sex', '性别', 'xb', 1), ('political_status', '政治面貌', 'zzmm', 2), ('staff_type', '教职工类别', 'jzglb', 3);
INSERT INTO user_function VALUES ('13800000001', '18000151', '1'), ('13800000001', '1500010202', '1'), ('13800000001', '1500010204', '1');

CREATE TABLE attend_status (id VARCHAR(4) PRIMARY KEY, text VARCHAR(10), color VARCHAR(10));
INSERT INTO attend_status VALUES ('11', '正常', '#43A047'), ('12', '请假', '#1E88E5'), ('13', '迟到', '#E53935'), ('15', '未签到', '#757575'),
('21', '正常', '#43A047'), ('22', '请假', '#1E88E5'), ('24', '早退', '#FB8C00'), ('26', '未签退', '#757575');
CREATE TABLE attend_rule (rule_id VARCHAR(10) PRIMARY KEY, school_id VARCHAR(20), name VARCHAR(50), verify_mode VARCHAR(2));
INSERT INTO attend_rule VALUES ('1', '1001', '行政考勤', '1'), ('2', '1001', '教师考勤', '1');
CREATE TABLE attend_rule_user (rule_id VARCHAR(10), teacher_id VARCHAR(20), PRIMARY KEY (rule_id, teacher_id));
INSERT INTO attend_rule_user VALUES ('1', '2001'), ('1', '2004'), ('2', '2002'), ('2', '2005');
CREATE TABLE attend_period (rule_period_detail_id VARCHAR(10) PRIMARY KEY, rule_id VARCHAR(10), another_name VARCHAR(20), begin_time VARCHAR(8), end_time VARCHAR(8));
INSERT INTO attend_period VALUES ('101', '1', '上午', '08:00:00', '12:00:00'), ('102', '1', '下午', '14:00:00', '17:30:00'), ('201', '2', '全天', '07:30:00', '17:30:00');
CREATE TABLE attend_record (user_id VARCHAR(20), rule_period_detail_id VARCHAR(10), attendance_date DATE, sign_in VARCHAR(4) DEFAULT '11',
  sign_out VARCHAR(4) DEFAULT '21', manager_user_id VARCHAR(20), PRIMARY KEY (user_id, rule_period_detail_id, attendance_date));
INSERT INTO attend_record (user_id, rule_period_detail_id, attendance_date)
SELECT t.user_id, p.rule_period_detail_id, DATEADD('DAY', -x, CURRENT_DATE) FROM attend_rule_user u JOIN teacher t ON t.teacher_id = u.teacher_id
  JOIN attend_period p ON p.rule_id = u.rule_id, SYSTEM_RANGE(0, 6) d(x);
UPDATE attend_record SET sign_in = '13' WHERE user_id = '5004' AND rule_period_detail_id = '101' AND attendance_date = CURRENT_DATE;
UPDATE attend_record SET sign_in = '12', sign_out = '22' WHERE user_id = '5002' AND attendance_date = CURRENT_DATE;
UPDATE attend_record SET sign_out = '26' WHERE user_id = '5005' AND attendance_date = DATEADD('DAY', -1, CURRENT_DATE);
UPDATE attend_record SET sign_out = '24' WHERE user_id = '5001' AND rule_period_detail_id = '102' AND attendance_date = DATEADD('DAY', -2, CURRENT_DATE);
