package com.zenvevo.gold.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvevo.gold.R;
import com.zenvevo.gold.activity.login.LoadingActivity;
import com.zenvevo.gold.manager.account.Account;

public class BaseActivity extends Activity {

    protected Account mAccount = Account.getInstance();
    boolean mSlideBack;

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

    /** The title bar's back button goes back, and back slides the screen out to the right. */
    protected void setBackButton() {
        mSlideBack = true;
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mSlideBack) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
