-- School server stand-in: the centre's data: schools, which account belongs to which school as what user type,
-- each school's addresses (apiUrl = this server's /school/<school_id>), the module catalogue, the app version.
CREATE TABLE school (school_id VARCHAR(20) PRIMARY KEY, school_name VARCHAR(100), school_type VARCHAR(10), logo VARCHAR(300),
  welcom_logo VARCHAR(300), about_logo VARCHAR(300), copy_right VARCHAR(200), about_content VARCHAR(1000),
  cur_school_year VARCHAR(10), cur_school_term VARCHAR(2), sms_open VARCHAR(1));
INSERT INTO school VALUES
('1001', '示范中学', '2', @base || '/file/logo/1001.png', @base || '/file/logo/1001.png', @base || '/file/logo/1001.png', '示范中学', '示范中学', '2024', '1', '1'),
('1002', '示范小学', '1', @base || '/file/logo/1002.png', @base || '/file/logo/1002.png', @base || '/file/logo/1002.png', '示范小学', '示范小学', '2024', '1', '0'),
('1003', '示范幼儿园', '1', '', '', '', '示范幼儿园', '示范幼儿园', '2024', '1', '0');

CREATE TABLE center_account (username VARCHAR(50), school_id VARCHAR(20), user_type_id VARCHAR(2), PRIMARY KEY (username, school_id));
INSERT INTO center_account VALUES ('13800000001', '1001', '2'), ('13800000002', '1001', '2'), ('13800000002', '1002', '2'), ('13800000002', '1003', '3');

CREATE TABLE school_url (school_url_id VARCHAR(20) PRIMARY KEY, school_id VARCHAR(20), remark VARCHAR(100), baseUrl VARCHAR(300),
  picHead VARCHAR(300), picsUrl VARCHAR(300), picsQryUrl VARCHAR(300), loginUrl VARCHAR(300), daiBanGongWenUrl VARCHAR(300),
  gonggaotongzhiUrl VARCHAR(300), apiUrl VARCHAR(300), stuPicsUrl VARCHAR(300), chartPicsUrl VARCHAR(300), webEvaluateUrl VARCHAR(300),
  paiKiUrl VARCHAR(300), kaoPingQueryUrl VARCHAR(300), attendQueryUrl VARCHAR(300), qingJiaPiJiaUrl VARCHAR(300), schoolCalenda VARCHAR(300),
  smsUrl VARCHAR(300), updateServerUrl VARCHAR(300), favourUrl VARCHAR(300), picKaoDscUrl VARCHAR(300), famschinterUrl VARCHAR(300),
  oaUrl VARCHAR(300), scoreUrl VARCHAR(300));
INSERT INTO school_url SELECT school_id, school_id, school_name, @base, @base || '/file/', @base || '/file/', @base || '/file/',
  @base || '/school/' || school_id, @base || '/file/gongwen.html', @base, @base || '/school/' || school_id, @base || '/file/', @base || '/file/',
  @base, @base, @base, @base, @base, @base, @base, @base, @base, @base || '/file/', @base, @base, @base FROM school;

CREATE SEQUENCE module_order;
CREATE TABLE app_module (id INT PRIMARY KEY, moduleType VARCHAR(10) DEFAULT 'native', status INT DEFAULT 1, platform INT DEFAULT 1,
  module_name VARCHAR(50), module_logo VARCHAR(300) DEFAULT '', module_url VARCHAR(300) DEFAULT '', adr_class_name VARCHAR(200),
  is_judge_auth VARCHAR(1) DEFAULT '0', function_type_id VARCHAR(10) DEFAULT '0', display_order INT DEFAULT NEXT VALUE FOR module_order,
  display_module VARCHAR(20), display_group VARCHAR(20), create_date VARCHAR(20) DEFAULT '2024-09-01 08:00:00',
  last_update_time VARCHAR(20) DEFAULT '2024-09-01 08:00:00', disable_desc VARCHAR(200), summary VARCHAR(200));
