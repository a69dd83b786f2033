/*
 * Shows the start screen with two buttons and does nothing but route: sign-in opens
 * SignIn_Activity and sign-up opens SignUp_Activity, each started on top of this screen, so Back
 * returns here.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.PeldaBex.programmer.hellochatrandomchatapp.R;

public class Options_Activity extends AppCompatActivity {


    Button signin;
    Button signup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options_);

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges, so the layout draws
        // under the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        signin = findViewById(R.id.signIN_button_options) ;
        signup = findViewById(R.id.signup_button_options) ;

        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               loginUser();
            }
        });

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewAccount();
            }
        });
    }

    private void createNewAccount() {
        Intent intent = new Intent(Options_Activity.this,SignUp_Activity.class);
        startActivity(intent);
    }

    private void loginUser() {
        Intent intent = new Intent(Options_Activity.this,SignIn_Activity.class);
        startActivity(intent);
    }
}
