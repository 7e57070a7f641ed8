/*
 * Lists Position entries as "name(status)" rows from item_person, with edit and delete icons when
 * mode is 0. The rows themselves are disabled, so those icons are the only parts that respond to
 * touch. Edit opens StateEditAct with the Position. Delete posts a signed del_class_cadres_status
 * request. On code "0" it sends a local broadcast with the code and msg, so a receiver in the same
 * process can refresh.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.StudentManage.ClassLeaderManagement.StateEditAct;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Position;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;

public class PositionAdapter extends BaseAdapter {
    Context context;
    List<Position> positions;
    int mode;

    public PositionAdapter(Context context, List<Position> positions, int mode) {
        this.context = context;
        this.positions = positions;
        this.mode = mode;
        // app is assigned before any delete click can happen. The click handler needs it for the
        // API URL and the request helper.
        app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public Object getItem(int i) {
        return positions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returning false for every position makes rows unclickable and unselectable as list items.
     * Child views such as the edit and delete icons still handle their own clicks.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }


    /**
     * Kept false to agree with isEnabled, since no item is enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder=new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.item_person,null);
            holder.nameText= (TextView) view.findViewById(R.id.name);
            holder.editImage= (ImageView) view.findViewById(R.id.edit);
            holder.deleteImage= (ImageView) view.findViewById(R.id.delet);

            view.setTag(holder);
        }else {
            holder= (ViewHolder) view.getTag();
        }
        // A name and a status are joined as name(status), with the status shown in parentheses
        // after the name.
        holder.nameText.setText(positions.get(position).getStudent_name()+"("+
                positions.get(position).getStatus()+")");
        // Only mode 0 shows the action icons. Other modes make them INVISIBLE, which keeps their
        // layout space, unlike GONE.
        if (mode==0){
            holder.editImage.setVisibility(View.VISIBLE);
            holder.deleteImage.setVisibility(View.VISIBLE);
            holder.editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, StateEditAct.class);
                    // The whole Position is passed under the "person" extra. The click reads
                    // positions.get(position) at click time, not at bind time.
                    intent.putExtra("person",positions.get(position));
                    context.startActivity(intent);
                }
            });
            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any exception while building or enqueuing the request is caught here, and
                    // the click then ends without a message.
                    try {
                        ApiService apiService= new  Retrofit.Builder()
                                .baseUrl(app.getUrl().getApiUrl() + "/")
                                .addConverterFactory(ScalarsConverterFactory.create())  // 添加字符串转换器
                                .build()
                                .create(ApiService.class);
                        RequestHelper rhelper = new RequestHelper(app);
                        JSONObject header = rhelper.buildCmdRequest("del_class_cadres_status");//接口唯一标识
                        String teacher_id = app.getUserInfo().getTeacher_id();
                        // The delete condition carries only the row's stu_job_id.
                        JSONObject cond = rhelper.buildJson(new String[] { "stu_job_id", positions.get(position).getStu_job_id() });
                        JSONObject q = rhelper.putCond(header, cond);
                        String sign = rhelper.computeSignature(q);
                        Call<String> call = apiService.getResponse(rhelper.putCond(header, cond).toString(), rhelper.getCurrentTime(), sign);
                        call.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    String responsestr = response.body();
                                    JSONObject jo=new JSONObject(responsestr);
                                    // Only code "0" produces a broadcast. Other codes, and
                                    // responses that fail to parse, show nothing to the user.
                                    if (JsonUtils.optString(jo, "code").equals("0")){

                                        // LocalBroadcastManager delivers only to receivers
                                        // registered with it inside this app process. The intent
                                        // carries the server's code and msg as extras.
                                        LocalBroadcastManager cv = LocalBroadcastManager.getInstance(context);
                                        Intent intent = new Intent("com.abc.oa.Activity.StudentManage.ClassLeaderManagement.REFRESH");
                                        intent.putExtra("code",JsonUtils.optString(jo, "code"));
                                        intent.putExtra("msg",JsonUtils.optString(jo, "msg"));
                                        cv.sendBroadcast(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                // Transport failures show a short fixed "删除失败" message instead of
                                // the throwable's details.
                                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }catch (Exception e){

                    }

                }
            });
        }else{
            holder.editImage.setVisibility(View.INVISIBLE);
            holder.deleteImage.setVisibility(View.INVISIBLE);
        }
        return view;
    }
    MyApplication app;

    class  ViewHolder{
        TextView nameText;
        ImageView editImage;
        ImageView deleteImage;
    }
}
