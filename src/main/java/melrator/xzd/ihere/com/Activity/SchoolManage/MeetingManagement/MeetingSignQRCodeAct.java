/*
 * Shows a rotating sign-in QR code for one meeting, but only while the meeting's sign-in window is
 * open by the server's clock. onCreate reads the meeting map and calls bindListeners, which asks
 * the server for its time and posts a what=2 message saying whether sign-in is pending, over or
 * open. When it is open, loadQrCodes fetches a batch of code strings and posts what=3, which shows
 * the window text and starts a single Timer. Each tick posts what=1 so initViews draws the next
 * code, and after the last code of a batch it fetches a new batch. The timer thread never touches
 * views itself; it only posts to messageHandler, and onDestroy stops it.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.StringMapHolder;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;

public class MeetingSignQRCodeAct extends BaseActivity {
    /**
     * Meeting fields from the "meeting" extra; the code reads beginTime, sign_beginTime,
     * sign_endTime and meeting_list_id from it.
     */
    HashMap<String, String> meetingInfo;
    /**
     * Current batch of code strings from loadQrCodes, replaced whenever a new batch arrives and
     * indexed by mI.
     */
    String[] qrCodes;
    TextView signTimeText,timeText;
    ImageView qrImageView;
    /**
     * Created once, when the first batch arrives, and cancelled in onDestroy.
     */
    private Timer qrTimer;
    /**
     * Lets a batch that arrives after the screen has closed skip starting a new timer.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_meeting_sign);
        StringMapHolder o =
                (StringMapHolder) this.getIntent().getExtras().get("meeting");
        meetingInfo = o.getMap();
        setTitleText("二维码签到");
        signTimeText=(TextView)findViewById(R.id.dhrxmTV);
        timeText=(TextView)findViewById(R.id.time);
        qrImageView=(ImageView)findViewById(R.id.imageView1);
        bindListeners();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (qrTimer != null) {
            qrTimer.cancel();
        }
    }

    private void bindListeners() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper mRequestHelper = new RequestHelper(ap);
        // The signature is computed over the same command and empty parameter object that is sent.
        JSONObject jsonObjectCMD = mRequestHelper.buildCmdRequest("get_serverTime");
        JSONObject jsonObjectPara = new JSONObject();
        String strCipher = mRequestHelper.computeSignature(mRequestHelper.putCond(jsonObjectCMD,jsonObjectPara));
        Call<String> call = apiService.getResponse(
                mRequestHelper.putCond(jsonObjectCMD,jsonObjectPara).toString(),
                mRequestHelper.getCurrentTime(),
                strCipher);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String strResponse = response.body();
                try {
                    JSONObject demo = new JSONObject(strResponse);
                    // The server time read here is compared below against values in seconds.
                    long onlineTimeMillis = JsonUtils.getLong(demo, "results");

                    long timeBegin, timeEnd;
                    // Builds "yyyy-MM-dd HH:mm" by joining the first 11 characters of beginTime
                    // (the date plus its space) with sign_beginTime minus its last three
                    // characters, so 08:30:00 becomes 08:30; the window therefore always uses the
                    // date of beginTime, and dividing by 1000 turns the parsed millis into
                    // seconds.
                    timeBegin = parseTimeMillis(meetingInfo.get("beginTime").substring(0, 11) + meetingInfo.get("sign_beginTime").substring(0, meetingInfo.get("sign_beginTime").length() - 3)) / 1000;
                    timeEnd = parseTimeMillis(meetingInfo.get("beginTime").substring(0, 11) + meetingInfo.get("sign_endTime").substring(0, meetingInfo.get("sign_endTime").length() - 3)) / 1000;
                    Message m = new Message();
                    m.what = 2;
                    // 0: sign-in not started yet, 1: sign-in already over, 2: sign-in open
                    if (onlineTimeMillis < timeBegin) {
                        m.obj = 0;
                    } else if (onlineTimeMillis > timeEnd) {
                        m.obj = 1;
                    } else{
                        m.obj = 2;
                    }
                    messageHandler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MeetingSignQRCodeAct.this, "获取服务器时间失败", Toast.LENGTH_SHORT).show();
                }
            }



            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(MeetingSignQRCodeAct.this, "获取服务器时间失败", Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Parses "yyyy-MM-dd HH:mm" in the device's default time zone; text that does not match yields
     * the current time instead of an error.
     */
    public static long parseTimeMillis(String timeText) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        try {
            date = sdf.parse(timeText);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return date.getTime();
    }


    /**
     * Index of the code initViews draws next; reset to 0 when a batch wraps.
     */
    int mI = 0;
    /**
     * Built while the activity is constructed, so it handles messages on that thread, where views
     * may be changed; what=1 shows the next code, what=2 applies the window state, what=3 marks a
     * new batch as ready.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    initViews();
                    break;
                case 2:
                    int i=(int)msg.obj;
                    if (i==0){
                        signTimeText.setVisibility(View.GONE);
                        timeText.setVisibility(View.GONE);
                        qrImageView.setBackgroundResource(R.drawable.not_time);
                    } else if(i==1){
                        signTimeText.setVisibility(View.GONE);
                        timeText.setVisibility(View.GONE);
                        qrImageView.setBackgroundResource(R.drawable.longer_than);
                    } else if(i==2){
                        loadQrCodes();
                    }
                    break;
                case 3:
                    // Shows the window as "HH:mm-HH:mm" by dropping the seconds from both times.
                    signTimeText.setText(meetingInfo.get("sign_beginTime").substring(0, meetingInfo.get("sign_beginTime").length() - 3) + "-" + meetingInfo.get("sign_endTime").substring(0, meetingInfo.get("sign_endTime").length() - 3));
                    // the refresh timer keeps running across reloads of the codes, until the screen closes
                    if (qrTimer == null && !destroyed) {
                        qrTimer = new Timer();
                        // The first tick comes after 1 ms, so a code appears almost at once; later
                        // ticks come every 29000 ms, giving each code 29 seconds.
                        qrTimer.scheduleAtFixedRate(new QrRefreshTask(), 1, 29000);
                    }
                    break;
            }
        }
    };

    // asks the handler to show the next QR code
    private class QrRefreshTask extends TimerTask {
        @Override
        public void run() {
            Message m = new Message();
            m.what = 1;
            messageHandler.sendMessage(m);
        }
    }

    /**
     * With three codes the ticks draw indices 0, 1 and 2; the tick that draws index 2 also resets
     * mI and requests a new batch, and the next tick draws index 0 of whichever batch is current
     * by then. If encoding fails the previous image stays.
     */
    public void initViews() {
        String qrString = qrCodes[mI];
        Bitmap qrBitmap;
        try {
            qrBitmap = createQrBitmap(qrString);
            qrImageView.setImageBitmap(qrBitmap);
        } catch (WriterException we) {
            we.printStackTrace();
        }
        if (mI != qrCodes.length - 1) {
            mI++;
        } else {
            mI = 0;
            loadQrCodes();
        }
    }

    private void loadQrCodes(){
        RequestHelper mRequestHelper = new RequestHelper(ap);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService apiService = retrofit.create(ApiService.class);

        JSONObject jsonObjectCMD = mRequestHelper
                .buildCmdRequest("create_scan_qrcode");

        // Asks for codes tied to this meeting and the signed-in user.
        JSONObject jsonObjectPara = mRequestHelper.buildJson("meeting_list_id",meetingInfo.get("meeting_list_id"),"user_id",ap.getUserInfo().getUserId());

        String strCipher = mRequestHelper
                .computeSignature(mRequestHelper.putCond(jsonObjectCMD,jsonObjectPara));

        final Call<String> call = apiService.getResponse(
                mRequestHelper.putCond(jsonObjectCMD,jsonObjectPara).toString(),
                mRequestHelper.getCurrentTime(),
                strCipher);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String strResponse = response.body();
                try {
                    JSONObject demo = new JSONObject(strResponse);
                    String strs = demo.getString("strs");
                    // Drops two characters from each end of "strs" and splits the rest on commas,
                    // one code per piece; text with no comma gives a single code.
                    String strs1 = strs.substring(2, strs.length() - 2);
                    qrCodes=new String[]{};
                    qrCodes=strs1.split(",");
                    Message m = new Message();
                    m.what = 3;
                    messageHandler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {}
        });
    }

    public Bitmap createQrBitmap(String content) throws WriterException {
        // Asks for a 300 by 300 QR code; the matrix size read back is what sizes the bitmap.
        BitMatrix byteMatrix = new MultiFormatWriter().encode(content,
                BarcodeFormat.QR_CODE, 300, 300);
        int width = byteMatrix.getWidth();
        int height = byteMatrix.getHeight();
        // Entries start at 0, fully transparent, so only set modules become opaque black and the
        // rest stay transparent.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                if (byteMatrix.get(x, y)) {
                    pixels[offset + x] = 0xff000000;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
