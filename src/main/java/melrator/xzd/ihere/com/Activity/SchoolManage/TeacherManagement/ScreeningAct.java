/*
 * Shows a filtered list of contacts passed in by the caller, sorted by the first letter of each
 * name's pinyin, with a side letter bar for jumping between sections. The list arrives as the
 * "per" extra. It is sorted first, then its distinct section letters feed the SideBar, and the
 * adapter is then built over the sorted list so row positions match. A floating TextView added to
 * the window shows the touched letter and is removed in onDestroy. Tapping a row opens the teacher
 * detail screen and passes on the ld and js filters.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;

import melrator.xzd.ihere.com.AddressBookTool.ContactAdapter;
import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.SideBar;

public class ScreeningAct extends BaseActivity {

    ListView listView;
    ContactAdapter contactAdapter;
    List<Contact2> contacts;
    /**
     * Static, so it is shared across instances; initViews clears it before refilling, leaving only
     * the current list's letters.
     */
    static List<String> letters = new ArrayList<>();
    String type;
    String leaderFilter;
    String jobFilter;
    SideBar sideBar;
    FrameLayout contentLayout;
    LinearLayout emptyHint;
    private TextView letterOverlay;
    private WindowManager windowManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_screening);
        contacts = (List<Contact2>) getIntent().getSerializableExtra("per");
        type=getIntent().getStringExtra("type");
        leaderFilter=getIntent().getStringExtra("ld");
        jobFilter=getIntent().getStringExtra("js");
        initViews();
    }

    private void initViews() {
        setTitleText("筛选列表");
        listView = (ListView) findViewById(R.id.list);
        // Sorts contacts in place; it must run before the adapter is built and before item clicks
        // read contacts.get(position).
        bindListeners();
        letters.clear();
        for (int i = 0; i < contacts.size(); i++) {
            letters.add(getSectionLetter(contacts.get(i).getName()));
        }
        // Removes duplicates through a HashSet, then sorts; String order puts "#" before "A", so
        // names starting with 'b', 'B' and a digit give ["#", "B"].
        Set<String> noRepeatLetters = new HashSet<>(letters);
        letters.clear();
        letters.addAll(noRepeatLetters);
        Collections.sort(letters);
        contactAdapter = new ContactAdapter(ScreeningAct.this, contacts,"2");
        listView.setAdapter(contactAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ScreeningAct.this, TeacherPerInfoAct.class);
                intent.putExtra("personnel", contacts.get(position));
                intent.putExtra("ld", leaderFilter);
                intent.putExtra("js", jobFilter);
                startActivity(intent);
            }
        });

        sideBar = (SideBar) findViewById(R.id.all_sideBar);
        sideBar.setList(letters);
        letterOverlay = (TextView) LayoutInflater.from(ScreeningAct.this).inflate(R.layout.list_position, null);
        letterOverlay.setVisibility(View.INVISIBLE);
        letterOverlay.setBackgroundColor(getResources().getColor(R.color.gray));
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // The overlay sits in its own application window that takes no touches or focus, so it
        // floats over the list without blocking the SideBar; it has to be removed in onDestroy.
        windowManager.addView(letterOverlay, lp);
        sideBar.setTextView(letterOverlay);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String str) {
                // An empty string maps to -1; a found position is moved back one row, so a section
                // starting at row 6 selects row 5; "#" with no match jumps to the top.
                int position = str.length() > 0 ? contactAdapter.getPositionForSection(str.charAt(0)) : -1;
                if (position != -1) {
                    listView.setSelection(position - 1);
                } else if (str.contains("#")) {
                    listView.setSelection(0);
                }
            }
        });

        contentLayout = (FrameLayout) findViewById(R.id.layout);
        emptyHint = (LinearLayout) findViewById(R.id.tishi);

        // With no contacts, the hint replaces the list area.
        if (contacts.size() == 0) {
            emptyHint.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }

    }

    private void bindListeners() {
        // Raw Comparator, so each side is cast to Contact2.
        Collections.sort(contacts, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByInitial((Contact2) lhs, (Contact2) rhs);
            }

            public int compareByInitial(Contact2 lhs, Contact2 rhs) {
                // Non-empty names compare by section letter only, so names sharing a letter keep
                // their input order, since Collections.sort is stable; "#" sorts after every
                // letter here.
                if (!TextUtils.isEmpty(lhs.getName()) && !TextUtils.isEmpty(rhs.getName())) {
                    if (getSectionLetter(lhs.getName()).equals(getSectionLetter(rhs.getName()))) {
                        return 0;
                    } else if (getSectionLetter(lhs.getName()).equals("@") || getSectionLetter(rhs.getName()).equals("#")) {
                        return -1;
                    } else if (getSectionLetter(lhs.getName()).equals("#") || getSectionLetter(rhs.getName()).equals("@")) {
                        return 1;
                    } else {
                        return getSectionLetter(lhs.getName()).compareTo(getSectionLetter(rhs.getName()));
                    }
                } else {
                    // Empty names sort before any non-empty name.
                    if (!TextUtils.isEmpty(lhs.getName())) {
                        return 1;
                    } else if (!TextUtils.isEmpty(rhs.getName())) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing the overlay before the activity is torn down avoids leaking its window view.
        if (windowManager != null && letterOverlay != null) {
            windowManager.removeView(letterOverlay);
        }
        super.onDestroy();
    }

    /**
     * @Description 取汉字拼音首字母(大写)，非字母返回#
     */
    public String getSectionLetter(String input) {
        if (TextUtils.isEmpty(input))
            return "#";
        String nicknamePinyin;
        nicknamePinyin = input;
        char ch = nicknamePinyin.charAt(0);
        // The pinyin lookup returns null for characters that are not Chinese, which sends them to
        // the ASCII branch; for example 'b' (98) minus 32 becomes 'B' (66), and a digit becomes
        // '#'.
        String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(ch);
        if (pinyinArray == null) {
            if (ch >= 'a' && ch <= 'z') {
                //转大写
                ch = (char) (ch - 32);
            }
            if (ch < 'A' || ch > 'Z') {
                ch = '#';
            }
            return String.valueOf(ch);
        } else {
            // Uses the first reading of a character with several; pinyin4j's default output is
            // lowercase, so subtracting 32 uppercases it, e.g. "li3" gives 'L'.
            return String.valueOf((char) (pinyinArray[0].charAt(0) - 32));
        }
    }

}
