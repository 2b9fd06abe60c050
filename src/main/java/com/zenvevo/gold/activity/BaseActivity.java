package com.zenvevo.gold.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvevo.gold.activity.login.LoadingActivity;
import com.zenvevo.gold.manager.account.Account;

public class BaseActivity extends Activity {

    protected Account mAccount = Account.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Activities that add their fragments themselves get no saved fragment state back.
        super.onCreate(hasFragment() ? null : savedInstanceState);
        if (needReinit()) {
            // The process was restarted under this activity: start over from the launcher.
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    boolean needReinit() {
        return !mAccount.isInited();
    }

    public boolean hasFragment() {
        return false;
    }
}
