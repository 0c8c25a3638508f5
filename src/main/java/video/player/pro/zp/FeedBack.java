/*
 * Sends a typed message out through a mail app: the message is the body, the app name the subject,
 * and this screen closes once the chooser is started.
 */
package video.player.pro.zp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Hands a message to the device's mail app, with the app's name as subject and no address.
 */
public class FeedBack extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        final EditText message = (EditText) findViewById(R.id.message);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A bare mailto: with ACTION_SENDTO offers only apps that handle mail links.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, message.getText().toString());
                // Null gives the chooser no title of its own.
                startActivity(Intent.createChooser(intent, null));
                // Finishing here means Back from the mail app skips this screen.
                finish();
            }
        });
    }
}
