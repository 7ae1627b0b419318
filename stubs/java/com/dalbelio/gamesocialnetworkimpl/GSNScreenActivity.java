/*
 * Stand-in for the game sign-in service's achievements and leaderboards screens: not the real SDK.
 * A plain list of the lines GSNImpl passes, with "Close" and "Sign out" (which ends the screen
 * with GSNImpl.RESULT_SIGNED_OUT).
 */
package com.dalbelio.gamesocialnetworkimpl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class GSNScreenActivity extends Activity
{
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_LINES = "lines";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextSize(22);
        layout.addView(title);
        ArrayList<String> lines = getIntent().getStringArrayListExtra(EXTRA_LINES);
        if (lines != null) {
            for (String line : lines) {
                TextView text = new TextView(this);
                text.setText(line);
                layout.addView(text);
            }
        }
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(close);
        Button signOut = new Button(this);
        signOut.setText("Sign out");
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(GSNImpl.RESULT_SIGNED_OUT);
                finish();
            }
        });
        layout.addView(signOut);
        setContentView(layout);
    }
}
