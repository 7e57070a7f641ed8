/*
 * Backs an expandable list of exams. Each group row shows one exam's name, time, course and status
 * text, and each group has exactly one child row that holds a nested list of that exam's classes.
 * Only groups whose status text is 未完成 get working edit and delete controls. Delete asks for
 * confirmation, posts a signed delete_exam request, and reports to the owning screen's Handler as
 * message 1 on success or 2 on any failure. Edit, and a tap on a class in the nested list, each
 * open another activity and pass the exam (and for a class tap, the chosen class and a course
 * built from the exam) as Intent extras.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration.CreatTestScoreAct;
import melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration.EntryReleaseAct;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.AddClass;
import melrator.xzd.ihere.com.Bean.Course;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.DeleteConfirmDialog;
import melrator.xzd.ihere.com.View.MyListView;

/**
 * 成绩登记父条目的适配器
 */

public class ExamScoreAdapter extends BaseExpandableListAdapter {

    Context context;
    /**
     * Shared with the caller and read again at click and confirm time by groupPosition, so
     * changing the list while a dialog or request is pending changes which exam those callbacks
     * act on.
     */
    List<AddClass> addClasses;
    /**
     * Receives delete results: what 1 carries the server msg on success, what 2 carries the server
     * msg or an exception message on any failure.
     */
    Handler handler;
    MyApplication app;

