/*
 * Lets the user enter a four-digit numeric code on a BlurLockView and stores it in the Setting
 * passed in the "setting" extra. Once the view reports the input, either callback writes the typed
 * code into the Setting, saves it to disk and closes the activity. The new code reaches other
 * screens only through the saved file, since nothing is returned as an activity result.
 */
package video.player.pro.zp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.nightonke.blurlockview.BlurLockView;
import com.nightonke.blurlockview.Password;

public class SetPassword extends AppCompatActivity {
    BlurLockView blurLockView;
    String password;
    Setting setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.content_set_password);
        // The Setting comes from the intent extras, so it must have been put in under "setting" or
        // setting is null.
        setting=(Setting) extras.getSerializable("setting");

        blurLockView = (BlurLockView)findViewById(R.id.blurlockview2);
        blurLockView.setTypeface(Typeface.DEFAULT);
        blurLockView.setType(Password.NUMBER, true);
        // Both side buttons of the lock view are hidden, leaving only the digit keys.
        blurLockView.getLeftButton().setVisibility(View.GONE);
        blurLockView.getRightButton().setVisibility(View.GONE);

        blurLockView.setPasswordLength(4);

        blurLockView.setCorrectPassword("1990");
        // The correct and incorrect callbacks do the same thing, so whatever four digits are typed
        // become the stored password. The input callback does nothing.
        blurLockView.setOnPasswordInputListener(new BlurLockView.OnPasswordInputListener() {
            @Override
            public void correct(String inputPassword) {


                password= inputPassword;
                setting.setPassword(password);
                setting.save();
                finish();
            }
            @Override
            public void incorrect(String inputPassword) {
                password= inputPassword;
                setting.setPassword(password);
                setting.save();
                finish();
            }

            @Override
            public void input(String inputPassword) {


            }

        });


    }
}
