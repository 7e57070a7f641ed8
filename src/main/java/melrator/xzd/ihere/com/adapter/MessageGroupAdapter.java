/*
 * Shows message groups in an expandable list. Each group header carries a title, and each
 * non-empty group has a single child row that holds a nested list of all the group's messages.
 * Each time a child row is bound, its nested list gets a new item adapter and new click and
 * long-click listeners tied to that group. A click opens a module message list, a module screen
 * built from the message's extend data, or a message detail screen. A long click shows a
 * full-window popup menu whose two items send local broadcasts for the message or module, and the
 * menu is placed beside the pressed row after its first layout pass.
 */
package melrator.xzd.ihere.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

import melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.MsgCenter.MsgDetailAct;
import melrator.xzd.ihere.com.Activity.ModuleMessageListAct;
import melrator.xzd.ihere.com.Bean.ClassificationMessageTimes;
import melrator.xzd.ihere.com.Bean.GroupingModule;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.IntentRouter;
import melrator.xzd.ihere.com.View.MyListView;

public class MessageGroupAdapter extends BaseExpandableListAdapter {
    Context context;
    List<ClassificationMessageTimes> groups;
    /**
     * Holds the popup most recently shown by a long click; each long click replaces it.
     */
    private PopupWindow popupWindow;

