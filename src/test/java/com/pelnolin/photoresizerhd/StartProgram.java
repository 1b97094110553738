/*
 * Resolves the app's launcher activity through the package manager, builds it under Robolectric
 * with the launcher intent and prints a text picture of its visible views. print walks the content
 * view depth-first: buttons are shown in brackets, checkboxes with a tick mark and other text
 * views as plain lines. Hidden views are left out together with all their children. The assertion
 * that the launcher opens the start screen comes after printing, so the output appears even when
 * it fails.
 */
package com.pelnolin.photoresizerhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (mvn -q test -Dtest=StartProgram): starts the app the way the launcher does
 * and prints what its start screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application object must be this app's own application class.
        assertTrue(app instanceof CropResizeApplication);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        // The resolved name is set on the intent, so the activity is built as the launcher would
        // start it.
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();

        // The heading holds the window title and the activity's simple class name, in the form "==
        // title (StartActivity) ==".
        StringBuilder out = new StringBuilder("== " + activity.getTitle() + " (" + screen.getSimpleName() + ") ==\n");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), out);
        System.out.print(out);
        assertEquals(StartActivity.class, screen);
    }

    private static void print(View view, StringBuilder out) {
        // Checked first, so an INVISIBLE or GONE group hides all of its children as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // CheckBox and Button both extend TextView, so they are told apart inside this branch;
            // CheckBox is tested first because it is also a Button.
            if (view instanceof CheckBox) {
                out.append(((CheckBox) view).isChecked() ? "[x] " : "[ ] ").append(text).append('\n');
            } else {
                out.append(view instanceof Button ? "[ " + text + " ]" : text).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
