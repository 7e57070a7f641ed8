/*
 * Shows an expandable list with two groups: favourite modules read from a per-school, per-user
 * table in the encrypted database, and a message record split into two time sections. Messages
 * load as a chain. A local msgCenter broadcast clears the shared lists and runs loadMessages on a
 * worker thread. loadMessages reads cached rows and calls fetchMessages, whose callback posts
 * what=1. That can call fetchGroupModules, whose callback posts what=2, which folds messages into
 * module groups and fills the sections. Pin, unpin, remove and read broadcasts then edit messages,
 * groupingModules and sections in place, write the change to the message table and refresh the
 * adapter.
 */
package melrator.xzd.ihere.com.Activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseFontNoTitleAct;
import melrator.xzd.ihere.com.Bean.ClassificationMessageTimes;
import melrator.xzd.ihere.com.Bean.GroupingModule;
import melrator.xzd.ihere.com.Bean.Mouble;
import melrator.xzd.ihere.com.Bean.Msg;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.DateUtils;
import melrator.xzd.ihere.com.Utils.ImageUtils;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.View.CustomExpandListview;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.ExpandableModuleAdapter;
import melrator.xzd.ihere.com.database.DatabaseManager;

/**
 * Screen that owns the shared message state. Every list below is mutated in place, and the adapter
 * built in onCreate is then told to refresh, instead of being given new lists.
 */
public class NewMsgSelefActivity extends BaseFontNoTitleAct {

    /**
     * Single list view that holds both groups. onCreate expands each group once, so both start
     * open.
     */
    private CustomExpandListview expandListView;

    /**
     * Used only for the three in-app receivers (reload, read, pin). It is kept in a field so
     * onDestroy can unregister the same instances.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Action of the local broadcast that triggers a full reload of the message record through
     * msgCenterReceiver.
     */
    String msgCenterAction = "melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.MsgCenter";
    /**
     * Action of the local broadcast handled by readReceiver, which marks one message as read.
     */
    String readAction = "melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.MsgCenter.Read";
    /**
     * Action of the local broadcast handled by topReceiver, which pins, unpins or removes entries.
     */
    String topAction = "melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.MsgCenter.Top";
    /**
     * Gets modules, moduleGroups, sections and the handler in onCreate. Each data change in this
     * class ends with notifyDataSetChanged on it, directly or through the what=0 or what=2 handler
     * cases.
     */
    ExpandableModuleAdapter messageAdapter;
    /**
     * Shown by msgCenterReceiver while a reload runs. Every end of the load chain dismisses it,
     * and msgCenterReceiver ignores new reloads while it is showing.
     */
    LoadingDialog loadingDialog;

    /**
     * Header titles of the two list groups. Their count also drives the expandGroup loop in
     * onCreate.
     */
    private String[] tabTitles = new String[]{"常用收藏", "消息记录"};
    /**
     * Favourite modules read by loadModules, which clears and refills this list on each call.
     */
    List<Mouble> modules = new ArrayList<>();
    /**
     * Replaced in onCreate by the intent extra "mouble", so the empty list created here is only
     * used if that assignment never runs.
     */
    List<List<Mouble>> moduleGroups = new ArrayList<>();
    /**
     * Flat list of messages: cached rows first, then newly fetched ones. The what=2 step removes
     * every message that joins a module group, so only ungrouped messages remain here afterwards.
     */
    List<Msg> messages = new ArrayList<>();
    /**
     * Entries shown in the message sections. Group entries (is_group_module "1") hold their own
     * message list. Single entries (is_group_module "0") are built from leftover messages and
     * never get a message list set.
     */
    List<GroupingModule> groupingModules = new ArrayList<>();
    /**
     * Paging cursor sent as last_id. A stored preference value of "0", which is also the read
     * default, makes loadMessages create the message table instead of reading it. fetchMessages
     * overwrites both this field and the preference with the server's last_id.
     */
    String lastId = "0";
    /**
     * Size of messages when loadMessages starts. msgCenterReceiver clears messages before every
     * load, so this is normally 0, and the what=1 case then goes on whenever at least one message
     * exists.
     */
    int messageCount = 0;
    /**
     * Exactly two sections, built in onCreate and addressed by index. Index 0 takes every pinned
     * entry followed by unpinned entries that are not expired. Index 1 takes unpinned entries for
     * which DateUtils.isExpired is true.
     */
    List<ClassificationMessageTimes> sections = new ArrayList<>();

