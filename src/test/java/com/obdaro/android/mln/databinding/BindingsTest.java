/*
 * Finds every generated Binding class on the test classpath and inflates its layout through the
 * class's static inflate method into a throwaway FrameLayout. Failures are collected rather than
 * stopping the test at the first one. A single created AppCompatActivity with the app theme
 * provides the inflater and context for every layout. Its package info gets the Play services
 * version meta-data before any layout is inflated. The test fails if any layout fails, listing
 * each with its deepest cause, and also if no binding class is found.
 */
package com.obdaro.android.mln.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Inflates every layout through its binding class, which binds it and fails on a missing or mistyped view. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @Test
    public void everyBindingInflatesAndBindsItsLayout() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before create, so theme attributes used in the layouts resolve against
        // AppTheme.
        controller.get().setTheme(R.style.AppTheme);
        // Only created: a layout's static fragments then make their views but go no further, so they need no host.
        AppCompatActivity activity = controller.create().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        // The meta-data that play-services-basement's manifest brings through manifest merging; the ads
        // views check it when they are created.
        ApplicationInfo app = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // metaData is null when the manifest declares none, so a Bundle is created before the
        // value is put.
        if (app.metaData == null) app.metaData = new Bundle();
        app.metaData.putInt("com.google.android.gms.version",
                activity.getResources().getInteger(R.integer.google_play_services_version));

        Set<String> names = new TreeSet<>();
        // getResources returns every classpath root that holds the package, and each root is
        // listed as a directory; the TreeSet sorts the names and drops any found in more than one
        // root.
        for (URL dir : Collections.list(getClass().getClassLoader().getResources("com/obdaro/android/mln/databinding"))) {
            for (String file : new File(dir.toURI()).list()) {
                if (file.endsWith("Binding.class")) names.add(file);
            }
        }
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (String file : names) {
            // Removing ".class" from the file name gives the simple class name.
            Class<?> type = Class.forName("com.obdaro.android.mln.databinding." + file.replace(".class", ""));
            ViewGroup parent = new FrameLayout(activity);
            try {
                ViewBinding binding;
                // Layouts whose root is a merge tag get binding classes with only the two-argument
                // inflate, which attaches to the parent, so that form is the fallback.
                try {
                    Method inflate = type.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                    binding = (ViewBinding) inflate.invoke(null, inflater, parent, false);
                } catch (NoSuchMethodException merge) {
                    Method inflate = type.getMethod("inflate", LayoutInflater.class, ViewGroup.class);
                    binding = (ViewBinding) inflate.invoke(null, inflater, parent);
                }
                assertNotNull(binding.getRoot());
                count++;
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                while (cause.getCause() != null) cause = cause.getCause();
                failures.add(type.getSimpleName() + ": " + e.getCause() + "\n  caused by " + cause);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
        // Stops the test from passing with nothing checked when the scan finds no binding classes.
        assertTrue("no binding classes found", count > 0);
    }
}