    public MessageGroupAdapter(Context context, List<ClassificationMessageTimes> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with any messages reports exactly one child, the row that hosts the nested list.
        // For example, 5 messages give 1 child, and an empty group shows only its header.
        if (groups.get(groupPosition).getmList().size() > 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition can only be 0 here, so this returns the group's first message rather than
        // the whole list.
        return groups.get(groupPosition).getmList().get(childPosition);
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
        // Ids are positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        LayoutInflater inflat = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new header view is inflated on every call and convertView is not used.
        View view = inflat.inflate(R.layout.classification_layout, null);
        TextView title = (TextView) view.findViewById(R.id.tv_indictor);
        title.setText(groups.get(groupPosition).getTitle());

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final ChildListViewHolder holderFinal;
        ChildListViewHolder holder;
        if (convertView == null) {
            holder = new ChildListViewHolder();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.classification_child_layout, null);
            holder.listView = (MyListView) convertView.findViewById(R.id.mylist);
            convertView.setTag(holder);
        } else {
            holder = (ChildListViewHolder) convertView.getTag();
        }
        // A fresh adapter on every bind keeps a recycled child row from showing another group's
        // messages.
        MessageItemAdapter classificationAdapter = new MessageItemAdapter(context, groups.get(groupPosition).getmList());
        holder.listView.setAdapter(classificationAdapter);
        // The listener is replaced on every bind so that the captured groupPosition matches the
        // group this row currently shows.
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // 分组模块打开模块消息列表；带模块id的消息按扩展信息跳转并广播已读；其余打开消息详情
                if (groups.get(groupPosition).getmList().get(position).getIs_group_module().equals("1")) {
                    intent = new Intent(context, ModuleMessageListAct.class);
                    intent.putExtra("msg", (Serializable) groups.get(groupPosition).getmList().
                            get(position));
                    context.startActivity(intent);
                } else {
                    if (!TextUtils.isEmpty(groups.get(groupPosition).getmList().
                            get(position).getModule_id())) {
                        try {
                            // The message's platform extend string is parsed as a JSON object and
                            // wrapped under the key "extra" for the router. If parsing or routing
                            // throws, the exception is printed and neither the screen nor the read
                            // broadcast goes out.
                            JSONObject json = new JSONObject();

                            json.put("extra", new JSONObject(groups.get(groupPosition).getmList().
                                    get(position).getPlatform_extend()));
                            intent = IntentRouter.buildModuleIntent(context, json.toString());
                            intent.putExtra("msg", (Serializable) groups.get(groupPosition).getmList().
                                    get(position));

                            context.startActivity(intent);
                            // The read broadcast is sent only after startActivity returns. It
                            // carries the message id so that a receiver can mark that message as
                            // read.
                            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                            Intent readIntent = new Intent(readAction);
                            readIntent.putExtra("msg_id",
                                    groups.get(groupPosition).getmList().get(position).getMessage_id());
                            localBroadcastManager.sendBroadcast(readIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        intent = new Intent(context, MsgDetailAct.class);
                        intent.putExtra("msg", (Serializable) groups.get(groupPosition).getmList().
                                get(position));
                        context.startActivity(intent);
                    }
                }
            }
        });
        // A final copy of the holder lets the long-click listener reach the nested list.
        holderFinal = holder;
        holder.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                popupWindow = MessageGroupAdapter.this.showMessageMenu(holderFinal.listView.getChildAt(position),
                        groups.get(groupPosition).getmList().get(position));
                return true;
            }
        });
        return convertView;
    }

    class ChildListViewHolder {
        MyListView listView;

        public ChildListViewHolder() {
            super();
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows themselves are not selectable; taps are handled by the nested list's own
        // listeners.
        return false;
    }

    /**
     * These are the action names for local broadcasts from this adapter. topAction carries the
     * menu's tag requests, and readAction carries the id of an opened message.
     */
    String topAction = "melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.MsgCenter.Top";
    String readAction = "melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.MsgCenter.Read";

    /**
     * Builds and shows a full-window popup for one message or module and returns it. The first
     * item's label follows top: "0" offers 置顶, and any other value offers 取消置顶. The context must
     * be an Activity whose layout contains activity_main, because the popup is shown on that view.
     */
    public PopupWindow showMessageMenu(View anchor, final GroupingModule module) {

        View popView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.msg_pop, null);
        TextView TipTextOne = (TextView) popView.findViewById(R.id.tip_text);
        if (module.getTop().equals("0")) {
            TipTextOne.setText("置顶");
        } else {
            TipTextOne.setText("取消置顶");
        }

        TextView TipTextTwo = (TextView) popView.findViewById(R.id.tip_text1);
        // Width and height are MATCH_PARENT, so the popup covers the window and
        // positionMenu places the menu inside it by margins.
        final PopupWindow popup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Tapping the popup's own background closes it; the two items close it themselves after
        // sending their broadcast.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        // The arrow and menu sizes are zero until the popup has been laid out, so positioning
        // waits for the first global layout. The listener then removes itself, because
        // positionMenu changes margins, which starts another layout pass that would otherwise run
        // positionMenu again.
        popView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // 触发事件获得的view的坐标位置
                        MessageGroupAdapter.this.positionMenu(popup, popView, anchor);
                        // 移除监听
                        popView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });

        popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.pop_bg)));
        // 设置点击外是否取消
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setFocusable(true);
        // The interceptor returns false, so touches are never swallowed and reach the popup's
        // views.
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popup.showAtLocation((View) ((Activity) context)
                        .findViewById(R.id.activity_main), Gravity.CENTER, 0, 0
        );

        // The first item flips pinning: top "0" sends tag "1", and any other top sends tag "0". A
        // group module ("1") is identified by module_id, and anything else by msg_id.
        TipTextOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                Intent intent = new Intent(topAction);
                intent.putExtra("is_group_module", module.getIs_group_module());
                if (module.getIs_group_module().equals("1")) {
                    intent.putExtra("module_id", module.getModule_id());
                } else {
                    intent.putExtra("msg_id", module.getMessage_id());
                }
                if (module.getTop().equals("0")) {
                    intent.putExtra("tag", "1");
                } else {
                    intent.putExtra("tag", "0");
                }

                localBroadcastManager.sendBroadcast(intent);
                popup.dismiss();
            }
        });
        // The second item sends the same identifying extras with tag "2", whatever the current top
        // value is.
        TipTextTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                Intent intent = new Intent(topAction);
                intent.putExtra("is_group_module", module.getIs_group_module());
                if (module.getIs_group_module().equals("1")) {
                    intent.putExtra("module_id", module.getModule_id());
                } else {
                    intent.putExtra("msg_id", module.getMessage_id());
                }
                intent.putExtra("tag", "2");

                localBroadcastManager.sendBroadcast(intent);
                popup.dismiss();
            }
        });
        return popup;
    }


    /**
     * Sets margins inside popView's RelativeLayout so that one arrow and the menu sit beside the
     * anchor, using the anchor's window coordinates. An anchor whose top is below the popup's
     * middle gets the down arrow; otherwise the up arrow shows.
     */
    private void positionMenu(PopupWindow popup, View popView, View anchor) {

        // 上下翻转的箭头
        View arrow1 = popView.findViewById(R.id.up_arrow);
        View arrow2 = popView.findViewById(R.id.down_arrow);
        // menu
        View menu = popView.findViewById(R.id.layout);

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        int anchorCenter = anchor.getWidth() / 2;
        int halfArrowWidth = arrow1.getWidth() / 2;
        int anchorH = anchor.getHeight() + y;

        int w = popView.getWidth();
        int h = popView.getHeight();
        // 最上坐标
        int maxY = y - arrow2.getHeight() * 2 - menu.getHeight();
        // 最大最左坐标
        int maxLeftX = (x + anchor.getWidth()) - menu.getWidth();

        RelativeLayout.LayoutParams arrowLP1 = (RelativeLayout.LayoutParams) arrow1
                .getLayoutParams();
        RelativeLayout.LayoutParams arrowLP2 = (RelativeLayout.LayoutParams) arrow2
                .getLayoutParams();
        RelativeLayout.LayoutParams menuLP = (RelativeLayout.LayoutParams) menu
                .getLayoutParams();

        // Take a popup 1080×1600. An anchor at y=1000 is past 800, so this branch runs and arrow2
        // gets leftMargin x+50. An anchor at y=300 with height 200 goes to the up-arrow branch
        // instead, with topMargin 500-50=450.
        if (y > h / 2) {
            arrow1.setVisibility(View.INVISIBLE);
            arrow2.setVisibility(View.VISIBLE);
            arrowLP1.topMargin = (maxY - 50);
            arrowLP2.leftMargin = (x + 50);

            // An anchor right of the middle is right-aligned at maxLeftX+20, which is 720 in the
            // example above. Any other anchor starts the menu 20 past its left edge.
            if (x > w / 2) {
                menuLP.leftMargin = (maxLeftX + 20);
            } else {
                menuLP.leftMargin = (x + 20);
            }
        } else {
            arrow1.setVisibility(View.VISIBLE);
            arrow2.setVisibility(View.INVISIBLE);
            arrowLP1.topMargin = (anchorH - 50);
            arrowLP1.leftMargin = (x + 50);
            if (x > w / 2) {
                menuLP.leftMargin = (maxLeftX + 20);
            } else {
                menuLP.leftMargin = (x + 20);
            }
        }

        // Setting the params again requests a new layout, so the new margins take effect.
        arrow1.setLayoutParams(arrowLP1);
        arrow2.setLayoutParams(arrowLP2);
        menu.setLayoutParams(menuLP);
    }

}
