package com.prisazo.nj58tax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): launches the manifest's launcher with
 * the stand-in server running, follows the splash and prints the screen it reaches and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.start();
        // The relative path is resolved against the working directory, so this only finds the file
        // when run from the project root.
        AppHost.server.loadTaskFile(new File("stubs/tasks.json"));
        System.out.println("stand-in server: " + AppHost.server.baseUrl());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.prisazo.nj58tax");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        print(splash);
        // The next screen is only read after this wait, so a wait shorter than the splash's delay
        // leaves getNextStartedActivity with nothing to return.
        AppHost.idle(2500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The started intent is assumed to target ClientSelectionActivity and is not checked here;
        // StartTest asserts that.
        print(Robolectric.buildActivity(ClientSelectionActivity.class, next).setup().get());
    }

    private static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Returning before the ViewGroup branch skips a hidden view's whole subtree, whether it is
        // GONE or INVISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so only labels that show something are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
