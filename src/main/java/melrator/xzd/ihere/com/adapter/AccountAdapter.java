/*
 * Shows a list of accounts and lets the user change a row's mobile number. Each row is a String
 * array whose element 0 is displayed and whose element 1 is an account id. Tapping a row's modify
 * icon opens an UpdateAccountDialog prefilled with element 0. Confirming it sends a signed
 * "reset_family_info" request through Retrofit, and the server's msg, or the failure message,
 * appears as a toast before the dialog closes. The list itself is never changed by this class.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.UpdateAccountDialog;

public class AccountAdapter extends BaseAdapter {
    Context context;
    List<String[]> accounts;
    MyApplication app;

    /**
     * The list is taken raw and used as List<String[]>, so every element must be a String array
     * with at least two entries. The cast of the application context requires the app to run with
     * MyApplication as its Application class.
     */
    public AccountAdapter(Context context, List accounts){
        this.context = context;
        this.accounts = accounts;
        app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int i) {
        return accounts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow an item if the list is reordered or
        // changed.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a view is inflated and its widgets are cached in a ViewHolder tag
        // only on first use, and later calls reuse the cached widgets.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_account, null);
            holder.accountText = (TextView) convertView.findViewById(R.id.account);
            holder.modifyButton = (ImageView) convertView.findViewById(R.id.modify_account);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.accountText.setText(accounts.get(i)[0]);
        // The listener is set on every bind, not only on inflate, so a recycled view's button
        // refers to the current position i rather than the row it was first built for.
        holder.modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final UpdateAccountDialog dialog = new UpdateAccountDialog(context, accounts.get(i)[0]);
                dialog.show();
                dialog.setOnConfirmListener(new UpdateAccountDialog.OnAccountConfirmListener() {
                    @Override
                    public void onConfirm(String account) {
                        // Retrofit requires a base URL ending in a slash, hence the appended "/".
                        // The scalars converter makes the body arrive as a plain String.
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(app.getUrl().getApiUrl()+"/")
                                .addConverterFactory(ScalarsConverterFactory.create())
                                .build();
                        ApiService api = retrofit.create(ApiService.class);

                        RequestHelper rHelper = new RequestHelper(app);
                        JSONObject cmd = rHelper.buildCmdRequest("reset_family_info");
                        // The request carries the new mobile number and the account id of row i.
                        JSONObject cond = rHelper.buildJson("mobile_number",account,"account_id",accounts.get(i)[1]);
                        JSONObject object = rHelper.putCond(cmd, cond);
                        // The signature is computed over the command object with cond attached,
                        // and it is sent alongside the serialized request and the current time.
                        String sign = rHelper.computeSignature(object);
                        Call<String> call = api.getResponse(rHelper.putCond(cmd, cond).toString() , rHelper.getCurrentTime(), sign);

                        call.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                // A null body or a reply without msg throws inside the try and is
                                // only logged. In either case the dialog is dismissed afterwards.
                                try {
                                    String result = response.body();
                                    JSONObject json= new JSONObject(result);
                                    Toast.makeText(context, json.getString("msg"), Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                t.printStackTrace();
                                Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }
        });

        return convertView;
    }
    class ViewHolder{
        TextView accountText;
        ImageView modifyButton;
    }
}
