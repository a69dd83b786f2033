/*
 * Checks the name, email, password and gender choice, creates the auth account, writes the full
 * profile under the new uid, and opens the main screen only after that write succeeds. A failure
 * to create the account shows its message as a toast; a failed profile write shows nothing.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.PeldaBex.programmer.hellochatrandomchatapp.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

/**
 * Creates an account and its profile under Users/<uid>, then opens the main screen.
 */
public class SignUp_Activity extends AppCompatActivity {

    EditText name, email, password;
    RadioGroup gender;
    Button signup;
    FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_);

        firebaseAuth = FirebaseAuth.getInstance();
        name = findViewById(R.id.signup_name);
        email = findViewById(R.id.signup_email);
        password = findViewById(R.id.signup_password);
        gender = findViewById(R.id.signup_gender);
        signup = findViewById(R.id.signup_button);

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount();
            }
        });
    }

    private void createAccount() {
        final String userName = name.getText().toString().trim();
        // Each radio button maps to "m" or "f". With neither checked the result is "", which the
        // check below rejects.
        final String userGender = gender.getCheckedRadioButtonId() == R.id.signup_male ? "m"
                : gender.getCheckedRadioButtonId() == R.id.signup_female ? "f" : "";
        // The name is checked after trimming, so a name of only spaces is refused. The email and
        // password are checked as typed.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(email.getText()) || TextUtils.isEmpty(password.getText())
                || userGender.isEmpty()) {
            Toast.makeText(this, "Fill in every field", Toast.LENGTH_SHORT).show();
            return;
        }
        firebaseAuth.createUserWithEmailAndPassword(email.getText().toString().trim(), password.getText().toString())
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        // Chats_Fragment reads userPoints and state as soon as the main screen
                        // opens, so the profile is written first.
                        String uid = firebaseAuth.getUid();
                        HashMap<String, String> user = new HashMap<>();
                        user.put("name", userName);
                        user.put("gender", userGender);
                        // The profile also stores its own key, so a reader of the profile alone
                        // still knows whose it is.
                        user.put("user_id", uid);
                        user.put("state", "on");
                        // Points start at "0" and are stored as text, like every field in
                        // Users_MODEL.
                        user.put("userPoints", "0");
                        user.put("token_id", FirebaseInstanceId.getInstance().getToken());
                        // setValue replaces the whole node, so any fields written under this uid
                        // before are dropped.
                        FirebaseDatabase.getInstance().getReference().child("Users").child(uid).setValue(user)
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        startActivity(new Intent(SignUp_Activity.this, Main_Activity.class));
                                        // finish() keeps sign-up off the back stack.
                                        finish();
                                    }
                                });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(SignUp_Activity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
