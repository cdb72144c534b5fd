/*
 * Lets the signed-in user edit their nickname and sex. fillForm prefills the form from a
 * UserAccountBean passed as JSON in the "data" intent extra. submit shows a loading dialog and
 * sends mode "AlterUserInfo" with the form values plus the credentials held in
 * UserSettings.userInfo. The screen closes on success and stays open on error so the user can
 * retry.
 */
package com.wellelor.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellelor.lib.dialog.LoadingDialog;
import com.wellelor.lib.toast.ToastUtils;
import com.wellelor.superime.R;
import com.wellelor.user.bean.UserAccountBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改资料
 */
public class UserEditInfoActivity extends UserBaseActivity implements View.OnClickListener {
    private EditText nameEdit;
    private RadioGroup sexGroup;
    private Button confirmButton;
    /**
     * Created once in initViews and reused for every submit.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("编辑资料");
        setContentView(R.layout.activity_user_edit_info);
        initViews();
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(getActivity());
        nameEdit = (EditText) findViewById(R.id.user_edit_name);
        sexGroup = (RadioGroup) findViewById(R.id.user_edit_sex);
        confirmButton = (Button) findViewById(R.id.user_bottom_confirm);
        confirmButton.setOnClickListener(this);
        // Must run after the findViewById calls above, because it writes into those views.
        fillForm();
    }

    private void fillForm() {
        // The caller must put the account JSON under the "data" extra for the form to be
        // prefilled.
        UserAccountBean userAccountBean = JsonUtils.fromJson(getIntent().getStringExtra("data"), UserAccountBean.class);
        if (!TextUtils.isEmpty(userAccountBean.getNickName())) nameEdit.setText(userAccountBean.getNickName());
        if (!TextUtils.isEmpty(userAccountBean.getSex())) {
            // Any non-empty sex value other than the female label checks the boy button; an empty
            // value leaves both buttons unchecked.
            if (!userAccountBean.getSex().equals("女")) {
                ((RadioButton)findViewById(R.id.user_sex_boy)).setChecked(true);
            } else {
                ((RadioButton)findViewById(R.id.user_sex_woman)).setChecked(true);
            }
        }
    }

    /**
     * Mode is sent as the string "1" inside the parameter JSON. UserId and Passwd are read from
     * the static UserSettings.userInfo, which must be set before submit. Sex is left out of the
     * map when neither radio button is checked.
     */
    private String buildParams() {
        Map<String, String> param = new HashMap<>();
        param.put("UserId", UserSettings.userInfo.getUserId());
        param.put("Passwd", UserSettings.userInfo.getPasswd());
        param.put("Mode", "1");
        param.put("NickName", nameEdit.getText().toString().trim());
        if (sexGroup.getCheckedRadioButtonId() == R.id.user_sex_boy) {
            param.put("Sex", "男");
        } else if (sexGroup.getCheckedRadioButtonId() == R.id.user_sex_woman) {
            param.put("Sex", "女");
        }
        return JsonUtils.toJson(param);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_bottom_confirm: submit(); break;
        }
    }

    /**
     * Both callbacks dismiss the dialog, but only success finishes the activity, so after an error
     * the form keeps its input.
     */
    private void submit() {
        loadingDialog.setMessage("正在保存中...");
        loadingDialog.show();
        new ApiRequestTask(this, new ApiRequestTask.ResponseCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                ToastUtils.show(getApplicationContext(), msg);
                loadingDialog.dismissIfShowing();
                finish();
            }

            @Override
            public void onError(String message) {
                ToastUtils.show(getApplicationContext(), message);
                loadingDialog.dismissIfShowing();
            }
        }).execute("AlterUserInfo", buildParams());
    }
}
