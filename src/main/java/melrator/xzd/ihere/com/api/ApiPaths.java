package melrator.xzd.ihere.com.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the server interfaces. The strings are public and not final, so any code can reassign
 * them at runtime.
 */
public class ApiPaths {

    //1.教务接口
    //（1）选择班级接口
    public  static  String classListApi = "get_ye_class_list";
    //（2）考勤考勤接口
    public  static  String kaoqinAttendanceApi = "get_ye_kaoqin_attence";
    //（3）查看用户班级接口
    public static  String userClassApi ="get_user_class";
    //（4）考勤人员明细表接口
    public static  String studentAttendanceDetailApi = "get_student_attendance_detail";
    //（5）查看班级具体人数接口
    public static  String kaoqinBanjiDetailApi="get_ye_kaoqin_banji_detail";
    //（6）查看学生考勤列表接口
    public static  String kaoqinSelfDetailApi="get_ye_kaoqin_self_detail";
    //（7）老师考勤接口
    public static String teacherKaoqinAttendanceApi = "get_ye_teacher_kaoqin_attence";
    //（8）老师考勤详情接口
    public static String teacherKaoqinAttendanceDetailApi="get_ye_teacher_kaoqin_attence_detail";

     /**
      * Shared across the app. final fixes only the reference, so the list contents can still
      * change.
      */
     public static final List<String> items=new ArrayList<String>();
}
