package melrator.xzd.ihere.com.Utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

import melrator.xzd.ihere.com.Activity.EducationManage.OpenClass.OpenClassDetailsAct;
import melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.HomeSchoolCommunicationAct;
import melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.MsgCenter.MsgDetailAct;
import melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.SchoolCommunication.SchoolCommunicationAct;
import melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.SchoolCommunication.SchoolMsgDetailAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement.MeetingAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement.MeetingToSeeAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.MeritPay.MeritPayDetailsAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.MeritPay.PerformanceQueryAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.MeritPay.WagesAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.Print.PrintAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.Repair.RepairAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.Repair.ReportDetailsAct;
import melrator.xzd.ihere.com.Activity.StartAct;
import melrator.xzd.ihere.com.Activity.WebViewAct;
import melrator.xzd.ihere.com.Application.MyApplication;

/**
 * 描述：外部跳转路由（xzd://、http/https）
 */
public class IntentRouter {
    private static final String TAG = "o";
    /**
     * Shared application object, set by parseIntent and buildModuleIntent. buildOpenClassIntent
     * reads it without setting it, so it relies on parseIntent having assigned it first.
     */
    private static MyApplication app;
    public static boolean isRouteUrl(String url) {
        return !TextUtils.isEmpty(url) && (isXzdScheme(url) || isHttpUrl(url));
    }
    private static boolean isXzdScheme(String url) {
        return url.startsWith("xzd://");
    }
    public static Intent parseIntent(Context context, String url, String moduleName) {
        // The cast needs the app's Application class to be MyApplication, or a ClassCastException
        // is thrown. The field is assigned before the URL is validated.
        app = (MyApplication) context.getApplicationContext();
        if (!isRouteUrl(url)) {
            return null;
        }
        // http/https -> 内置浏览器
        if (isHttpUrl(url)) {
            return buildWebIntent(context, url, moduleName);
        }else{
            // indexOf finds "flag=" anywhere in the link, including inside a longer parameter name
            // or a value.
            if(url.indexOf("flag=")!=-1){
                //开放课跳转
                String[] split = url.split("flag=");
                String flag=split[split.length-1].indexOf("&")==-1?split[split.length-1]:split[split.length-1].substring(0,split[split.length-1].indexOf("&"));
                if(flag.equals("openClass")){
                    // Everything after the last "url=" is decoded, so url must be the final
                    // parameter; any text after it becomes part of the Base64 input. Malformed
                    // Base64 makes Base64.decode throw IllegalArgumentException, which is not
                    // caught in this method.
                    String[]split2=url.split("url=");
                    //解码
                    String parmas=new String(Base64.decode(split2[split2.length-1].getBytes(), Base64.DEFAULT));
                    // flag, code and school_id are pulled from the decoded text by the same
                    // last-occurrence, up-to-"&" rule. If a key is absent, split returns the whole
                    // text, so the whole decoded string becomes that value; for "a=1", codes would
                    // be "a=1".
                    String[] split3 = parmas.split("flag=");
                    String flags= split3[split3.length-1].indexOf("&")==-1?split3[split3.length-1]:split3[split3.length-1].substring(0,split3[split3.length-1].indexOf("&"));
                    String[] split4 = parmas.split("code=");
                    String codes= split4[split4.length-1].indexOf("&")==-1?split4[split4.length-1]:split4[split4.length-1].substring(0,split4[split4.length-1].indexOf("&"));
                    String[] split5 = parmas.split("school_id=");
                    String school= split5[split5.length-1].indexOf("&")==-1?split5[split5.length-1]:split5[split5.length-1].substring(0,split5[split5.length-1].indexOf("&"));
                    // The decoded flag may differ from the outer one; buildOpenClassIntent handles
                    // that case with its default branch.
                    return buildOpenClassIntent(context,parmas,flags,codes,school);


                }else{
                    // A flag other than openClass falls back to the start screen.
                    Intent intent = new Intent(context, StartAct.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }
            }else{
                Intent intent = new Intent(context, StartAct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            }
        }
    }
    /*构建模块内部跳转intent*/
    public static Intent buildModuleIntent(Context context,String params) {
        // params must be a JSON object string. If extra is missing or not an object, optJsonObject
        // returns an empty object, module_id becomes "" and the final else opens MsgDetailAct.
        // Invalid JSON throws, and the catch below gives the same result.
        app = (MyApplication) context.getApplicationContext();
        Intent intent;
        try {
            JSONObject data= JsonUtils.optJsonObject(new JSONObject(params),"extra");
            String module_id=JsonUtils.optString(data,"module_id");
            // Android's getString converts non-string values to text, so a numeric module_id of 11
            // matches "11" as well.
            if (module_id.equals("11")) {
                //会议详情
               String meeting_list_id=JsonUtils.optString(data,"meeting_list_id");
               // Without a meeting id, the meeting list opens instead of a single meeting.
               if(TextUtils.isEmpty(meeting_list_id)){
                   intent = new Intent(context,  MeetingAct.class);
                   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   return intent;
               }
                intent = new Intent(context, MeetingToSeeAct.class);
                intent.putExtra("meeting_list_id",meeting_list_id);
                intent.putExtra("act","1");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;

            }else if (module_id.equals("6")) {
                //教师绩效详情
                String teacher_id= JsonUtils.optString(data,"teacher_id");
                String school_id= JsonUtils.optString(data,"school_id");
                String performance_id= JsonUtils.optString(data,"performance_id");
                  // The detail screen opens only when both the payload's school and teacher match
                  // the signed-in user. If either getter returns null, the exception is caught
                  // below and MsgDetailAct opens.
                  if(app.getSchool().getSchool_id().equals(school_id)&& app.getUserInfo().getTeacher_id().equals(teacher_id)){
                      intent = new Intent(context, MeritPayDetailsAct.class);
                      intent.putExtra("performance_id",performance_id);
                      intent.putExtra("type","1");
                      intent.putExtra("act","1");
                      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      return intent;
                   }else{
                      //返回查询页面
                      intent = new Intent(context, PerformanceQueryAct.class);
                      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      return intent;
                   }
            }else if (module_id.equals("7")) {
                //教师工资详情
                String teacher_id= JsonUtils.optString(data,"teacher_id");
                String school_id= JsonUtils.optString(data,"school_id");
                String salary_id= JsonUtils.optString(data,"salary_id");
                if(app.getSchool().getSchool_id().equals(school_id)&& app.getUserInfo().getTeacher_id().equals(teacher_id)){
                    // Uses the same detail activity as module 6, told apart by type "0" and
                    // salary_id instead of type "1" and performance_id.
                    intent = new Intent(context, MeritPayDetailsAct.class);
                    intent.putExtra("salary_id",salary_id);
                    intent.putExtra("type","0");
                    intent.putExtra("act","1");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }else{
                    //返回查询页面
                    intent = new Intent(context, WagesAct.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }
            }else if (module_id.equals("36")) {
                //校内沟通消息详情
                String message_id= JsonUtils.optString(data,"message_id");
                // A message id opens that message with tag "Inbox"; otherwise the communication
                // list opens.
                if(!TextUtils.isEmpty(message_id)){
                    intent = new Intent(context, SchoolMsgDetailAct.class);
                    intent.putExtra("message_id",message_id);
                    intent.putExtra("tag","Inbox");
                    intent.putExtra("act","1");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }else{
                    intent = new Intent(context, SchoolCommunicationAct.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }
            }else if (module_id.equals("35")) {
                //家校互动列表
                intent = new Intent(context,HomeSchoolCommunicationAct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;

            }else if (module_id.equals("4")) {
                //打印管理列表
                String print_manage_id= JsonUtils.optString(data,"print_manage_id");
                intent = new Intent(context,PrintAct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;

            }else if (module_id.equals("39")) {
                //报事管家
                String repair_id= JsonUtils.optString(data,"repair_id");
                String evaluation_id= JsonUtils.optString(data,"evaluation_id");
                // repair_id takes priority: when both ids are present, the repair detail opens
                // with topType "1", and evaluation_id is ignored.
                if(!TextUtils.isEmpty(repair_id)){
                    intent = new Intent(context,ReportDetailsAct.class);
                    intent.putExtra("repair_id",repair_id);
                    intent.putExtra("topType","1");
                    intent.putExtra("act","1");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }else if(!TextUtils.isEmpty(evaluation_id)){
                    intent = new Intent(context,ReportDetailsAct.class);
                    intent.putExtra("evaluation_id",evaluation_id);
                    intent.putExtra("topType","0");
                    intent.putExtra("act","1");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }else{
                    intent = new Intent(context, RepairAct.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }
            }else{
                //消息详情
                intent = new Intent(context, MsgDetailAct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            }
        } catch (Exception e){
            e.printStackTrace();
            // Any failure while parsing or comparing ids falls back to the message detail screen.
            intent = new Intent(context, MsgDetailAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }
    private static boolean isHttpUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }
    private static Intent buildWebIntent(Context context, String url, String moduleName) {
        // urltype "2" is used for plain web links. The module name extra is always sent empty, and
        // unlike the other intents no NEW_TASK flag is added.
        Intent intent = new Intent(context, WebViewAct.class);
        intent.putExtra("urltype","2");
        intent.putExtra("appurl", url);
        intent.putExtra("appmodulename", "");
        return intent;
    }
    /*构建开放课跳转intent*/
    private static Intent buildOpenClassIntent(Context context,String parmas,String flags,String codes,String school) {
        Intent intent;
        // Only "openClass" has a case; any other decoded flag falls to the start screen.
        switch (flags){
            case "openClass":{
                //开放课
                if(school.equals(app.getSchool().getSchool_id())){
                    intent = new Intent(context, OpenClassDetailsAct.class);
                    intent.putExtra("codes",codes);
                    intent.putExtra("flag","2");
                    intent.putExtra("school_id",school);
                    intent.putExtra("url", parmas);
                }else{
                    intent = new Intent(context, WebViewAct.class);
                    intent.putExtra("urltype","3");
                    intent.putExtra("appurl", parmas+"@school_name@teacher_name");
                    intent.putExtra("appmodulename", "");
                }
            }
                break;
            default:{
                //默认首页
                intent = new Intent(context, StartAct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            }
        }
        return intent;
    }
}