    /**
     * Created with the no-argument constructor on the main thread during field initialisation, so
     * Retrofit callbacks and the adapter post here to touch lists and views on that thread. what=0
     * refreshes after loadModules, what=1 follows fetchMessages and what=2 follows
     * fetchGroupModules.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    messageAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    // For example, after a reload with no cached and no fetched messages, 0 > 0 is
                    // false: no module request is made and only the dialog is closed.
                    if (messages.size() > messageCount) {
                        fetchGroupModules();
                    } else {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    break;
                case 2:
                    // Move each message into the module group it belongs to
                    try {
                        // A message joins the first group whose module_id equals its own. It is
                        // appended to that group's list and removed from messages, and i1--
                        // re-reads the index the next element shifted into. Example: messages
                        // [a(m1), b(m2), c(m1)] with only group m1 gives group m1 [a, c] and
                        // leaves messages [b]. A message that matches no group stays in messages.
                        for (int i = 0; i < groupingModules.size(); i++) {
                            for (int i1 = 0; i1 < messages.size(); i1++) {
                                if (groupingModules.get(i).getModule_id().equals(messages.get(i1).getModule_id())) {
                                    groupingModules.get(i).getmMsgList().add(messages.get(i1));
                                    messages.remove(i1);
                                    i1--;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    try {
                        // Groups that received no messages are dropped, and i-- keeps the index on
                        // the element that slid into place. Each remaining group sorts its
                        // messages newest first and copies the head message's fields into itself.
                        // The group row then shows its latest message and takes that message's pin
                        // state.
                        for (int i = 0; i < groupingModules.size(); i++) {
                            if (groupingModules.get(i).getmMsgList().size() == 0) {
                                groupingModules.remove(i);
                                i--;
                            } else {
                                Collections.sort(groupingModules.get(i).getmMsgList(),
                                        new Comparator<Msg>() {
                                            public int compare(Msg arg0, Msg arg1) {
                                                return compareByDate(arg0, arg1);
                                            }
                                            public int compareByDate(Msg sms1, Msg sms2) {
                                                // Descending string comparison. It matches time
                                                // order only while createdate strings share one
                                                // fixed-width format, because "99" sorts above "100"
                                                // lexicographically.
                                                return sms2.getCreatedate().compareTo(sms1.getCreatedate());
                                            }
                                        });
                                // After the descending sort, index 0 is the newest message. The
                                // list cannot be empty here, because empty groups were removed in
                                // the branch above.
                                groupingModules.get(i).setMessage_id(groupingModules.get(i).getmMsgList().get(0).getMessage_id());
                                groupingModules.get(i).setTitle(groupingModules.get(i).getmMsgList().get(0).getTitle());
                                groupingModules.get(i).setContent(groupingModules.get(i).getmMsgList().get(0).getContent());
                                groupingModules.get(i).setDatetime(groupingModules.get(i).getmMsgList().get(0).getDatetime());
                                groupingModules.get(i).setCreatedate(groupingModules.get(i).getmMsgList().get(0).getCreatedate());
                                groupingModules.get(i).setReal_name(groupingModules.get(i).getmMsgList().get(0).getReal_name());
                                groupingModules.get(i).setIsRead(groupingModules.get(i).getmMsgList().get(0).getIsRead());
                                groupingModules.get(i).setModule_id(groupingModules.get(i).getmMsgList().get(0).getModule_id());
                                groupingModules.get(i).setPlatform_extend(groupingModules.get(i).getmMsgList().get(0).getPlatform_extend());
                                // The group's pinned state comes only from its newest message,
                                // even if other messages in the group carry a different top value.
                                groupingModules.get(i).setTop(groupingModules.get(i).getmMsgList().get(0).getTop());
                                groupingModules.get(i).setTop_time(groupingModules.get(i).getmMsgList().get(0).getTop_time());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    try {
                        // Each message left ungrouped becomes a standalone entry with
                        // is_group_module "0". Such entries have no inner message list, so the
                        // receivers check is_group_module before calling getmMsgList.
                        for (int i = 0; i < messages.size(); i++) {
                            GroupingModule groupingModule = new GroupingModule();
                            groupingModule.setMessage_id(messages.get(i).getMessage_id());
                            groupingModule.setTitle(messages.get(i).getTitle());
                            groupingModule.setContent(messages.get(i).getContent());
                            groupingModule.setDatetime(messages.get(i).getDatetime());
                            groupingModule.setCreatedate(messages.get(i).getCreatedate());
                            groupingModule.setReal_name(messages.get(i).getReal_name());
                            groupingModule.setIsRead(messages.get(i).getIsRead());
                            groupingModule.setModule_id(messages.get(i).getModule_id());
                            groupingModule.setPlatform_extend(messages.get(i).getPlatform_extend());
                            groupingModule.setTop(messages.get(i).getTop());
                            groupingModule.setTop_time(messages.get(i).getTop_time());
                            groupingModule.setIs_group_module("0");
                            groupingModules.add(groupingModule);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    // Pinned items lead the first section; the rest are split by age
                    try {
                        // gms1 collects unpinned entries (top exactly "0"). gms2 collects entries
                        // with any other top value, which are treated as pinned.
                        List<GroupingModule> gms1 = new ArrayList<>();
                        List<GroupingModule> gms2 = new ArrayList<>();
                        for (int i = 0; i < groupingModules.size(); i++) {
                            if (groupingModules.get(i).getTop().equals("0")) {
                                gms1.add(groupingModules.get(i));
                            } else {
                                gms2.add(groupingModules.get(i));
                            }
                        }
                        // Unpinned entries are ordered newest first by createdate, so each section
                        // lists recent messages first.
                        Collections.sort(gms1,
                                new Comparator<GroupingModule>() {
                                    public int compare(GroupingModule arg0, GroupingModule arg1) {
                                        return compareByDate(arg0, arg1);
                                    }
                                    public int compareByDate(GroupingModule sms1, GroupingModule sms2) {
                                        return sms2.getCreatedate().compareTo(sms1.getCreatedate());
                                    }
                                });
                        // Pinned entries are ordered by top_time descending, so the most recently
                        // pinned comes first. top_time holds whole seconds as a string, for which
                        // the string comparison follows numeric order while the digit count stays
                        // the same.
                        Collections.sort(gms2,
                                new Comparator<GroupingModule>() {
                                    public int compare(GroupingModule arg0, GroupingModule arg1) {
                                        return compareByTopTime(arg0, arg1);
                                    }
                                    public int compareByTopTime(GroupingModule sms1, GroupingModule sms2) {
                                        return sms2.getTop_time().compareTo(sms1.getTop_time());
                                    }
                                });
                        // Pinned entries always lead section 0 whatever their age, and they are
                        // added before any unpinned entry.
                        sections.get(0).getmList().addAll(gms2);
                        for (int i = 0; i < gms1.size(); i++) {
                            // Unpinned entries are routed by DateUtils.isExpired on createdate:
                            // true goes to section 1, false goes to section 0 after the pinned
                            // ones.
                            if (DateUtils.isExpired(gms1.get(i).getCreatedate())) {
                                sections.get(1).getmList().add(gms1.get(i));
                            } else {
                                sections.get(0).getmList().add(gms1.get(i));
                            }
                        }
                        messageAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    // Closes the dialog even when every stage succeeded, ending the load chain
                    // started by msgCenterReceiver.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Builds the list, both sections and the adapter, registers the four receivers and loads the
     * module favourites. Messages are not loaded here; that happens only when a msgCenter
     * broadcast arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_msg_layout_self);
        loadingDialog = new LoadingDialog(this, "");
        // Unchecked cast of the serializable extra. The caller must pass a list of lists of
        // Mouble, or later use of moduleGroups will fail.
        moduleGroups = (List<List<Mouble>>) getIntent().getSerializableExtra("mouble");
        expandListView = (CustomExpandListview) findViewById(R.id.customExpandListview);
        // Section order matters: the handler and topReceiver write to index 0 for recent and
        // pinned entries and index 1 for expired ones.
        ClassificationMessageTimes m1 = new ClassificationMessageTimes();
        m1.setTitle("最新消息");
        m1.setmList(new ArrayList<GroupingModule>());
        sections.add(m1);
        ClassificationMessageTimes m2 = new ClassificationMessageTimes();
        m2.setTitle("两周前消息");
        m2.setmList(new ArrayList<GroupingModule>());
        sections.add(m2);
        // The handler is passed so the adapter can post messages to the same handler that drives
        // loading.
        messageAdapter = new ExpandableModuleAdapter(this, expandListView, tabTitles, modules, moduleGroups, sections, handler);
        expandListView.setAdapter(messageAdapter);
        expandListView.setHeaderView(getLayoutInflater().inflate(R.layout.indictor_layout, expandListView, false));
        // Expands every group, one per tab title, so both the favourites and the message record
        // show open.
        for (int i = 0; i < tabTitles.length; i++)
            expandListView.expandGroup(i);
        // Registered on the Context rather than the local manager, so it can receive app-wide
        // broadcasts. It must be unregistered the same way in onDestroy.
        IntentFilter menuFilter = new IntentFilter("com.abc.android.MENU_ACTION");
        registerReceiver(menuReceiver, menuFilter);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter msgCenterFilter = new IntentFilter(msgCenterAction);
        broadcastManager.registerReceiver(msgCenterReceiver, msgCenterFilter);
        IntentFilter readFilter = new IntentFilter(readAction);
        broadcastManager.registerReceiver(readReceiver, readFilter);
        IntentFilter topFilter = new IntentFilter(topAction);
        broadcastManager.registerReceiver(topReceiver, topFilter);
        // Runs synchronously on the main thread: it reads the module table, sends the page
        // broadcast and posts what=0.
        loadModules();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered through the same mechanism that registered it: the Context
        // for the menu receiver and the local manager for the other three.
        unregisterReceiver(menuReceiver);
        broadcastManager.unregisterReceiver(msgCenterReceiver);
        broadcastManager.unregisterReceiver(readReceiver);
        broadcastManager.unregisterReceiver(topReceiver);
    }

    /**
     * Reloads the favourite modules whenever the menu action broadcast arrives.
     */
    private BroadcastReceiver menuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadModules();
        }
    };

    /**
     * Starts a full message reload unless the loading dialog is already showing. That guard stops
     * a second reload from clearing and refilling the shared lists while the first chain is still
     * running.
     */
    BroadcastReceiver msgCenterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (loadingDialog == null) {
                    // Fallback for a missing dialog. onCreate normally assigns it, so this branch
                    // is rarely reached.
                    loadingDialog = new LoadingDialog(getParent(), "");
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                    // All three stages start empty, so cached rows and server rows rebuild the
                    // sections from scratch. This clearing also leaves messageCount at 0 for the
                    // what=1 check.
                    messages.clear();
                    groupingModules.clear();
                    for (int i = 0; i < sections.size(); i++) {
                        sections.get(i).getmList().clear();
                    }
                    // loadMessages opens the database and reads every cached row, so it runs off
                    // the main thread. Its network callbacks hand results back through the
                    // handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadMessages();
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    };

    // tag "0" unpins, "1" pins, any other value removes the entry
    BroadcastReceiver topReceiver = new BroadcastReceiver() {
        // Requires the extras "is_group_module" and "tag", plus "module_id" for group entries or
        // "msg_id" for single ones. Each pin or unpin branch ends by pooling both sections and
        // partitioning them again.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // "1" works on every message that belongs to one module, inside group entries. Any
                // other value works on one entry matched by message id.
                if (intent.getStringExtra("is_group_module").equals("1")) {
                    String module_id = intent.getStringExtra("module_id");
                    // Unpin a module: every matching message inside group entries gets top and
                    // top_time "0" in the table and in memory.
                    if (intent.getStringExtra("tag").equals("0")) {
                        for (int i = 0; i < sections.size(); i++) {
                            for (int i1 = 0; i1 < sections.get(i).getmList().size(); i1++) {
                                if (sections.get(i).getmList().get(i1).getIs_group_module().equals("1")) {
                                    boolean flag = false;
                                    for (int i2 = 0; i2 < sections.get(i).getmList().get(i1).getmMsgList().size(); i2++) {
                                        if (sections.get(i).getmList().get(i1).getmMsgList().get(i2).getModule_id().equals(module_id)) {
                                            ContentValues contentValues = new ContentValues();
                                            contentValues.put("message_id", sections.get(i).getmList().get(i1).getmMsgList().get(i2).getMessage_id());
                                            contentValues.put("top", "0");
                                            contentValues.put("top_time", "0");
                                            // The table name combines the school id and the user
                                            // id, the same name that loadMessages creates and
                                            // reads.
                                            DatabaseManager.getInstance(NewMsgSelefActivity.this).
                                                    updateMessage(NewMsgSelefActivity.this, contentValues,
                                                            "m" + app.getSchool().getSchool_id() + "MSG" + app.getUserInfo().getUserId());
                                            sections.get(i).getmList().get(i1).getmMsgList().get(i2).setTop("0");
                                            sections.get(i).getmList().get(i1).getmMsgList().get(i2).setTop_time("0");
                                            flag = true;
                                        }
                                    }
                                    // Only groups that contained a matching message recompute
                                    // their summary, from their first (newest) message, so the
                                    // group's pin state follows that message.
                                    if (flag) {
                                        sections.get(i).getmList().get(i1).setTitle(sections.get(i).getmList().get(i1).getmMsgList().get(0).getTitle());
                                        sections.get(i).getmList().get(i1).setContent(sections.get(i).getmList().get(i1).getmMsgList().get(0).getContent());
                                        sections.get(i).getmList().get(i1).setDatetime(sections.get(i).getmList().get(i1).getmMsgList().get(0).getDatetime());
                                        sections.get(i).getmList().get(i1).setCreatedate(sections.get(i).getmList().get(i1).getmMsgList().get(0).getCreatedate());
                                        sections.get(i).getmList().get(i1).setModule_id(sections.get(i).getmList().get(i1).getmMsgList().get(0).getModule_id());
                                        sections.get(i).getmList().get(i1).setTop(sections.get(i).getmList().get(i1).getmMsgList().get(0).getTop());
                                        sections.get(i).getmList().get(i1).setTop_time(sections.get(i).getmList().get(i1).getmMsgList().get(0).getTop_time());
                                    }
                                }
                            }
                        }
                        // All entries from both sections are pooled and both sections cleared,
                        // then split exactly as in the what=2 case. An unpinned entry therefore
                        // falls back into section 0 or 1 by its age.
                        List<GroupingModule> gms1 = new ArrayList<>();
                        List<GroupingModule> gms2 = new ArrayList<>();
                        for (int i = 0; i < sections.size(); i++) {
                            for (int i1 = 0; i1 < sections.get(i).getmList().size(); i1++) {
                                if (sections.get(i).getmList().get(i1).getTop().equals("0")) {
                                    gms1.add(sections.get(i).getmList().get(i1));
                                } else {
                                    gms2.add(sections.get(i).getmList().get(i1));
                                }
                            }
                            sections.get(i).getmList().clear();
                        }
                        Collections.sort(gms1,
                                new Comparator<GroupingModule>() {
                                    public int compare(GroupingModule arg0, GroupingModule arg1) {
                                        return compareByDate(arg0, arg1);
                                    }
                                    public int compareByDate(GroupingModule sms1, GroupingModule sms2) {
                                        return sms2.getCreatedate().compareTo(sms1.getCreatedate());
                                    }
                                });
                        Collections.sort(gms2,
                                new Comparator<GroupingModule>() {
                                    public int compare(GroupingModule arg0, GroupingModule arg1) {
                                        return compareByTopTime(arg0, arg1);
                                    }
                                    public int compareByTopTime(GroupingModule sms1, GroupingModule sms2) {
                                        return sms2.getTop_time().compareTo(sms1.getTop_time());
                                    }
                                });
                        sections.get(0).getmList().addAll(gms2);
                        for (int i = 0; i < gms1.size(); i++) {
                            if (DateUtils.isExpired(gms1.get(i).getCreatedate())) {
                                sections.get(1).getmList().add(gms1.get(i));
                            } else {
                                sections.get(0).getmList().add(gms1.get(i));
                            }
                        }
                        messageAdapter.notifyDataSetChanged();
                    } else if (intent.getStringExtra("tag").equals("1")) {
                        // One timestamp in seconds is shared by every message pinned in this call,
                        // so all of them, and their group entry, carry the same top_time.
                        String top_time = System.currentTimeMillis() / 1000 + "";
                        for (int i = 0; i < sections.size(); i++) {
                            for (int i1 = 0; i1 < sections.get(i).getmList().size(); i1++) {
                                if (sections.get(i).getmList().get(i1).getIs_group_module().equals("1")) {
                                    boolean flag = false;
                                    for (int i2 = 0; i2 < sections.get(i).getmList().get(i1).getmMsgList().size(); i2++) {
                                        if (sections.get(i).getmList().get(i1).getmMsgList().get(i2).getModule_id().equals(module_id)) {
                                            ContentValues contentValues = new ContentValues();
                                            contentValues.put("message_id", sections.get(i).getmList().get(i1).getmMsgList().get(i2).getMessage_id());
                                            contentValues.put("top", "1");
                                            contentValues.put("top_time", top_time);
                                            // Writes top "1" and the shared time to each matching
                                            // message row, so the pin survives the next reload
                                            // from the table.
                                            DatabaseManager.getInstance(NewMsgSelefActivity.this).
                                                    updateMessage(NewMsgSelefActivity.this, contentValues,
                                                            "m" + app.getSchool().getSchool_id() + "MSG" + app.getUserInfo().getUserId());
                                            sections.get(i).getmList().get(i1).getmMsgList().get(i2).setTop("1");
                                            sections.get(i).getmList().get(i1).getmMsgList().get(i2).setTop_time(top_time);
                                            flag = true;
                                        }
                                    }
                                    // The group summary is copied again from its newest message,
                                    // which now holds top "1", so the group moves into the pinned
                                    // part of section 0.
                                    if (flag) {
                                        sections.get(i).getmList().get(i1).setTitle(sections.get(i).getmList().get(i1).getmMsgList().get(0).getTitle());
                                        sections.get(i).getmList().get(i1).setContent(sections.get(i).getmList().get(i1).getmMsgList().get(0).getContent());
                                        sections.get(i).getmList().get(i1).setDatetime(sections.get(i).getmList().get(i1).getmMsgList().get(0).getDatetime());
                                        sections.get(i).getmList().get(i1).setCreatedate(sections.get(i).getmList().get(i1).getmMsgList().get(0).getCreatedate());
                                        sections.get(i).getmList().get(i1).setModule_id(sections.get(i).getmList().get(i1).getmMsgList().get(0).getModule_id());
                                        sections.get(i).getmList().get(i1).setTop(sections.get(i).getmList().get(i1).getmMsgList().get(0).getTop());
                                        sections.get(i).getmList().get(i1).setTop_time(sections.get(i).getmList().get(i1).getmMsgList().get(0).getTop_time());
                                    }
                                }
                            }
                        }
                        // Same pooling and re-partition as the unpin branch. The newly pinned
                        // group is sorted among gms2 by its fresh top_time and so lands first.
                        List<GroupingModule> gms1 = new ArrayList<>();
                        List<GroupingModule> gms2 = new ArrayList<>();
                        for (int i = 0; i < sections.size(); i++) {
                            for (int i1 = 0; i1 < sections.get(i).getmList().size(); i1++) {
                                if (sections.get(i).getmList().get(i1).getTop().equals("0")) {
                                    gms1.add(sections.get(i).getmList().get(i1));
                                } else {
                                    gms2.add(sections.get(i).getmList().get(i1));
                                }
                            }
                            sections.get(i).getmList().clear();
                        }
                        Collections.sort(gms1,
                                new Comparator<GroupingModule>() {
                                    public int compare(GroupingModule arg0, GroupingModule arg1) {
                                        return compareByDate(arg0, arg1);
                                    }
                                    public int compareByDate(GroupingModule sms1, GroupingModule sms2) {
                                        return sms2.getCreatedate().compareTo(sms1.getCreatedate());
                                    }
                                });
                        Collections.sort(gms2,
                                new Comparator<GroupingModule>() {
                                    public int compare(GroupingModule arg0, GroupingModule arg1) {
                                        return compareByTopTime(arg0, arg1);
                                    }
                                    public int compareByTopTime(GroupingModule sms1, GroupingModule sms2) {
                                        return sms2.getTop_time().compareTo(sms1.getTop_time());
                                    }
                                });
                        sections.get(0).getmList().addAll(gms2);
                        for (int i = 0; i < gms1.size(); i++) {
                            if (DateUtils.isExpired(gms1.get(i).getCreatedate())) {
                                sections.get(1).getmList().add(gms1.get(i));
                            } else {
                                sections.get(0).getmList().add(gms1.get(i));
                            }
                        }
                        messageAdapter.notifyDataSetChanged();
                    } else {
                        // Any other tag removes the module's messages: each matching row is
                        // written with top set to the tag value and top_time "0". The message is
                        // then dropped from its group, and groups left empty are dropped from
                        // their section. Because loadMessages skips rows whose top is "2", a tag
                        // of "2" keeps these rows out of later loads.
                        for (int i = 0; i < sections.size(); i++) {
                            for (int i1 = 0; i1 < sections.get(i).getmList().size(); i1++) {
                                if (sections.get(i).getmList().get(i1).getIs_group_module().equals("1")) {
                                    for (int i2 = 0; i2 < sections.get(i).getmList().get(i1).getmMsgList().size(); i2++) {
                                        if (sections.get(i).getmList().get(i1).getmMsgList().get(i2).getModule_id().equals(module_id)) {
                                            ContentValues contentValues = new ContentValues();
                                            contentValues.put("message_id", sections.get(i).getmList().get(i1).getmMsgList().get(i2).getMessage_id());
                                            contentValues.put("top", intent.getStringExtra("tag"));
                                            contentValues.put("top_time", "0");
                                            DatabaseManager.getInstance(NewMsgSelefActivity.this).
                                                    updateMessage(NewMsgSelefActivity.this, contentValues,
                                                            "m" + app.getSchool().getSchool_id() + "MSG" + app.getUserInfo().getUserId());
                                            // Removing shifts later elements left, so i2--
                                            // re-checks the same index.
                                            sections.get(i).getmList().get(i1).getmMsgList().remove(i2);
                                            i2--;
                                        }
                                    }
                                    // A group with no messages left is removed from the section,
                                    // and i1-- keeps the section loop on the next entry.
                                    if (sections.get(i).getmList().get(i1).getmMsgList().size() == 0) {
                                        sections.get(i).getmList().remove(i1);
                                        i1--;
                                    }
                                }
                            }
                        }
                        messageAdapter.notifyDataSetChanged();
                        // Asks the server to delete by module_id. The request runs after the local
                        // state has already changed, and its result is not used.
                        deleteMessage("module_id", module_id);
                    }
                } else {
                    // Single-entry path: the entry is found by comparing each entry's message id
                    // with the "msg_id" extra.
                    String message_id = intent.getStringExtra("msg_id");
                    if (intent.getStringExtra("tag").equals("0")) {
                        for (int i = 0; i < sections.size(); i++) {
                            for (int i1 = 0; i1 < sections.get(i).getmList().size(); i1++) {
                                // break leaves only the inner loop, so the outer loop still scans
                                // the next section for an entry with the same id.
                                if (sections.get(i).getmList().get(i1).getMessage_id().equals(message_id)) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("message_id", message_id);
                                    contentValues.put("top", intent.getStringExtra("tag"));
                                    contentValues.put("top_time", System.currentTimeMillis() / 1000 + "");
                                    DatabaseManager.getInstance(NewMsgSelefActivity.this).
                                            updateMessage(NewMsgSelefActivity.this, contentValues,
                                                    "m" + app.getSchool().getSchool_id() + "MSG" + app.getUserInfo().getUserId());
                                    // The in-memory entry gets top "0" and top_time "0", which
                                    // sends it to the unpinned part when the sections are split
                                    // again below.
                                    sections.get(i).getmList().get(i1).setTop("0");
                                    sections.get(i).getmList().get(i1).setTop_time("0");
                                    break;
                                }
                            }
                        }
                        // Pools both sections and partitions them again, so the unpinned entry is
                        // placed by its createdate and DateUtils.isExpired.
                        List<GroupingModule> gms1 = new ArrayList<>();
                        List<GroupingModule> gms2 = new ArrayList<>();
                        for (int i = 0; i < sections.size(); i++) {
                            for (int i1 = 0; i1 < sections.get(i).getmList().size(); i1++) {
                                if (sections.get(i).getmList().get(i1).getTop().equals("0")) {
                                    gms1.add(sections.get(i).getmList().get(i1));
                                } else {
                                    gms2.add(sections.get(i).getmList().get(i1));
                                }
                            }
                            sections.get(i).getmList().clear();
                        }
                        Collections.sort(gms1,
                                new Comparator<GroupingModule>() {
                                    public int compare(GroupingModule arg0, GroupingModule arg1) {
                                        return compareByDate(arg0, arg1);
                                    }
                                    public int compareByDate(GroupingModule sms1, GroupingModule sms2) {
                                        return sms2.getCreatedate().compareTo(sms1.getCreatedate());
                                    }
                                });
                        Collections.sort(gms2,
                                new Comparator<GroupingModule>() {
                                    public int compare(GroupingModule arg0, GroupingModule arg1) {
                                        return compareByTopTime(arg0, arg1);
                                    }
                                    public int compareByTopTime(GroupingModule sms1, GroupingModule sms2) {
                                        return sms2.getTop_time().compareTo(sms1.getTop_time());
                                    }
                                });
                        sections.get(0).getmList().addAll(gms2);
                        for (int i = 0; i < gms1.size(); i++) {
                            if (DateUtils.isExpired(gms1.get(i).getCreatedate())) {
                                sections.get(1).getmList().add(gms1.get(i));
                            } else {
                                sections.get(0).getmList().add(gms1.get(i));
                            }
                        }
                        messageAdapter.notifyDataSetChanged();
                    } else if (intent.getStringExtra("tag").equals("1")) {
                        // Pin one entry: the first entry per section with the matching id gets top
                        // "1" and a top_time of the current seconds, in the table and in memory.
                        for (int i = 0; i < sections.size(); i++) {
                            for (int i1 = 0; i1 < sections.get(i).getmList().size(); i1++) {
                                if (sections.get(i).getmList().get(i1).getMessage_id().equals(message_id)) {
                                    String top_time = System.currentTimeMillis() / 1000 + "";
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("message_id", message_id);
                                    contentValues.put("top", intent.getStringExtra("tag"));
                                    contentValues.put("top_time", top_time);
                                    DatabaseManager.getInstance(NewMsgSelefActivity.this).
                                            updateMessage(NewMsgSelefActivity.this, contentValues,
                                                    "m" + app.getSchool().getSchool_id() + "MSG" + app.getUserInfo().getUserId());
                                    sections.get(i).getmList().get(i1).setTop("1");
                                    sections.get(i).getmList().get(i1).setTop_time(top_time);
                                    break;
                                }
                            }
                        }
                        // After the re-partition, the new top_time sorts this entry first among
                        // the pinned entries in section 0.
                        List<GroupingModule> gms1 = new ArrayList<>();
                        List<GroupingModule> gms2 = new ArrayList<>();
                        for (int i = 0; i < sections.size(); i++) {
                            for (int i1 = 0; i1 < sections.get(i).getmList().size(); i1++) {
                                if (sections.get(i).getmList().get(i1).getTop().equals("0")) {
                                    gms1.add(sections.get(i).getmList().get(i1));
                                } else {
                                    gms2.add(sections.get(i).getmList().get(i1));
                                }
                            }
                            sections.get(i).getmList().clear();
                        }
                        Collections.sort(gms1,
                                new Comparator<GroupingModule>() {
                                    public int compare(GroupingModule arg0, GroupingModule arg1) {
                                        return compareByDate(arg0, arg1);
                                    }
                                    public int compareByDate(GroupingModule sms1, GroupingModule sms2) {
                                        return sms2.getCreatedate().compareTo(sms1.getCreatedate());
                                    }
                                });
                        Collections.sort(gms2,
                                new Comparator<GroupingModule>() {
                                    public int compare(GroupingModule arg0, GroupingModule arg1) {
                                        return compareByTopTime(arg0, arg1);
                                    }
                                    public int compareByTopTime(GroupingModule sms1, GroupingModule sms2) {
                                        return sms2.getTop_time().compareTo(sms1.getTop_time());
                                    }
                                });
                        sections.get(0).getmList().addAll(gms2);
                        for (int i = 0; i < gms1.size(); i++) {
                            if (DateUtils.isExpired(gms1.get(i).getCreatedate())) {
                                sections.get(1).getmList().add(gms1.get(i));
                            } else {
                                sections.get(0).getmList().add(gms1.get(i));
                            }
                        }
                        messageAdapter.notifyDataSetChanged();
                    } else {
                        // Removes the matching entry: its row is written with top set to the tag
                        // value and top_time "0", then the entry is dropped from the section and
                        // the server delete by message_id is sent.
                        for (int i = 0; i < sections.size(); i++) {
                            for (int i1 = 0; i1 < sections.get(i).getmList().size(); i1++) {
                                if (sections.get(i).getmList().get(i1).getMessage_id().equals(message_id)) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("message_id", message_id);
                                    contentValues.put("top", intent.getStringExtra("tag"));
                                    contentValues.put("top_time", "0");
                                    DatabaseManager.getInstance(NewMsgSelefActivity.this).
                                            updateMessage(NewMsgSelefActivity.this, contentValues,
                                                    "m" + app.getSchool().getSchool_id() + "MSG" + app.getUserInfo().getUserId());
                                    // Removing and then breaking right away means the shifted
                                    // index is never read again in this section.
                                    sections.get(i).getmList().remove(i1);
                                    break;
                                }
                            }
                        }
                        messageAdapter.notifyDataSetChanged();
                        deleteMessage("message_id", message_id);
                    }
                }
            }
        }
    };

    /**
     * Marks one message read, in the table and in memory, then refreshes and returns at the first
     * match, so at most one entry changes per broadcast. Group entries are searched through their
     * inner messages; single entries are matched on their own id.
     */
    BroadcastReceiver readReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                for (int i = 0; i < sections.size(); i++) {
                    for (int i1 = 0; i1 < sections.get(i).getmList().size(); i1++) {
                        if (sections.get(i).getmList().get(i1).getIs_group_module().equals("1")) {
                            for (int i2 = 0; i2 < sections.get(i).getmList().get(i1).getmMsgList().size(); i2++) {
                                if (intent.getStringExtra("msg_id").equals(sections.get(i).getmList().get(i1).getmMsgList().get(i2).getMessage_id())) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("message_id", intent.getStringExtra("msg_id"));
                                    contentValues.put("isRead", "1");
                                    DatabaseManager.getInstance(NewMsgSelefActivity.this).
                                            updateMessage(NewMsgSelefActivity.this, contentValues,
                                                    "m" + app.getSchool().getSchool_id() + "MSG" + app.getUserInfo().getUserId());
                                    // Only the inner message's isRead changes here. The group
                                    // entry's own isRead, copied in the what=2 step, keeps its
                                    // earlier value.
                                    sections.get(i).getmList().get(i1).getmMsgList().get(i2).setIsRead("1");
                                    messageAdapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        } else {
                            if (intent.getStringExtra("msg_id").equals(sections.get(i).getmList().get(i1).getMessage_id())) {
                                // A single entry holds the message's fields directly, so its own
                                // isRead flag is set before the row update.
                                sections.get(i).getmList().get(i1).setIsRead("1");
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("message_id", intent.getStringExtra("msg_id"));
                                contentValues.put("isRead", "1");
                                DatabaseManager.getInstance(NewMsgSelefActivity.this).
                                        updateMessage(NewMsgSelefActivity.this, contentValues,
                                                "m" + app.getSchool().getSchool_id() + "MSG" + app.getUserInfo().getUserId());
                                messageAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs on the worker thread started by msgCenterReceiver. A stored value of "0" means first
     * run: the message table is created and everything is fetched from the current lastId.
     * Otherwise it reads lastId, loads every cached row except those with top "2", and then
     * fetches only what follows lastId.
     */
    private void loadMessages() {
        try {
            // Snapshot taken before any row is added. The what=1 case compares the final size
            // against it.
            messageCount = messages.size();
            if (SharedPrefsUtil.getPreference("m" + app.getSchool().getSchool_id() + "MSG" + app.getUserInfo().getUserId()
                    , "0").toString().equals("0")) {
                // The column list must match the columns written by insertRow in fetchMessages and
                // read back by the cursor below.
                DatabaseManager.getInstance(this).execute("CREATE TABLE 'm" + app.getSchool().getSchool_id()
                        + "MSG" + app.getUserInfo().getUserId() + "'(type varchar(1),message_id text,title text,content text,datetime text,createdate text,real_name text,isRead text,module_id text,platform_extend text,top text,top_time text)");
                fetchMessages();
            } else {
                // Resumes paging from the last_id that fetchMessages stored after its previous
                // successful response.
                lastId = SharedPrefsUtil.getPreference("m" + app.getSchool().getSchool_id() + "MSG" + app.getUserInfo().getUserId(), "0").toString();
                File dbp = this.getDatabasePath("xzd.db");
                // Opens the same database file name as loadMessages' counterpart loadModules. It
                // is closed in the finally block below whether or not the query succeeds.
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbp, "DB_PASSWORD_PLACEHOLDER", null);
                Cursor cursor = null;
                try {
                    cursor = db.query("m" + app.getSchool().getSchool_id() + "MSG" + app.getUserInfo().getUserId(), null, null,
                            null, null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            Msg msg = new Msg();
                            msg.setMessage_id(cursor.getString(cursor.getColumnIndex("message_id")));
                            msg.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                            msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
                            msg.setCreatedate(cursor.getString(cursor.getColumnIndex("createdate")));
                            msg.setReal_name(cursor.getString(cursor.getColumnIndex("real_name")));
                            msg.setIsRead(cursor.getString(cursor.getColumnIndex("isRead")));
                            msg.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
                            msg.setTop(cursor.getString(cursor.getColumnIndex("top")));
                            msg.setTop_time(cursor.getString(cursor.getColumnIndex("top_time")));
                            msg.setPlatform_extend(cursor.getString(cursor.getColumnIndex("platform_extend")));
                            msg.setModule_id(cursor.getString(cursor.getColumnIndex("module_id")));
                            // Rows whose top column is "2" are read but left out of messages, so
                            // they never reach the sections.
                            if (!cursor.getString(cursor.getColumnIndex("top")).equals("2")) {
                                messages.add(msg);
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    if (db != null && db.isOpen()) {
                        db.close();
                    }
                }
                // Called after the cursor is closed, so fetched messages append after the cached
                // ones in messages.
                fetchMessages();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Fetches the module list and adds an empty group entry (is_group_module "1") for each
     * module_id not already present in groupingModules. It always posts what=2, on success, bad
     * code, exception or network failure, so the grouping step and the final dialog dismissal
     * still run.
     */
    private void fetchGroupModules() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl()+"/").
                addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmd = helper.buildCmdRequest("get_single_message_center_index_module");
        JSONObject cond = new JSONObject();
        // The signature is computed from merge(cmd, cond), the same expression that builds the
        // body sent next.
        String xzdsign = helper.computeSignature(helper.putCond(cmd, cond));
        // Sends the signed body together with the current time from RequestHelper as a separate
        // argument.
        Call<String> call = service.getResponse(helper.putCond(cmd, cond).toString(), helper.getCurrentTime(), xzdsign);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject obj = new JSONObject(result);
                    // Only a code of "0" adds groups. Otherwise no group is added and what=2 still
                    // turns every message into a single entry.
                    if (JsonUtils.optString(obj, "code").equals("0")) {
                        JSONArray array = JsonUtils.optJsonArray(obj, "result");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jobj = array.getJSONObject(i);
                            GroupingModule module = new GroupingModule();
                            module.setModule_id(JsonUtils.optString(jobj, "module_id"));
                            module.setModule_name(JsonUtils.optString(jobj, "module_name"));
                            module.setmMsgList(new ArrayList<Msg>());
                            module.setIs_group_module("1");
                            boolean flag = true;
                            // Deduplicates by module_id. Example: existing [m1] and results [m1,
                            // m2] add only m2. msgCenterReceiver empties groupingModules before
                            // each reload, so in practice this only filters repeats within one
                            // response.
                            if (groupingModules.size() != 0) {
                                for (int i1 = 0; i1 < groupingModules.size(); i1++) {
                                    if (JsonUtils.optString(jobj, "module_id").equals(groupingModules.get(i1).getModule_id())) {
                                        flag = false;
                                        break;
                                    }
                                }
                                if (flag) {
                                    groupingModules.add(module);
                                }
                            } else {
                                groupingModules.add(module);
                            }
                        }
                    }
                    // Posted after every result is processed, so the what=2 step sees all groups
                    // from this response.
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Requests messages after lastId for the current account. On code "0" it saves the returned
     * last_id and appends each result to messages as an unpinned Msg, inserting it into the
     * message table. It posts what=1 on success, bad code, exception and network failure alike.
     */
    public void fetchMessages() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl()+"/").
                addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmd = helper.buildCmdRequest("single_message_center_index");
        JSONObject cond = helper.buildJson("account_id", app.getAccount(), "last_id", lastId);
        String xzdsign = helper.computeSignature(helper.putCond(cmd, cond));
        Call<String> call = service.getResponse(helper.putCond(cmd, cond).toString(), helper.getCurrentTime(), xzdsign);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject obj = new JSONObject(result);
                    if (JsonUtils.optString(obj, "code").equals("0")) {
                        // The new last_id is saved under the table-name key before the rows are
                        // inserted. That key then holds a value other than the default "0", so the
                        // next loadMessages reads the table instead of creating it.
                        lastId = JsonUtils.optString(obj, "last_id");
                        SharedPrefsUtil.putPreference("m" + app.getSchool().getSchool_id() + "MSG" + app.getUserInfo().getUserId(), lastId);
                        JSONArray array = JsonUtils.optJsonArray(obj, "results");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jobj = array.getJSONObject(i);
                            Msg msg = new Msg();
                            msg.setMessage_id(JsonUtils.optString(jobj, "message_id"));
                            msg.setTitle(JsonUtils.optString(jobj, "title"));
                            msg.setContent(JsonUtils.optString(jobj, "content"));
                            msg.setCreatedate(JsonUtils.optString(jobj, "createdate"));
                            msg.setReal_name(JsonUtils.optString(jobj, "real_name"));
                            msg.setIsRead(JsonUtils.optString(jobj, "isRead"));
                            msg.setDatetime(JsonUtils.optString(jobj, "datetime"));
                            // Fresh server messages always start unpinned, both in memory and in
                            // the inserted row.
                            msg.setTop("0");
                            msg.setTop_time("0");
                            msg.setPlatform_extend(JsonUtils.optString(jobj, "platform_extend"));
                            // platform_extend holds a JSON string. If it does not parse, module_id
                            // stays unset and the message later stays ungrouped as a single entry.
                            try {
                                msg.setModule_id(JsonUtils.optString(new JSONObject(JsonUtils.optString(jobj, "platform_extend")),
                                        "module_id"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            messages.add(msg);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("message_id", msg.getMessage_id());
                            contentValues.put("title", msg.getTitle());
                            contentValues.put("content", msg.getContent());
                            contentValues.put("datetime", msg.getDatetime());
                            contentValues.put("createdate", msg.getCreatedate());
                            contentValues.put("real_name", msg.getReal_name());
                            contentValues.put("isRead", msg.getIsRead());
                            // The module_id column gets "" when the message id is empty, otherwise
                            // the module_id parsed above.
                            contentValues.put("module_id", TextUtils.isEmpty(msg.getMessage_id()) ? "" : msg.getModule_id());
                            contentValues.put("platform_extend", msg.getPlatform_extend());
                            contentValues.put("top", "0");
                            contentValues.put("top_time", "0");
                            DatabaseManager.getInstance(NewMsgSelefActivity.this).
                                    insertRow(NewMsgSelefActivity.this, contentValues,
                                            "m" + app.getSchool().getSchool_id() + "MSG" + app.getUserInfo().getUserId());
                        }
                    }
                    // A new Message with what=1 tells the handler the fetch stage is over,
                    // whatever the outcome.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Reads every row of the module table into modules, then broadcasts the page action with page
     * 2 and posts what=0 to refresh the list. It runs on the calling thread: onCreate or
     * menuReceiver.
     */
    private void loadModules() {
        File dbp = this.getDatabasePath("xzd.db");
        // mkdirs creates the whole path, including the leaf as a directory. delete then removes
        // only that leaf, leaving the parent directories in place so openOrCreateDatabase can
        // create the file.
        if (!dbp.exists()) {
            dbp.mkdirs();
            dbp.delete();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbp, "DB_PASSWORD_PLACEHOLDER", null);

        Cursor cursor = null;
        try {
            cursor = db.query("m" + app.getSchool().getSchool_id() + "mouble" + app.getUserInfo().getUserId(), null, null,
                    null, null, null, null);
            if (cursor != null) {
                // Cleared only once a cursor exists. If the query throws SQLException, the
                // previous modules stay and are shown again.
                modules.clear();
                while (cursor.moveToNext()) {
                    Mouble mouble = new Mouble();
                    // "h5" rows read a picture URL and a web URL. Every other type reads an id,
                    // platform, summary, decoded logo and action.
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    mouble.setModule_type(type);
                    mouble.setModule_name(cursor.getString(cursor.getColumnIndex("module_name")));
                    mouble.setDisplay_module(cursor.getString(cursor.getColumnIndex("display_module")));
                    mouble.setDisplay_group(cursor.getString(cursor.getColumnIndex("display_group")));
                    mouble.setFunction_type_id(cursor.getString(cursor.getColumnIndex("function_type_id")));
                    // Every row is given status 1 (only usable modules are added). "h5" rows
                    // carry a picture URL and a web URL. All other rows carry an id parsed with
                    // Integer.parseInt, platform, summary, a logo decoded by ImageUtils and an
                    // action.
                    mouble.setStatus(1);
                    if (!type.equals("h5")) {
                        // Integer.parseInt throws NumberFormatException on a non-numeric id. The
                        // catch below handles only SQLException, so that error leaves the method
                        // after the finally block closes the cursor and database.
                        mouble.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                        mouble.setPlatform(cursor.getInt(cursor.getColumnIndex("platform")));
                        mouble.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
                        mouble.setPicture(ImageUtils.decodePicture(cursor.getString(cursor.getColumnIndex("module_logo"))));
                        mouble.setAction(cursor.getString(cursor.getColumnIndex("m_action")));
                    } else {
                        mouble.setModule_logo(cursor.getString(cursor.getColumnIndex("picture_url")));
                        mouble.setModule_url(cursor.getString(cursor.getColumnIndex("appwebUrl")));
                    }
                    modules.add(mouble);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        // Sent after the read whether or not the query succeeded, together with the what=0 refresh
        // below.
        Intent intent = new Intent("com.abc.android.PAGE_ACTION");
        intent.putExtra("page", 2);
        app.sendBroadcast(intent);
        handler.sendEmptyMessage(0);
    }

    /**
     * Asks the server to delete entries for one key, given as the parameter name "module_id" or
     * "message_id" with its value. The response body is ignored and a failure is only logged.
     * Callers have already removed the entries locally and marked the rows in the table.
     */
    public void deleteMessage(String param, String value) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl()+"/").
                addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);
        JSONObject cmd = helper.buildCmdRequest("del_single_message_center_index");
        JSONObject cond = helper.buildJson("account_id", app.getAccount(), param, value);
        String xzdsign = helper.computeSignature(helper.putCond(cmd, cond));
        Call<String> call = service.getResponse(helper.putCond(cmd, cond).toString(), helper.getCurrentTime(), xzdsign);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
