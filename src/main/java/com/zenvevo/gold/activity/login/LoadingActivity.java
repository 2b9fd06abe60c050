/*
 * Launcher that waits for the Account before opening MainActivity. If the account is already
 * initialised it goes straight on. Otherwise it calls Account.init and then, on the UI thread,
 * either opens MainActivity or shows the error and closes.
 */
package com.zenvevo.gold.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zenvevo.gold.activity.MainActivity;
import com.zenvevo.gold.manager.ManagerError;
import com.zenvevo.gold.manager.account.Account;

/**
 * The launcher. It hands on to MainActivity once the account is initialised; YdtApplication initialises it at
 * the start, and an activity that finds it not initialised comes back here.
 */
public class LoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = Account.getInstance();
        if (account.isInited()) {
            startMain();
            return;
        }
        account.init(getApplicationContext(), new Account.InitCallback() {
            @Override
            public void onInit(final int error, Object tag) {
                // Account.init may call back before it returns; runOnUiThread runs the block at
                // once when already on the UI thread, and posts it otherwise.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error == 0) {
                            startMain();
                        } else {
                            Toast.makeText(LoadingActivity.this, ManagerError.getErrorMessage(LoadingActivity.this, error),
                                    Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
            }
        }, null);
    }

    void startMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP drops whatever sits above an existing MainActivity in the task, and finish
        // removes this screen so back never lands on it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
