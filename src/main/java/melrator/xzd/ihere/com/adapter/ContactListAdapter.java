/*
 * Binds a list of Contact2 entries to rows that show a server-fetched avatar, a title and an
 * alphabetical catalog header. getInitial reduces a name's first character to one uppercase letter
 * or "#". Both getView and getPositionForSection use it, so headers and section lookups agree only
 * while rows with equal initials sit next to each other. Avatars come through ImageLoader, using a
 * signed, timestamped URL built from the application's school and account.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.ServerSetting;
import melrator.xzd.ihere.com.Utils.SignUtils;
import melrator.xzd.ihere.com.Utils.image2.ImageLoader;

public class ContactListAdapter extends BaseAdapter {

    Context context;
    List<Contact2> contacts;
    private ImageLoader imageLoader;
    /**
     * Mixed into the inner signature together with the school id and account on every avatar
     * request.
     */
    private String salt="SIGN_SALT_PLACEHOLDER";
    private int timestamp;
    private MyApplication app;
    
    public ContactListAdapter(Context context,List<Contact2> contacts) {
        this.context=context;
        this.contacts=contacts;
        app= (MyApplication) context.getApplicationContext();
        imageLoader = new ImageLoader();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView==null){
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.item_retroactive_list,null);
            viewHolder.title= (TextView) convertView.findViewById(R.id.title);
            viewHolder.catalog= (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.avatar= (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // Milliseconds since the epoch, taken fresh on each bind. Each bind of the same row
        // therefore produces a different URL and signature, while the cache key passed to display
        // stays schoolId+contactId.
        long timestamp=new Date().getTime();
        // The sign is nested. The inner SignUtils.sign covers school id, account and salt
        // concatenated as strings, and the outer one covers the timestamp followed by that inner
        // result.
        String avatarUrl="http://203.0.113.10:20001/api/userpic?school_id="+app.getSchool().getSchool_id()+"&account_id="+app.getAccount()+"&teacher_id="+contacts.get(position).getId()+"&timestamp="+timestamp
                +"&sign="+ SignUtils.sign(timestamp+SignUtils.sign(""+app.getSchool().getSchool_id()+app.getAccount()+salt));
        imageLoader.display(viewHolder.avatar,ServerSetting.apply(avatarUrl),BitmapFactory.decodeResource(context.getResources(),R.drawable.portrait),app.getSchool().getSchool_id()+contacts.get(position).getId(),context);

        viewHolder.title.setText(contacts.get(position).getName()+"("+contacts.get(position).getAvatar()+")");

        // A header shows only on the first row and wherever the initial differs from the previous
        // row's. For example, initials A, A, B give headers on rows 0 and 2 and none on row 1.
        // Both visibility states are set explicitly because recycled rows keep their last state.
        if (position==0){
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(getInitial(contacts.get(position).getName()));
        }else {
            String lastCatalog=getInitial(contacts.get(position-1).getName());
            if (getInitial(contacts.get(position).getName()).equals(lastCatalog)){
                viewHolder.catalog.setVisibility(View.GONE);
            }else {
                viewHolder.catalog.setVisibility(View.VISIBLE);
                viewHolder.catalog.setText(getInitial(contacts.get(position).getName()));
            }
        }
        return convertView;
    }

    /*
    根据分类的首字母获取其第一次出现该首字母的位置
      */
    public int getPositionForSection(int sectionIndex){
        // sectionIndex is compared with the uppercase initial as a char code, so 'B' matches 66.
        // Returns the index+1 of the first matching row, -1 when no row matches, and 0 at once for
        // 33.
        if (sectionIndex==33){
            return 0;
        }
        for (int i=0;i<getCount();i++){
            String sortStr=getInitial(contacts.get(i).getName());
            char firstChar=sortStr.toUpperCase().charAt(0);
            if (firstChar==sectionIndex){
                return i+1;
            }
        }
        return -1;
    }

    /**
     * Returns one uppercase letter or "#". An empty name throws from charAt(0).
     */
    public static String getInitial(String chinese){
        int firstChar=chinese.charAt(0);
        String initial="#";
        // pinyin4j returns null for characters with no Hanyu Pinyin reading, such as Latin letters
        // and digits.
        String[] result=PinyinHelper.toHanyuPinyinStringArray((char)firstChar);
        if (result==null){
            // ASCII fallback: a lowercase letter is shifted by 32 to uppercase, so 'm' (109)
            // becomes 'M' (77). Anything outside A–Z after that keeps "#".
            if (firstChar>=97&&firstChar<=122){
                firstChar=firstChar-32;
            }
            if (firstChar>=65&&firstChar<=90){
                initial=String.valueOf((char)firstChar);
            }
        }else {
            // Takes the first letter of the first reading and subtracts 32 to uppercase it, since
            // readings are lowercase. For example, "zhang1" gives 'z' (122), which becomes 'Z'
            // (90).
            initial=String.valueOf((char)(result[0].charAt(0)-32));
        }
        return initial;
    }

    class ViewHolder{
        TextView title;
        TextView catalog;
        ImageView avatar;
    }
}
