/*
 * Puts a number pad over the app and closes only when the entered digits equal the "password"
 * extra, revealing what lies beneath.
 */
package video.player.pro.zp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nightonke.blurlockview.BlurLockView;
import com.nightonke.blurlockview.Password;

/**
 * Covers the main screen until the 4-digit "password" is typed. Back leaves the app.
 */
public class LockScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_set_password);
        BlurLockView blurLockView = (BlurLockView) findViewById(R.id.blurlockview2);
        blurLockView.setType(Password.NUMBER, true);
        blurLockView.setPasswordLength(4);
        // With no extra the expected value is null, so no entry is ever correct.
        blurLockView.setCorrectPassword(getIntent().getStringExtra("password"));
        blurLockView.setOnPasswordInputListener(new BlurLockView.OnPasswordInputListener() {
            @Override
            public void correct(String inputPassword) {
                // Finishing this screen uncovers the activity started beneath it.
                finish();
            }

            @Override
            public void incorrect(String inputPassword) {
            }

            @Override
            public void input(String inputPassword) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes this activity and those below it in the task, so Back cannot skip the lock.
        finishAffinity();
    }
}