INSERT INTO app_module (id, module_name, display_module, display_group, adr_class_name) VALUES
(4, '打印申请', '校务管理', '办公服务', 'Activity.SchoolManage.Print.PrintAct'),
(6, '绩效查询', '校务管理', '薪资绩效', 'Activity.SchoolManage.MeritPay.PerformanceQueryAct'),
(7, '工资查询', '校务管理', '薪资绩效', 'Activity.SchoolManage.MeritPay.WagesAct'),
(11, '会议管理', '校务管理', '办公服务', 'Activity.SchoolManage.MeetingManagement.MeetingAct'),
(39, '报修管理', '校务管理', '后勤服务', 'Activity.SchoolManage.Repair.RepairAct'),
(122, '待开通', '校务管理', '后勤服务', NULL),
(50, '人事考勤', '校务管理', '人事管理', 'Activity.SchoolManage.TeachersAttendance.TeachersAttendanceAct'),
(101, '会议', '校务管理', '办公服务', 'Activity.SchoolManage.MeetingManagement.NewMeetingAct'),
(102, '场馆预约', '校务管理', '后勤服务', 'Activity.SchoolManage.Venue.VenuesMsgAct'),
(103, '教职工信息', '校务管理', '人事管理', 'Activity.SchoolManage.TeacherManagement.TeacherManageAct'),
(104, '校园公告', '校务管理', '办公服务', 'Activity.SchoolManage.CampusBulAct'),
(105, '校历', '校务管理', '办公服务', 'Activity.SchoolManage.SchoolMsgAct'),
(106, '教学资源', '校务管理', '办公服务', 'Activity.SchoolManage.TeachResAct'),
(107, '公文处理', '校务管理', '办公服务', 'Activity.SchoolManage.DocProAct'),
(108, '群发短信', '校务管理', '办公服务', 'Activity.SchoolManage.MassMsgAct'),
(109, '绩效', '校务管理', '薪资绩效', 'Activity.SchoolManage.PerformanceAct'),
(110, '访客', '校务管理', '后勤服务', 'Activity.SchoolManage.VisitorsAct'),
(13, '学籍管理', '教务管理', '学籍', 'Activity.EducationManage.SchoolRoll.SchoolRollAct'),
(15, '课程表', '教务管理', '教学', 'Activity.EducationManage.Curriculum.NewCurriculumAct'),
(111, '课表', '教务管理', '教学', 'Activity.EducationManage.Curriculum.CurriculumAct'),
(112, '监考查询', '教务管理', '考试', 'Activity.EducationManage.ExaminationQuery.MyExamination'),
(113, '评教查询', '教务管理', '教学', 'Activity.EducationManage.EvaluationQuery.NewEvaluationAct'),
(114, '教师风采', '教务管理', '教学', 'Activity.EducationManage.TeacherElegantDemeanour.TeacherElegantDemeanourAct'),
(115, '三率查询', '教务管理', '考试', 'Activity.EducationManage.ThreeRateQuery.ThreeRateQueryAct'),
(116, '成绩登记', '教务管理', '考试', 'Activity.EducationManage.ScoreRegistration.ScoreRegistrationAct'),
(117, '成绩查询', '教务管理', '考试', 'Activity.EducationManage.ResultsQuery.ResultsQuerySelectClassAct'),
(118, '公开课', '教务管理', '教学', 'Activity.EducationManage.OpenClass.OpenClassEvaluationAndTeachingAct'),
(119, '学生状态', '教务管理', '学籍', 'Activity.EducationManage.SchoolRoll.EditStatusStudentAct'),
(31, '学生管理', '学生管理', '学生信息', 'Activity.EducationManage.SchoolRoll.SchoolRollAct'),
(26, '德育考评', '学生管理', '德育', 'Activity.StudentManage.MoralEducationAppraisal.MoralEducationAppraisalAct'),
(43, '德育查询', '学生管理', '德育', 'Activity.StudentManage.QueryEducation.GeneralInquiryEducationAct'),
(47, '班级德育', '学生管理', '班主任工具箱', 'Activity.StudentManage.MoralEducationAppraisal.MoralEducationAppraisalSelectStudentAct'),
(44, '班级德育查询', '学生管理', '班主任工具箱', 'Activity.StudentManage.QueryEducation.GeneralInquiryEducationAct'),
(45, '请假管理', '学生管理', '班主任工具箱', 'Activity.StudentManage.AskLeaveManagement.AskLeaveManagementAct'),
(33, '班级请假', '学生管理', '班主任工具箱', 'Activity.StudentManage.AskLeaveManagement.ClassLeaveHandlingAct'),
(32, '班干部管理', '学生管理', '班主任工具箱', 'Activity.StudentManage.ClassLeaderManagement.ClassManagementAct'),
(48, '班级点到', '学生管理', '学生信息', 'Activity.StudentManage.ClassPoint.ClassPointAct'),
(35, '家校互动', '互动平台', '家校', 'Activity.Interactive.HomeSchool.HomeSchoolCommunicationAct'),
(46, '班级通知', '互动平台', '班主任工具箱', 'Activity.Interactive.HomeSchool.HomeSchoolCommunicationAct'),
(9, '校园通讯录', '互动平台', '校内', 'AddressBookTool.AddressBookAct'),
(36, '校内沟通', '互动平台', '校内', 'Activity.Interactive.HomeSchool.SchoolCommunication.SchoolCommunicationAct'),
(120, '消息中心', '互动平台', '校内', 'Activity.Interactive.HomeSchool.MsgCenter.MsgCenterAct');
INSERT INTO app_module (id, moduleType, status, module_name, module_logo, module_url, display_module, display_group) VALUES
(301, 'web', 1, '校园网站', @base || '/file/h5/campus.png', @base || '/file/h5/campus.html?from=app@teacher_id', '校务管理', '办公服务'),
(302, 'web', 2, '网上阅卷', @base || '/file/h5/campus.png', @base || '/file/h5/campus.html', '教务管理', '考试'),
(303, 'web', 0, '旧版门户', @base || '/file/h5/campus.png', @base || '/file/h5/campus.html', '互动平台', '校内');

CREATE TABLE app_version (verCode INT PRIMARY KEY, verName VARCHAR(20), msg VARCHAR(500));
INSERT INTO app_version VALUES (1, '1.0', '1.0');
