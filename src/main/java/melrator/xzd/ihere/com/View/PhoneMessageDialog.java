/*
 * Keeps the teacher's id, name, a message type and a text, and takes over only the message icon's
 * click. Any other click goes to the parent dialog's handling.
 */
package melrator.xzd.ihere.com.View;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import melrator.xzd.ihere.com.Activity.SendSmsAct;
import melrator.xzd.ihere.com.R;

/**
 * The contact card of SmsOptInDialog2 whose message icon opens SendSmsAct for the teacher, with
 * the message type and the text filled in.
 */
public class PhoneMessageDialog extends SmsOptInDialog2 {
    private String teacherId, teacherName, type, message;

    public PhoneMessageDialog(Context context, String phone, String name, String teacherId, String type, String message) {
        super(context, phone, name);
        this.teacherId = teacherId;
        this.teacherName = name;
        this.type = type;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.ivmessage) {
            super.onClick(v);
            return;
        }
        // SendSmsAct receives these extras under these keys. The name shown by the parent card
        // doubles as teacher_name, and the dialog closes once the screen is started.
        Intent intent = new Intent(getContext(), SendSmsAct.class);
        intent.putExtra("teacher_id", teacherId);
        intent.putExtra("teacher_name", teacherName);
        intent.putExtra("type", type);
        intent.putExtra("content", message);
        getContext().startActivity(intent);
        dismiss();
    }
}
