package video.player.pro.zp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.File;

/**
 * Settings under "root": live view, the app lock and its password, and a reset of the cached
 * video lists.
 */
public class EditSetting extends AppCompatActivity {
    private Setting setting;
    private String root;
    private CheckBox liveView, lock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_setting);
        root = getIntent().getStringExtra("root");
        liveView = (CheckBox) findViewById(R.id.liveView);
        lock = (CheckBox) findViewById(R.id.lock);

        liveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setting.setLiveView(liveView.isChecked());
                setting.save();
            }
        });
        // The lock goes on only with a password: without one SetPassword asks for it and saves
        // the setting with the lock on.
        lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setting.setLock(lock.isChecked());
                if (lock.isChecked() && setting.getPassword() == null) {
                    setPassword();
                } else {
                    setting.save();
                }
            }
        });
        findViewById(R.id.password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPassword();
            }
        });
        // MainActivity hears "reset" and writes no list back when it closes, so the next start
        // scans the storage afresh.
        findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new File(root + "save.dat").delete();
                new File(root + "save2.dat").delete();
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("reset"));
                Toast.makeText(EditSetting.this, "Video lists reset", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setPassword() {
        Intent intent = new Intent(this, SetPassword.class);
        intent.putExtra("setting", setting);
        startActivity(intent);
    }

    /**
     * Read again each time, as SetPassword saves its own copy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setting = new Setting(root);
        // Like MainActivity, a first run has live view on.
        if (!setting.load()) {
            setting.setLiveView(true);
        }
        liveView.setChecked(setting.isLiveView());
        lock.setChecked(setting.isLock());
    }
}
