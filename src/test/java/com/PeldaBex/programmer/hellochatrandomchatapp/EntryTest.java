/*
 * Tests for getting into the app from the options screen. Its two buttons route to sign-up and
 * sign-in. A complete sign-up creates the Users profile and opens the main screen. Sign-in checks
 * the password before writing the device token. Each flow fills the fields and clicks, then idles
 * so the auth and database calls finish before the results are read back.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.PeldaBex.programmer.hellochatrandomchatapp.Activities.Main_Activity;
import com.PeldaBex.programmer.hellochatrandomchatapp.Activities.Options_Activity;
import com.PeldaBex.programmer.hellochatrandomchatapp.Activities.SignIn_Activity;
import com.PeldaBex.programmer.hellochatrandomchatapp.Activities.SignUp_Activity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

/** Entry routing, sign up and sign in, from the app's own start. */
public class EntryTest extends AppCase {

    @Test
    public void signUpCreatesTheProfileAndOpensTheMainScreen() {
        Options_Activity options = start(Options_Activity.class, null);
        // The button only queues an intent. Robolectric does not launch the next activity by
        // itself, so the test starts the sign-up screen directly.
        options.findViewById(R.id.signup_button_options).performClick();
        assertEquals(SignUp_Activity.class.getName(), nextStarted().getComponent().getClassName());

        SignUp_Activity signUp = start(SignUp_Activity.class, null);
        ((EditText) signUp.findViewById(R.id.signup_name)).setText("Ann");
        ((EditText) signUp.findViewById(R.id.signup_email)).setText("ann@mail.test");
        ((EditText) signUp.findViewById(R.id.signup_password)).setText("secret");
        // Choosing female is what makes the stored gender f.
        signUp.findViewById(R.id.signup_female).performClick();
        signUp.findViewById(R.id.signup_button).performClick();
        idle();

        // The uid belongs to the account the sign-up just created and signed in.
        String uid = FirebaseAuth.getInstance().getUid();
        assertEquals("Ann", value("Users/" + uid + "/name"));
        assertEquals("f", value("Users/" + uid + "/gender"));
        assertEquals("0", value("Users/" + uid + "/userPoints"));
        assertEquals("on", value("Users/" + uid + "/state"));
        assertEquals(uid, value("Users/" + uid + "/user_id"));
        // The stored token must equal the one the instance-id service gives this device.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), value("Users/" + uid + "/token_id"));
        assertEquals(Main_Activity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anEmptySignUpFieldIsRefused() {
        SignUp_Activity signUp = start(SignUp_Activity.class, null);
        ((EditText) signUp.findViewById(R.id.signup_name)).setText("Ann");
        ((EditText) signUp.findViewById(R.id.signup_email)).setText("ann@mail.test");
        ((EditText) signUp.findViewById(R.id.signup_password)).setText("secret");
        // No gender is chosen, so the click is refused before any account exists: there is no
        // current user and no activity is started.
        signUp.findViewById(R.id.signup_button).performClick();
        idle();
        assertTrue(toasted("Fill in every field"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(nextStarted());
    }

    @Test
    public void signInStoresTheTokenAndAWrongPasswordIsRefused() {
        String bob = user("bob", "m", "0");
        // The token is removed first, so the checks below show that a failed sign-in leaves it
        // absent and a successful one writes it back.
        db("Users/" + bob + "/token_id").removeValue();
        Options_Activity options = start(Options_Activity.class, null);
        options.findViewById(R.id.signIN_button_options).performClick();
        assertEquals(SignIn_Activity.class.getName(), nextStarted().getComponent().getClassName());

        SignIn_Activity signIn = start(SignIn_Activity.class, null);
        ((EditText) signIn.findViewById(R.id.signin_email)).setText("bob@mail.test");
        ((EditText) signIn.findViewById(R.id.signin_password)).setText("wrong");
        signIn.findViewById(R.id.signin_button).performClick();
        idle();
        // A wrong password only shows this toast and changes nothing.
        assertTrue(toasted("The password is wrong."));
        assertNull(read("Users/" + bob + "/token_id").getValue(String.class));
        assertNull(nextStarted());

        ((EditText) signIn.findViewById(R.id.signin_password)).setText("secret");
        signIn.findViewById(R.id.signin_button).performClick();
        idle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), value("Users/" + bob + "/token_id"));
        assertEquals(Main_Activity.class.getName(), nextStarted().getComponent().getClassName());
        // After opening the main screen, the sign-in screen is finishing.
        assertTrue(signIn.isFinishing());
    }
}
