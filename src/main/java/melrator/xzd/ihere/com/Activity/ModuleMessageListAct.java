/*
 * Shows the messages of one grouped module passed in the intent, opens a message's target screen
 * when it is tapped, and offers a delete popup when it is long-pressed. A tap routes through the
 * message's platform_extend JSON, marks the message read on the server and in the shared list,
 * then announces the read with a local broadcast. A delete sends a server request, updates the
 * local database row, and then posts to the handler, which removes the message from the same list
 * the adapter displays. The popup's arrows and box are placed only after it has been laid out,
 * because their sizes are unknown before then.
 */
package melrator.xzd.ihere.com.Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseFontAct;
import melrator.xzd.ihere.com.Bean.GroupingModule;
import melrator.xzd.ihere.com.Bean.Msg;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.IntentRouter;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.MessageCenterAdapter;
import melrator.xzd.ihere.com.database.DatabaseManager;

public class ModuleMessageListAct extends BaseFontAct {
    android.widget.ListView msgListView;
    MessageCenterAdapter msgAdapter;
    GroupingModule module;
    private PopupWindow popupWindow;
    /**
     * Action of the local broadcast sent after a message is marked read; the broadcast carries the
     * message id under "msg_id".
     */
    String readAction ="melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.MsgCenter.Read";
    /**
     * All list removals run here, so the shared message list and the adapter change together on
     * the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 从列表中移除消息
                case 0: {
                    Msg msgs = (Msg) msg.obj;
                    // Matches by message id and removes only the first match; if the id is not in
                    // the list, nothing is removed, but the adapter is still refreshed.
                    for (int i=0; i < module.getmMsgList().size();i++){
                        if (msgs.getMessage_id().equals(module.getmMsgList().get(i).getMessage_id())){
                            module.getmMsgList().remove(i);
                            break;
                        }
                    }
                    msgAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_module_msg);
        // The module's message list is shared by reference with the adapter below, so later edits
        // to it show after notifyDataSetChanged.
        module = (GroupingModule) getIntent().getSerializableExtra("msg");
        setTitleText(module.getModule_name());
        msgListView = findViewById(R.id.swipe_target);
        msgAdapter = new MessageCenterAdapter(this,module.getmMsgList());
        msgListView.setAdapter(msgAdapter);
        msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // Wraps the message's platform_extend text as {"extra": {...}} for the router;
                    // if that text is not valid JSON, the exception is caught before anything is
                    // started or marked read.
                    JSONObject extra = new JSONObject();
                    extra.put("extra", new JSONObject(module.getmMsgList().get(position).getPlatform_extend()));
                    Intent intent = IntentRouter.buildModuleIntent(ModuleMessageListAct.this, extra.toString());
                    startActivity(intent);
                    // Order matters: the screen is started first, then the message is marked read
                    // on the server, its local flag is set to "1", and the row is redrawn before
                    // others are told.
                    setMessageRead(module.getmMsgList().get(position).getMessage_id());
                    module.getmMsgList().get(position).setIsRead("1");
                    msgAdapter.notifyDataSetChanged();
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager
                            .getInstance(ModuleMessageListAct.this);
                    Intent broadcast = new Intent(readAction);
                    broadcast.putExtra("msg_id", module.getmMsgList().get(position).getMessage_id());
                    broadcastManager.sendBroadcast(broadcast);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        msgListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // getChildAt counts only visible rows, so the first visible position is
                // subtracted; with row 5 at the top, a long press on position 7 anchors the popup
                // to child 2.
                popupWindow = showMessagePopup(msgListView.getChildAt(position - msgListView.getFirstVisiblePosition()),(Msg) module.getmMsgList().get(position));
                return true;
            }
        });

    }
    /**
     * Builds a fresh Retrofit client for each call, with a scalars converter so the reply stays a
     * raw string.
     */
    private void setMessageRead(String message_id) {
        ApiService retrofitService = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject cmd = requestHelper.buildCmdRequest("single_message_set_read");
        JSONObject data = requestHelper.buildJson("message_id", message_id, "account_id", app.getAccount());
        // The signature is computed over the same cmd-plus-data JSON that is sent as the body,
        // with the current time sent alongside it.
        String signaturedata = requestHelper.computeSignature(requestHelper.putCond(cmd, data));
        // Fire-and-forget: the reply is ignored and a failure is only printed, so the local read
        // flag stays "1" whether or not the server accepted it.
        retrofitService.getResponse(requestHelper.putCond(cmd, data).toString(), requestHelper.getCurrentTime(), signaturedata).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }

        });
    }
    /**
     * Shows a full-screen popup over the activity root with a delete action for the given message
     * and returns it; the anchor view is used only to place the arrow and box.
     */
    public PopupWindow showMessagePopup(View anchorView, Msg msg){
        // Inflate the msg_pop layout
        View popupView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.msg_pop, null);
        TextView top2 = (TextView) popupView.findViewById(R.id.tip_text);
        // Only the second tip text, tip_text1, stays visible and acts as the delete button.
        top2.setVisibility(View.GONE);
        TextView top1 = (TextView) popupView.findViewById(R.id.tip_text1);
        // Creating the PopupWindow
        final PopupWindow window = new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The popup covers the whole screen, so a tap anywhere on its background closes it.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // Position the arrows once the popup has been laid out
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                positionPopupArrows(window,popupView,anchorView);
                // The listener removes itself so the arrows are positioned once, on the first
                // layout pass.
                popupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pop_bg)));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets touches reach the popup normally.
                return false;
            }
        });

        // Show the popup window
        window.showAtLocation((View) findViewById(R.id.activity_main), Gravity.CENTER,0,0);
        top1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除单条消息
                deleteMessage("message_id",msg.getMessage_id());
                // 更新本地数据库
                ContentValues contentValues = new ContentValues();
                contentValues.put("message_id", msg.getMessage_id());
                // The message row gets top "2" and top_time "0" in a table named "m", then the
                // school id, then "MSG", then the user id.
                contentValues.put("top","2");
                contentValues.put("top_time","0");
                DatabaseManager.getInstance(ModuleMessageListAct.this)
                        .updateMessage(ModuleMessageListAct.this, contentValues,
                                "m"+app.getSchool().getSchool_id()+"MSG"+app.getUserInfo().getUserId());
                // Removal goes through the handler's case 0, which also refreshes the adapter.
                Message message = new Message();
                message.what = 0;
                message.obj = msg;
                handler.sendMessage(message);
                window.dismiss();
            }
        });

        return window;
    }
    /**
     * 删除单条消息\模块
     * @param menthod
     * @param id
     */
    public void deleteMessage(String menthod,String id){
        ApiService retrofitService = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject cmd = requestHelper.buildCmdRequest("del_single_message_center_index");
        JSONObject data = requestHelper.buildJson("account_id", app.getAccount(),menthod,id);
        String signaturedata = requestHelper.computeSignature(requestHelper.putCond(cmd, data));
        retrofitService.getResponse(requestHelper.putCond(cmd, data).toString(), requestHelper.getCurrentTime(), signaturedata).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // Only a failed request gives feedback; a server reply of any content is ignored.
                Toast.makeText(getApplicationContext(), "删除失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }

        });
    }
    /**
     * 设置操作框位置
     * @param popupWindow
     * @param popupView
     * @param anchorView
     */
    private void positionPopupArrows(PopupWindow popupWindow, View popupView,View anchorView) {
        View viewUpArrow = popupView.findViewById(R.id.up_arrow);
        View viewDownArrow = popupView.findViewById(R.id.down_arrow);
        View viewInfo = popupView.findViewById(R.id.layout);
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];

        int anchorCenter = anchorView.getWidth()/2;
        int arrowHeight = viewUpArrow.getWidth()/2;

        // Window y of the anchor's bottom edge, used when the box opens below it.
        int emailY = y+anchorView.getHeight();


        int popupWidth = popupView.getWidth();
        int popupHeight = popupView.getHeight();

        /**
         * 判断当前控件的坐标是在屏幕的上部还是下部，如果超过屏幕高的一半了，我们把它计算到下部（这样弹出来的框就是在上面了）          *
         */

        int arrowPos = y - viewDownArrow.getHeight()*2 - viewInfo.getHeight();
        // Left margin that aligns the box's right edge with the anchor's right edge: with x=600, a
        // 400px anchor and a 300px box, this gives 700, and 720 after the +20 below.
        int arrowPos2= x + anchorView.getWidth()-viewInfo.getWidth();

        RelativeLayout.LayoutParams paramsTop = (RelativeLayout.LayoutParams) viewUpArrow.getLayoutParams();
        RelativeLayout.LayoutParams paramsDownArrow = (RelativeLayout.LayoutParams)viewDownArrow.getLayoutParams();
        RelativeLayout.LayoutParams paramsInfo = (RelativeLayout.LayoutParams) viewInfo.getLayoutParams();

        // An anchor below half of the popup's height gets the down arrow, with the box placed
        // above it; otherwise the up arrow is shown and the box opens under the anchor.
        if (y>popupHeight/2){
            viewUpArrow.setVisibility(View.INVISIBLE);
            viewDownArrow.setVisibility(View.VISIBLE);
            arrowPos=arrowPos-50;
            paramsTop.topMargin = arrowPos;
            paramsDownArrow.leftMargin =x+50;
            // Anchors starting right of the popup's horizontal middle are right-aligned; the rest
            // are left-aligned at x+20.
            if (x>(popupWidth/2)){
                arrowPos2=arrowPos2 + 20;
                paramsInfo.leftMargin = arrowPos2;
            }else {
                x=x+20;
                paramsInfo.leftMargin = x;
            }

        }else {
            viewUpArrow.setVisibility(View.VISIBLE);
            viewDownArrow.setVisibility(View.INVISIBLE);
            emailY=emailY-50;
            paramsTop.topMargin = emailY;
            paramsTop.leftMargin = x+50;
            if (x>(popupWidth/2)){
                arrowPos2=arrowPos2 + 20;
                paramsInfo.leftMargin = arrowPos2;
            }else {
                x=x+20;
                paramsInfo.leftMargin = x;
            }

        }

        // The changed params are set back on each view so the new margins take effect.
        viewUpArrow.setLayoutParams(paramsTop);
        viewDownArrow.setLayoutParams(paramsDownArrow);
        viewInfo.setLayoutParams(paramsInfo);
    }
}
