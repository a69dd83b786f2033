package com.PeldaBex.programmer.hellochatrandomchatapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.PeldaBex.programmer.hellochatrandomchatapp.Activities.Options_Activity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, as Android would: creates the providers that the manifest
 * declares, starts the launcher activity, Options_Activity, and prints the texts its screen shows.
 * Run by the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Options_Activity activity = Robolectric.setupActivity(Options_Activity.class);
        System.out.println("Started " + activity.getClass().getSimpleName() + ", showing:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
