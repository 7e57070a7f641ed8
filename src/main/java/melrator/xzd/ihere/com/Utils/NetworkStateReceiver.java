/*
 * Shows or hides a no-network banner in the host screen on connectivity broadcasts, and opens
 * Wi-Fi settings when the banner is tapped. bindView must run before the first broadcast and
 * before showTip or hideTip, since they use the layout it finds. getNetworkType returns 1 for
 * Wi-Fi, 3 for mobile with extra info "cmnet", 2 for other mobile, and -1 for no network or any
 * other type. Only -1 shows the banner.
 */
package melrator.xzd.ihere.com.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import melrator.xzd.ihere.com.R;

/**
 * 监听网络改变的广播接收器
 */

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * 无网络时显示的提示条
     */
    private RelativeLayout networkTipLayout;

    /**
     * 用于Resource id的反射匹配
     */
    private ReflectUtil resourceHelper = ReflectUtil.getInstance();

    /**
     * 启动其上下文对象
     */
    private Context context;

    /**
     * 构造方法
     */
    public NetworkStateReceiver(Context context) {
        this.context = context;
    }

    /**
     * 绑定活动页面的提示条
     *
     * @param mainActivity 主活动页面的view
     */
    public void bindView(View mainActivity) {
        // 使用findViewById获提示条的实例对象
        networkTipLayout = (RelativeLayout) mainActivity.findViewById(R.id.netConnect);
        // 为网络配置提示条添加点击监听器
        networkTipLayout.setOnClickListener(wifiSettingsListener);
    }

    private View.OnClickListener wifiSettingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Compares with the id that ReflectUtil looks up by the name "netConnect", the same
            // view bindView found, so only banner taps open settings.
            if (view.getId() == resourceHelper.getIdResource("netConnect")) {
                // 对网络配置提示条进行点击的操作
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                // Uses the context given to the constructor, not the one passed to onReceive.
                context.startActivity(intent);
            }
        }
    };

    /**
     * 将提示页面显示出来
     */
    public void showTip() {
        // networkTipLayout is null until bindView runs, so this and hideTip need bindView first.
        networkTipLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 将提示页面隐藏起来
     */
    public void hideTip() {
        networkTipLayout.setVisibility(View.GONE);
    }

    /**
     * 接受系统网络状态改变的广播
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // 判断当前网络状态
        if (getNetworkType(context) == -1) {
            // 没有可用网络
            showTip();
        } else {
            //有可用网络
            hideTip();
        }

    }

    /**
     * 根据系统提供的网络信息对当前网络进行探查
     *
     * @param context 主活动页面上下文对象
     * @return int 返回网络类型（-1为未联网或其他网络类型；1为Wi-Fi；2为联通、电信网络；3为移动网络）
     */
    public int getNetworkType(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, giving -1.
        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                Log.e("networkInfo", "networkInfo.getExtraInfo() is " + networkInfo.getExtraInfo());
                // The extra info is lowercased before comparing, so "CMNET" also gives 3; a null
                // extra info gives 2.
                if (networkInfo.getExtraInfo() != null
                        && networkInfo.getExtraInfo().toLowerCase().
                        equals("cmnet")) {
                    // 移动网络
                    return 3;
                } else {
                    // 联通、电信网络
                    return 2;
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            // 其他网络类型
            return -1;
        }
        // 未联网络
        return -1;
    }
}
