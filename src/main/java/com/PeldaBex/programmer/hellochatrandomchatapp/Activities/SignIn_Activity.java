/*
 * Checks the two fields, then chains sign-in, the token write and navigation, so each step starts
 * only after the one before it succeeds. A sign-in failure is shown as a toast.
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
import android.widget.Toast;

import com.PeldaBex.programmer.hellochatrandomchatapp.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Signs in, stores this device's token in Users/<uid>/token_id, then opens the main screen.
 */
public class SignIn_Activity extends AppCompatActivity {

    EditText email, password;
    Button signin;
    FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_);

        firebaseAuth = FirebaseAuth.getInstance();
        email = findViewById(R.id.signin_email);
        password = findViewById(R.id.signin_password);
        signin = findViewById(R.id.signin_button);

        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        // Both fields are required. The email is trimmed but the password is not, so spaces in a
        // password count.
        if (TextUtils.isEmpty(email.getText()) || TextUtils.isEmpty(password.getText())) {
            Toast.makeText(this, "Fill in every field", Toast.LENGTH_SHORT).show();
            return;
        }
        firebaseAuth.signInWithEmailAndPassword(email.getText().toString().trim(), password.getText().toString())
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        // The failure listener belongs to the sign-in task only, so a failed token
                        // write leaves the user on this screen with no message.
                        FirebaseDatabase.getInstance().getReference().child("Users").child(firebaseAuth.getUid())
                                .child("token_id").setValue(FirebaseInstanceId.getInstance().getToken())
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        startActivity(new Intent(SignIn_Activity.this, Main_Activity.class));
                                        // finish() removes sign-in from the back stack, so Back
                                        // from the main screen does not return here.
                                        finish();
                                    }
                                });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(SignIn_Activity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