    public ExamScoreAdapter(Context context, List<AddClass> addClasses, Handler handler) {
        this.context = context;
        this.addClasses = addClasses;
        this.handler = handler;
        // The cast requires the application object to be MyApplication; it supplies the API base
        // URL and is handed to RequestHelper for each request.
        app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getGroupCount() {
        // A null list shows as zero groups, so the methods that index addClasses directly are
        // never asked for a group.
        return (addClasses != null) ? addClasses.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per group: that single child view shows the whole nested class list,
        // not one class per row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return addClasses.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Because getChildrenCount reports one child, childPosition here is 0, which yields the
        // first class in the exam's nested list.
        return addClasses.get(groupPosition).getmList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are just positions and shift when the list changes, so false tells the list view not
        // to rely on them.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ExamHolder holder = null;
        View view = convertView;
        // Views are inflated and cached in a holder only for a fresh row; a recycled row reuses
        // the holder stored as its tag.
        if (convertView == null) {
            holder = new ExamHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_score_registra, null);
            holder.statusIcon = (ImageView) view.findViewById(R.id.im);
            holder.editIcon = (ImageView) view.findViewById(R.id.bian);
            holder.deleteIcon = (ImageView) view.findViewById(R.id.shan);
            holder.examName = (TextView) view.findViewById(R.id.name);
            holder.timeText = (TextView) view.findViewById(R.id.time);
            holder.remarkText = (TextView) view.findViewById(R.id.type);
            holder.courseName = (TextView) view.findViewById(R.id.course);
            holder.deleteLayout = (LinearLayout) view.findViewById(R.id.delect);
            holder.editLayout = (LinearLayout) view.findViewById(R.id.bianji);
            view.setTag(holder);
        } else {
            holder = (ExamHolder) convertView.getTag();
        }
        // Expanded groups show xia_la and collapsed ones shang_la, set on every bind because the
        // view may be recycled from a group in the other state.
        if (isExpanded) {
            holder.statusIcon.setBackgroundResource(R.drawable.xia_la);
        } else {
            holder.statusIcon.setBackgroundResource(R.drawable.shang_la);
        }
        holder.timeText.setText("考试时间:"+addClasses.get(groupPosition).getBegin_date());
        holder.examName.setText(addClasses.get(groupPosition).getStu_exam_name());
        holder.remarkText.setText(addClasses.get(groupPosition).getRemark());
        holder.courseName.setText(addClasses.get(groupPosition).getCourse_name());
        // Only an exam whose remark is exactly 未完成 can be edited or deleted; any other remark
        // takes the else branch, which turns both controls off. A null remark throws at equals.
        if (addClasses.get(groupPosition).getRemark().equals("未完成")) {
            if (addClasses.get(groupPosition).getRemark().equals("未完成")) {
                holder.remarkText.setTextColor(Color.parseColor("#FE3E3E"));
            } else {
                holder.remarkText.setTextColor(Color.parseColor("#F2952B"));

            }
            holder.editIcon.setBackgroundResource(R.drawable.compile);
            holder.deleteIcon.setBackgroundResource(R.drawable.delete);
            // Listeners are set again on every bind because a recycled row may have had them
            // cleared while showing a finished exam.
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //弹出删除提示框
                    DeleteConfirmDialog deleteDialog = new DeleteConfirmDialog(context);
                    // Nothing is sent until the dialog reports confirmation through onConfirm.
                    deleteDialog.show();
                    deleteDialog.setOnConfirmListener(new DeleteConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            //确定删除的点击事件
                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(app.getUrl().getApiUrl() + "/")
                                    .addConverterFactory(ScalarsConverterFactory.create())
                                    .build();
                            // A new Retrofit client is built for each confirmed delete; the
                            // scalars converter returns the body as a raw String, which is parsed
                            // as JSON below.
                            ApiService apiService = retrofit.create(ApiService.class);
                            RequestHelper requestHelper = new RequestHelper(app);
                            JSONObject cmd = requestHelper.buildCmdRequest("delete_exam");
                            // The condition carries only this exam's id, looked up by
                            // groupPosition when the user confirms.
                            JSONObject cond = requestHelper.buildJson(
                                    "stu_exam_id", addClasses.get(groupPosition).getStu_exam_id());
                            // The signature covers the command merged with the condition, and the
                            // body sent is built by the same putCond call, so the signed and the
                            // sent content come from the same inputs.
                            String sig = requestHelper.computeSignature(requestHelper.putCond(cmd, cond));
                            // The call runs asynchronously; its result reaches the screen only
                            // through the Handler.
                            apiService.getResponse(requestHelper.putCond(cmd, cond).toString(), requestHelper.getCurrentTime(), sig).enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    try {
                                        String str = response.body();
                                        JSONObject object = new JSONObject(str);
                                        // Code "0" means success and sends msg as what 1; any
                                        // other code sends msg as what 2.
                                        if (object.getString("code").equals("0")) {
                                            String msg = object.getString("msg");
                                            Message message = new Message();
                                            message.what = 1;
                                            message.obj = msg;
                                            handler.sendMessage(message);
                                        } else {
                                            String msg = object.getString("msg");
                                            Message message = new Message();
                                            message.what = 2;
                                            message.obj = msg;
                                            handler.sendMessage(message);
                                        }
                                    } catch (Exception e) {
                                        // A null body or malformed JSON ends up here and is
                                        // reported as what 2 with the exception message.
                                        e.printStackTrace();
                                        Message message = new Message();
                                        message.what = 2;
                                        message.obj = e.getMessage();
                                        handler.sendMessage(message);
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    // Transport failures are also reported as what 2, so the
                                    // handler can tell them from a server rejection only by the
                                    // message text.
                                    t.printStackTrace();
                                    Message message = new Message();
                                    message.what = 2;
                                    message.obj = t.getMessage();
                                    handler.sendMessage(message);
                                }
                            });
                        }
                    });
                }
            });
            holder.editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit screen gets type "1" and the exam object; for putExtra to accept
                    // it, AddClass must be Serializable or Parcelable.
                    Intent intent = new Intent(context, CreatTestScoreAct.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("AddClass", addClasses.get(groupPosition));
                    context.startActivity(intent);
                }
            });

        } else {
            // Finished exams get green text and off icons, and their listeners are removed and
            // made non-clickable so a recycled row keeps no earlier exam's actions.
            holder.remarkText.setTextColor(Color.parseColor("#9ED05B"));
            holder.editIcon.setBackgroundResource(R.drawable.compile_off);
            holder.deleteIcon.setBackgroundResource(R.drawable.delete_off);
            holder.deleteLayout.setOnClickListener(null);
            holder.editLayout.setOnClickListener(null);
            holder.deleteLayout.setClickable(false);
            holder.editLayout.setClickable(false);
        }

        return view;
    }

    class ExamHolder {
        ImageView statusIcon, deleteIcon, editIcon;
        TextView examName, timeText, remarkText, courseName;
        LinearLayout deleteLayout, editLayout;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ListHolder holder = null;
        View view = convertView;
        if (convertView == null) {
            holder = new ListHolder();
            view = LayoutInflater.from(context).inflate(R.layout.result_child_item, null);
            holder.listView = (MyListView) view.findViewById(R.id.mylist);
            view.setTag(holder);
        } else {
            holder = (ListHolder) convertView.getTag();
        }
        // A new nested adapter is built on every bind because the recycled child view may have
        // shown another group's classes.
        ClassStatusAdapter classStatusAdapter = new ClassStatusAdapter(addClasses.get(groupPosition).getmList(), context);
        holder.listView.setAdapter(classStatusAdapter);
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // EntryReleaseAct gets the exam, the tapped class cast to Serializable, and a
                // Course rebuilt from only the exam's course id and name.
                Course course = new Course();
                course.setCourse_id(addClasses.get(groupPosition).getCourse_id());
                course.setCourse_name(addClasses.get(groupPosition).getCourse_name());
                Intent intent = new Intent(context, EntryReleaseAct.class);
                intent.putExtra("addClass", addClasses.get(groupPosition));
                intent.putExtra("banji", (Serializable) addClasses.get(groupPosition).getmList().get(position));
                intent.putExtra("course", course);
                context.startActivity(intent);
            }
        });
        return view;
    }

    class ListHolder {
        MyListView listView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable in the outer list; taps are handled by the nested list's own
        // item listener.
        return false;
    }
}
