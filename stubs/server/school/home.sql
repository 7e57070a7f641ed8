-- School server stand-in: the home screen's data: recent messages of the message log (sys_message of interaction.sql),
-- the modules whose messages the log groups, module reservations (预置), the APK that a newer version offers.
INSERT INTO sys_message VALUES
(101, '7001', '7002', '期末工作会议', '会议室一，请准时参加', FORMATDATETIME(DATEADD(HOUR, -1, CURRENT_TIMESTAMP), 'yyyy-MM-dd HH:mm:ss'), '0', '{"module_id":"11","meeting_list_id":"101"}'),
(102, '7001', '7002', '教研会议', '会议室二', FORMATDATETIME(DATEADD(HOUR, -2, CURRENT_TIMESTAMP), 'yyyy-MM-dd HH:mm:ss'), '0', '{"module_id":"11","meeting_list_id":"102"}'),
(103, '7001', '7002', '报修已受理', '水龙头漏水', FORMATDATETIME(DATEADD(HOUR, -3, CURRENT_TIMESTAMP), 'yyyy-MM-dd HH:mm:ss'), '0', '{"module_id":"39","repair_id":"2"}');

CREATE TABLE message_index_module (module_id INT PRIMARY KEY);
INSERT INTO message_index_module VALUES (11);

CREATE TABLE module_reservation (reservation_id INT AUTO_INCREMENT PRIMARY KEY, school_id VARCHAR(20), school_name VARCHAR(100),
  teacher_id VARCHAR(20), telephone VARCHAR(20), module_id VARCHAR(20), module_name VARCHAR(50), demand VARCHAR(1000),
  create_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

INSERT INTO stored_file VALUES ('apk/xzdihere.apk', 'application/vnd.android.package-archive', X'504B0506000000000000000000000000000000000000');
