/*
 * Lists OpenClass records in timeline rows from item_open_class and, for role "1", adds actions on
 * each row. getView formats the begin time through DateUtils and colours the status from the
 * record. timeText shows either the creation date (role "1") or the place name (any other role).
 * The add and edit icons open OpenCourseApplicationAct with the record and a tag of "2" or "1".
 * Delete posts a signed delete_open_class request and, on code "0", sends the OPEN_CLASS_REFRESH
 * broadcast. setOpenClasses swaps in a new list and redraws.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.EducationManage.OpenClass.OpenCourseApplicationAct;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.OpenClass;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.DateUtils;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;

public class OpenClassAdapter extends BaseAdapter {
    Context context;
List<OpenClass>openClasses;
    String role;
    public OpenClassAdapter(Context context, List<OpenClass>openClasses,String role) {
        this.context = context;
        this.openClasses=openClasses;
        this.role=role;
        // app is declared further down but assigned here. deleteOpenClass depends on it to build
        // the URL and read the user id.
        app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return openClasses.size();
    }

    @Override
    public Object getItem(int i) {
        return openClasses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    /**
     * Replaces the list reference instead of copying it. notifyDataSetChanged then makes the list
     * view query getCount and getView again for the new data.
     */
    public void setOpenClasses(List<OpenClass>openClasses){
        this.openClasses=openClasses;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder=new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.item_open_class,null);
            holder.lineImage= (ImageView) view.findViewById(R.id.threeimage);
            holder.nodeImage= (ImageView) view.findViewById(R.id.oneimage);
            holder.editImage= (ImageView) view.findViewById(R.id.edit);
            holder.addImage= (ImageView) view.findViewById(R.id.add);
            holder.deleteImage= (ImageView) view.findViewById(R.id.delect);
            holder.dateText= (TextView) view.findViewById(R.id.datariqi);
            holder.titleText= (TextView) view.findViewById(R.id.titile);
            holder.statusText= (TextView) view.findViewById(R.id.type);
            holder.summaryText= (TextView) view.findViewById(R.id.neirong);
            holder.teacherText= (TextView) view.findViewById(R.id.faqiren);
            holder.timeText= (TextView) view.findViewById(R.id.sendtimea);
            view.setTag(holder);
        }else {
            holder= (ViewHolder) view.getTag();
        }
        // Row 0 gets the jie_dian_one node and hides lineImage; every other row gets jie_dian_two
        // and shows it. Both branches set the state because rows are recycled.
        if (i==0){
            holder.nodeImage.setBackgroundResource(R.drawable.jie_dian_one);
            holder.lineImage.setVisibility(View.INVISIBLE);
        }else {
            holder.nodeImage.setBackgroundResource(R.drawable.jie_dian_two);
            holder.lineImage.setVisibility(View.VISIBLE);
        }
        holder.titleText.setText(openClasses.get(i).getTitle());
        try {
            // A begin time longer than 10 characters is treated as a date with a time and passed
            // to DateUtils. A value of 10 characters or fewer is shown as is, followed by
            // begin_time_text in parentheses.
            if (openClasses.get(i).getBegin_time().length()>10){
                // Same-day classes use formatMonthDayTime, and other days use
                // formatChineseDateMinute. Both forms append the Chinese weekday and
                // begin_time_text inside parentheses.
                if (DateUtils.isToday(openClasses.get(i).getBegin_time())){
                    holder.dateText.setText(DateUtils.formatMonthDayTime(openClasses.get(i).getBegin_time())+"("+
                            DateUtils.getChineseWeekday(openClasses.get(i).getBegin_time())+openClasses.get(i).getBegin_time_text()+")");
                }else {
                    holder.dateText.setText(DateUtils.formatChineseDateMinute(openClasses.get(i).getBegin_time())+"("+
                            DateUtils.getChineseWeekday(openClasses.get(i).getBegin_time())+openClasses.get(i).getBegin_time_text()+")");
                }
            }else{
                holder.dateText.setText(openClasses.get(i).getBegin_time()+"("
                        +openClasses.get(i).getBegin_time_text()+")");
            }

        } catch (ParseException e) {
            // On a parse failure, a shows the raw begin time and begin_time_text instead of the
            // text of the row this view last showed.
            e.printStackTrace();
            holder.dateText.setText(openClasses.get(i).getBegin_time()+"("
                    +openClasses.get(i).getBegin_time_text()+")");
        }
        holder.statusText.setText(openClasses.get(i).getStatus_text());
        // status_color must be a string Color.parseColor accepts, such as "#RRGGBB". Otherwise it
        // throws IllegalArgumentException, which this method does not catch.
        holder.statusText.setTextColor(Color.parseColor(openClasses.get(i).getStatus_color()));
        holder.summaryText.setText(openClasses.get(i).getSummary());
        holder.teacherText.setText("开课人:"+openClasses.get(i).getTeacher_name());
        // role is compared as a string. Only "1" shows the add icon and the creation date, and can
        // show edit and delete.
        if (role.equals("1")){
            // A long creation time is cut to its first 10 characters, so a "yyyy-MM-dd HH:mm:ss"
            // value shows as "yyyy-MM-dd".
            if (openClasses.get(i).getCreate_time().length()>10){
                holder.timeText.setText(openClasses.get(i).getCreate_time().substring(0,10));
            }else{
                holder.timeText.setText(openClasses.get(i).getCreate_time());
            }
            holder.addImage.setVisibility(View.VISIBLE);
            holder.addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context, OpenCourseApplicationAct.class);
                    // Both actions start the same activity with the record under "openclass". The
                    // tag extra, "2" here and "1" for edit, is the only difference between them.
                    intent.putExtra("tag","2");
                    intent.putExtra("openclass",openClasses.get(i));
                    context.startActivity(intent);
                }
            });
            // Edit and delete are shown only when isPass is exactly "0"; any other value removes
            // them with GONE. Both branches set visibility because views are recycled between
            // rows.
            if (openClasses.get(i).getIsPass().equals("0")){
                holder.editImage.setVisibility(View.VISIBLE);
                holder.deleteImage.setVisibility(View.VISIBLE);
                holder.editImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(context, OpenCourseApplicationAct.class);
                        intent.putExtra("tag","1");
                        intent.putExtra("openclass",openClasses.get(i));
                        context.startActivity(intent);
                    }
                });
                holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The request is sent straight from the click, and the list is not changed
                        // locally. Any refresh depends on the broadcast sent after a successful
                        // response.
                        deleteOpenClass(openClasses.get(i));
                    }
                });
            }else{
                holder.editImage.setVisibility(View.GONE);
                holder.deleteImage.setVisibility(View.GONE);
            }
        }else {
            // For any role other than "1", all three icons are removed and timeText holds the
            // place name instead of a date.
            holder.editImage.setVisibility(View.GONE);
            holder.addImage.setVisibility(View.GONE);
            holder.deleteImage.setVisibility(View.GONE);
            holder.timeText.setText(openClasses.get(i).getPlace_name());
        }
        return view;
    }
    class  ViewHolder{
        TextView dateText;
        TextView titleText;
        ImageView lineImage;
        ImageView nodeImage;
        ImageView editImage;
        ImageView addImage;
        ImageView deleteImage;
        TextView statusText;
        TextView summaryText;
        TextView teacherText;
        TextView timeText;
    }
    MyApplication app;
    //删除公开课
    public void deleteOpenClass(OpenClass oc) {
        ApiService apiService = new  Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())  // 添加字符串转换器
                .build()
                .create(ApiService.class);
        RequestHelper rhelper = new RequestHelper(app);
        JSONObject header = rhelper.buildCmdRequest("delete_open_class");
        JSONObject cond = rhelper.buildJson(new String[]{"open_class_id", oc.getOpen_class_id(),
                "user_id",app.getUserInfo().getUserId()});
        JSONObject q = rhelper.putCond(header, cond);
        String sign = rhelper.computeSignature(q);
        // The body string is built again from the same header and cond that were signed. It is
        // sent together with the current time and the signature.
        Call<String> call = apiService.getResponse(rhelper.putCond(header, cond).toString(), rhelper.getCurrentTime(), sign);
        // enqueue runs the call asynchronously. On Android, Retrofit delivers these callbacks on
        // the main thread, which is why they can show Toasts directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A null body or a body that is not valid JSON throws here. The catch below
                    // then shows the exception message.
                    String responsestr = response.body();
                    JSONObject jo=new JSONObject(responsestr);
                    if (JsonUtils.optString(jo, "code").equals("0")){
                        // Only code "0" sends this app-wide broadcast; any other code shows the
                        // server's msg instead.
                        Intent intent = new Intent("com.abc.android.OPEN_CLASS_REFRESH");
                        context.sendBroadcast(intent);
                    }else{
                        Toast.makeText(context,JsonUtils.optString(jo, "msg"),Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport failures such as no network end here, with the throwable's message
                // shown to the user.
                t.printStackTrace();
                Toast.makeText(context,t.getMessage(),Toast.LENGTH_LONG).show();
            }
        });
    }
}
