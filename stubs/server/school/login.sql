-- School server stand-in: each school's sign-in data: teachers (user_type_id 2) with passwords, classes with their
-- class teacher, sign-in sessions (sid, key), push aliases, and the start-screen ads (get_appModule).
CREATE TABLE teacher (teacher_id VARCHAR(20) PRIMARY KEY, school_id VARCHAR(20), user_id VARCHAR(20), username VARCHAR(50),
  password VARCHAR(50), name VARCHAR(50), mobile_number VARCHAR(20), user_type_id VARCHAR(2) DEFAULT '2',
  UserTypeName VARCHAR(20) DEFAULT '教师', account_id VARCHAR(20));
INSERT INTO teacher (teacher_id, school_id, user_id, username, password, name, mobile_number, account_id) VALUES
('2001', '1001', '5001', '13800000001', '123456', '张明', '13800000001', '7001'),
('2002', '1001', '5002', '13800000002', '654321', '李华', '13800000002', '7002'),
('2003', '1002', '5003', '13800000002', '654321', '李华', '13800000002', '7003');

CREATE TABLE school_class (class_id VARCHAR(20) PRIMARY KEY, school_id VARCHAR(20), class_name VARCHAR(50), head_teacher_id VARCHAR(20));
INSERT INTO school_class VALUES ('301', '1001', '高一(1)班', '2001'), ('302', '1001', '高一(2)班', '2002'), ('303', '1002', '三年级(1)班', NULL);

CREATE TABLE login_session (sid VARCHAR(40) PRIMARY KEY, skey VARCHAR(40), teacher_id VARCHAR(20), login_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE push_alias (alias VARCHAR(200) PRIMARY KEY, account_id VARCHAR(20), device VARCHAR(20));

CREATE TABLE app_ad (ad_id INT PRIMARY KEY, client VARCHAR(20), module_name VARCHAR(50), module_type VARCHAR(20), module_place VARCHAR(20),
  module_logo VARCHAR(300), module_url VARCHAR(300), module_object VARCHAR(10), text_closed VARCHAR(10), auth_code VARCHAR(20));
INSERT INTO app_ad VALUES
(1, 'ADTEACHER', '开学季', 'img', 'start', @base || '/file/ad/1.png', @base || '/file/h5/campus.html', '3', '0', ''),
(2, 'ADTEACHER', '校园开放日', 'img', 'start', @base || '/file/ad/2.png', @base || '/file/h5/campus.html', '3', '0', '');
