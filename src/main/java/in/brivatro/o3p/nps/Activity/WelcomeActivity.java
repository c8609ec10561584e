/*
 * Routes each launch: PrefManager's first-launch flag decides between showing the welcome layout
 * and going straight to TabsActivity. launchTabs clears the flag, so the welcome page appears only
 * once.
 */
package in.brivatro.o3p.nps.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import in.brivatro.o3p.nps.PrefManager;
import in.brivatro.o3p.nps.R;

/**
 * Shows a welcome page on the first launch; later launches go straight to TabsActivity.
 */
public class WelcomeActivity extends AppCompatActivity {

    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        if (!prefManager.isFirstTimeLaunch()) {
            launchTabs();
            // Returning before setContentView means the welcome layout is never inflated on later
            // launches.
            return;
        }
        setContentView(R.layout.activity_welcome);
        Button startButton = (Button) findViewById(R.id.button_welcome_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTabs();
            }
        });
    }

    private void launchTabs() {
        // The flag is cleared before leaving so the next launch skips the welcome page, and finish
        // keeps back from returning here.
        prefManager.setFirstTimeLaunch(false);
        startActivity(new Intent(WelcomeActivity.this, TabsActivity.class));
        finish();
    }
}
