-- School server stand-in: places, repair items with their repairers, repair reports (files, status logs), venue bookings.
CREATE TABLE teaching_place (teaching_place_id VARCHAR(20) PRIMARY KEY, school_id VARCHAR(20), building VARCHAR(50), floor VARCHAR(20),
  code VARCHAR(20), place_name VARCHAR(50), bearing VARCHAR(10), teaching_place_type_id VARCHAR(10), teaching_building_id VARCHAR(10),
  seat_count VARCHAR(10), can_order VARCHAR(1), is_xingzhengban_place VARCHAR(1), is_zouban_place VARCHAR(1),
  person_liable VARCHAR(100) DEFAULT '', cate_names VARCHAR(200) DEFAULT '');
INSERT INTO teaching_place VALUES
('601', '1001', '教学楼', '1层', '101', '高一(1)班教室', '南', '1', '1', '50', '1', '1', '0', '', ''),
('602', '1001', '教学楼', '1层', '102', '高一(2)班教室', '南', '1', '1', '50', '1', '1', '0', '', ''),
('603', '1001', '教学楼', '2层', '201', '多媒体教室', '南', '2', '1', '80', '0', '0', '0', '5002', '投影仪,音响'),
('604', '1001', '实验楼', '1层', '101', '物理实验室', '北', '3', '2', '40', '0', '0', '0', '5002', '实验台'),
('605', '1002', '综合楼', '1层', '101', '音乐教室', '南', '2', '3', '40', '0', '0', '0', '5003', '钢琴');

CREATE TABLE repair_item (id VARCHAR(20) PRIMARY KEY, school_id VARCHAR(20), parent_id VARCHAR(20), cate_id VARCHAR(20),
  cate_name VARCHAR(50), teacher_id VARCHAR(20));
INSERT INTO repair_item VALUES
('10', '1001', '0', '10', '水电', '2002'), ('11', '1001', '10', '11', '水龙头', '2002'), ('12', '1001', '10', '12', '电灯', '2002'),
('20', '1001', '0', '20', '门窗', '2001'), ('21', '1001', '20', '21', '门锁', '2001'), ('30', '1002', '0', '30', '桌椅', '2003');

CREATE TABLE repair (id INT AUTO_INCREMENT PRIMARY KEY, school_id VARCHAR(20), user_id VARCHAR(20), cate_id VARCHAR(20),
  cate_name VARCHAR(50), repair_teacher_id VARCHAR(20), teaching_place_id VARCHAR(20), place VARCHAR(100), description VARCHAR(500),
  send_sms VARCHAR(1), mobile VARCHAR(20), status VARCHAR(2), create_time VARCHAR(20), update_time VARCHAR(20));
CREATE TABLE repair_file (repair_id INT, url VARCHAR(300));
CREATE TABLE repair_log (id INT AUTO_INCREMENT PRIMARY KEY, repair_id INT, status VARCHAR(20), operator_type VARCHAR(20),
  operator VARCHAR(50), operator_number VARCHAR(20), log_time VARCHAR(20), description VARCHAR(500), is_external VARCHAR(1) DEFAULT '0',
  director VARCHAR(50) DEFAULT '', director_number VARCHAR(20) DEFAULT '', is_sms VARCHAR(1) DEFAULT '0');
INSERT INTO repair (school_id, user_id, cate_id, cate_name, repair_teacher_id, teaching_place_id, place, description, send_sms,
  mobile, status, create_time, update_time) VALUES
('1001', '5002', '12', '电灯', '2002', '602', '高一(2)班教室', '灯管不亮', '0', '13800000002', '00', '2024-09-02 09:00:00', '2024-09-02 09:00:00'),
('1001', '5001', '11', '水龙头', '2002', '601', '高一(1)班教室', '水龙头漏水', '0', '13800000001', '20', '2024-09-03 10:00:00', '2024-09-04 16:00:00');
INSERT INTO repair_log (repair_id, status, operator_type, operator, operator_number, log_time, description) VALUES
(1, '未受理', '报修人', '李华', '13800000002', '2024-09-02 09:00:00', '灯管不亮'),
(2, '未受理', '报修人', '张明', '13800000001', '2024-09-03 10:00:00', '水龙头漏水'),
(2, '已受理', '维修人', '李华', '13800000002', '2024-09-04 08:00:00', ''),
(2, '已完成', '维修人', '李华', '13800000002', '2024-09-04 16:00:00', '已更换水龙头');

CREATE TABLE place_event (id VARCHAR(10) PRIMARY KEY, school_id VARCHAR(20), event_name VARCHAR(50), remark VARCHAR(100));
INSERT INTO place_event VALUES ('1', '1001', '班会', ''), ('2', '1001', '讲座', ''), ('3', '1001', '社团活动', ''), ('4', '1002', '演出', '');
CREATE TABLE venue_manager (user_id VARCHAR(20), school_id VARCHAR(20));
INSERT INTO venue_manager VALUES ('5002', '1001');
-- status: 00 未确认, 10 已确认 (已结束 once its end has passed), 20 已否决, 30 已撤销, 40 已评价; times are yyyy-MM-dd HH:mm.
CREATE TABLE place_apply (id INT AUTO_INCREMENT PRIMARY KEY, school_id VARCHAR(20), user_id VARCHAR(20), operator_name VARCHAR(50),
  operator_number VARCHAR(20), operator_account_id VARCHAR(20), event_id VARCHAR(10), remark VARCHAR(500), begin_time VARCHAR(20),
  end_time VARCHAR(20), teaching_place_id VARCHAR(20), place_name VARCHAR(100), person_liable VARCHAR(100), send_sms VARCHAR(1),
  status VARCHAR(2), create_time VARCHAR(20), response_time VARCHAR(10) DEFAULT '', field_service VARCHAR(10) DEFAULT '',
  environment_hygiene VARCHAR(10) DEFAULT '', evaluation VARCHAR(500) DEFAULT '');
CREATE TABLE place_apply_file (apply_id INT, url VARCHAR(300));
INSERT INTO place_apply (school_id, user_id, operator_name, operator_number, operator_account_id, event_id, remark, begin_time,
  end_time, teaching_place_id, place_name, person_liable, send_sms, status, create_time) VALUES
('1001', '5001', '张明', '13800000001', '7001', '2', '物理讲座', '2024-09-10 14:00', '2024-09-10 16:00', '604', '物理实验室', '5002', '0', '10', '2024-09-01 08:00:00'),
('1001', '5002', '李华', '13800000002', '7002', '1', '班会', '2099-09-10 08:00', '2099-09-10 09:00', '603', '多媒体教室', '5002', '0', '00', '2024-09-01 09:00:00');
