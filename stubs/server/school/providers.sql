-- School server stand-in: the functions each user may use (get_user_function), checked by web module buttons by auth_code.
CREATE TABLE user_function (user_id VARCHAR(50), function_id VARCHAR(20), function_type_id VARCHAR(20));
INSERT INTO user_function VALUES ('13800000001', '18000301', '1');
