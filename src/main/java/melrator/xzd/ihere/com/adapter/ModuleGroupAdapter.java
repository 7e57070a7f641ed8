/*
 * Shows module groups as a list in which each row is a titled grid of modules. Tapping a grid cell
 * saves that module as a favourite in a local SQLite table through DatabaseManager. Each row
 * builds a fresh ModuleAdapter4 from its group, the shared Handler and the current selectMode. The
 * favourites table name joins the current school id and user id read from MyApplication, so
 * favourites are kept per school and per user. Each save sends the MENU_ACTION broadcast.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Mouble;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.ImageUtils;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.database.DatabaseManager;

public class ModuleGroupAdapter extends BaseAdapter {
    Context context;
    List<Mouble> modules = new ArrayList<Mouble>();
    /**
     * Holds one inner list per row. The outer index picks the row title in getView, and the inner
     * index is the grid cell that was tapped.
     */
    List<List<Mouble>> moduleGroups;
    /**
     * Read each time a row is bound and handed to that row's new ModuleAdapter4. A change
     * therefore takes effect only when rows are bound again, for example after
     * notifyDataSetChanged.
     */
    public boolean selectMode = false;
    private Handler handler;
    MyApplication app;

    public ModuleGroupAdapter(Handler handler,List<List<Mouble>> moduleGroups, Context context) {
        this.handler = handler;
        this.moduleGroups = moduleGroups;
        this.context = context;
        // The application context is cast to MyApplication, so the app must declare that class as
        // its Application. The school and user read from it later name the favourites table on
        // every click.
        app = (MyApplication)context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return moduleGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return moduleGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.new_list_item, null);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.text_layout);
            viewHolder.title = (TextView) convertView.findViewById(R.id.textView1);
            viewHolder.grid = (MyGridView) convertView.findViewById(R.id.gridView1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 标题
        if(position==0){  // 校务管理
            viewHolder.title.setText("校务管理");
        }else if(position==1){  // 教务管理
            viewHolder.title.setText("教务管理");
        }else if(position==2){  // 学生管理
            viewHolder.title.setText("学生管理");
        }else if(position==3){  // 互动平台
            viewHolder.title.setText("互动平台");
        }

        // A new grid adapter is built on every bind, even for a recycled row. This way the grid
        // always shows the group at this position, not the group the view held before.
        ModuleAdapter4 eleListAdapset = new ModuleAdapter4(context,
                moduleGroups.get(position),handler,selectMode);

        viewHolder.grid.setAdapter(eleListAdapset);

        // 点击收藏模块
        viewHolder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int i, long id) {
                // The table name is m, then the school id, then mouble, then the user id. For
                // example, school 12 and user 34 give m12mouble34.
                if(DatabaseManager.getInstance(context).tableExists(context,"m"+app.getSchool().getSchool_id()+"mouble"+app.getUserInfo().getUserId())){
                    DatabaseManager.getInstance(context).execute("CREATE TABLE " + "'" + "m"+app.getSchool().getSchool_id()+"mouble"+app.getUserInfo().getUserId() + "'" + "(type varchar(1),id text,platform int,module_name text,function_type_id text,display_module text,display_group text,summary text,module_logo text,m_action text,picture_url text,appwebUrl text)");
                    // Which columns get filled depends on the module type. h5 modules store their
                    // logo address as picture_url and their page address as appwebUrl. Other
                    // modules store id, platform, summary, m_action, and the drawable encoded by
                    // ImageUtils as module_logo.
                    ContentValues values = new ContentValues();

                        if (moduleGroups.get(position).get(i).getModule_type().equals("h5")) {
                            values.put("type", moduleGroups.get(position).get(i).getModule_type());
                            values.put("display_module", moduleGroups.get(position).get(i).getDisplay_module());
                            values.put("display_group", moduleGroups.get(position).get(i).getDisplay_group());
                            values.put("module_name", moduleGroups.get(position).get(i).getModule_name());
                            values.put("function_type_id", moduleGroups.get(position).get(i).getFunction_type_id());
                            values.put("picture_url", moduleGroups.get(position).get(i).getModule_logo());
                            values.put("appwebUrl", moduleGroups.get(position).get(i).getModule_url());
                        } else {
                            values.put("module_name", moduleGroups.get(position).get(i).getModule_name());
                            values.put("function_type_id", moduleGroups.get(position).get(i).getFunction_type_id());
                            values.put("display_module", moduleGroups.get(position).get(i).getDisplay_module());
                            values.put("display_group", moduleGroups.get(position).get(i).getDisplay_group());
                            values.put("type", moduleGroups.get(position).get(i).getModule_type());
                            values.put("id", moduleGroups.get(position).get(i).getId() + "");
                            values.put("platform", moduleGroups.get(position).get(i).getPlatform());
                            values.put("summary", moduleGroups.get(position).get(i).getSummary());
                            values.put("module_logo", ImageUtils.encodeDrawable(moduleGroups.get(position).get(i).getPicture()));
                            values.put("m_action", moduleGroups.get(position).get(i).getAction());
                        }

                    DatabaseManager.getInstance(context).insertRow(context,values,"m"+app.getSchool().getSchool_id()+"mouble"+app.getUserInfo().getUserId());
                    Intent intent = new Intent("com.abc.android.MENU_ACTION");
                    context.sendBroadcast(intent);
                }else {
                        // Duplicates are found by a different key per type: h5 modules by
                        // appwebUrl, and other modules by their id turned into a string. The save
                        // happens only when hasRecordOfType reports no match.
                        if (moduleGroups.get(position).get(i).getModule_type().equals("h5") ? !DatabaseManager.getInstance(context).hasRecordOfType(moduleGroups.get(position).get(i).getModule_type(), context, "m" + app.getSchool().getSchool_id() + "mouble" + app.getUserInfo().getUserId(), "appwebUrl", moduleGroups.get(position).get(i).getModule_url()) : !DatabaseManager.getInstance(context).hasRecordOfType(moduleGroups.get(position).get(i).getModule_type(), context, "m" + app.getSchool().getSchool_id() + "mouble" + app.getUserInfo().getUserId(), "id", moduleGroups.get(position).get(i).getId() + "")) {
                            ContentValues values = new ContentValues();
                            // This uses the same column choice as the first branch. Both copies
                            // must change together if the table's columns change.
                            if (moduleGroups.get(position).get(i).getModule_type().equals("h5")) {
                                values.put("type", moduleGroups.get(position).get(i).getModule_type());
                                values.put("display_module", moduleGroups.get(position).get(i).getDisplay_module());
                                values.put("display_group", moduleGroups.get(position).get(i).getDisplay_group());
                                values.put("module_name", moduleGroups.get(position).get(i).getModule_name());
                                values.put("function_type_id", moduleGroups.get(position).get(i).getFunction_type_id());
                                values.put("picture_url", moduleGroups.get(position).get(i).getModule_logo());
                                values.put("appwebUrl", moduleGroups.get(position).get(i).getModule_url());
                            } else {
                                values.put("module_name", moduleGroups.get(position).get(i).getModule_name());
                                values.put("function_type_id", moduleGroups.get(position).get(i).getFunction_type_id());
                                values.put("display_module", moduleGroups.get(position).get(i).getDisplay_module());
                                values.put("display_group", moduleGroups.get(position).get(i).getDisplay_group());
                                values.put("type", moduleGroups.get(position).get(i).getModule_type());
                                values.put("id", moduleGroups.get(position).get(i).getId() + "");
                                values.put("platform", moduleGroups.get(position).get(i).getPlatform());
                                values.put("summary", moduleGroups.get(position).get(i).getSummary());
                                values.put("module_logo", ImageUtils.encodeDrawable(moduleGroups.get(position).get(i).getPicture()));
                                values.put("m_action", moduleGroups.get(position).get(i).getAction());
                            }

                            // After inserting, the broadcast goes out before the success toast. A
                            // module that is already recorded only shows the already-saved toast
                            // and writes nothing.
                            DatabaseManager.getInstance(context).insertRow(context, values, "m" + app.getSchool().getSchool_id() + "mouble" + app.getUserInfo().getUserId());
                            Intent intent = new Intent("com.abc.android.MENU_ACTION");
                            context.sendBroadcast(intent);
                            Toast.makeText(context, "收藏成功!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "此功能已收藏!", Toast.LENGTH_LONG).show();
                        }

                }
            }
        });


        return convertView;
    }

    /**
     * Caches the row's views so that findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        LinearLayout layout;
        TextView title;
        MyGridView grid;
    }
}
