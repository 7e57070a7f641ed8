-- School server stand-in: open classes (公开课): applications (time by clock or by lesson sections, classes or a text,
-- a place or a text), their approval by the holders of function 18000150, and each teacher's evaluation of a class
-- (scores by item, comment, pictures) and lecture notes. A class opens for evaluation from its start to a day after its end.
INSERT INTO user_function VALUES ('13800000001', '18000150', '1');
CREATE TABLE open_class (open_class_id INT AUTO_INCREMENT (401) PRIMARY KEY, school_id VARCHAR(20), code VARCHAR(20), title VARCHAR(100),
  summary VARCHAR(1000), school_year VARCHAR(10), school_term VARCHAR(2), course_id VARCHAR(20), create_user_id VARCHAR(20),
  class_id VARCHAR(200), class_name VARCHAR(200), teaching_place_id VARCHAR(20), place_name VARCHAR(100), time_type VARCHAR(1),
  begin_time TIMESTAMP, end_time TIMESTAMP, begin_time_type_value VARCHAR(10), end_time_type_value VARCHAR(10),
  IsPass VARCHAR(1) DEFAULT '0', auth_user_id VARCHAR(20), auth_time TIMESTAMP, auth_content VARCHAR(500) DEFAULT '', create_time TIMESTAMP);
INSERT INTO open_class (school_id, code, title, summary, school_year, school_term, course_id, create_user_id, class_id, class_name,
  teaching_place_id, place_name, time_type, begin_time, end_time, begin_time_type_value, end_time_type_value, IsPass, auth_user_id,
  auth_time, create_time) VALUES
('1001', 'GKK401', '函数的单调性', '用图像讲单调性', '2024', '1', '2', '5002', '302', '高一(2)班', '603', '教学楼2层201(多媒体教室)', '2',
  DATEADD('HOUR', 8, CAST(CURRENT_DATE - 3 AS TIMESTAMP)), DATEADD('MINUTE', 525, CAST(CURRENT_DATE - 3 AS TIMESTAMP)), '1', '1', '1', '5001',
  CAST(CURRENT_DATE - 5 AS TIMESTAMP), CAST(CURRENT_DATE - 6 AS TIMESTAMP)),
('1001', 'GKK402', '数列求和', '错位相减', '2024', '1', '2', '5002', '301', '高一(1)班', '0', '阶梯教室', '1',
  DATEADD('HOUR', -1, CURRENT_TIMESTAMP), DATEADD('HOUR', 1, CURRENT_TIMESTAMP), '', '', '1', '5001', CAST(CURRENT_DATE - 1 AS TIMESTAMP),
  CAST(CURRENT_DATE - 2 AS TIMESTAMP)),
('1001', 'GKK403', '英语听说课', '情景对话', '2024', '1', '3', '5002', '301,302', '高一(1)班、高一(2)班', '603', '教学楼2层201(多媒体教室)', '1',
  DATEADD('HOUR', 10, CAST(CURRENT_DATE + 7 AS TIMESTAMP)), DATEADD('HOUR', 11, CAST(CURRENT_DATE + 7 AS TIMESTAMP)), '', '', '0', NULL,
  NULL, CAST(CURRENT_DATE AS TIMESTAMP));

CREATE TABLE open_class_evaluate (open_class_id INT, user_id VARCHAR(20), content VARCHAR(1000));
CREATE TABLE open_class_score (open_class_id INT, user_id VARCHAR(20), item VARCHAR(50), name VARCHAR(100), score DECIMAL(5, 1), sort INT);
-- type 1: a picture of the evaluation, 2: a page of lecture notes.
CREATE TABLE open_class_file (open_class_id INT, user_id VARCHAR(20), type VARCHAR(1), file_url VARCHAR(300), file_name VARCHAR(100), file_type VARCHAR(10));
INSERT INTO open_class_evaluate VALUES (401, '5001', '例题选得好,板书清楚');
INSERT INTO open_class_score VALUES (401, '5001', '教学设计', '目标明确', 18, 1), (401, '5001', '教学设计', '重点突出', 17.5, 2),
(401, '5001', '教学效果', '学生参与', 25, 3);
INSERT INTO open_class_file VALUES (401, '5001', '1', @base || '/file/openclass/1.png', '课堂.png', 'png'),
(401, '5001', '2', @base || '/file/openclass/2.png', '笔记1.png', 'png'), (401, '5001', '2', @base || '/file/openclass/1.png', '笔记2.png', 'png');
INSERT INTO stored_file VALUES ('openclass/1.png', 'image/png', X'89504E470D0A1A0A0000000D4948445200000010000000100802000000909168360000001D49444154785E63F8B2289124C48029841F8D6A20068D6A2006D15E0300FB2EF71028EE5B9A0000000049454E44AE426082'), ('openclass/2.png', 'image/png', X'89504E470D0A1A0A0000000D4948445200000010000000100802000000909168360000001D49444154785E63705ED54D1262C014C28F463510834635108368AF01009CC178103BF38FD50000000049454E44AE426082');
