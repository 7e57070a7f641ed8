-- School server stand-in: meetings (types, meetings with their recorders, chosen people and departments, each person's
-- read / reply / sign-in / SMS state), sign-in codes and attachments (minutes "hyjy", scene photos "xczp").
CREATE TABLE meeting_category (id INT PRIMARY KEY, school_id VARCHAR(20), cate_name VARCHAR(50));
INSERT INTO meeting_category VALUES (1, '1001', '行政会议'), (2, '1001', '教研会议'), (3, '1001', '年级会议');

CREATE TABLE meeting (meeting_list_id INT AUTO_INCREMENT (101) PRIMARY KEY, school_id VARCHAR(20), name VARCHAR(100), content VARCHAR(1000),
  begin_time TIMESTAMP, end_time TIMESTAMP, sign_begin TIME, sign_end TIME, meeting_place VARCHAR(100), operator VARCHAR(20),
  operator_to_meeting VARCHAR(1), recorder_to_meeting VARCHAR(1), is_sms VARCHAR(1), meeting_category_id INT,
  create_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP, cancelled BOOLEAN DEFAULT FALSE);
CREATE TABLE meeting_recorder (meeting_list_id INT, user_id VARCHAR(20));
CREATE TABLE meeting_point (meeting_list_id INT, user_id VARCHAR(20));
CREATE TABLE meeting_dept (meeting_list_id INT, dept_id VARCHAR(20));
CREATE TABLE meeting_people (meeting_list_id INT, user_id VARCHAR(20), sign_in_status VARCHAR(1) DEFAULT '0', sign_in_date TIMESTAMP,
  is_read BOOLEAN DEFAULT FALSE, repmsg VARCHAR(500), sms_status VARCHAR(10), PRIMARY KEY (meeting_list_id, user_id));
CREATE TABLE meeting_qrcode (token VARCHAR(40) PRIMARY KEY, meeting_list_id INT, created TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE meeting_attachment (attachment_id INT AUTO_INCREMENT (301) PRIMARY KEY, meeting_list_id INT, upload_type VARCHAR(10),
  file_name VARCHAR(200), file_path VARCHAR(300), upload_user VARCHAR(20), attachment_size INT, insert_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- 101: held by 张明 two days ago (ended), 李华 attended; 102: called by 李华 for tomorrow with SMS, 张明 invited.
INSERT INTO meeting (name, content, begin_time, end_time, sign_begin, sign_end, meeting_place, school_id, operator,
  operator_to_meeting, recorder_to_meeting, is_sms, meeting_category_id, create_time) VALUES
('期末工作会议', '布置期末考试与假期安排', DATEADD(HOUR, 9, DATEADD(DAY, -2, CAST(CURRENT_DATE AS TIMESTAMP))),
  DATEADD(HOUR, 10, DATEADD(DAY, -2, CAST(CURRENT_DATE AS TIMESTAMP))), TIME '08:45:00', TIME '09:05:00', '会议室一', '1001', '5001',
  '1', '0', '0', 1, DATEADD(DAY, -5, CURRENT_TIMESTAMP)),
('教研组会', '讨论下周公开课', DATEADD(HOUR, 14, DATEADD(DAY, 1, CAST(CURRENT_DATE AS TIMESTAMP))),
  DATEADD(HOUR, 15, DATEADD(DAY, 1, CAST(CURRENT_DATE AS TIMESTAMP))), TIME '13:45:00', TIME '14:05:00', '教研室', '1001', '5002',
  '1', '0', '1', 2, DATEADD(DAY, -1, CURRENT_TIMESTAMP));
INSERT INTO meeting_recorder VALUES (101, '5001'), (102, '5002');
INSERT INTO meeting_point VALUES (101, '5002'), (102, '5001');
INSERT INTO meeting_people (meeting_list_id, user_id, sign_in_status, sign_in_date, is_read, repmsg, sms_status) VALUES
(101, '5001', '1', DATEADD(MINUTE, 530, DATEADD(DAY, -2, CAST(CURRENT_DATE AS TIMESTAMP))), TRUE, NULL, NULL),
(101, '5002', '2', DATEADD(MINUTE, 550, DATEADD(DAY, -2, CAST(CURRENT_DATE AS TIMESTAMP))), TRUE, '收到', NULL),
(102, '5001', '0', NULL, FALSE, NULL, '发送成功'),
(102, '5002', '0', NULL, TRUE, NULL, '发送成功');
INSERT INTO stored_file VALUES ('meeting/301.png', 'image/png', X'89504E470D0A1A0A0000000D4948445200000010000000100802000000909168360000001D49444154785E63A8D6D94F1262C014C28F463510834635108368AF01000F2C66105FA5B75F0000000049454E44AE426082');
INSERT INTO meeting_attachment (meeting_list_id, upload_type, file_name, file_path, upload_user, attachment_size) VALUES
(101, 'hyjy', '301.png', @base || '/file/meeting/301.png', '5001', 93);
